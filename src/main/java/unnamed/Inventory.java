/*
 * Keeps a 400-slot item grid plus an extra list, backed by a static item catalog read from a
 * resource. load reads the catalog first and only then builds the inventory, because the
 * constructor seeds five of item 177 and five of item 180 through addItemById, which looks ids up
 * in that catalog. save and restore share one layout: a presence flag for each slot, followed by
 * the item data when the flag is true. Items are added through Slot.tryAdd in slot order, and the
 * filter methods collect matching slots or catalog entries into an ItemList before copying them
 * into arrays.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Inventory {

	/**
	 * Shared catalog set by load; findItem, filterItems and the constructor all read it, so load
	 * must run first.
	 */
	private static ItemInfo[] items;
	private final Slot[] slots = new Slot[400];
	public final ItemList extras = new ItemList();

	private Inventory() {
		for (int i = 0; i < 400; i++) {
			slots[i] = new Slot((byte) 0);
		}
		for (int i = 0; i < 5; i++) {
			addItemById(177);
		}
		for (int i = 0; i < 5; i++) {
			addItemById(180);
		}
	}

	public static final Inventory load(String path) {
		try {
			DataInputStream stream = GameUtil.toDataInput(GameUtil.readResource(path, false));
			// The catalog starts with its entry count as a signed short, followed by each entry's
			// fields.
			items = new ItemInfo[stream.readShort()];
			for (int i = 0; i < items.length; i++) {
				items[i] = new ItemInfo();
				items[i].readFields(stream);
			}
			Inventory inventory = new Inventory();
			stream.close();
			return inventory;
		} catch (IOException ex) {
			ex.printStackTrace();
			// Callers get null when the resource cannot be read.
			return null;
		}
	}

	/**
	 * Writes exactly 400 flags whatever the fill level; the extras list is not written.
	 */
	public final void save(DataOutputStream stream) throws IOException {
		for (int i = 0; i < 400; i++) {
			if (slots[i].item != null) {
				stream.writeBoolean(true);
				ItemInfo.write(slots[i].item, stream);
			} else {
				stream.writeBoolean(false);
			}
		}
	}

	public final void restore(DataInputStream stream) throws IOException {
		for (int i = 0; i < 400; i++) {
			// Each slot is cleared before its flag is read, so a false flag leaves that slot
			// empty.
			if (slots[i].item != null) {
				slots[i].item = null;
			}
			if (stream.readBoolean()) {
				slots[i].item = ItemInfo.read(stream);
			}
		}
	}

	public final void clear() {
		for (int i = 0; i < 400; i++) {
			slots[i].item = null;
		}
		extras.clear();
	}

	/**
	 * The first slot whose tryAdd accepts the item wins; false for null or when every slot
	 * refuses.
	 */
	public final boolean addItem(ItemInfo item) {
		if (item == null) {
			return false;
		}
		for (int i = 0; i < 400; i++) {
			if (slots[i].tryAdd(item)) {
				return true;
			}
		}
		return false;
	}

	public final boolean addItemById(int id, int count) {
		ItemInfo template = findItem(id);
		// The stored item is a copy, not the catalog entry itself.
		ItemInfo item = template != null ? template.copy() : null;
		if (count <= 0) {
			count = 1;
		}
		if (item != null) {
			if (item.maxStack > 0) {
				// Count goes into charges only for stackable items and is cast to byte, so 200
				// becomes -56; a count of zero or less becomes 1.
				item.charges = (byte) count;
			}
			return addItem(item);
		} else {
			return false;
		}
	}

	public final boolean addItemById(int id) {
		return addItemById(id, 1);
	}

	public final Slot getSlot(int index) {
		return slots[index];
	}

	public final Slot[] filterSlots(int flags, boolean withUnequip) {
		ItemList list = new ItemList();
		for (int slot = 0; slot < 400; slot++) {
			if (slots[slot].item != null && (slots[slot].item.slotFlags & flags) != 0) {
				list.add(slots[slot]);
			}
		}
		// With withUnequip a new Slot of kind 3 takes index 0 and matches shift by one, so 2
		// matches give an array of 3.
		int offset = withUnequip ? 1 : 0;
		Slot[] result = new Slot[list.size + offset];
		if (withUnequip) {
			result[0] = new Slot((byte) 3);
		}
		for (int index = offset; index < result.length; index++) {
			result[index] = (Slot) list.get(index - offset);
		}
		return result;
	}

	public final int countFree(byte category) {
		int count = 0;
		for (int i = 0; i < 400; i++) {
			if (slots[i].item != null && slots[i].item.category == category) {
				count++;
			}
		}
		// Remaining room out of 100 per category; goes negative past 100 items, and ShopPanel
		// treats zero or less as full.
		return 100 - count;
	}

	public final int firstEmptySlot() {
		for (int i = 0; i < 400; i++) {
			if (this.slots[i].item == null) {
				return i;
			}
		}
		return -1;
	}

	public static final ItemInfo findItem(int id) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].id == id) {
				return items[i];
			}
		}
		return null;
	}

	public static final ItemInfo[] filterItems(int category, int maxQuality, int flags) {
		ItemList list = new ItemList();
		for (int i = 0; i < items.length; i++) {
			ItemInfo item = items[i];
			// Every entry needs quality <= maxQuality and a category bit in flags; a nonzero
			// category also requires a shared slotFlags bit, except for entries whose slotFlags is
			// 0.
			if (category == 0) {
				if (item.quality <= maxQuality && (flags & item.category) != 0) {
					list.add(item);
				}
			} else if (item.slotFlags == 0) {
				if (item.quality <= maxQuality && (flags & item.category) != 0) {
					list.add(item);
				}
			} else if (item.quality <= maxQuality && (flags & item.category) != 0
					&& (item.slotFlags & category) != 0) {
				list.add(item);
			}
		}
		// Null rather than an empty array when nothing matches.
		if (list.size > 0) {
			ItemInfo[] result = new ItemInfo[list.size];
			for (int i = 0; i < list.size; i++) {
				result[i] = (ItemInfo) list.get(i);
			}
			return result;
		} else {
			return null;
		}
	}

	public final Slot[] slotsWithFlag(int flag) {
		Slot[] result = null;
		ItemList list = new ItemList();
		for (int i = 0; i < slots.length; i++) {
			// Tests category bits, not slotFlags as filterSlots does.
			if (slots[i].item != null && (slots[i].item.category & flag) != 0) {
				list.add(slots[i]);
			}
		}
		if (list.size > 0) {
			result = new Slot[list.size];
			for (int i = 0; i < list.size; i++) {
				result[i] = (Slot) list.get(i);
			}
		}
		return result;
	}

}
