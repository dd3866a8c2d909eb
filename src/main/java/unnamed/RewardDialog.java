/*
 * Shows loot in a centred box: merged item names with counts, plus money and exp. Outside battle,
 * a press matching mask 28672 grants the items and gold and closes. After battle, each tick
 * gathers the heroes whose level changed into one message shown over the dialog, and drawTo stays
 * hidden while that message is pending. A press matching mask 16777215 switches to a new Game
 * screen, grants the rewards and enables the parent again.
 */
package unnamed;

/**
 * 战利品报酬
 */
public final class RewardDialog extends Dialog {
    /**
     * While afterBattle and this flag are both true, drawTo draws nothing. The flag starts true.
     */
    private boolean pending;
    public boolean afterBattle;
    /**
     * After merging, counts[i] holds the quantity of rewardList entry i.
     */
    private int[] counts;
    private int exp;
    private int money;
    private ItemList rewardList;
    private ItemInfo[] items;

    public RewardDialog(ItemInfo[] items, int money, int exp, boolean afterBattle) {
        this.afterBattle = false;
        pending = true;
        rewardList = new ItemList();
        this.items = items;
        this.money = money;
        this.exp = exp;
        this.afterBattle = afterBattle;
        mergeItems();
    }

    /**
     * 合并重复的物品
     */
    public final void mergeItems() {
        // Example: names A, B, A give counts 1, 1, 1. At i=2 the name matches j=0, index 2 is
        // removed and counts[0] becomes 2, leaving A x2 and B x1. counts is not shifted on
        // removal. This still works because every count starts at 1 and increments land only on
        // indices below i.
        if (items == null) {
            return;
        }
        counts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            String name = items[i].name;
            rewardList.add(name);
            counts[i] = 1;
        }

        if (rewardList.size > 0) {
            for (int i = 0; i < rewardList.size; i++) {
                if (i > 0) {
                    for (int j = 0; j < i; j++) {
                        // 检查前面一项是否有相同的物品
                        if (rewardList.get(i).equals(rewardList.get(j))) {
                            rewardList.remove(i); // 有则删除重复项
                            counts[j]++; // 累计同类物品数量
                            i--;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 奖励物品至物品管理器
     */
    public final void grantItems() {
        if (items == null) {
            return;
        }

        // Every original entry is added, duplicates included, so merging affects only the display.
        for (int i = 0; i < items.length; i++) {
            GameManager.itemManager.addItem(items[i]);
        }
    }

    /**
     * 确认按钮动作
     */
    public final void onTick() {
        if (!afterBattle && Input.isPressed(28672)) {
            grantItems();
            GameData.gold += money;
            close();
        }
        // The parent must be non-null here. The screen switch and input pause happen before the
        // rewards are granted and the dialog closes.
        if (afterBattle && Input.isPressed(16777215)) {
            // 结束时切换到新的Game画面并发放奖励
            Game screen = new Game();
            manager.switchScreen(screen, null);
            Input.paused = true;
			grantItems();
			GameData.gold += money;
			close();
			if (this.manager.script.loaded) {
				this.manager.script.switchScreen(parent);
			}
			parent.enabled = true;
            return;
        }

        // 检查升级信息
        if (afterBattle) {
            pending = false;
            Character[] heros = GameManager.party.getHeroes();
            StringBuffer message = new StringBuffer("");

            // The level-ups are counted first so that a newline follows every entry except the
            // last. levelChanged is cleared, so each level-up is reported once and later ticks
            // leave pending false.
            int count = 0;
            for (int i = 0; i < heros.length; i++) {
                Character hero = heros[i];
                if (hero.levelChanged) {
                    count++;
                }
            }

            int index = 0;
            for (int i = 0; i < heros.length; i++) {
                Character hero = heros[i];

                if (hero.levelChanged) {
                    index++;

                    message.append(hero.getName() + "升至" + hero.getStat("level") + "级");
                    if (index != count) {
                        message.append("\n");
                    }
                    hero.levelChanged = false;
                }
            }

            if (!message.toString().equals("")) {
                pending = true;
                GameManager.showMessage(this, message.toString());
            }

        }
    }

    public final void onSignal(byte signal, int data) {
        switch (signal) {
            // Signal -1 makes the current screen the parent.
            case -1:
                this.parent = manager.currentScreen;
            default:
                break;
        }
    }

    public final void drawTo(TranslatedCanvas gfx) {
        if (afterBattle && pending) {
            return;
        }

        // Example: fontHeight 12, two items, money above 0 and exp 0 give 10+12+2*14+14=64.
        int rectHeight = 10 + GameUtil.fontHeight + rewardList.size * (GameUtil.fontHeight + 2) + (money > 0 ? GameUtil.fontHeight + 2 : 0) + (exp > 0 ? GameUtil.fontHeight + 2 : 0);
        int rectWidth = 160;
        int offsetY = 0;
        int x = (GameData.screenWidth - rectWidth) >> 1;
        int y = (GameData.screenHeight - rectHeight) >> 1;
        int textY;

        int headerX;
        PanelDraw.drawFrameBlack(gfx, x, y, rectWidth, rectHeight);

        gfx.setColor(0xFFFF00);
        String header = "获得";
        headerX = GameData.halfWidth - GameUtil.defaultFont.stringWidth(header) / 2;
        gfx.drawString(header, headerX, y + 2, 0);

        gfx.setColor(0xFFFFFF);
        textY = offsetY + y + GameUtil.defaultFont.getHeight() + 2;
        if (rewardList.size > 0) {
            for (int i = 0; i < rewardList.size; i++) {
                gfx.drawString(rewardList.get(i) + " " + "x" + counts[i], x, textY, 0);
                textY += GameUtil.defaultFont.getHeight() + 2;
            }
        }

        if (money > 0) {
            gfx.drawString("金钱 " + money, x, textY, 0);
            textY += GameUtil.defaultFont.getHeight() + 2;
        }

        if (exp > 0) {
            gfx.drawString("经验 " + exp, x, textY, 0);
        }
    }

}
