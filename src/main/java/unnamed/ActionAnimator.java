/*
 * Drives one battle sprite's animation as a small state machine whose states 0 to 8 each own a
 * list of frame actions, while state 9 reads its frame from actionTable using the key packed by
 * setState. playAction picks a state's frame and records which state should follow it. draw
 * watches hit states (4 to 7) for the marker frame and fires callback.onHitFrame at most once per
 * action. When an action ends, finishAction reports to the callback, then chains to nextState or
 * falls back to state 0. placeAt and placeNear set the sprite's position from battle-unit
 * coordinates and the sprite's anchor offsets.
 */
package unnamed;

public final class ActionAnimator
  extends AnimatedSprite
{
  public short modelId;
  public byte animIndex;
  public byte actionType = 0;
  
  /**
   * One row per state 0..8. Each addStateAction call lengthens a row by one, but playAction reads
   * only element 0, so a row must hold at least one action before its state is played.
   */
  private byte[][] stateActions = new byte['\t'][0];
  /**
   * For state 9 it is indexed as row*2+col. applySpeed instead reads entries 1, 3, 5 and 7 as
   * state numbers.
   */
  public byte[] actionTable;
  public byte defaultAction = 8;
  public byte speed = 4;
  public ActionCallback callback;
  /**
   * Packed as state<<8|subState. For example, setState(2,1) stores 513, and state 9 then plays
   * actionTable[2*2+1], which is actionTable[5].
   */
  private int stateKey;
  

  /**
   * Cleared when a hit state 4..7 starts, and set again by draw once the marker frame shows.
   * finishAction reads it to detect an action that never hit.
   */
  private boolean hitDone = true;
  /**
   * A value of -1 means no follow-up state, and finishAction then either stops or returns to state
   * 0.
   */
  private byte nextState;
  private byte currentState;
  
  /**
   * Relies on expandBytes returning the row one slot longer, so the new action lands in the last
   * slot. state must be 0..8 because the array has nine rows.
   */
  public final void addStateAction(byte state, byte action)
  {
    byte[] actions = this.stateActions[state];
    this.stateActions[state] = GameUtil.expandBytes(actions, 1);
    this.stateActions[state][(this.stateActions[state].length - 1)] = action;
  }
  
  public final void setState(int state, int subState)
  {
    if (this.stateActions == null) {
      return;
    }
    // Repeating the same pair returns early, so a state-9 action already playing is not restarted.
    if (this.stateKey == (state << 8 | subState)) {
      return;
    }
    this.stateKey = (state << 8 | subState);
    setAction((byte)9);
  }
  
  public final void setActionType(byte type)
  {
    // Mirroring flips only when the type actually changes, which keeps actionType and the mirror
    // state paired.
    if (this.actionType != type) {
      toggleMirror();
      this.actionType = type;
    }
  }
  
  public final void draw(TranslatedCanvas g)
  {
    super.draw(g);
    // State 0 never reports a hit. In other states the callback fires on the first draw where
    // checkFrame(0) is non-zero, and hitDone then blocks any repeat.
    if (!this.hitDone)
    {
      if (this.currentState == 0) {
        return;
      }
      if (checkFrame(0) != 0)
      {
        this.hitDone = true;
        if (this.callback != null) {
          this.callback.onHitFrame();
        }
      }
    }
  }
  
  public final void placeAt(BattleUnit anchor, BattleUnit owner, int mode)
  {
    try
    {
      int dx = 0;
      int dy = 0;
      // By default this sprite is aligned on its anchor point 2. If the anchor is the owner, point
      // 0 is used instead. Otherwise the anchor sprite's offset from point 0 to point 2 is added.
      // Example: anchor.posX 100, getOffsetX(2) 10 and dx 5 give x 95, or 125 for class 1 in mode
      // 1.
      int ox = -getOffsetX(2);
      int oy = -getOffsetY(2);
      if (anchor.equals(owner))
      {
        ox = -getOffsetX(0);
        oy = -getOffsetY(0);
      }
      else
      {
        dx = anchor.sprite.getOffsetX(2) - anchor.sprite.getOffsetX(0);
        dy = anchor.sprite.getOffsetY(2) - anchor.sprite.getOffsetY(0);
      }
      switch (owner.stats.classId)
      {
      case 1: 
        if (mode == 1)
        {
          super.setPosition(anchor.posX + ox + 30 + dx, anchor.posY + oy + dy);
          


          super.setPosition(anchor.posX + ox + 30 + dx, anchor.posY + oy + dy);


        }
        else
        {
          super.setPosition(anchor.posX + ox + dx, anchor.posY + oy + dy);
        }
        break;
      default: 
        super.setPosition(anchor.posX + ox + dx, anchor.posY + oy + dy);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Appends value as an action to the four states named in actionTable. Because playAction reads
   * only element 0, this changes playback only for a row that was empty.
   */
  public final void applySpeed(short value)
  {
    if (this.actionTable == null) {
      return;
    }
    addStateAction(this.actionTable[1], (byte)value);
    addStateAction(this.actionTable[3], (byte)value);
    addStateAction(this.actionTable[5], (byte)value);
    addStateAction(this.actionTable[7], (byte)value);
  }
  
  public final byte setAction(byte state)
  {
    return playAction(state, (byte)-1);
  }
  
  /**
   * Returns 1 when a frame was set and -1 otherwise. A negative state yields -1 through the
   * default branch.
   */
  public final byte playAction(byte state, byte next)
  {
    // State 9 cannot play without a table, so it is redirected to state 0.
    if ((state == 9) && (this.actionTable == null)) {
      state = 0;
    }
    this.currentState = state;
    byte action = 0;
    if ((state >= 0) && (state != 9)) {
      action = this.stateActions[this.currentState][0];
    }
    switch (this.currentState)
    {
    case 0: 
    case 1: 
    case 3: 
    case 8: 
      break;
    case 2: 
      // In state 2, a missing action ends the sequence at once through callback.complete.
      if (action < 0)
      {
        if (this.callback != null) {
          this.callback.complete();
        }
        return -1;
      }
      this.nextState = next;
      
      super.setFrame(action);return 1;
    case 4: 
    case 5: 
    case 6: 
    case 7: 
      // Arms hit detection for draw before falling through to the shared frame-setting path.
      this.hitDone = false;
      break;
    case 9: 
      // state 9 picks its action from the action table by the packed state key
      int row = this.stateKey >>> 8;int col = this.stateKey & 0xFF;
      
      this.nextState = next;
      super.setFrame(this.actionTable[(row * 2 + col)]);
      return 1;
    default: 
      return -1;
    }
    // A negative action, the marker for no frame, leaves the frame and nextState untouched.
    if (action < 0) {
      return -1;
    }
    this.nextState = next;
    super.setFrame(action);
    return 1;
  }
  
  public final void finishAction()
  {
    // State 2 reports completion whenever an action ends, in addition to the chaining below.
    if ((this.currentState == 2) && (this.callback != null)) {
      this.callback.complete();
    }
    if ((this.currentState == 4) || (this.currentState == 5) || (this.currentState == 1) || (this.currentState == 6) || (this.currentState == 7)) {
      if (this.callback != null)
      {
        // A hit state that ends without reaching its marker frame shows a diagnostic with the
        // model id and the state's frame kind, then still resets to state 0 and ends the action.
        if (!this.hitDone)
        {
          StringBuffer sb;
          (sb = new StringBuffer()).append("模型ID" + this.modelId);
          switch (this.currentState)
          {
          case 4: 
            sb.append("(攻击帧)");
            break;
          case 5: 
            sb.append("(施法帧)");
            break;

          case 6: 
            sb.append("(动作1帧)");
            break;
          case 7: 
            sb.append("(动作2帧)");
          }
          sb.append("没有碰撞!请检查动作文件！");
          
          GameManager.showMessage(Input.gameManager.currentScreen, sb.toString());
        }
        setAction((byte)0);
        this.callback.onActionEnd();
        
        return;
      }
      // Without a callback, a hit state that has no follow-up returns to idle state 0.
      if (this.nextState == -1) {
        setAction((byte)0);
      }
    }
    // Chains into the queued follow-up state, which may in turn queue another.
    if (this.nextState >= 0) {
      setAction(this.nextState);
    }
  }
  
  public final int getPosX()
  {
    return this.x;
  }
  
  public final void placeNear(BattleUnit target, BattleUnit owner)
  {
    try
    {
      // Sets x 60 px left of the owner and y level with the target, both shifted by this sprite's
      // anchor point 2.
      int ox = -getOffsetX(2);
      int oy = -getOffsetY(2);
      super.setPosition(owner.posX + ox - 60, target.posY + oy);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
