/*
 * Models one slot holding at most one ItemInfo. tryAdd fills an empty slot or merges charges into
 * a stack of the same item. swapWith moves items between two slots, checking the equipment slot's
 * part mask. onReplace, transferFrom and the empty equip hooks are left open for subclasses to
 * override.
 */
package unnamed;

/**
 * 物品格: 背包格(kind 0)、角色装备格(1)、卸下项(3)、结界格(4)
 */
public class Slot {
    /**
     * 格子边长
     */
    public static final int slotSize = 22;

    public ItemInfo item;
    /**
     * 可放入物品的部位掩码
     */
    public short partMask;
    /**
     * kind 1 is the equipment slot that swapWith treats specially.
     */
    public byte kind;

    public Slot(byte kind) {
        this(kind, 0);
    }

    public Slot(byte kind, int group) {
        this.kind = kind;
    }

    public final void draw(TranslatedCanvas g, int x, int y) {
        // The background is "notch" plus the item's quality, or "notch0" when empty.
        g.drawImage(GameData.loadImage("notch" + (this.item != null ? this.item.quality : 0)), x, y, 0);
        if (this.item != null) {
            this.item.drawItem(g, x, y, slotSize);
        }
    }

    /**
     * 放入空格,或叠加到同种物品上
     */
    public final boolean tryAdd(ItemInfo item) {
        if (this.item == null) {
            this.item = item;
            return true;
        }
        // Stacking needs the same id and maxStack above 0, and the sum must fit: 3 + 4 with
        // maxStack 10 gives 7, while 8 + 4 is refused. Only charges are merged; the passed object
        // is not stored.
        if (this.item.id == item.id && item.maxStack > 0 && this.item.charges + item.charges <= item.maxStack) {
            this.item.charges += item.charges;
            return true;
        }
        return false;
    }

    /**
     * 与另一格交换物品; 装备格只收部位相符的物品
     */
    public final boolean swapWith(Slot other) {
        // From an equipment slot the item moves into other through transferFrom, without checking
        // other.
        if (this.kind == 1) {
            // 装备格卸下到空格
            this.transferFrom(other);
            return true;
        }
        // Moving into an equipment slot needs one shared bit: slotFlags 0x4 against partMask 0x6
        // is allowed, 0x1 against 0x6 is refused.
        if (other.kind == 1 && (this.item.slotFlags & other.partMask) == 0) {
            return false;
        }
        ItemInfo old = other.item;
        // The write into other goes through onReplace, so a subclass sees the new item before this
        // slot takes other's old one.
        other.onReplace(this.item);
        this.item = old;
        return true;
    }

    /**
     * 放入物品, 替换原有的
     */
    public void onReplace(ItemInfo item) {
        this.item = item;
    }

    /**
     * 把本格的物品移到空格 slot
     */
    public void transferFrom(Slot slot) {
        slot.item = this.item;
        this.item = null;
    }

    public void onEquip(ItemInfo item) {
    }

    public void onUnequip(ItemInfo item) {
    }
}
