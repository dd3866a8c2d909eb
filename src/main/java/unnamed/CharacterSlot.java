/*
 * Ties an equipment slot to its owning character, so placing, replacing, moving or removing an
 * item keeps the owner's attribute bonuses and item skills in step. Each change applies to the
 * item and also to its sub-item when it has one.
 */
package unnamed;

public final class CharacterSlot extends Slot {

    private Character owner;

    /**
     * id becomes the part mask; the slot kind passed up is always 1.
     */
    public CharacterSlot(Character owner, int id,
            int subGroup) {
        super((byte) 1, subGroup);
        this.owner = owner;
        this.partMask = (short) id;
    }

    public final boolean tryEquip(ItemInfo item) {
        if (item != null) {
            this.item = item;
            owner.equipItem(this.item);
            if (this.item.subItem != null) {
                owner.equipItem(this.item.subItem);
            }
            return true;
        }
        return false;
    }

    public final void onEquip(ItemInfo item) {
        if (item == null) return;
        this.owner.equipItem(item);
        if (item.subItem != null) {
            this.owner.equipItem(item.subItem);
        }
    }

    /**
     * Strips the old item and its sub-item before applying the new one, then lets Slot finish;
     * item must be non-null because its sub-item is read.
     */
    public final void onReplace(ItemInfo item) {
        if (this.item != null) {
            Character.unequipFor(this.owner,
                    this.item);
            if (this.item.subItem != null) {
                Character.unequipFor(this.owner,
                        this.item.subItem);
            }
        }
        this.owner.equipItem(item);
        if (item.subItem != null) {
            this.owner.equipItem(item.subItem);
        }
        super.onReplace(item);
    }

    public final void onUnequip(ItemInfo item) {
        if (item == null) return;
        Character.unequipFor(this.owner, item);
        if (item.subItem != null) {
            Character.unequipFor(this.owner,
                    item.subItem);
        }
    }

    /**
     * The current item's bonuses leave the owner before Slot moves in the other slot's contents.
     */
    public final void transferFrom(Slot slot) {
        if (this.item != null) {
            Character.unequipFor(this.owner,
                    this.item);
            if (this.item.subItem != null) {
                Character.unequipFor(this.owner,
                        this.item.subItem);
            }
        }
        super.transferFrom(slot);
    }
}
