/*
 * Loads the shop item table into parallel arrays that fromFile fills in file order: one byte of
 * shop type per entry, and per-entry arrays of item id, quest category and needed points.
 * getItemList gathers the items of every entry whose type matches, one object per item from
 * Inventory's definitions, and flags those whose quest points are too low.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 商店货单 shoplist.bin:
 * byte 商店数; 每个商店: byte 商店类型, short 物品数, 物品数 x (short 物品编号, byte 任务类别(0 不限), short 所需任务完成度)
 */
public final class ItemTableLoader {
    /**
     * Entry i is described by shopLevels[i]; itemIds[i][j], questTypes[i][j] and questNeeds[i][j]
     * describe its j-th item.
     */
    private byte[] shopLevels;
    private short[][] itemIds;
    private byte[][] questTypes;
    private short[][] questNeeds;

    public static final ItemTableLoader fromFile(String path) {
        try {
            DataInputStream in = GameUtil.toDataInput(GameUtil.readResource(path, false));
            ItemTableLoader table = new ItemTableLoader();
            // The counts are read with readByte and readShort, which are signed, so the file must
            // keep them non-negative.
            int n = in.readByte();
            table.shopLevels = new byte[n];
            table.itemIds = new short[n][];
            table.questTypes = new byte[n][];
            table.questNeeds = new short[n][];
            for (int i = 0; i < n; i++) {
                table.shopLevels[i] = in.readByte();
                int count = in.readShort();
                table.itemIds[i] = new short[count];
                table.questTypes[i] = new byte[count];
                table.questNeeds[i] = new short[count];
                for (int j = 0; j < count; j++) {
                    table.itemIds[i][j] = in.readShort();
                    table.questTypes[i][j] = in.readByte();
                    table.questNeeds[i][j] = in.readShort();
                }
            }
            in.close();
            return table;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 商店的货物; 任务完成度不足的标为 locked
     */
    public final ItemList getItemList(int shopLevel) {
        ItemList list = new ItemList();
        // Several entries may share one shop type; their items are then appended one after another
        // in file order.
        for (int i = 0; i < this.shopLevels.length; i++) {
            if (this.shopLevels[i] != shopLevel) {
                continue;
            }
            for (int j = 0; j < this.itemIds[i].length; j++) {
                ItemInfo item = Inventory.findItem(this.itemIds[i][j]).copy();
                // Category 0 means no requirement; category t checks questPoints[t-1]. For
                // example, category 2 with need 30 and questPoints[1] = 25 gives locked = 1.
                // Locked items are still listed.
                if (this.questTypes[i][j] > 0 && GameManager.questPoints[this.questTypes[i][j] - 1] < this.questNeeds[i][j]) {
                    item.locked = 1;
                }
                list.add(item);
            }
        }
        return list;
    }
}
