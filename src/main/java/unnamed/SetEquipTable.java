/*
 * Holds the stat tables for equipment sets and adds or withdraws their bonuses on a hero,
 * reporting each change through GameManager.showMessage. applySetBonus grants a fixed bonus when
 * six ultimate item ids are equipped, and hero.setBonusApplied records whether that bonus is in
 * force. autoEquipSet compares counts of equipped quality-4 level 30 and level 50 items with the
 * counts stored on the hero, then gains or loses one bonus tier fetched through getSetParts and
 * getSetValues.
 */
package unnamed;

import java.util.Hashtable;

public final class SetEquipTable {
	
	/**
	 * Indexed [set][tier][stat]. Sets 0 to 2 serve the level 50 sets and sets 3 to 5 the level 30
	 * sets of classes 1 to 3.
	 */
	public static String[][][] setAttributes = new String[][][] {
		{new String[] {"liliang", "tizhi"}, new String[] {"hp", "liliang"}, new String[] {"baoji", "liliang", "tizhi"}},
		{new String[] {"minjie", "zhili"}, new String[] {"hp", "minjie"}, new String[] {"mingzhong", "minjie", "tizhi"}},
		{new String[] {"zhili", "tizhi"}, new String[] {"hp", "zhili"}, new String[] {"dikang", "zhili"}},
		{new String[] {"liliang", "tizhi"}, new String[] {"hp", "liliang"}, new String[] {"baoji", "tizhi"}},
		{new String[] {"minjie", "zhili"}, new String[] {"hp", "minjie"}, new String[] {"mingzhong", "tizhi"}},
		{new String[] {"zhili", "tizhi"}, new String[] {"hp", "zhili"}, new String[] {"dikang", "zhili"}}
	};
	
	/**
	 * Parallel to setAttributes entry by entry, so setValues[0][2] = {2, 5, 5} gives the amounts
	 * for baoji, liliang and tizhi.
	 */
	public static int[][][] setValues = new int[][][] {
		{new int[] {10, 5}, new int[] {160, 5}, new int[] {2, 5, 5}},
		{new int[] {10, 5}, new int[] {100, 5}, new int[] {2, 5, 5}},
		{new int[] {10, 5}, new int[] {60, 5}, new int[] {5, 8}},
		{new int[] {5, 3}, new int[] {100, 5}, new int[] {1, 3}},
		{new int[] {5, 5}, new int[] {75, 5}, new int[] {1, 3}},
		{new int[] {5, 3}, new int[] {50, 5}, new int[] {3, 6}}
	};
	
	/**
	 * Keyed by the set index as a decimal string; each entry holds the same row array as the table
	 * it caches.
	 */
	private static Hashtable partsCache;
	private static Hashtable valueCache;
	/**
	 * Rows are chosen by classId - 1, and ultimateValues pairs by position with each row of
	 * ultimateStats.
	 */
	public static String[][] ultimateStats;
	public static int[] ultimateValues;
	public static int[][] ultimateItemIds;
	
	static {
		partsCache = new Hashtable();
		valueCache = new Hashtable();
		ultimateStats = new String[][] {  //终极套装属性
			{"liliang", "hp", "def", "dikang"}, 
			{"minjie", "hp", "def", "dikang"}, 
			{"zhili", "hp", "def", "dikang"}
		};
		ultimateValues = new int[] { //属性加强值
			150, 2500, 100, 10
		};
		ultimateItemIds = new int[][] {  //终极套装装备编号
			{ 10, 40, 70, 100, 134, 150 },
			{ 20, 50, 80, 110, 135, 151 },
			{ 30, 60, 90, 120, 136, 152 }
		};
	}
	
	public static final void applySetBonus(Character hero, Widget menu) {
		short heroId = hero.classId;
		Slot[] equipped = hero.slots;
		// classId must be 1 to 3, since it indexes the three-row ultimate tables.
		String[] parts = ultimateStats[heroId - 1];
		int[] thresholds = ultimateItemIds[heroId - 1];
		int equippedCount = 0;

		// Each slot holding one of the row's ids adds one to the count.
		for (int i = 0; i < thresholds.length; ++i) {
			for (int j = 0; j < equipped.length; ++j) {
				ItemInfo eq;
				if ((eq = equipped[j].item) != null && eq.id == thresholds[i]) ++equippedCount;
			}
		}

		if (equippedCount >= 6) {
			// The flag stops repeated calls from stacking the bonus, and the else branch withdraws
			// it only if it was applied.
			if (hero.setBonusApplied) return;
			hero.setBonusApplied = true;
			StringBuffer sb = new StringBuffer();

			sb.append("合成终极套装：\n");
			for (int i = 0; i < parts.length; ++i) {
				hero.appendStat(parts[i], ultimateValues[i], sb);
			}

			GameManager.showMessage(menu, sb.toString());
		} else if (hero.setBonusApplied) {
			hero.setBonusApplied = false;
			StringBuffer sb = new StringBuffer();

			sb.append("解除终极套装：\n");
			for (int i = 0; i < parts.length; ++i) {
				hero.appendStat(parts[i], -ultimateValues[i], sb);
			}

			GameManager.showMessage(menu, sb.toString());
		}
	}
	
	public static final String[] getSetParts(int setIndex, int index) {
		String key = setIndex + "";
		String[][] parts;

		if ((parts = (String[][])partsCache.get(key)) == null) {
			parts = setAttributes[setIndex];
			partsCache.put(key, parts);
		}

		return parts[index];
	}
	
	public static final int[] getSetValues(int setIndex, int index) {
		String key = setIndex + "";
		int[][] values; 

		if ((values = (int[][])valueCache.get(key)) == null) {
			values = setValues[setIndex];
			valueCache.put(key, values);
		}

		return values[index];
	}
	
	public static final void autoEquipSet(ItemInfo item, Character hero, Widget menu, int idx) {
		boolean useLevel30Set = false;
		int action = 2;
		int itemCount = 0;
		short heroId = hero.classId;
		Slot[] slots = hero.slots;
		int item30Count = 0;
		int item50Count = 0;

		// Only quality-4 items whose required level is exactly 30 or 50 are counted.
		for (int i = 0; i < slots.length; ++i) {
			ItemInfo g;
			if ((g = slots[i].item) != null) {
				if (g.quality == 4) {
					if (g.requiredLevel == 30) ++item30Count;
					if (g.requiredLevel == 50) ++item50Count;
				}
			}
		}

		// Level 30 wins when both counts reach two. Otherwise a count below the stored one picks
		// that level so its bonus can be withdrawn. If nothing matches, itemCount stays 0 and the
		// method returns.
		if (item30Count >= 2) {
			useLevel30Set = true;
			itemCount = item30Count;
			hero.activeSetLevel = 30; 
		} else if (item50Count >= 2) {
			useLevel30Set = false;
			itemCount = item50Count;
			hero.activeSetLevel = 50;
		} else if (item30Count < hero.set30Count) {
			useLevel30Set = true;
			itemCount = item30Count;
			hero.activeSetLevel = 30; 
		} else if (item50Count < hero.set50Count) {
			useLevel30Set = false;
			itemCount = item50Count;
			hero.activeSetLevel = 50;
		}

		int theLastItemCount = useLevel30Set ? hero.set30Count : hero.set50Count;

		// Example: with set30Count at 2 and three level-30 items equipped, action becomes 1 and 3
		// is stored. An unchanged count keeps action 2, so nothing is shown.
		if (itemCount >= 2) {
			if (itemCount > theLastItemCount) {
				action = 1;
			} else if (itemCount < theLastItemCount) {
				action = 0;
			}

			if (useLevel30Set) {
				hero.set30Count = itemCount;
			} else {
				hero.set50Count = itemCount;
			}

		} else {
			// A drop to one item from two or more withdraws tier 0. A count of zero returns
			// without updating the stored counts.
			if (itemCount > 0) {
				if (theLastItemCount > 1) {
					action = 0;
					if (useLevel30Set) {
						hero.set30Count = itemCount;
					} else {
						hero.set50Count = itemCount;
					}
				} else return;
			} else return;
		}

		if (action != 2) {
			String[] partStats = new String[0];
			int[] partValues = new int[0];

			// Class 1 uses sets 3 and 0, class 2 uses sets 4 and 1, and class 3 uses sets 5 and 2.
			// A gain uses tier itemCount-2, and a loss uses itemCount-1, the tier the previous
			// count granted; for example, going from 3 down to 2 withdraws tier 1.
			switch (heroId) {
				case 1: switch (hero.activeSetLevel) {
						case 30:
							partStats = getSetParts(3, action == 0 ? itemCount-1 : itemCount-2);
							partValues = getSetValues(3, action == 0 ? itemCount-1 : itemCount-2);
							break;
						case 50:
							partStats = getSetParts(0, action == 0 ? itemCount-1 : itemCount-2);
							partValues = getSetValues(0, action == 0 ? itemCount-1 : itemCount-2);
							break;
					} break;
				case 2: switch (hero.activeSetLevel) {
						case 30:
							partStats = getSetParts(4, action == 0 ? itemCount-1 : itemCount-2);
							partValues = getSetValues(4, action == 0 ? itemCount-1 : itemCount-2);
							break;
						case 50:
							partStats = getSetParts(1, action == 0 ? itemCount-1 : itemCount-2);
							partValues = getSetValues(1, action == 0 ? itemCount-1 : itemCount-2);
							break;
					} break;
				case 3: switch (hero.activeSetLevel) {
						case 30:
							partStats = getSetParts(5, action == 0 ? itemCount-1 : itemCount-2);
							partValues = getSetValues(5, action == 0 ? itemCount-1 : itemCount-2);
							break;
						case 50:
							partStats = getSetParts(2, action == 0 ? itemCount-1 : itemCount-2);
							partValues = getSetValues(2, action == 0 ? itemCount-1 : itemCount-2);
							break;
					} break;
			}

			StringBuffer sb = new StringBuffer(" ");

			if (action == 1) {
				sb.append("合成套装：\n");
			} else if (action == 0) {
				sb.append("解除套装：\n");
			}

			for (int i = 0; i < partStats.length; ++i) {
				// A withdrawal passes each amount negated, mirroring the gain.
				hero.appendStat(partStats[i], action == 1 ? partValues[i] : (action == 0 ? -partValues[i] : 0), sb);
			}

			GameManager.showMessage(menu, sb.toString());
		}
	}

}
