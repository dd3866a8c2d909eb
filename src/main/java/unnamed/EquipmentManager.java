package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class EquipmentManager {
	
	public final ItemList bag;
	private final Unit[] slots;
	public EquipmentManager() {
		bag = new ItemList(3, 1);
		slots= new Unit[3];
	}
	
	/**
	 * 保存
	 * @param dos 
	 * @throws IOException
	 */
	public final void save(DataOutputStream dos) throws IOException {
		dos.writeByte(bag.size);
		for (int i = 0; i < bag.size; ++i) {
			dos.writeShort(((Unit)bag.get(i)).slot);
		}
		for (int i = 0; i < slots.length; ++i) {
			if (slots[i] != null) {
				dos.writeShort(slots[i].slot);
			} else {
				dos.writeShort(0);
			}
		}
	}

	/**
	 * 载入
	 * @param dis 
	 * @throws IOException
	 */
	public final void load(DataInputStream dis) throws IOException {
		byte size = dis.readByte();

		bag.clear();
		for (int i = 0; i < size; ++i) {
			bag.add(Input.gameManager.findUnit(dis.readShort()));
		}

		for (int i = 0; i < slots.length; ++i) {
			slots[i] = null;
			short id;

			if ((id = dis.readShort()) > 0) {
				Unit item = Input.gameManager.findUnit(id);
				slots[i] = item;
			}
		}
	}
	
	/**
	 * add a new item to player's bag
	 * it is put into the first free slot while fewer than 3 heroes are equipped,
	 * then the first active skill is activated
	 * @param unit
	 */
	public final void addItem(Unit unit) {
		if (indexOfId(unit.slot) != -1) return;
		bag.add(unit);

		if (getHeroes().length < 3) {
			equip(unit);
		}

		for(int i=0; i< Barrier.registry.size; ++i){
			Barrier skill;
			if((skill = (Barrier)Barrier.registry.get(i)).active){
				skill.activate();
				break;
			}
		}
	}
	
	/**
	 * remove item
	 * @param unit
	 */
	public final void removeItem(Unit unit) {
		int idx;
		if ((idx = indexOfId(unit.slot)) != -1) {
			bag.remove(idx);
			int slot_indexOfId;
			if ((slot_indexOfId = indexOfSlot(unit)) != -1) {
				slots[slot_indexOfId] = null;
			}
		}
	}
	
	/**
	 * clear all items in slot
	 */
	public final void clearSlots() {
		for (int i = 0; i < slots.length; ++i) {
			if (slots[i] != null) {
				slots[i] = null;
			}
		}
	}
	
	/**
	 * @param id
	 * @return return location of item with the game data 'id'
	 */
	private final int indexOfId(int id) {
		for (int i = 0; i < bag.size; ++i) {
			Unit unit;
			if ((unit = (Unit)bag.get(i)).slot == id) {
				return i;
			}
		}

		return -1;
	}
	
	private final boolean isEquippedId(int id) {
		for (int i = 0; i < slots.length; ++i) {
			if (slots[i] != null && slots[i].slot == id) return true;
		}

		return false;
	}
	
	/**
	 * Put an item from the bag into the first free slot
	 */
	public final void equip(Unit unit) {
		if (indexOfId(unit.slot) == -1) return;//not in bag
		if (isEquippedId(unit.slot)) return;//equipped
		for (int i = 0; i < slots.length; ++i) {
			if (slots[i] == null) {
				slots[i] = unit;
				break;
			}
		}
	}
	
	/**
	 * Remove item from its slot
	 */
	public final void unequip(Unit unit) {
		for (int i = 0; i < slots.length; ++i) {
			if (slots[i] != null && slots[i].slot == unit.slot) {
				slots[i] = null;
				break;
			}
		}
	}
	
	public final void setSlot(int index, Unit unit) {
		slots[index] = null;
		slots[index] = unit;
	}
	
	/**
	 * look for the location of unit
	 * @param unit
	 */
	private final int indexOfSlot(Unit unit) {
		for (int t = 0; t < slots.length; ++t) {
			if (slots[t] != null && slots[t].equals(unit)) return t;
		}

		return -1;
	}
	
	/**
	 * when earn new exp, set all of them per average
	 * @param exp
	 * @param monster
	 */
	public final void setAllHeroes(int exp, boolean monster) {
		Character[] heroes = getHeroes();
		if (heroes.length == 0) return;
		int prevLen;
		prevLen = exp / heroes.length;
		for (int i = 0; i < heroes.length; ++i) {
			heroes[i].gainExp(prevLen, monster);
		}
	}
	
	public final Unit[] getEquipped() {
		switch (GameData.controlMode) {
			case 0: case 2: return slots;
			case 1: return new Unit[]{GameManager.player};
		}
		return slots;
	}
	
	public final int getAverageLevel() {
		Character[] heroes = getHeroes();
		int total = 0;

		for (int i = 0; i < heroes.length; ++i) {
			total += heroes[i].level;
		}

		return heroes.length == 0 ? 0 : total / heroes.length;
	}
	
	public final Character[] getHeroes() {
		ItemList newList = new ItemList(3, 1);
		Unit[] items = getEquipped();

		for (int i = 0; i < items.length; ++i) {
			if (items[i] != null) newList.add(items[i].stats);
		}

		Character[] result = new Character[newList.size];
		for (int i = 0; i < result.length; ++i) {
			result[i] = (Character)newList.get(i);
		}

		return result;
	}
	
	public final void clearAll() {
		bag.clear();
		for (int i = 0; i < slots.length; ++i) {
			slots[i] = null;
		}
	}
	
	public final int getItemCount() {
		return bag.size;
	}

}
