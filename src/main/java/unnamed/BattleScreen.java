/*
 * Runs a turn-based battle as a screen. onShow loads images, music and the battlefield, then
 * either loads a boss script or adds extra enemies and rolls their reward presets. onTick drives a
 * state machine: 0 opens the command HUD, 1 ticks it, 2 steps script events or assigns AI
 * commands, 3 lets units act one by one, and 4 closes the round. Script commands arrive through
 * accepts and pick, which pop their arguments from the end of the parameter vector. checkBattleEnd
 * opens a result dialog, and onSignal then settles rewards from pendingList or offers a paid
 * revival; the static fields shared with other classes are released in onHide.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 战斗主屏幕
 * 管理战场、事件脚本、战斗演出、胜负结算
 */
public final class BattleScreen extends Widget implements CommandHandler {
    // 战场 (双方单位)
    public static HeroConfig battleField;

    // 效果层
    public static final LayerManager effectLayer = new LayerManager();

    // 精灵层
    public static final LayerManager spriteLayer = new LayerManager();

    // 战斗HUD
    public static SpellMenu battleHud;

    // 战斗回合计数
    public int turnCount = 1;

    // 脚本引擎
    private ScriptEngine scriptRunner;

    // 脚本事件列表
    private Vector eventList;

    // 战斗指令列表（共享）
    private static final ItemList commandList = new ItemList();

    // 脚本事件索引
    public int eventIndex = 0;

    // 等待对话标志
    private boolean waitFlag;

    // 战斗是否胜利
    private boolean victory;

    // 结算状态：0=无 1=显示胜负 2=询问买活 3=余额不足
    private byte resultState;

    // 待结算列表：每项 int[] {type, value, ...}
    private final ItemList pendingList = new ItemList();

    // 战斗屏幕状态标志
    public int flags = 6;

    // 当前状态
    public byte state = 0;

    // 下一个状态
    public byte nextState;

    // 额外敌方单位 [unitId, level]
    private static int[][] extraUnits;

    // Boss剧情脚本ID
    private static int bossId;

    // 战场背景索引
    private static byte bgIndex = 1;

    // 当前行动单位索引
    private int actorIndex = 0;

    // 数字图片数组
    private static Image[] numberImages;

    // 数字特效精灵模板
    private static AnimatedSprite numberSprite = new AnimatedSprite(
            GameUtil.loadResourceBytes(GameUtil.resourcePath((byte) 1, "numberSpeci", (byte) 1)), null);

    // 当前活跃的特效精灵列表
    private static final Vector effectSprites = new Vector(1, 1);

    // 选中效果图片
    public static Image selectImage;

    // 选择标记精灵
    public static AnimatedSprite figSprite;

    // 战场背景图
    private Image fightImage;

    /**
     * Takes GameManager.heroConfig as the battlefield. GameData.inBattle stays true until a win in
     * showResult or onHide clears it.
     */
    public BattleScreen() {
        setSize(GameData.screenWidth, GameData.screenHeight);
        battleField = GameManager.heroConfig;
        turnCount = 1;
        GameData.inBattle = true;
    }

    // 添加额外敌方单位
    public static final void addExtraUnit(int unitId, int level) {
        // Each call adds one row {unitId, level}, growing the array with GameUtil.expandRows and
        // filling the last row. onShow adds these rows to side 2 only when no boss script is set,
        // and onHide resets the array to null.
        if (extraUnits == null) {
            extraUnits = new int[][] { { unitId, level } };
        } else {
            extraUnits = GameUtil.expandRows(extraUnits, 1);
            extraUnits[extraUnits.length - 1] = new int[] { unitId, level };
        }
    }

    // 设置Boss剧情脚本ID
    public static final void setBossId(int id) {
        // A value above 0 makes onShow load stream bossId from the boss script archive instead of
        // using extraUnits; onHide resets it to 0.
        bossId = id;
    }

    // 设置背景
    public static final void setBgIndex(int idx) {
        // onShow builds the background name as "fight" + bgIndex. The byte cast makes values above
        // 127 wrap.
        bgIndex = (byte) idx;
    }

    public final void onTick() {
        // While the win/loss dialogs are in progress (resultState 1 to 3), the whole state machine
        // is frozen. A paid revival in onSignal sets resultState back to 0.
        if (resultState > 0) {
            return;
        }

        switch (state) {
            // Waits until every effect sprite and both layers are empty, then resume() moves to
            // nextState.
            case -2:
                if (isBattleClear()) {
                    resume();
                    return;
                }
                break;

            case 0:
                // 等待玩家输入指令
                state = 1;
                // The HUD command round is started only once; state 1 then ticks the HUD on every
                // frame.
                battleHud.beginCommandRound((byte) 5);
                System.out.println("等待玩家输入指令");
                break;

            case 1:
                battleHud.tickIfVisible();
                break;

            case 2:
                // 执行脚本事件
                nextState = 5;
                if (scriptRunner != null) {
                    int total = eventList.size();
                    // Once every event has been stepped, the index rewinds to 0 for the next round
                    // and units start acting in state 3.
                    if (eventIndex >= total) {
                        eventIndex = 0;
                        state = 3;
                        battleField.beginRound();
                    } else {
                        ScriptNode node = null;
                        try {
                            // step returns the index to continue from, so a script can jump. When
                            // a dialog or message command sets waitFlag, onTick returns at once
                            // and the next tick resumes from the stored eventIndex.
                            while (eventIndex < total) {
                                node = (ScriptNode) eventList.elementAt(eventIndex);
                                eventIndex = scriptRunner.step(commandList, node, eventIndex);
                                if (waitFlag) {
                                    waitFlag = false;
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            // node.target is printed as the location of the failing event.
                            System.out.println("行号:" + node.target + "," + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Without a script, enemies receive random AI commands before the round
                    // begins.
                    state = 3;
                    assignAllTargets();
                    battleField.beginRound();
                }
                break;

            case 3:
                // 逐个单位执行行动
                if (battleField.units[actorIndex].side == 1) {
                    battleHud.currentUnit = battleField.units[actorIndex];
                } else {
                    battleHud.currentUnit = battleField.units[actorIndex].aiTarget;
                }
                // A unit may act over several ticks. Only when tickAction returns true is the
                // battle end checked and the next actor selected.
                if (battleField.units[actorIndex].tickAction()) {
                    checkBattleEnd();
                    actorIndex++;
                }
                // After the last unit has acted, state 4 closes the round and actorIndex rewinds
                // for the next round.
                if (actorIndex >= battleField.units.length) {
                    System.gc();
                    state = 4;
                    actorIndex = 0;
                }
                break;

            case 4:
                // 结束当前回合
                turnCount++;
                battleField.endRound();
                battleField.refresh();
                checkBattleEnd();
                // Script function 1001 is run at the end of each round. When there is no script,
                // or the function returns false, play returns to command input. Otherwise the
                // state is left to the script, for example through command 100.
                if (scriptRunner == null || !scriptRunner.runFunction(1001)) {
                    state = 0;
                }
                break;

            default:
                break;
        }
    }

    // 将敌方单位全部置为状态3并检查胜负
    public final void autoBattle(boolean auto) {
        // Does nothing when auto is false. The checkBattleEnd call right after lets the result
        // dialog open immediately.
        if (auto) {
            BattleUnit[] units = battleField.getUnits(2);
            for (int i = 0; i < units.length; i++) {
                if (units[i].state != 3) {
                    units[i].setState((byte) 3);
                }
            }
            checkBattleEnd();
        }
    }

    // 计算玩家平均等级
    private final int averageLevel() {
        Character[] party = GameManager.party.getHeroes();
        int total = 0;
        for (int i = 0; i < party.length; i++) {
            total += party[i].level;
        }
        // Integer division truncates: levels 3, 4 and 4 give 11 / 3 = 3. An empty party throws
        // ArithmeticException.
        return total / party.length;
    }

    // 显示胜负结果
    private final void showResult(boolean win) {
        victory = win;
        DialogBox dialog;
        if (win) {
            // Only a win clears inBattle here; after a loss it stays set until onHide.
            GameData.inBattle = false;
            dialog = new DialogBox(this, "战斗胜利");
        } else {
            dialog = new DialogBox(this, "战斗失败");
        }
        // Setting resultState to 1 freezes onTick. The screen is passed to the dialog, and
        // onSignal then reacts according to resultState.
        resultState = 1;
        dialog.open(this);
    }

    // 检查战斗是否结束
    private final void checkBattleEnd() {
        // Side 2 is checked first, so if both sides are defeated at the same time the battle
        // counts as a win.
        if (battleField.isDefeated((byte) 2)) {
            showResult(true);
        } else if (battleField.isDefeated((byte) 1)) {
            showResult(false);
        }
    }

    public final void onSignal(byte sig, int val) {
        if (sig == -10) {
            return;
        }
        // Bit 8 switches straight to a new Game screen with no settlement. The default flags value
        // 6 and the boss value 4 lack this bit; script command 105 can set it.
        if ((flags & 8) != 0) {
            if (Game.active) {
                Game.refresh = true;
            }
            manager.pushScreenOpt(new Game(), true);
            return;
        }

        BattleUnit[] allies = battleField.getUnits(1);
        // The revival cost is config reliveGold plus 4 * (maxLevel - 1)^2, where maxLevel is the
        // highest ally level and never less than 1. For example, a highest level of 6 costs
        // reliveGold + 100.
        byte maxLevel = 1;
        for (int i = 0; i < allies.length; i++) {
            maxLevel = (byte) (maxLevel > allies[i].stats.level ? maxLevel : allies[i].stats.level);
        }
        int reviveCost = GameData.getConfigInt("reliveGold") + (maxLevel - 1) * (maxLevel - 1) * 4;

        // 结算状态处理
        switch (resultState) {
            // After the win/loss dialog, a win settles rewards. A loss asks whether to buy a
            // revival and moves to state 2.
            case 1:
                if (victory) {
                    settleBattle();
                } else {
                    DialogBox dialog = new DialogBox(this,
                            "是否买活?需要" + reviveCost + "金币!", new String[] { "买活", "不买" });
                    dialog.open(this, false);
                    resultState = 2;
                }
                break;
            case 2:
                // val is the chosen option: 0 is buy and 1 is decline, which restarts through the
                // manager.
                switch (val) {
                    case 0:
                        // If gold is short, a notice is shown and the state moves to 3, where the
                        // next signal restarts the game.
                        if (GameData.gold < reviveCost) {
                            DialogBox dialog = new DialogBox(this, "余额不足！");
                            dialog.open(this);
                            resultState = 3;
                        } else {
                            // Clearing resultState unfreezes onTick. All allies are revived and
                            // shown again, and play restarts from command input with the first
                            // actor.
                            resultState = 0;
                            GameData.gold -= reviveCost;
                            if (GameData.gold < 0) {
                                GameData.gold = 0;
                            }
                            for (int i = 0; i < allies.length; i++) {
                                allies[i].revive(true);
                                allies[i].visible = true;
                            }
                            battleField.refresh();
                            actorIndex = 0;
                            state = 0;
                        }
                        break;
                    case 1:
                        manager.restart();
                        break;
                }
                break;
            case 3:
                manager.restart();
                break;
        }
    }

    // 战斗结算：发放奖励
    private final void settleBattle() {
        // The enemies' auxIds are passed to the mission listeners before any rewards are counted.
        BattleUnit[] units = battleField.getUnits(2);
        int[] unitIds = new int[units.length];
        for (int i = 0; i < units.length; i++) {
            unitIds[i] = units[i].stats.auxId;
        }
        GameManager.missionManager.notifyListeners(unitIds);

        // The shared loot list and the gold and exp totals are reset first, so afterward they hold
        // only this battle's rewards.
        GameManager.battleLoot.clear();
        GameManager.scratch[0] = -1;
        GameManager.battleGold = 0;
        GameManager.battleExp = 0;

        for (int i = 0; i < pendingList.size; i++) {
            int[] reward = (int[]) pendingList.get(i);
            // Reward layouts: type 0 is {0, itemId, charges}, type 1 is {1, gold}, type 2 is {2,
            // exp}, and type 4 is {4, itemId...}. Any other type is skipped.
            switch (reward[0]) {
                case 0: {
                    // 固定宝石奖励
                    ItemInfo gem = Inventory.findItem(reward[1]).copy();
                    gem.charges = (byte) reward[2];
                    GameManager.battleLoot.add(gem);
                    break;
                }
                case 1:
                    GameManager.battleGold += reward[1];
                    break;
                case 2:
                    // Exp is scaled by config "exptime": a reward of 50 with exptime 2 adds 100.
                    GameManager.battleExp += reward[1] * GameData.getConfigInt("exptime");
                    break;
                case 4: {
                    // 随机宝石奖励
                    int[] candidates = new int[reward.length - 1];
                    System.arraycopy(reward, 1, candidates, 0, candidates.length);
                    ItemList pool = new ItemList();
                    for (int j = 0; j < candidates.length; j++) {
                        ItemInfo gem = Inventory.findItem(candidates[j]);
                        if (gem != null) {
                            pool.add(gem);
                        }
                    }
                    if (pool.size > 0) {
                        int idx = GameUtil.randomBelow(pool.size - 1);
                        GameManager.battleLoot.add(((ItemInfo) pool.get(idx)).copy());
                    }
                    break;
                }
            }
        }

        // 将结算值应用到队伍
        Character[] party = GameManager.party.getHeroes();
        for (int i = 0; i < party.length; i++) {
            // Each hero receives the full battleExp total rather than a share of it.
            party[i].gainExperience(GameManager.battleExp);
            party[i].changePool(10, (byte) 1);
        }

        // 显示奖励弹窗
        if (GameManager.battleLoot.size > 0) {
            ItemInfo[] rewards = new ItemInfo[GameManager.battleLoot.size];
            for (int i = 0; i < rewards.length; i++) {
                rewards[i] = (ItemInfo) GameManager.battleLoot.get(i);
            }
            RewardDialog rewardDialog = new RewardDialog(rewards, GameManager.battleGold, GameManager.battleExp, true);
            rewardDialog.open(this);
        } else {
            RewardDialog rewardDialog = new RewardDialog(null, GameManager.battleGold, GameManager.battleExp, true);
            rewardDialog.open(this);
        }
    }

    // 绘制战斗场景
    private final void drawWorld(TranslatedCanvas g) {
        // Drawing order is background, sprite layer, units, then effect layer, so effects appear
        // over the units.
        if (fightImage != null) {
            g.drawImage(fightImage, 0, 0, 0);
        }
        spriteLayer.draw(g);
        battleField.draw(g);
        effectLayer.draw(g);
    }

    public final void onHide() {
        // Releases every static resource and resets bossId and extraUnits, so the next battle
        // depends only on its own setup calls. battleField is cleared after clearFront, so static
        // calls such as spawnUnit need a new BattleScreen first.
        GameData.inBattle = false;
        battleHud = null;
        selectImage = null;
        bossId = 0;
        numberImages = null;
        figSprite = null;
        effectSprites.removeAllElements();
        fightImage = null;
        battleField.clearFront();
        effectLayer.clear();
        spriteLayer.clear();
        extraUnits = null;
        battleField = null;
        Input.stopMusic();
    }

    public final void onShow() {
        String musicPath = GameUtil.resourcePath((byte) 0, "fight", (byte) 3);
        Input.playMusic(musicPath);
        selectImage = GameUtil.loadImage(GameUtil.resourcePath((byte) 1, "selectlv", (byte) 0));
        String figPath = GameUtil.resourcePath((byte) 1, "figSelect", (byte) 1);
        figSprite = new AnimatedSprite(GameUtil.loadResourceBytes(figPath), selectImage);
        GameData.setLoadProgress(10);
        fightImage = GameUtil.loadImage(GameUtil.resourcePath((byte) 0, "fight" + bgIndex, (byte) 0));
        Image num1 = GameUtil.loadImage(GameUtil.resourcePath((byte) 1, "fignum1", (byte) 0));
        Image num2 = GameUtil.loadImage(GameUtil.resourcePath((byte) 1, "fignum2", (byte) 0));
        Image num3 = GameUtil.loadImage(GameUtil.resourcePath((byte) 1, "fignum3", (byte) 0));
        Image wordImg = GameUtil.loadImage(GameUtil.resourcePath((byte) 1, "wrod", (byte) 0));
        Image num4 = GameUtil.loadImage(GameUtil.resourcePath((byte) 1, "fignum4", (byte) 0));
        // The order matters because addEffect indexes this array by its type argument; index 3
        // holds the word image.
        numberImages = new Image[] { num1, num2, num3, wordImg, num4 };
        GameData.setLoadProgress(50);
        battleField.load();
        GameData.setLoadProgress(70);
        // The boss script and extraUnits are exclusive: with a boss script, extra units and reward
        // presets are not processed.
        if (bossId > 0) {
            // 有剧情前导
            flags = 4;
            String scriptPath = GameUtil.resourcePath((byte) 5, "boss", (byte) 2);
            scriptRunner = new ScriptEngine();
            scriptRunner.registerHandler(this);
            eventIndex = 0;
            ResourceArchive archive = new ResourceArchive();
            archive.loadFromResource(scriptPath);
            scriptRunner.load(archive.getStream(bossId));
            eventList = scriptRunner.actions;
            // Script function 1000 runs once as the battle's opening hook, before the battlefield
            // starts.
            scriptRunner.runFunction(1000);
        } else if (extraUnits != null) {
            // 添加额外敌方单位
            for (int i = 0; i < extraUnits.length; i++) {
                battleField.addUnit((byte) 2, extraUnits[i][0], extraUnits[i][1], true);
            }
            // 收集敌方单位的结算配置
            BattleUnit[] enemies = battleField.getUnits(2);
            // Reward presets of every side-2 unit are rolled here using that unit's level, so
            // random outcomes are fixed when the battle loads.
            for (int i = 0; i < enemies.length; i++) {
                short[][] rewardEntries = enemies[i].stats.rewards;
                if (rewardEntries != null) {
                    for (int j = 0; j < rewardEntries.length; j++) {
                        applyPreset(rewardEntries[j], enemies[i].stats.level);
                    }
                }
            }
        }
        GameData.setLoadProgress(95);
        // The HUD is created last; onTick and drawTo use battleHud, so onShow must run before
        // either.
        battleField.start();
        battleHud = new SpellMenu(this);
        GameData.setLoadProgress(100);
    }

    // 绘制所有特效精灵
    private static final void drawEffects(TranslatedCanvas g) {
        if (effectSprites.size() == 0) {
            return;
        }
        // Sprites are drawn in the order they were added, so later effects appear on top.
        for (int i = 0; i < effectSprites.size(); i++) {
            AnimatedSprite effect = (AnimatedSprite) effectSprites.elementAt(i);
            effect.draw(g);
        }
    }

    // 添加浮动效果（伤害数字、特效等）
    public static final void addEffect(int value, int x, int y, boolean mirrored, int type) {
        // Each effect is a copy of the numberSprite template whose module drawing is replaced.
        // Type 3 draws from the word image at half its height and passes number through; other
        // types render number as digits with PanelDraw.drawNumber.
        AnimatedSprite sprite = new AnimatedSprite(numberSprite) {
            private final int kind;
            private final int number;

            {
                this.kind = type;
                this.number = value;
            }

            public final void drawModule(TranslatedCanvas g, Image img, int frame, int srcX, int srcY,
                    int width, int height, int drawX, int drawY) {
                if (kind == 3) {
                    g.drawImageRegionAligned(numberImages[kind], drawX, drawY,
                            numberImages[kind].getWidth(),
                            numberImages[kind].getHeight() / 2,
                            0, number, 3);
                } else {
                    PanelDraw.drawNumber(g, numberImages[kind], number, drawX, drawY, 3, 1);
                }
            }

            public final void finishAction() {
                // Removing the sprite from the shared list is what eventually lets isBattleClear
                // return true.
                getEffectList().removeElement(this);
            }
        };
        sprite.setPosition(x, y);
        if (mirrored) {
            sprite.toggleMirror();
        }
        effectSprites.addElement(sprite);
    }

    // 绘制战斗画面
    public final void drawTo(TranslatedCanvas canvas) {
        // The HUD is drawn last so it stays above the world and the floating effects.
        drawWorld(canvas);
        drawEffects(canvas);
        battleHud.drawTo(canvas);
    }

    // 登记结算奖励项
    private final void applyPreset(short[] entry, int baseLevel) {
        // Records one reward in pendingList for settleBattle.
        switch (entry[0]) {
            case 0: // 给予宝石
                // Entry layout {0, itemId, charges, chancePercent}; the entry is recorded only if
                // the percent roll succeeds.
                if (GameUtil.rollPercent(entry[3])) {
                    pendingList.add(new int[] { entry[0], entry[1], entry[2] });
                }
                break;
            case 1:
                // Gold is entry[1] + level + roll * 4 * entry[2]. For example, entry {1, 100, 2}
                // at level 5 with a roll of 3 gives 100 + 5 + 24 = 129.
                pendingList.add(new int[] { entry[0], entry[1] + baseLevel + GameUtil.randomRange(1, 5) * 4 * entry[2] });
                break;
            case 2:
                // Exp is entry[1] + 41 * entry[2] + 9 * (level - 1). For example, entry {2, 30, 1}
                // at level 4 gives 30 + 41 + 27 = 98.
                pendingList.add(new int[] { entry[0], entry[1] + 41 * entry[2] + 9 * (baseLevel - 1) });
                break;
            case 4: // 随机宝石
                // The last element is the chance. The rest, type included, is stored so
                // settleBattle reads item ids from index 1 onward.
                if (GameUtil.rollPercent(entry[entry.length - 1])) {
                    int[] items = new int[entry.length - 1];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = entry[i];
                    }
                    pendingList.add(items);
                }
                break;
        }
    }

    // 为单个单位分配战斗指令
    private final void assignTarget(BattleUnit unit) {
        BattleUnit[] targets = null;
        Skill skill = null;
        // Units in state 3, units unable to act, and units already finished are marked finished
        // and get no command.
        if (unit.state == 3 || unit.cannotAct() || unit.finished) {
            unit.finished = true;
        } else {
            ItemList skills = unit.skills;
            int attempts = 0;
            // There is a 60% chance to try a skill. Random picks are retried while the skill is on
            // cooldown, up to skills.size - 1 attempts, before falling back to no skill.
            if (GameUtil.rollPercent(60) && skills.size > 0) {
                skill = (Skill) skills.get(GameUtil.randomBelow(skills.size - 1));
                while (skill.cooldown > 0) {
                    attempts++;
                    if (attempts >= skills.size - 1) {
                        skill = null;
                        break;
                    }
                    skill = (Skill) skills.get(GameUtil.randomBelow(skills.size - 1));
                }
            }
            // 检查技能条件
            if (skill != null && (unit.stats.getCurrentPool(skill.getPoolType()) <= 0 || unit.stats.magicSeal > 0)) {
                skill = null;
            }
            byte targetId = 0;
            if (skill != null) {
                targets = battleField.getTargets(skill.targetType, unit);
                unit.aiTarget = targets[GameUtil.randomRange(0, targets.length - 1)];
                targetId = unit.aiTarget.heroId;
            }
            // Without a usable skill, the unit picks a random unit of the opposing side and is
            // given that target with no skill.
            if (targets == null) {
                BattleUnit[] enemies = battleField.getUnits(unit.side == 1 ? 2 : 1);
                unit.aiTarget = enemies[GameUtil.randomRange(0, enemies.length - 1)];
                unit.setSkill(unit.aiTarget.heroId, null);
            } else {
                unit.setSkill(targetId, skill);
            }
        }
    }

    // 为所有敌方单位分配指令
    private final void assignAllTargets() {
        // Only side-2 units are given AI commands here; side-1 units receive theirs through the
        // HUD.
        BattleUnit[] enemies = battleField.getUnits(2);
        for (int i = 0; i < enemies.length; i++) {
            assignTarget(enemies[i]);
        }
    }

    // 检查特效和精灵层是否全部清理完毕
    public static final boolean isBattleClear() {
        // Used by state -2 to wait until every floating number and layer animation has finished.
        return effectSprites.size() == 0 && effectLayer.layerCount == 0 && spriteLayer.layerCount == 0;
    }

    public final boolean accepts(int cmd) {
        // Handles script command 501, command 207 and commands 100 to 149. Unlisted commands in
        // that range fall through to return null.
        return cmd == 501 || cmd == 207 || cmd >= 100 && cmd < 150;
    }

    public final Object pick(Vector params, int cmd) {
        switch (cmd) {
            case 100: // 设置战斗状态
                setState(params);
                break;
            case 101: // 生成单位
                return spawnUnit(params);
            case 102: // 显示对话框
                showDialog(params);
                break;
            case 103: // 查询单位属性
                return queryUnitValue(params);
            case 104: // 设置单位属性
                setUnitValue(params);
                break;
            case 105: // 设置战斗标志
                flags = ((ScriptValue) ScriptEngine.popLast(params)).intValue;
                break;
            case 106: // 获取战斗回合数
                return new ScriptValue(turnCount);
            case 107: // 添加结算奖励项
                addReward(params);
                break;
            case 108: // 设置单位目标/指令
                setUnitTarget(params);
                break;
            case 109: // 分配所有指令
                assignAllTargets();
                break;
            case 110: // 获取游戏难度
                return new ScriptValue(GameManager.difficulty);
            case 111: // 为单位添加状态效果
                addUnitBuff(params);
                break;
            case 112: { // 显示战斗结果
                Object result = ScriptEngine.popLast(params);
                // A missing argument counts as a win.
                showResult(result == null || ((ScriptValue) result).boolValue);
                break;
            }
            case 113: // 移除单位状态效果
                hasOrRemoveBuff(params, true);
                break;
            case 114: // 查询单位状态效果
                return hasOrRemoveBuff(params, false);
            case 115: // 获取玩家队伍最高等级
                return getMaxLevel();
            case 116: // 获取玩家平均等级
                return new ScriptValue(averageLevel());
            case 207: // 显示消息
                showMessage(params);
                break;
            case 501: // 敌方单位全部置为状态3
                autoBattle(true);
                break;
        }
        return null;
    }

    // 切换到下一个状态
    public final void resume() {
        state = nextState;
    }

    // 设置战斗状态
    private final void setState(Vector params) {
        // The last vector element is popped and becomes the new state directly.
        byte stateVal = (byte) ((ScriptValue) ScriptEngine.popLast(params)).intValue;
        state = stateVal;
        setEnabled(true);
    }

    // 显示消息
    private final void showMessage(Vector params) {
        // The message is popped first, from the end of the vector, then an optional target.
        // waitFlag makes the state 2 loop return, pausing the script until the next tick.
        String msg = ScriptEngine.popLast(params).toString();
        Object target = ScriptEngine.popLast(params);
        if (target != null) {
            DialogBox dialog = new DialogBox(msg, target.toString());
            dialog.open(this);
        } else {
            GameManager.showMessage(this, msg);
        }
        waitFlag = true;
    }

    // 查询或移除单位的状态效果
    private final Object hasOrRemoveBuff(Vector params, boolean remove) {
        // Scripts number units from 1; an unknown unit makes the command return null.
        int unitIdx = ((ScriptValue) ScriptEngine.popLast(params)).intValue - 1;
        BattleUnit unit = battleField.getUnit(unitIdx);
        if (unit == null) {
            return null;
        }
        int key = ((ScriptValue) ScriptEngine.popLast(params)).intValue;
        Object byFlag = ScriptEngine.popLast(params);
        // A missing or false last argument matches buffs by id; true matches them by flag. The
        // query form returns a boolean ScriptValue, and the remove form returns null.
        if (byFlag == null || !((ScriptValue) byFlag).boolValue) {
            if (!remove) {
                return new ScriptValue(unit.buffs.hasId(key));
            }
            unit.removeBuffsById(key);
        } else {
            if (!remove) {
                return new ScriptValue(unit.buffs.hasFlag(key));
            }
            unit.removeBuffsByFlag(key);
        }
        return null;
    }

    // 设置单位目标/指令
    private final void setUnitTarget(Vector params) {
        int unitIdx = ((ScriptValue) ScriptEngine.popLast(params)).intValue - 1;
        BattleUnit unit = battleField.getUnit(unitIdx);
        if (unit == null) {
            return;
        }
        // 0 marks the unit finished so it skips its action. Positive values are 1-based target
        // indices. Negative values pick a target with GameUtil.randomBelow(2).
        int targetCode = ((ScriptValue) ScriptEngine.popLast(params)).intValue;
        if (targetCode == 0) {
            unit.finished = true;
            return;
        }
        Object skillIdParam = ScriptEngine.popLast(params);
        Skill skill = skillIdParam == null ? null
                : unit.findSkill(((ScriptValue) skillIdParam).intValue);
        if (targetCode > 0) {
            unit.setSkill(targetCode - 1, skill);
        } else {
            unit.setSkill(GameUtil.randomBelow(2), skill);
        }
    }

    // 为单位添加状态效果
    private final void addUnitBuff(Vector params) {
        int unitIdx = ((ScriptValue) ScriptEngine.popLast(params)).intValue - 1;
        BattleUnit unit = battleField.getUnit(unitIdx);
        if (unit == null) {
            return;
        }
        // Arguments are popped from the end in this order: id, flags, flag, rounds, amount.
        int id = ((ScriptValue) ScriptEngine.popLast(params)).intValue;
        int flags = ((ScriptValue) ScriptEngine.popLast(params)).intValue;
        boolean flag = ((ScriptValue) ScriptEngine.popLast(params)).boolValue;
        int rounds = ((ScriptValue) ScriptEngine.popLast(params)).intValue;
        int amount = ((ScriptValue) ScriptEngine.popLast(params)).intValue;
        unit.addBuff(GameManager.findBuff(id, rounds, amount, flags, flag));
    }

    // 生成新单位
    public static final Object spawnUnit(Vector params) {
        // Level defaults to 0 and activation defaults to true when those arguments are missing.
        // The new unit is returned to the script.
        byte side = (byte) ((ScriptValue) ScriptEngine.popLast(params)).intValue;
        int unitId = ((ScriptValue) ScriptEngine.popLast(params)).intValue;
        Object levelParam = ScriptEngine.popLast(params);
        int level = levelParam == null ? 0 : ((ScriptValue) levelParam).intValue;
        Object activateParam = ScriptEngine.popLast(params);
        boolean activate = activateParam == null ? true : ((ScriptValue) activateParam).boolValue;
        return battleField.addUnit(side, unitId, level, activate);
    }

    // 显示对话框
    private final void showDialog(Vector params) {
        String text = ScriptEngine.popLast(params).toString();
        Object typeParam = ScriptEngine.popLast(params);
        int type = 1;
        int param = 1;
        int icon = 1;
        // The defaults are 1. param is read only when an icon argument is present and is 0 or
        // less.
        if (typeParam != null) {
            type = ((ScriptValue) typeParam).intValue;
            Object iconParam = ScriptEngine.popLast(params);
            if (iconParam != null) {
                icon = ((ScriptValue) iconParam).intValue;
                if (icon <= 0) {
                    param = ((ScriptValue) ScriptEngine.popLast(params)).intValue;
                }
            }
        }
        GameManager.showHint(this, text, type, param, icon, true);
        waitFlag = true;
    }

    // 按名称查询单位属性
    private final Object queryUnitValue(Vector params) {
        // The unit index is 1-based, like the other unit commands, and the stat is looked up by
        // its name string.
        int unitIdx = ((ScriptValue) ScriptEngine.popLast(params)).intValue - 1;
        BattleUnit unit = battleField.getUnit(unitIdx);
        String name = ScriptEngine.popLast(params).toString();
        return new ScriptValue(unit.stats.getStat(name));
    }

    // 按名称设置单位属性
    private final void setUnitValue(Vector params) {
        int unitIdx = ((ScriptValue) ScriptEngine.popLast(params)).intValue - 1;
        BattleUnit unit = battleField.getUnit(unitIdx);
        String name = ScriptEngine.popLast(params).toString();
        int val = ((ScriptValue) ScriptEngine.popLast(params)).intValue;
        unit.stats.setStat(name, val);
    }

    // 添加结算奖励项
    private final void addReward(Vector params) {
        int type = ((ScriptValue) ScriptEngine.popLast(params)).intValue;
        int id = ((ScriptValue) ScriptEngine.popLast(params)).intValue;
        switch (type) {
            case 0: {
                // 给予宝石
                int chance = ((ScriptValue) ScriptEngine.popLast(params)).intValue;
                // The script's third argument goes into entry[2], which settleBattle uses as the
                // item's charge count. The roll chance is fixed at 100.
                applyPreset(new short[] { (short) type, (short) id, (short) chance, (short) 100 }, 0);
                break;
            }
            case 1:
                // With level 0 and entry[2] equal to 0, the gold formula yields exactly id.
                applyPreset(new short[] { (short) type, (short) id, (short) 0 }, 0);
                break;
            case 2:
                // With level 1 and entry[2] equal to 0, the exp formula yields exactly id.
                applyPreset(new short[] { (short) type, (short) id, (short) 0 }, 1);
                break;
        }
    }

    // 获取玩家队伍最高等级
    private final Object getMaxLevel() {
        Character[] party = GameManager.party.getHeroes();
        // Starts from 0, so an empty party yields 0.
        byte maxLevel = 0;
        for (int i = 0; i < party.length; i++) {
            if (maxLevel < party[i].level) {
                maxLevel = party[i].level;
            }
        }
        return new ScriptValue(maxLevel);
    }

    // 获取数字图片数组
    public static final Image[] getNumberImages() {
        return numberImages;
    }

    // 获取效果精灵列表
    public static final Vector getEffectList() {
        return effectSprites;
    }
}
