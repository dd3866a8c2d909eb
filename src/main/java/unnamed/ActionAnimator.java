package unnamed;

public final class ActionAnimator
  extends AnimatedSprite
{
  public short modelId;
  public byte animIndex;
  public byte actionType = 0;
  
  private byte[][] frameData = new byte['\t'][0];
  public byte[] actionTable;
  public byte defaultAction = 8;
  public byte speed = 4;
  public Updatable callback;
  private int stateKey;
  

  private boolean idle = true;
  private byte nextAction;
  private byte currentState;
  
  public final void setFrameByte(byte paramByte1, byte paramByte2)
  {
    byte[] arrayOfByte = this.frameData[paramByte1];
    this.frameData[paramByte1] = GameUtil.expandBytes(arrayOfByte, 1);
    this.frameData[paramByte1][(this.frameData[paramByte1].length - 1)] = paramByte2;
  }
  
  public final void setState(int paramInt1, int paramInt2)
  {
    if (this.frameData == null) {
      return;
    }
    if (this.stateKey == (paramInt1 << 8 | paramInt2)) {
      return;
    }
    this.stateKey = (paramInt1 << 8 | paramInt2);
    setAction((byte)9);
  }
  
  public final void setActionType(byte paramByte)
  {
    if (this.actionType != paramByte) {
      resetAction();
      this.actionType = paramByte;
    }
  }
  
  public final void draw(TranslatedCanvas paramTranslatedCanvas)
  {
    super.draw(paramTranslatedCanvas);
    if (!this.idle)
    {
      if (this.currentState == 0) {
        return;
      }
      if (checkFrame(0) != 0)
      {
        this.idle = true;
        if (this.callback != null) {
          this.callback.update();
        }
      }
    }
  }
  
  public final void drawWithOffset(BattleUnit paramBattleUnit1, BattleUnit paramBattleUnit2, int paramInt)
  {
    try
    {
      int i = 0;
      int j = 0;
      int k = -getOffsetX(2);
      int m = -getOffsetY(2);
      if (paramBattleUnit1.equals(paramBattleUnit2))
      {
        k = -getOffsetX(0);
        m = -getOffsetY(0);
      }
      else
      {
        i = paramBattleUnit1.sprite.getOffsetX(2) - paramBattleUnit1.sprite.getOffsetX(0);
        j = paramBattleUnit1.sprite.getOffsetY(2) - paramBattleUnit1.sprite.getOffsetY(0);
      }
      switch (paramBattleUnit2.stats.cmpBase)
      {
      case 1: 
        if (paramInt == 1)
        {
          super.setPosition(paramBattleUnit1.posX + k + 30 + i, paramBattleUnit1.posY + m + j);
          


          super.setPosition(paramBattleUnit1.posX + k + 30 + i, paramBattleUnit1.posY + m + j);


        }
        else
        {
          super.setPosition(paramBattleUnit1.posX + k + i, paramBattleUnit1.posY + m + j);
        }
        break;
      default: 
        super.setPosition(paramBattleUnit1.posX + k + i, paramBattleUnit1.posY + m + j);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  public final void setDamage(short paramShort)
  {
    if (this.actionTable == null) {
      return;
    }
    setFrameByte(this.actionTable[1], (byte)paramShort);
    setFrameByte(this.actionTable[3], (byte)paramShort);
    setFrameByte(this.actionTable[5], (byte)paramShort);
    setFrameByte(this.actionTable[7], (byte)paramShort);
  }
  
  public final byte setAction(byte paramByte)
  {
    return playAction(paramByte, (byte)-1);
  }
  
  public final byte playAction(byte paramByte1, byte paramByte2)
  {
    if ((paramByte1 == 9) && (this.actionTable == null)) {
      paramByte1 = 0;
    }
    this.currentState = paramByte1;
    byte b = 0;
    if ((paramByte1 >= 0) && (paramByte1 != 9)) {
      b = this.frameData[this.currentState][0];
    }
    switch (this.currentState)
    {
    case 0: 
    case 1: 
    case 3: 
    case 8: 
      break;
    case 2: 
      if (b < 0)
      {
        if (this.callback != null) {
          this.callback.complete();
        }
        return -1;
      }
      this.nextAction = paramByte2;
      
      super.setFrame(b);return 1;
    case 4: 
    case 5: 
    case 6: 
    case 7: 
      this.idle = false;
      break;
    case 9: 
      // state 9 picks its frame from the action table by the packed state key
      int i = this.stateKey >>> 8;int j = this.stateKey & 0xFF;
      
      this.nextAction = paramByte2;
      super.setFrame(this.actionTable[(i * 2 + j)]);
      return 1;
    default: 
      return -1;
    }
    if (b < 0) {
      return -1;
    }
    this.nextAction = paramByte2;
    super.setFrame(b);
    return 1;
  }
  
  public final void finishAction()
  {
    if ((this.currentState == 2) && (this.callback != null)) {
      this.callback.complete();
    }
    if ((this.currentState == 4) || (this.currentState == 5) || (this.currentState == 1) || (this.currentState == 6) || (this.currentState == 7)) {
      if (this.callback != null)
      {
        if (!this.idle)
        {
          StringBuffer localStringBuffer;
          (localStringBuffer = new StringBuffer()).append("模型ID" + this.modelId);
          switch (this.currentState)
          {
          case 4: 
            localStringBuffer.append("(攻击帧)");
            break;
          case 5: 
            localStringBuffer.append("(施法帧)");
            break;

          case 6: 
            localStringBuffer.append("(动作1帧)");
            break;
          case 7: 
            localStringBuffer.append("(动作2帧)");
          }
          localStringBuffer.append("没有碰撞!请检查动作文件！");
          
          GameManager.showMessage(Input.gameManager.currentScreen, localStringBuffer.toString());
        }
        setAction((byte)0);
        this.callback.tick();
        
        return;
      }
      if (this.nextAction == -1) {
        setAction((byte)0);
      }
    }
    if (this.nextAction >= 0) {
      setAction(this.nextAction);
    }
  }
  
  public final int getFrameIndex()
  {
    return this.x;
  }
  
  public final void drawAt(BattleUnit paramBattleUnit1, BattleUnit paramBattleUnit2)
  {
    try
    {
      int i = -getOffsetX(2);
      int j = -getOffsetY(2);
      super.setPosition(paramBattleUnit2.posX + i - 60, paramBattleUnit1.posY + j);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
