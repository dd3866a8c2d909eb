package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The bag, the equipment screen and the shop, opened as the game opens them: the in-game menu (right soft key)
 * and the village merchant. One new game; each test goes on from where the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemsTest extends GameHarness {
    /**
     * Static, because the tests run in name order on one game and share the hero and the bag
     * screen.
     */
    private static Character hero;
    private static InventoryScreen bag;

    @BeforeClass
    public static void start() {
        newGame();
        hero = GameManager.party.getHeroes()[0];
    }

    /** moves the bag's cursor (5 columns) to the cell holding item id */
    private static void select(int id) {
        int i = 0;
        // Runs past the end of slots when the current page has no item of that id.
        while (bag.slots[i].item == null || bag.slots[i].item.id != id) {
            i++;
        }
        // Cells go row by row, 5 to a row. Index 7 is row 1, column 2.
        int at = bag.grid.getSelectedIndex();
        for (int r = at / 5; r != i / 5; r += r < i / 5 ? 1 : -1) {
            press(r < i / 5 ? DOWN : UP);
        }
        for (int c = at % 5; c != i % 5; c += c < i % 5 ? 1 : -1) {
            press(c < i % 5 ? RIGHT : LEFT);
        }
    }

    @Test
    public void a_shopListsByTabAndBuysWithTheQuantityDialog() {
        walk(UP, RIGHT, RIGHT, RIGHT, RIGHT, UP); // to the merchant
        press(FIRE, FIRE); // 买药品
        assertTrue(top() instanceof ShopScreen);
        press(FIRE, FIRE, RIGHT, RIGHT, FIRE); // potions tab: three 生命药水
        assertEquals("购买成功!", message());
        press(FIRE, RIGHT, RIGHT, FIRE, FIRE); // one 力量药水
        // Six gems at 200 each come to 1200, more than the gold left.
        press(FIRE, RIGHT_SOFT, RIGHT, FIRE, FIRE, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE); // gems tab: six cost 1200
        assertEquals("余额不足!", message());
        press(FIRE, FIRE, RIGHT, FIRE); // two 红宝石
        assertEquals("购买成功!", message());
        press(FIRE, RIGHT_SOFT, RIGHT_SOFT, FIRE, DOWN, FIRE); // 买武器: 铁剑, 钢剑
        press(FIRE, FIRE, FIRE, FIRE, RIGHT, FIRE, FIRE, FIRE, RIGHT_SOFT, RIGHT_SOFT);
        assertTrue(top() instanceof Game);
        // Starting gold 1000 minus 60 for potions, 50, 400 for the gems, 100 for 铁剑 and 300 for 钢剑
        // leaves 90.
        assertEquals(1000 - 3 * 20 - 50 - 2 * 200 - 100 - 300, GameData.gold);
        // By the purchases: 177 生命药水, 181 力量药水, 41 红宝石, 1 铁剑, 9 钢剑.
        assertEquals(3, count(177));
        assertEquals(1, count(181));
        assertEquals(2, count(41));
        assertEquals(1, count(1));
        assertEquals(1, count(9));
    }

    @Test
    public void b_bagTurnsItsFourPagesAndShowsTheTooltipOfTheItemUnderTheCursor() {
        press(RIGHT_SOFT, FIRE); // in-game menu: 背包
        bag = (InventoryScreen) top();
        // Page order: weapons, consumables, gems, quest items.
        assertEquals(1, bag.slots[0].item.id);
        press(RIGHT);
        assertEquals(177, bag.slots[0].item.id);
        press(RIGHT);
        assertEquals(41, bag.slots[0].item.id);
        press(RIGHT);
        assertNull(bag.slots[0].item); // quest items
        press(RIGHT, LEFT);
        assertEquals(3, bag.page);
        press(RIGHT, FIRE, RIGHT);
        assertEquals(0, bag.page);
        // The tooltip's target is the very item in slot 1, not a copy.
        assertSame(bag.slots[1].item, ((ItemTooltip) field(bag.grid, InventoryPanel.class, "cursor")).target);
    }

    @Test
    public void c_equipFromTheBagNeedsTheLevel() {
        int act = hero.getStat("act");
        press(FIRE, FIRE); // 钢剑: 装备
        assertEquals("等级不够！", message());
        press(FIRE, LEFT, FIRE, FIRE); // 铁剑: 装备
        // Slot 0 is the weapon slot. 铁剑 adds 10 to act and leaves the bag.
        assertEquals(1, hero.slots[0].item.id);
        assertEquals(act + 10, hero.getStat("act"));
        assertEquals(0, count(1));
    }

    @Test
    public void d_inlayAGemIntoAWeaponInTheBag() {
        press(RIGHT, FIRE, DOWN, DOWN, FIRE, FIRE, FIRE); // 钢剑: 镶嵌, the first gem
        assertEquals("镶嵌成功", message());
        // The gem is held as the weapon's subItem, and one of the two gems is used up.
        assertEquals(41, bag.slots[1].item.subItem.id);
        assertEquals(1, count(41));
        press(FIRE, RIGHT_SOFT);
    }

    @Test
    public void e_usePotionOnAMember() {
        int strength = hero.getStat("liliang");
        press(RIGHT_SOFT, RIGHT, FIRE, RIGHT, FIRE, FIRE, FIRE); // consumables, 力量药水: 使用 on the first member
        assertEquals("使用成功", message());
        assertEquals(strength + 1, hero.getStat("liliang"));
        assertEquals(0, count(181));
        press(FIRE);
    }

    @Test
    public void f_sellWithTheQuantityPicker() {
        int gold = GameData.gold;
        press(LEFT, FIRE, FIRE, RIGHT, FIRE); // 生命药水: 出售 two
        // Two 生命药水 sell for 4 gold, 2 each, against 20 each to buy.
        assertEquals("出售成功，获得金币4", message());
        assertEquals(gold + 4, GameData.gold);
        assertEquals(1, count(177));
        press(FIRE);
    }

    @Test
    public void g_discardAfterConfirm() {
        press(FIRE, DOWN, FIRE); // 生命药水: 丢弃
        // Nothing is removed until the confirmation.
        assertEquals(1, count(177));
        press(FIRE); // 确定
        assertEquals(0, count(177));
    }

    @Test
    public void h_equipmentScreenSwitchesMemberInlaysUnequipsAndEquips() {
        press(RIGHT_SOFT, RIGHT_SOFT, DOWN, FIRE); // back to the in-game menu: 装备
        ItemEquipScreen screen = (ItemEquipScreen) top();
        int act = hero.getStat("act");
        press(LEFT); // the only member stays
        // With one member, LEFT keeps the same slots array.
        assertSame(hero.slots, screen.items);
        press(FIRE, FIRE, DOWN, FIRE, FIRE, FIRE); // the weapon slot: 镶嵌, the last gem
        assertEquals("镶嵌成功", message());
        // The gem adds 5 on top of the act measured with 铁剑 worn.
        assertEquals(act + 5, hero.getStat("act"));
        press(FIRE, RIGHT_SOFT, FIRE, DOWN, DOWN, FIRE); // 卸载
        assertNull(hero.slots[0].item);
        // Taking the weapon off drops both its 10 and the gem's 5: act + 5 - 15.
        assertEquals(act - 10, hero.getStat("act"));
        assertEquals(1, count(1));
        press(FIRE, FIRE, FIRE); // 装备 the first weapon of the bag
        assertEquals(1, hero.slots[0].item.id);
        // The gem goes back on with the sword, so the bonus returns with it.
        assertEquals(act + 5, hero.getStat("act"));
        press(FIRE, DOWN, FIRE);
        // Both gems are used by now. The two screens word this message differently, and each is
        // pinned.
        assertEquals("没有找到可镶嵌的材料！", message());
        press(FIRE, RIGHT_SOFT, RIGHT_SOFT, UP, FIRE); // the bag again
        bag = (InventoryScreen) top();
        press(FIRE);
        select(9);
        press(FIRE, DOWN, DOWN, FIRE); // 钢剑: 镶嵌
        assertEquals("找不到可镶嵌的材料", message());
        press(FIRE);
    }

    @Test
    public void i_twoPiecesOfASetAddItsBonusAndTakingOneOffRemovesIt() {
        while (hero.level < 30) {
            // Level 30 is reached before the 烈焰 pieces are equipped.
            hero.gainExperience(hero.getExp()); // a level, as a won battle gives
        }
        GameManager.itemManager.addItemById(10); // 烈焰剑 and 烈焰盔, as the game grants items
        GameManager.itemManager.addItemById(40);
        int strength = hero.getStat("liliang");
        press(RIGHT_SOFT, RIGHT, LEFT, FIRE); // the page again, with the new pieces
        select(10);
        press(FIRE, FIRE); // 装备: one piece, no bonus
        assertEquals(10, hero.slots[0].item.id);
        assertEquals(strength, hero.getStat("liliang"));
        select(40);
        press(FIRE, FIRE);
        assertTrue(message().indexOf("合成套装") >= 0);
        // Two pieces of the set add 5 strength.
        assertEquals(strength + 5, hero.getStat("liliang"));
        press(FIRE, RIGHT_SOFT, RIGHT_SOFT, DOWN, FIRE, FIRE, RIGHT, FIRE, DOWN, DOWN, FIRE); // 装备 screen: 烈焰盔 卸载
        assertTrue(message().indexOf("解除套装") >= 0);
        assertEquals(strength, hero.getStat("liliang"));
        // The helmet taken off goes back to the bag.
        assertEquals(1, count(40));
        press(FIRE);
    }

    /** 烈焰 pieces 1-4 are the level-30 set (a bonus for 2, 3 and 4 worn), all six the ultimate set */
    @Test
    public void j_setBonusesByPiecesWorn() {
        GameManager.itemManager.addItemById(70);
        GameManager.itemManager.addItemById(100);
        GameManager.itemManager.addItemById(134);
        GameManager.itemManager.addItemById(150);
        int strength = hero.getStat("liliang");
        int crit = hero.getStat("baoji");
        press(FIRE, FIRE, FIRE, FIRE, RIGHT, FIRE, FIRE, FIRE); // 装备 烈焰盔, 烈焰甲
        // Sword, helmet and armour worn: three pieces add 10 strength.
        assertEquals(strength + 10, hero.getStat("liliang"));
        press(FIRE, RIGHT, FIRE, FIRE, FIRE, FIRE, RIGHT, FIRE, FIRE, FIRE); // 烈焰靴, 烈焰护符 (not of the level-30 set)
        assertEquals(strength + 10, hero.getStat("liliang"));
        assertEquals(crit + 1, hero.getStat("baoji"));
        press(RIGHT, FIRE, FIRE, FIRE); // 烈焰戒: all six
        assertTrue(message().indexOf("合成终极套装") >= 0);
        // All six pieces give 160 strength over the count taken before.
        assertEquals(strength + 160, hero.getStat("liliang"));
        press(FIRE, FIRE, DOWN, DOWN, FIRE); // 烈焰戒 卸载
        assertTrue(message().indexOf("解除终极套装") >= 0);
        // With the ring off, the level-30 pieces still give their 10.
        assertEquals(strength + 10, hero.getStat("liliang"));
        press(FIRE);
    }

    @Test
    public void k_aFullBagTakesNothingOffAndBuysNothing() {
        // Fills with 铁剑 until countFree reports no free cell.
        while (GameManager.itemManager.countFree((byte) 2) > 0) {
            GameManager.itemManager.addItemById(1);
        }
        press(LEFT, FIRE, DOWN, DOWN, FIRE); // 烈焰护符 卸载
        assertEquals("背包已满，不能卸载，请清洗背包", message());
        // Taking off and buying both need a free cell. Here the amulet stays in slot 4.
        assertEquals(134, hero.slots[4].item.id);
        press(FIRE, RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT, FIRE, DOWN, FIRE, FIRE, FIRE); // the merchant: 买武器, 铁剑
        assertEquals("背包已满!", message());
        press(FIRE, RIGHT_SOFT, RIGHT_SOFT);
        assertTrue(top() instanceof Game);
    }
}
