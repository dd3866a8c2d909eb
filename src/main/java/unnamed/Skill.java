/*
 * Models a battle skill loaded from a binary stream. read fills scalar fields, an eight-byte
 * attribute table and an optional list of script nodes. resolve runs that script on a shared
 * ActionController, passing the owner's stats as arguments, and hands the result to a pending
 * target. isReady checks cooldown and resource before use. drawInfo, drawCompact and
 * measureDetailHeight render or measure the info panel, whose layout depends on isActive and the
 * attribute slots.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Skill extends Item {
    /**
     * Shared by every Skill, so result and actionState are read right after each start call.
     */
    private static final ActionController resolver = new ActionController(); // 脚本解释器的静态实例

    /**
     * Default 4 stays only until read overwrites it from the stream.
     */
    public short targetType = 4;

    /**
     * A positive flag makes drawItem use the slot-style drawSlot instead of the plain item draw.
     */
    public byte flag = 0;

    public byte cooldown; // 冷却回合数

    public short effectId;

    /**
     * Compared against the owner's pool in isReady; for pool type 0 the panels show it plus
     * extraMpCost.
     */
    public short cost; // 技能耗费量

    /**
     * Lazily created eight-slot table, read by the getters: 0 isActive, 1 getCastEffect, 2
     * getCost, 3 getTargetCount, 4 getCastAction, 5 getReach, 6 getHitEffect, 7 getPoolType.
     */
    private byte[] attributes = null;

    /**
     * Static, so one value is added to the displayed cost of every pool-type-0 skill.
     */
    public static int extraMpCost = 0;

    public Character owner; // 技能所属

    private ItemList effects; // 持续状态效果列表

    public BattleUnit target; // 接收脚本结果的战斗单位

    public Vector script = null; // 技能发动用脚本

    /**
     * Set only after a script run finishes without an exception.
     */
    public boolean resolved;

    public final byte getCost() {
        return this.attributes[2];
    }

    private boolean dirty = false;

    public final void setAttribute(byte key, short value) {
        // The first call creates the table with defaults: active, cast effect 0, one target, cast
        // action -1, reach 1, hit effect 1, pool type 0. Slots the stream never sets still hold
        // defined values.
        if (this.attributes == null) {
            this.attributes = new byte[8];

            this.attributes[0] = 1;
            this.attributes[3] = 1;
            this.attributes[4] = -1;
            this.attributes[5] = 1;
            this.attributes[6] = 1;
            this.attributes[1] = 0;
            this.attributes[7] = 0;
        }
        // value is narrowed to a byte; key must be 0 to 7, or the array access throws.
        this.attributes[key] = (byte) value;
    }

    public final boolean isActive() {
        if (attributes[0] != 0) {
            return true;
        }
        return false;
    }

    public final byte getAmount() {
        return cooldown;
    }

    public final byte getTargetCount() {
        return this.attributes[3];
    }

    public final byte getCastAction() {
        return this.attributes[4];
    }

    public final byte getReach() {
        return this.attributes[5];
    }

    public final byte getSchool() {
        return this.category;
    }

    public final byte getPoolType() {
        return this.attributes[7];
    }

    public final void addEffect(StatusEffect effect) {
        if (effects == null) {
            effects = new ItemList(2, 1);
        }
        this.effects.add(effect);
        // Each effect is kept here and also registered on the owner, so removeEffects can take
        // exactly these back from the owner; owner must be set first.
        this.owner.addEffect(effect);
    }

    public final int resolve() {
        try {
            // Without a script, -1 is returned and the resolver is left untouched.
            if (this.script == null || this.script.size() <= 0) {
                return -1;
            }
            ItemList args = new ItemList();
            // Skills with id 1 or 2 run with an empty argument list; all others pass eleven owner
            // values in this fixed order: level, current HP, then nine stats by key.
            if (id != 1 && id != 2) {
                args.add(new ScriptValue(this.owner.level));
                args.add(new ScriptValue(this.owner.currentHp));
                args.add(new ScriptValue(this.owner.getStat("liliang")));
                args.add(new ScriptValue(this.owner.getStat("zhili")));
                args.add(new ScriptValue(this.owner.getStat("tizhi")));
                args.add(new ScriptValue(this.owner.getStat("minjie")));
                args.add(new ScriptValue(this.owner.getStat("act")));
                args.add(new ScriptValue(this.owner.getStat("mingzhong")));
                args.add(new ScriptValue(this.owner.getStat("baoji")));
                args.add(new ScriptValue(this.owner.getStat("miss")));
                args.add(new ScriptValue(this.owner.getStat("dikang")));
            }
            resolver.start(this, args);
            // 若有待处理的战斗单位，则传递结果
            if (this.target != null) {
                this.target.actionValue = resolver.result;
            }
            // target is used once per run, so a later resolve without a new target writes its
            // result nowhere.
            this.target = null;
            this.resolved = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // After an exception this is whatever actionState the shared resolver last held.
        return resolver.actionState;
    }

    public final void removeEffects() {
        if (effects != null) {
            for (int i = 0; i < effects.size; ++i) {
                owner.removeEffect((StatusEffect) effects.get(i));
            }
        }
    }

    public final boolean isReady(Widget manager) {
        // Cooldown is checked first, so a skill that is cooling down and also short of resource
        // reports only the cooldown.
        if (cooldown > 0) {
            GameManager.showMessage(manager, "冷却回合未到！还需要" + (cooldown) + "回合");
            return false;
        }
        // The pool type picks which of the owner's pools is compared with cost; types 0 and 1 show
        // a shortage message, any other type fails without one.
        if (owner.getCurrentPool(this.getPoolType()) < cost) {
            switch ((getPoolType())) {
                case 0:
                    GameManager.showMessage(manager, "魔法不足！");
                    break;
                case 1:
                    GameManager.showMessage(manager, "本能不足！");
                    break;
                default:
                    break;
            }
            return false;
        }
        return true;
    }

    public final void drawItem(TranslatedCanvas g, int x, int y, int w) {
        if (flag > 0) {
            super.drawSlot(g, x, y, w, true);
        } else {
            super.drawItem(g, x, y, w);
        }
    }

    public final int drawInfo(TranslatedCanvas g, int x, int y, int w, int h) {
        int height = 0;
        // The clip rectangle is saved here and restored after the clipped tooltip line.
        int ox = g.getClipX();
        int oy = g.getClipY();
        int ow = g.getClipWidth();
        int oh = g.getClipHeight();

        // 显示道具名称
        g.drawStringWithOutline(name, x + w / 2 - GameUtil.defaultFont.stringWidth(name) / 2, y + 1,
                0, 0xffffff, true, 0);
        height += 1 + GameUtil.defaultFont.getHeight();

        // Active skills draw four 13-pixel rows with label frames 37 to 40 and their values;
        // passive ones draw a single green text line instead.
        if (this.isActive()) {
            Dialog.fontSprite.setFrame(37);
            Dialog.fontSprite.setPosition(x + 7, y + height);
            Dialog.fontSprite.draw(g);
            PanelDraw.drawNumber(g, shuzi4Image, this.getCost(), x + 72, y + height, 0, 0);
            height += 13;
            Dialog.fontSprite.setFrame(38);
            Dialog.fontSprite.setPosition(x + 7, y + height);
            Dialog.fontSprite.draw(g);
            // Pool type 0 adds the shared extraMpCost, e.g. cost 10 with extraMpCost 5 shows 15;
            // the icon after it is frame 23 for pool 0 and 51 for pool 1.
            PanelDraw.drawNumber(g, shuzi4Image, this.getPoolType() == 0 ? (cost + extraMpCost) : cost, x + 69, y + height,
                    0, 0);
            switch ((getPoolType())) {
                case 0:
                    Dialog.fontSprite.setFrame(23);
                    break;
                case 1:
                    Dialog.fontSprite.setFrame(51);
                    break;
                default:
                    break;
            }
            Dialog.fontSprite.setPosition(x + 92, y + height);
            Dialog.fontSprite.draw(g);
            height += 13;
            Dialog.fontSprite.setFrame(39);
            Dialog.fontSprite.setPosition(x + 7, y + height);
            Dialog.fontSprite.draw(g);
            // Reach 1 shows frame 47, any other value frame 48.
            if (this.getReach() == 1) {
                Dialog.fontSprite.setFrame(47);
            } else {
                Dialog.fontSprite.setFrame(48);
            }
            Dialog.fontSprite.setPosition(x + 72, y + height);
            Dialog.fontSprite.draw(g);
            height += 13;
            Dialog.fontSprite.setFrame(40);
            Dialog.fontSprite.setPosition(x + 7, y + height);
            Dialog.fontSprite.draw(g);
            // More than one target shows frame 50, otherwise frame 49.
            if (this.getTargetCount() > 1) {
                Dialog.fontSprite.setFrame(50);
            } else {
                Dialog.fontSprite.setFrame(49);
            }
            Dialog.fontSprite.setPosition(x + 72, y + height);
            Dialog.fontSprite.draw(g);
            height += 13;
        } else {
            g.setColor( 0x00ff00);
            g.drawString("被动使用", x, y + height, 0);
            height += GameUtil.defaultFont.getHeight();
        }

        if (dirty && y + height <= y) {
            scrollY = -h;
        }

        g.getClipX();
        g.getClipY();
        g.getClipWidth();
        g.getClipHeight();

        // Clips to one text line plus 5 pixels, so the scrolling tooltip stays within that band.
        g.setClipRect(x, y + height, w, (GameUtil.defaultFont.getHeight()) + 5);

        // 文字描述
        g.setColor(tooltip.colorAt(10));
        g.drawString(tooltip.text, x - textScroll + w / 2, y + height, 0);
        g.setClipRect(ox, oy, ow, oh);

        if (tooltip != null && tooltip.text != null && !tooltip.text.equals("") && !tooltip.text.endsWith(" ")) {
            GameUtil.defaultFont.getHeight();
        }

        // Marquee: text wider than w moves one pixel left per call. It is drawn at
        // x+w/2-textScroll, so with w 100, once its right end passes x, textScroll becomes -50 and
        // the text re-enters at x+100. Text that fits sits at x, because textScroll is then w/2.
        if (GameUtil.defaultFont.stringWidth(tooltip.text) >= w) {
            ++textScroll;
            if (x - textScroll + w / 2 + GameUtil.defaultFont.stringWidth(tooltip.text) <= x) {
                textScroll = -w / 2;
            }
        } else {
            textScroll = w / 2;
        }
        // Always returns 0; the height comes from measureDetailHeight.
        return 0;
    }

    public final int drawCompact(TranslatedCanvas g, int x, int y, int w, int h) {
        int height = 0;

        // 显示道具名称
        g.drawStringWithOutline(name, x + w / 2 - GameUtil.defaultFont.stringWidth(name) / 2, y + 1,
                0, 0xffffff, true, 0);
        height += 1 + GameUtil.defaultFont.getHeight();
        // The compact layout packs the four labels into two rows, frames 37 and 38 side by side
        // and then 39 and 40, each followed by its value.
        if (this.isActive()) {
            Dialog.fontSprite.setFrame(37);
            Dialog.fontSprite.setPosition(x + 2, y + height);
            Dialog.fontSprite.draw(g);
            PanelDraw.drawNumber(g, shuzi4Image, this.getCost(), x + 37, y + height, 0, 0);
            Dialog.fontSprite.setFrame(38);
            Dialog.fontSprite.setPosition(x + 65, y + height);
            Dialog.fontSprite.draw(g);
            PanelDraw.drawNumber(g, shuzi4Image, this.getPoolType() == 0 ? (cost + extraMpCost) : cost, x + 91, y + height,
                    0, 0);
            switch ((getPoolType())) {
                case 0:
                    Dialog.fontSprite.setFrame(23);
                    break;
                case 1:
                    Dialog.fontSprite.setFrame(51);
                    break;
                default:
                    break;
            }
            // The pool icon is drawn one pixel higher than the rest of its row.
            Dialog.fontSprite.setPosition(x + 113, y + height - 1);
            Dialog.fontSprite.draw(g);
            height += 13;
            Dialog.fontSprite.setFrame(39);
            Dialog.fontSprite.setPosition(x + 2, y + height);
            Dialog.fontSprite.draw(g);
            if (this.getReach() == 1) {
                Dialog.fontSprite.setFrame(47);
            } else {
                Dialog.fontSprite.setFrame(48);
            }
            Dialog.fontSprite.setPosition(x + 37, y + height);
            Dialog.fontSprite.draw(g);
            Dialog.fontSprite.setFrame(40);
            Dialog.fontSprite.setPosition(x + 65, y + height);
            Dialog.fontSprite.draw(g);
            if (this.getTargetCount() > 1) {
                Dialog.fontSprite.setFrame(50);
            } else {
                Dialog.fontSprite.setFrame(49);
            }
            Dialog.fontSprite.setPosition(x + 100, y + height);
            Dialog.fontSprite.draw(g);
        } else {
            g.setColor( 0x00ff00);
            g.drawString("被动使用", x, y + height, 0);
            GameUtil.defaultFont.getHeight();
        }

        int ox = g.getClipX();
        int oy = g.getClipY();
        int ow = g.getClipWidth();
        int oh = g.getClipHeight();

        // The tooltip goes on the last text line of the given box, at h minus one font height
        // below y.
        g.setClipRect(x, y + h - (GameUtil.defaultFont.getHeight()), w, (GameUtil.defaultFont.getHeight()) + 5);

        // 文字描述
        g.setColor(tooltip.colorAt(10));
        g.drawString(tooltip.text, x - textScroll + w / 2, y + h - (GameUtil.defaultFont.getHeight()), 0);
        g.setClipRect(ox, oy, ow, oh);

        // Same scroll rule as drawInfo, and it advances the same textScroll field.
        if (GameUtil.defaultFont.stringWidth(tooltip.text) >= w) {
            ++textScroll;
            if (x - textScroll + w / 2 + GameUtil.defaultFont.stringWidth(tooltip.text) <= x) {
                textScroll = -w / 2;
            }
        } else {
            textScroll = w / 2;
        }
        return 0;
    }

    public final void resetScroll() { // 重设滚动文字的位置
        this.textScroll = 0;
    }

    public final int getHeight() {
        // measureDetailHeight ignores its position and size arguments, so zeros are enough.
        return measureDetailHeight(0, 0, 0, 0);
    }

    public final int measureDetailHeight(int x, int y, int w, int h) {
        int height = 0;

        // Mirrors the drawInfo rows: with a 12-pixel font, an active skill with a tooltip measures
        // 13 + 4*13 + 12 = 77, and a passive one without a tooltip 13 + 12 = 25.
        height += 1 + GameUtil.defaultFont.getHeight();
        if (this.isActive()) {
            height += 13;
            height += 13;
            height += 13;
            height += 13;
        } else {
            height += GameUtil.defaultFont.getHeight();
        }

        if (tooltip != null && tooltip.text != null && !tooltip.text.equals("") && !tooltip.text.endsWith(" ")) { // 辅助显示信息
            // A tooltip that is empty or ends in a space adds no line.
            height += GameUtil.defaultFont.getHeight();
        }
        return height;
    }

    /**
     * The stream order is fixed: attribute slots 0, 2, 3, 4 and 5 come before the script block,
     * and slots 6, 1 and 7 after it.
     */
    public static final Skill read(DataInputStream input) throws IOException {
        Skill skill = new Skill();
        skill.id = input.readShort();
        skill.name = input.readUTF();
        skill.iconIndex = input.readShort(); // 图标
        skill.category = input.readByte();
        skill.setAttribute((byte) 0, input.readByte());
        skill.targetType = input.readByte();
        skill.setAttribute((byte) 2, input.readByte());
        skill.cost = input.readShort();
        skill.effectId = input.readShort();
        skill.setAttribute((byte) 3, input.readByte());
        skill.setAttribute((byte) 4, input.readByte());
        skill.setAttribute((byte) 5, input.readByte());
        short length = input.readShort();
        if (length > 0) { // 有脚本定义
            skill.script = new Vector();
            byte[] data = new byte[length];
            input.readFully(data);
            DataInputStream sub = GameUtil.toDataInput(data);
            // The script blob starts with one skipped byte and then a short node count; each
            // ScriptNode reads itself from the sub-stream. A length of 0 or less leaves script
            // null, so resolve returns -1.
            sub.readByte();
            short count = sub.readShort();
            for (int i = 0; i < count; ++i) {
                ScriptNode node = new ScriptNode();
                node.read(sub);
                skill.script.addElement(node);
            }
        }
        skill.setAttribute((byte) 6, input.readByte());
        skill.setAttribute((byte) 1, input.readByte());
        skill.tooltip = new RichText(input.readUTF());
        skill.setAttribute((byte) 7, input.readByte());
        return skill;
    }

    public final Skill copy() {
        Skill skill = new Skill();

        copyTo(skill);
        // attributes, script and tooltip are shared by reference, so setAttribute on a copy also
        // changes the original's table.
        skill.attributes = this.attributes;
        skill.script = this.script;
        skill.effectId = this.effectId;
        skill.targetType = this.targetType;
        skill.cost = this.cost;
        skill.tooltip = this.tooltip;
        return skill;
    }

    public final int getCastEffect() {
        return this.attributes[1];
    }

    public final int getHitEffect() {
        return attributes[6];
    }
}
