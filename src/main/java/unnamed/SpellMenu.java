/*
 * Runs the party's command phase in battle: it draws the player panel, a six-entry action ring and
 * the target's bars and buff icons, and it reads input each tick according to the state byte. A
 * command passes from openActionMenu through confirmSpell and castSpell. It then either waits for
 * target picking in state 4 or goes straight to applyToTarget, which stores the skill on the unit
 * and calls nextUnit to move to the next party member able to act. Steps that can be undone push
 * byte entries onto actionQueue, and popAction restores the unit, state and selection from the
 * newest one. beginCommandRound must run first because it loads partyUnits.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SpellMenu
extends Widget {
    /**
     * The unit whose info is shown outside state 1; in state 4 drawTo reassigns it from
     * candidates[cursor] on every draw.
     */
    public BattleUnit target;
    public BattleScreen host;
    /**
     * Party members for this round, loaded by beginCommandRound; index walks through them.
     */
    private BattleUnit[] partyUnits;
    /**
     * Units the pending skill may target; in state 4 cursor indexes into this array.
     */
    private BattleUnit[] candidates;
    /**
     * Read by onTick and drawTo: 1 is the action ring, 2 the skill list, 3 item use, 4 target
     * picking, 5 and 6 frame-counter steps, and -1 follows handing the round to the host.
     */
    public byte state;
    /**
     * Ring entry from 0 to 5, which is also the ring's resting frame.
     */
    private int selection;
    private int cursor;
    /**
     * Position in partyUnits of the unit choosing; beginCommandRound leaves it at -1 so that the
     * first nextUnit call starts at slot 0.
     */
    private int index;
    public BattleUnit activeUnit;
    /**
     * Unit shown in the player panel; it is set to activeUnit wherever activeUnit changes.
     */
    public BattleUnit currentUnit;
    /**
     * Skill chosen for activeUnit; nextUnit clears it.
     */
    private Skill pendingSpell;
    private ItemGrid spellList;
    public PageMoveCursor spellPanel;
    private HeroConfig battleSystem;
    private Image panelImage = GameUtil.loadImage("/res/ui/playerUI.png");
    private final Image headImage;
    private final Image angerImage;
    private final Image hpBarImage;
    private final Image exBarImage;
    /**
     * Frames 0 to 5 show the ring resting on each entry; setRingFrame plays frames 6 to 11 or 12
     * to 17 when the ring turns.
     */
    private AnimatedSprite fightAnim = new AnimatedSprite("/res/ui/fightUI.sprite", "/res/ui/fightUI.png") {
        // Runs when a ring animation ends: frame 14, for example, returns to frame 2.
        public final void finishAction() {
            // after a switch animation, fall back to the idle frame of the same entry
            if (currentAction > 5) {
                setFrame(currentAction % 6);
            }
        }
    };
    /**
     * Uses fightAnim's sprite at frame 18; that frame's reference points 0 and 1 give the bar
     * position and the fly-image position.
     */
    private AnimatedSprite effectAnim = new AnimatedSprite();
    private int barX;
    private int barY;
    private int flyX;
    private int flyY;
    /**
     * Pulse value stepped by updateAnger; angerPhase 0 raises it and angerPhase 1 lowers it.
     */
    private int angerValue;
    private int angerPhase;
    /**
     * Counts draw calls up to 20 so the player panel stays hidden for the first 20 frames while
     * the host is enabled.
     */
    private int idleFrames;
    private Image hpStateImage = GameUtil.loadImage("/res/ui/hpstate.png");
    private Image flyImage = GameUtil.loadImage("/res/ui/fly.png");
    private Image numberImage = GameUtil.loadImage("/res/ui/shuzi4.png");
    /**
     * Byte frame counter used by states 5 and 6; starts at -1.
     */
    private byte frameCount = -1;
    /**
     * Undo stack of {state, choice, heroId, unit index} byte entries; it starts with room for five
     * and grows by one.
     */
    private final Vector actionQueue = new Vector(5, 1);

    /**
     * Loads the images and places both sprites; it keeps BattleScreen.battleField as it is when
     * the menu is built.
     */
    public SpellMenu(BattleScreen host) {
        this.host = host;
        this.battleSystem = BattleScreen.battleField;
        this.spellList = new ItemGrid(this, 2, 5);
        this.spellPanel = new PageMoveCursor(this.spellList);
        this.headImage = GameUtil.loadImage(GameUtil.resourcePath((byte)1, "head", (byte)0));
        this.angerImage = GameUtil.loadImage(GameUtil.resourcePath((byte)1, "anger", (byte)0));
        this.hpBarImage = GameUtil.loadImage(GameUtil.resourcePath((byte)1, "fighthp", (byte)0));
        this.exBarImage = GameUtil.loadImage(GameUtil.resourcePath((byte)1, "fightex", (byte)0));
        this.fightAnim.setPosition(GameData.halfWidth, GameData.halfHeight);
        this.effectAnim.setSprite(this.fightAnim);
        this.effectAnim.setFrame(18);
        this.effectAnim.setPosition(GameData.halfWidth, GameData.screenHeight);
        this.barX = this.effectAnim.getCenterX(0);
        this.barY = this.effectAnim.getCenterY(0);
        this.flyX = this.effectAnim.getCenterX(1);
        this.flyY = this.effectAnim.getCenterY(1);
    }

    /**
     * Marks each leading party member that cannot act as waiting, and highlights the first one
     * that can, which becomes activeUnit. If none can act, activeUnit ends on the last member.
     * index is reset to -1 afterwards.
     */
    public final void beginCommandRound(byte state) {
        this.partyUnits = this.battleSystem.getUnits(1);
        this.state = state;
        this.index = -1;
        while (this.index < partyUnits.length - 1) {
            this.index = this.index + 1;
            this.activeUnit = this.partyUnits[this.index];
            this.currentUnit = this.activeUnit;
            // A unit may act only if its state is not 3, cannotAct is false, it is not waiting and
            // its confusion is not positive; nextUnit uses the same test.
            if (this.activeUnit.state != 3 && !this.activeUnit.cannotAct() && !this.activeUnit.waiting && (this.activeUnit.stats.confusion <= 0)) {
                this.activeUnit.setHighlight(true);
                break;
            }
            this.activeUnit.waiting = true;
        }
        this.index = -1;
    }

    /**
     * Draws the panel, then the part for the current state, then the target info on top. Because
     * state 4 sets target here, the highlight follows the cursor on every frame.
     */
    public final void drawTo(TranslatedCanvas canvas) {
        this.drawPlayerInfo(canvas);
        switch (this.state) {
        	case 1:{
                this.drawActionRing(canvas);
                break;
            }
            case 4: {
                this.target = this.candidates[this.cursor];
                this.target.setHighlight(true);
                break;
            }
            case 6:
            case -1: {
                this.updateAnger(canvas);
                break;
            }
            case 2: {
                this.spellPanel.draw(canvas);
                break;
            }
        }
        this.drawTargetInfo(canvas);
    }

    /**
     * Changes the value without drawing anything. Phase 0 adds 5 until the value passes 70,
     * reaching 75; phase 1 then subtracts 5 down to 0 and stays there until onTick's state 6
     * resets the phase.
     */
    private final void updateAnger(TranslatedCanvas canvas) {
        switch (this.angerPhase) {
            case 0: {
                this.angerValue += 5;
                if (this.angerValue <= 70) break;
                this.angerPhase = 1;
                break;
            }
            case 1: {
                this.angerValue -= 5;
                if (this.angerValue > 0) break;
                this.angerValue = 0;
                break;
            }
        }
    }

    /**
     * Draws nothing while the host is disabled or during the first 20 enabled frames; afterwards
     * idleFrames is held at 20 so it does not keep growing.
     */
    private final void drawPlayerInfo(TranslatedCanvas canvas) {
        if (!this.host.enabled) {
            return;
        }
        ++this.idleFrames;
        if (this.idleFrames < 20) {
            return;
        }
        this.idleFrames = 20;
        canvas.drawImage(this.panelImage, 0, 0, 0);
        Character c = null;
        byte type = (c = this.currentUnit.stats).mode;
        // mode is clamped to 1 to 3 to pick one of three equal-width head frames, so mode 0 shows
        // the first frame and mode 5 the third.
        if (type < 1) {
            type = 1;
        }
        if (type > 3) {
            type = 3;
        }
        canvas.drawImageRegionAligned(this.headImage, 0, 0, this.headImage.getWidth() / 3, this.headImage.getHeight(), 0, type - 1, 0);
        int level = c.getStat("level");
        PanelDraw.drawNumber(canvas, GameData.loadImage("num3"), level, 17, 39, 3, 0);
        this.drawVerticalBar(canvas, this.angerImage, 42, 8, c.currentEnergy, c.getStat("benneng"));
        ItemEquipScreen.drawBar(canvas, this.hpBarImage, 61, 13, c.currentHp, c.getHp(), 0);
        ItemEquipScreen.drawBar(canvas, this.exBarImage, 52, 28, c.currentMp, c.getMp(), 0);
    }

    /**
     * Fills the bar from the bottom by clipping. With a 40-pixel image, value 25 and max 100, the
     * clip is 10 pixels high and starts 30 below y. A max of 0 is treated as 1, and the caller's
     * clip is restored afterwards.
     */
    public final void drawVerticalBar(TranslatedCanvas canvas, Image image, int x, int y, int value, int max) {
        int originX = canvas.getClipX();
        int originY = canvas.getClipY();
        int width = canvas.getClipWidth();
        int height = canvas.getClipHeight();
        canvas.setClipRect(x, y + image.getHeight() - image.getHeight() * value / (max == 0 ? 1 : max), image.getWidth(), image.getHeight() * value / (max == 0 ? 1 : max));
        canvas.drawImage(image, x, y, 0);
        canvas.setClipRect(originX, originY, width, height);
    }

    /**
     * In state 1 it shows the active unit, otherwise target. effectAnim is drawn first, so it
     * appears even when the chosen unit is null and the method returns early.
     */
    private final void drawTargetInfo(TranslatedCanvas canvas) {
        BattleUnit unit;
        Character c;
        this.effectAnim.draw(canvas);
        switch (this.state) {
            case 1: {
                if ((unit = this.activeUnit) == null) {
                    return;
                }
                c = unit.stats;
                break;
            }
            default: {
                if ((unit = this.target) == null) {
                    return;
                }
                c = unit.stats;
            }
        }
        int level = c.getStat("level");
        this.drawHorizontalBar(canvas, c.currentHp, c.getHp(), this.hpStateImage.getWidth(), this.hpStateImage.getHeight(), this.barX, this.barY, this.hpStateImage);
        canvas.drawImage(this.flyImage, this.flyX, this.flyY, 3);
        // Names that map to an icon are drawn as a font-sprite frame at a fixed spot; other names
        // are drawn as text beside the bar.
        int icon = this.iconForName(c.nameId);
        if (icon > -1) {
            Dialog.fontSprite.setFrame(icon);
            Dialog.fontSprite.setPosition(102, 278);
            Dialog.fontSprite.draw(canvas);
        } else {
            String name = GameData.getString(c.nameId);
            canvas.setColor(16380546);
            canvas.drawString(name, this.barX + 48, this.barY - 17, 0);
        }
        PanelDraw.drawNumber(canvas, this.numberImage, level, this.barX + this.hpStateImage.getWidth() - 60, this.barY - 15, 0, 0);
        // shown counts only the icons actually drawn, so buffs without an icon leave no gap in the
        // 28-pixel row.
        int shown = 0;
        int count = unit.buffs.count;
        for (int i = 0; i < count; ++i) {
            Buff buff;
            if ((buff = unit.buffs.get(i)).getIcon() <= 0) continue;
            buff.draw(canvas, this.barX + 8 + shown * 28, this.barY + 9, 16);
            ++shown;
        }
    }

    /**
     * Maps a name id to a font-sprite frame; ids not listed return -1, and the caller then draws
     * the name as text.
     */
    public final int iconForName(int id) {
        int icon = -1;
        switch (id) {
            case 1: {
                icon = 53;
                break;
            }
            case 2: {
                icon = 55;
                break;
            }
            case 3: {
                icon = 54;
                break;
            }
            case 4: {
                icon = 20;
                break;
            }
            case 7: {
                icon = 12;
                break;
            }
            case 8: {
                icon = 13;
                break;
            }
            case 9: {
                icon = 14;
                break;
            }
            case 25: {
                icon = 15;
                break;
            }
            case 68: {
                icon = 18;
                break;
            }
            case 69: {
                icon = 17;
                break;
            }
            case 70: {
                icon = 0;
                break;
            }
            case 71: {
                icon = 1;
                break;
            }
            case 72: {
                icon = 2;
                break;
            }
            case 73: {
                icon = 3;
                break;
            }
            case 74: {
                icon = 4;
                break;
            }
            case 75: {
                icon = 5;
                break;
            }
            case 76: {
                icon = 6;
                break;
            }
            case 77: {
                icon = 7;
                break;
            }
            case 78: {
                icon = 8;
                break;
            }
            case 79: {
                icon = 9;
                break;
            }
            case 80: {
                icon = 10;
                break;
            }
            case 81: {
                icon = 11;
                break;
            }
            case 93: {
                icon = 19;
                break;
            }
            case 94: {
                icon = 16;
                break;
            }
        }
        return icon;
    }

    /**
     * Clips the image to the filled width: width 100, value 30 and max 60 give a 50-pixel clip.
     * The caller's clip is restored afterwards.
     */
    public final void drawHorizontalBar(TranslatedCanvas canvas, int value, int max, int width, int height, int x, int y, Image image) {
        int originX = canvas.getClipX();
        int originY = canvas.getClipY();
        int clipWidth = canvas.getClipWidth();
        int clipHeight = canvas.getClipHeight();
        canvas.setClipRect(x, y, width * value / max, height);
        canvas.drawImage(image, x, y, 0);
        canvas.setClipRect(originX, originY, clipWidth, clipHeight);
    }

    private final void drawActionRing(TranslatedCanvas canvas) {
        this.fightAnim.draw(canvas);
    }

    /**
     * Handles input for one tick of the current state. The back-key check at the end pops the
     * newest queued step in every state that does not return earlier.
     */
    public final void onTick() {
        switch (this.state) {
            case 1: {
                if (Input.isPressed(2560)) {
                    // stepIndex moves the selection among the six ring entries, and setRingFrame
                    // then plays the turn for that direction.
                    this.selection = GameUtil.stepIndex(this.selection, 6, 0);
                    this.setRingFrame(this.selection, 0);
                } else if (Input.isPressed(1280)) {
                    this.selection = GameUtil.stepIndex(this.selection, 6, 1);
                    this.setRingFrame(this.selection, 1);
                }
                if (Input.isPressed(20480)) {
                    this.openActionMenu();
                }
                break;
            }
            case 2: {
                this.spellPanel.onTick();
                break;
            }
            case 5: {
                // nextUnit is called on each tick once the counter, which starts at -1, reaches 4.
                ++this.frameCount;
                if (this.frameCount >= 4) {
                    this.nextUnit();
                }
                break;
            }
            case 3: {
                // Returns so the shared back-key check below is skipped on this tick.
                new SceneSwitcher(1, this);
                return;
            }
            case 4: {
                if (Input.isPressed(1280)) {
                    this.candidates[this.cursor].setHighlight(false);
                    this.cursor = GameUtil.stepIndex(this.cursor, this.candidates.length, 0);
                    this.candidates[this.cursor].setHighlight(true);
                }
                if (Input.isPressed(2560)) {
                    this.candidates[this.cursor].setHighlight(false);
                    this.cursor = GameUtil.stepIndex(this.cursor, this.candidates.length, 1);
                    this.candidates[this.cursor].setHighlight(true);
                }
                // If applyToTarget refuses the target (a sealed reach or self-targeting), the last
                // queued step is undone.
                if (Input.isPressed(20480)) {
                    this.candidates[this.cursor].setHighlight(false);
                    if (!this.applyToTarget(this.candidates[this.cursor].heroId)) {
                        this.popAction();
                    }
                }
                // Returns after popping so that the shared check below does not pop a second entry
                // on the same tick.
                if (Input.isPressed(8192)) {
                    this.candidates[this.cursor].setHighlight(false);
                    this.popAction();
                    return;
                }
                break;
            }
            case 6: {
                // Counts down; at zero the host takes over in its state 2, the anger pulse
                // restarts from phase 0, and this menu moves to state -1.
                this.frameCount = (byte)(this.frameCount - 1);
                if (this.frameCount <= 0) {
                    this.host.state = 2;
                    this.angerPhase = 0;
                    this.state = -1;
                }
                break;
            }
        }
        if (Input.isPressed(8192)) {
            this.popAction();
        }
    }

    /**
     * Turn frames sit at selection + 12 for direction 0 and at selection + 6 for direction 1;
     * fightAnim's finishAction then returns to frame selection.
     */
    public final void setRingFrame(int frame, int direction) {
        switch (direction) {
            case 0: {
                this.fightAnim.setFrame(frame + 12);
                break;
            }
            case 1: {
                this.fightAnim.setFrame(frame + 6);
                break;
            }
        }
    }

    /**
     * Switches state and restores its cursor. value is the list selection in state 2, the ring
     * entry and frame in state 1, and the target index in state 4.
     */
    public final void setState(byte state, int value) {
        this.state = state;
        switch (state) {
            case 2: {
                this.spellList.setList(this.activeUnit.skills);
                this.spellList.setSelection(value);
                break;
            }
            case 1: {
                this.selection = value;
                this.fightAnim.setFrame(value);
                break;
            }
            case 4: {
                this.cursor = value;
                break;
            }
        }
    }

    /**
     * Signal 6 with choice 0 charges 15000 gold and turns on auto battle; with less gold than
     * that, it only shows a message.
     */
    public final void onSignal(byte signal, int choice) {
        switch (signal) {
        	case 6:{
                switch (choice) {
                    case 0: {
                    	if (GameData.gold<15000){
                    		GameManager.showMessage(this, "余额不足！");
                        	return;
                    	}
                    	GameData.gold -= 15000;
                        if (GameData.gold < 0) {
                            GameData.gold = 0;
                        }
                        this.host.autoBattle(true);
                        return;
                    }
                }
                break;
            }
        }
    }

    /**
     * Called with the chosen list entry. In state 2 the entry is a skill. In state 3 it is an
     * item: its skill is bound to the active unit, the magic-seal check is skipped, and the state
     * switches to 4 first if the skill hits fewer than three targets. The state on entry is passed
     * on so that item use pushes no second queue entry.
     */
    public final void confirmSpell(Item entry, int choice) {
        byte previousState = this.state;
        boolean skipCheck = false;
        switch (this.state) {
            case 2: {
                this.pendingSpell = (Skill)entry;
                break;
            }
            case 3: {
                this.pendingSpell = ((ItemInfo)entry).getSkill();
                this.pendingSpell.owner = this.activeUnit.stats;
                if (this.pendingSpell.getTargetCount() < 3) {
                    this.state = 4;
                }
                skipCheck = true;
                break;
            }
        }
        this.cursor = 0;
        this.castSpell(choice, skipCheck, previousState);
    }

    /**
     * Checks seals, gathers candidates, and then either resolves the target at once or enters
     * state 4 with cursor 0. Entries are pushed only when the previous state is not 3, so item use
     * leaves the queue as openActionMenu left it.
     */
    private final void castSpell(int choice, boolean skipCheck, int previousState) {
        BattleUnit[] found;
        if (!skipCheck && this.activeUnit.isMagicSealed(this.pendingSpell.getSchool())) {
            GameManager.showMessage(this.host, "已被禁止使用魔法技能");
            return;
        }
        // targetType -1 takes the caster's own side as candidates, is refused when that side has
        // more than two units, and applies with heroId -1.
        if (this.pendingSpell.targetType == -1) {
            this.candidates = this.battleSystem.getUnits(this.activeUnit.side);
            if (this.candidates.length > 2) {
                GameManager.showMessage(this.host, "没有可召唤的位置");
                return;
            }
            if (previousState != 3) {
                this.pushAction(this.state, choice, this.index, this.activeUnit.heroId);
            }
            this.applyToTarget(-1);
            return;
        }
        short targetType = this.pendingSpell.targetType;
        if ((found = this.battleSystem.getTargets(targetType, this.activeUnit)) == null) {
            GameManager.showMessage(this.host, "没有可选目标");
            return;
        }
        this.candidates = found;
        if (previousState != 3) {
            this.pushAction(this.state, choice, this.index, this.activeUnit.heroId);
        }
        // Skills with more than two targets store one candidate chosen at random; type 4 targets
        // the caster; all other skills wait for target picking.
        if (this.pendingSpell.getTargetCount() > 2) {
            this.applyToTarget(found[GameUtil.randomRange(0, found.length - 1)].heroId);
            return;
        }
        if (targetType == 4) {
            this.applyToTarget(this.activeUnit.heroId);
            return;
        }
        this.setState((byte)4, 0);
    }

    /**
     * Acts on the ring entry under the cursor. Entry 0 casts the base skill, 1 opens the skill
     * list, 2 item use and 3 a scene switch. Entry 4 is a 60% roll gated by host flag bit 2, and
     * entry 5 a paid dialog gated by bit 4.
     */
    private final void openActionMenu() {
        switch (this.selection) {
            case 4: {
                if ((this.host.flags & 2) != 0) {
                    // The unit is marked waiting before the roll, so a failed roll uses up its
                    // turn and nextUnit moves on.
                    this.activeUnit.waiting = true;
                    if (GameUtil.rollPercent(60)) {
                        this.manager.pushScreenOpt(new Game(), true);
                    } else {
                        GameManager.showMessage(this, "逃跑失败!");
                        this.activeUnit.setHighlight(false);
                        this.nextUnit();
                    }
                } else {
                    GameManager.showMessage(this, "不能使用逃!");
                }
                return;
            }
            case 0: {
                // The base skill skips the magic-seal check and passes -1 as the previous state,
                // so castSpell pushes its entry.
                this.pendingSpell = this.activeUnit.baseSkill;
                this.castSpell(this.selection, true, -1);
                return;
            }
            case 1: {
                // With an empty skill list nothing happens and the ring stays active.
                if (this.activeUnit.skills.size > 0) {
                    // Pushes a state-1 entry so that backing out of the list returns to this ring
                    // entry; enterState restores the unit's remembered list position when it has
                    // one.
                    this.pushAction(1, this.selection, this.index, this.activeUnit.heroId);
                    this.enterState((byte)2, 1);
                    return;
                }
                break;
            }
            case 3: {
                new SceneSwitcher(0, this);
                return;
            }
            case 2: {
                this.pushAction(1, this.selection, this.index, this.activeUnit.heroId);
                this.enterState((byte)3, 1);
                return;
            }
            case 5:{
            	if ((this.host.flags&4)!=0){
            		DialogBox dialog = new DialogBox(this, "是否使用灭?需要花费15000金币!", new String[]{"使用", "不使用"});
                    dialog.open(this, false);
            	}else{
            		GameManager.showMessage(this, "不能使用灭");
            	}
            	break;
            }
        }
    }

    /**
     * Stores pendingSpell on activeUnit against the chosen unit, or against 0 when heroId is -1,
     * and then moves to the next unit. It returns false and leaves the queue unchanged when the
     * reach is sealed, or when the skill would hit the caster and targetType lacks bit 4.
     */
    private final boolean applyToTarget(int heroId) {
        if (heroId != -1) {
            if (this.activeUnit.isMeleeSealed(this.pendingSpell.getReach())) {
                GameManager.showMessage(this.host, "已被禁止使用近程技能！");
                return false;
            }
            // If no candidate has this heroId, target keeps its previous value.
            for (int i = 0; i < this.candidates.length; ++i) {
                BattleUnit target = this.candidates[i];
                if (target.heroId != heroId) continue;
                this.target = target;
                break;
            }
            if ((this.pendingSpell.targetType & 4) == 0 && this.target.equals(this.activeUnit)) {
                GameManager.showMessage(this.host, "不能对自己使用！");
                return false;
            }
            this.activeUnit.setSkill(this.target.heroId, this.pendingSpell);
        } else {
            this.activeUnit.setSkill(0, this.pendingSpell);
        }
        // Once the unit has been handed the queue, the newest entry is dropped unless its state
        // byte is 1.
        this.activeUnit.collectCandidates(actionQueue);
        this.activeUnit.setHighlight(false);
        byte[] entry;
        if ((entry = (byte[])this.actionQueue.elementAt(this.actionQueue.size() - 1))[0] != 1) {
            this.actionQueue.removeElement(entry);
        }
        this.nextUnit();
        return true;
    }

    /**
     * Moves index to the next party member that can act and opens the ring for it. Members that
     * cannot act are marked waiting and skipped by recursion, which visits each member at most
     * once. Past the last member it switches to state 6 and clears the undo queue.
     */
    private final void nextUnit() {
        this.pendingSpell = null;
        this.index = this.index + 1;
        if (this.index >= this.partyUnits.length) {
            this.index = 0;
            this.state = 6;
            this.actionQueue.removeAllElements();
            return;
        }
        this.activeUnit = this.partyUnits[this.index];
        this.currentUnit = this.activeUnit;
        // The extra MP cost is the unit's level halved with integer division, so level 15 gives 7.
        Skill.extraMpCost = this.activeUnit.stats.level / 2;
        if (this.activeUnit.state != 3 && !this.activeUnit.cannotAct() && !this.activeUnit.waiting && (this.activeUnit.stats.confusion <= 0)) {
            this.activeUnit.setHighlight(true);
            this.enterState((byte)1, 0);
        } else {
            this.activeUnit.waiting = true;
            this.nextUnit();
        }
    }

    /**
     * 将物品放回物品栏
     * */
    public static final void returnItem(ItemInfo item) {
        // With no slot carrying flag 4 the item is added as a new one. Otherwise an equal item in
        // one of those slots gains one charge, and the item is added only if none matches.
        Slot[] slots;
        if ((slots = GameManager.itemManager.slotsWithFlag(4)) == null) {
            GameManager.itemManager.addItem(item);
            return;
        }
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i].item.equals(item)) {
                ++slots[i].item.charges;
                return;
            }
        }
        GameManager.itemManager.addItem(item);
    }

    /**
     * Undoes the newest queued step. The unit being left and the unit restored from entry[3] both
     * get any chosen item returned, and the restored unit is highlighted and marked unfinished.
     * State and selection come from entry[0] and entry[1]. An empty queue does nothing.
     */
    private final void popAction() {
        if (this.actionQueue != null && this.actionQueue.size() > 0) {
            byte[] entry = (byte[])this.actionQueue.elementAt(this.actionQueue.size() - 1);
            this.index = entry[3];
            if (this.activeUnit != null) {
                this.activeUnit.setHighlight(false);
                if (this.activeUnit.chosenItem != null) {
                    SpellMenu.returnItem(this.activeUnit.chosenItem);
                    this.activeUnit.chosenItem = null;
                }
            }
            this.activeUnit = this.partyUnits[this.index];
            if (this.activeUnit != null) {
                this.currentUnit = this.activeUnit;
                this.activeUnit.setHighlight(true);
                if (this.activeUnit.chosenItem != null) {
                    SpellMenu.returnItem(this.activeUnit.chosenItem);
                    this.activeUnit.chosenItem = null;
                }
                this.activeUnit.finished = false;
            }
            this.setState(entry[0], entry[1]);
            if (entry[0] == 1) {
                this.fightAnim.setFrame(entry[1]);
            }
            this.actionQueue.removeElement(entry);
        }
    }

    // entries are stored as {state, choice, heroId, unit index}
    private final void pushAction(int state, int choice, int unitIndex, int heroId) {
        // Each value is cast to a byte, so an index of -1 is stored as -1.
        this.actionQueue.addElement(new byte[]{(byte)state, (byte)choice, (byte)heroId, (byte)unitIndex});
    }

    /**
     * Resumes at the value the unit remembered for nextState in its candidates entry at slot,
     * which uses the same byte layout as the queue; otherwise the new state starts at 0.
     */
    private final void enterState(byte nextState, int slot) {
        byte[] entry;
        if (this.activeUnit.candidates != null && this.activeUnit.candidates.size() > slot && (entry = (byte[])this.activeUnit.candidates.elementAt(slot))[0] == nextState) {
            this.setState(nextState, entry[1]);
            return;
        }
        this.setState(nextState, 0);
    }
}
