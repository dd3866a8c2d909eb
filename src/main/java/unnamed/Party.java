package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Party {
	
	public final ItemList members;
	private final Unit[] activeSlots;
	public Party() {
		members = new ItemList(3, 1);
		activeSlots= new Unit[3];
	}
	
	/**
	 * 保存
	 * @param dos 
	 * @throws IOException
	 */
	public final void save(DataOutputStream dos) throws IOException {
		// Layout: byte member count, then one short slot per member, then exactly 3 shorts for the
		// active slots, with 0 for empty. load reads the same order.
		dos.writeByte(members.size);
		for (int i = 0; i < members.size; ++i) {
			dos.writeShort(((Unit)members.get(i)).slot);
		}
		for (int i = 0; i < activeSlots.length; ++i) {
			if (activeSlots[i] != null) {
				dos.writeShort(activeSlots[i].slot);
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

		members.clear();
		for (int i = 0; i < size; ++i) {
			// Members are re-added without the duplicate check that addMember does.
			members.add(Input.gameManager.findUnit(dis.readShort()));
		}

		for (int i = 0; i < activeSlots.length; ++i) {
			activeSlots[i] = null;
			short id;

			// Only positive ids are restored; 0 or a negative id leaves the slot empty.
			if ((id = dis.readShort()) > 0) {
				Unit member = Input.gameManager.findUnit(id);
				activeSlots[i] = member;
			}
		}
	}
	
	/**
	 * add a new member to the party
	 * it is put into the first free slot while fewer than 3 heroes are active,
	 * then the barrier in use is applied again
	 * @param unit
	 */
	public final void addMember(Unit unit) {
		// Duplicates are detected by slot, not by object identity.
		if (indexOfMember(unit.slot) != -1) return;
		members.add(unit);

		// getHeroes follows controlMode. In mode 1 it counts only the player, so the new member is
		// always activated.
		if (getHeroes().length < 3) {
			activate(unit);
		}

		// Only the first active barrier is applied again.
		for(int i=0; i< Barrier.registry.size; ++i){
			Barrier barrier;
			if((barrier = (Barrier)Barrier.registry.get(i)).active){
				barrier.activate();
				break;
			}
		}
	}
	
	/**
	 * remove member
	 * @param unit
	 */
	public final void removeMember(Unit unit) {
		int idx;
		if ((idx = indexOfMember(unit.slot)) != -1) {
			members.remove(idx);
			int activeIndex;
			// This matches by equals, while deactivate matches by slot.
			if ((activeIndex = indexOfActive(unit)) != -1) {
				activeSlots[activeIndex] = null;
			}
		}
	}
	
	/**
	 * clear all active slots
	 */
	public final void clearActive() {
		for (int i = 0; i < activeSlots.length; ++i) {
			if (activeSlots[i] != null) {
				activeSlots[i] = null;
			}
		}
	}
	
	/**
	 * @param id
	 * @return return location of the member with the game data 'id'
	 */
	private final int indexOfMember(int id) {
		for (int i = 0; i < members.size; ++i) {
			Unit unit;
			if ((unit = (Unit)members.get(i)).slot == id) {
				return i;
			}
		}

		return -1;
	}
	
	private final boolean isActiveId(int id) {
		for (int i = 0; i < activeSlots.length; ++i) {
			if (activeSlots[i] != null && activeSlots[i].slot == id) return true;
		}

		return false;
	}
	
	/**
	 * Put a member into the first free active slot
	 */
	public final void activate(Unit unit) {
		if (indexOfMember(unit.slot) == -1) return;//not in party
		if (isActiveId(unit.slot)) return;//already active
		for (int i = 0; i < activeSlots.length; ++i) {
			if (activeSlots[i] == null) {
				activeSlots[i] = unit;
				break;
			}
		}
	}
	
	/**
	 * Remove member from its active slot
	 */
	public final void deactivate(Unit unit) {
		for (int i = 0; i < activeSlots.length; ++i) {
			if (activeSlots[i] != null && activeSlots[i].slot == unit.slot) {
				activeSlots[i] = null;
				break;
			}
		}
	}
	
	/**
	 * Unlike activate, this does not check membership or an existing slot. index must be 0 to 2.
	 */
	public final void setActiveSlot(int index, Unit unit) {
		activeSlots[index] = null;
		activeSlots[index] = unit;
	}
	
	/**
	 * look for the location of unit
	 * @param unit
	 */
	private final int indexOfActive(Unit unit) {
		for (int t = 0; t < activeSlots.length; ++t) {
			if (activeSlots[t] != null && activeSlots[t].equals(unit)) return t;
		}

		return -1;
	}
	
	/**
	 * when earn new exp, share it evenly among the active heroes
	 * @param exp
	 * @param monster
	 */
	public final void shareExp(int exp, boolean monster) {
		Character[] heroes = getHeroes();
		if (heroes.length == 0) return;
		// Integer division drops the remainder: 100 exp over 3 heroes gives 33 each. With no
		// heroes nothing is given.
		int share = exp / heroes.length;
		for (int i = 0; i < heroes.length; ++i) {
			heroes[i].gainExp(share, monster);
		}
	}
	
	/**
	 * Modes 0, 2 and any other value return the internal array itself, so writing into it changes
	 * the party.
	 */
	public final Unit[] getActive() {
		switch (GameData.controlMode) {
			case 0: case 2: return activeSlots;
			case 1: return new Unit[]{GameManager.player};
		}
		return activeSlots;
	}
	
	public final int getAverageLevel() {
		Character[] heroes = getHeroes();
		int total = 0;

		for (int i = 0; i < heroes.length; ++i) {
			total += heroes[i].level;
		}

		// This rounds down, and gives 0 with no heroes.
		return heroes.length == 0 ? 0 : total / heroes.length;
	}
	
	/**
	 * The stats of non-null active units are gathered in slot order, and empty slots are skipped.
	 */
	public final Character[] getHeroes() {
		ItemList newList = new ItemList(3, 1);
		Unit[] active = getActive();

		for (int i = 0; i < active.length; ++i) {
			if (active[i] != null) newList.add(active[i].stats);
		}

		Character[] result = new Character[newList.size];
		for (int i = 0; i < result.length; ++i) {
			result[i] = (Character)newList.get(i);
		}

		return result;
	}
	
	public final void clearAll() {
		members.clear();
		for (int i = 0; i < activeSlots.length; ++i) {
			activeSlots[i] = null;
		}
	}
	
	public final int getMemberCount() {
		return members.size;
	}

}
