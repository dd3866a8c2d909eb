/*
 * Shows the party inventory as a paged grid of 100 slots, with one page per item category, and
 * carries out menu choices made on the selected slot. The constructor pauses the game, loads each
 * hero's equipment slots, and then builds the frame sprite, grid and cursor. onTick changes pages,
 * hands input to the cursor on confirm, and on close shows the owner again and resumes the game.
 * The grid's onSignal takes a menu code and the chosen entry, and then equips, inlays, sells,
 * discards, opens a hero list or uses the item.
 */
package unnamed;

public class InventoryScreen extends Dialog  {
	public SpellMenu spellMenu;
	//第几页
	public int page = 0;
	//页数
	private int pageCount = 4;
	private AnimatedSprite listView = new AnimatedSprite();
    public InventoryPanel grid;
    public PageMoveCursor cursor;
    /**
     * This is the array the grid displays. refreshSlots changes its entries in place, so the grid
     * keeps the same array. Entries are the item manager's own slots, so charge changes made here
     * act on the stored inventory. Unused entries hold fresh empty Slots, never null.
     */
    public Slot[] slots = new Slot[100];
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * heroSlots[i] is the same array as heroes[i].slots, so a swap made through it changes the
     * hero directly.
     */
    private Slot[][] heroSlots;
    private Character[] heroes;
    /**
     * This is the sprite frame for page 0; use in battle starts from frame 31 instead.
     */
    private int baseFrame = 18;
    private Dialog owner;

	public InventoryScreen(SpellMenu spellMenu,Dialog owner,boolean inBattle) {
		// Game.active stays false while the screen is open and is set back to true only on the
		// close path in onTick.
		Game.active = false;
		if(inBattle){
    		baseFrame = 31;
    	}
    	this.owner = owner;
    	this.spellMenu = spellMenu;
		loadHeroes();
		setup();
	}

	public void setup(){
		buildLayout();
	}
	
	public final void loadHeroes() {
	    this.heroes = GameManager.party.getHeroes();
	    this.heroSlots = new Slot[this.heroes.length][];
	    for (int i = 0; i < this.heroes.length; i++)
	    {
	      this.heroSlots[i] = this.heroes[i].slots;
	    }
	}
	/**
	 * Scans heroes in party order for the first slot whose partMask equals the item's slotFlags
	 * and whose hero meets the item's requirements, then swaps the item into that slot. Set
	 * handling runs only when swapWith reports success, but the method returns true as soon as
	 * requirements pass, even if the swap fails. If slots matched but every hero failed the
	 * requirements, it returns false and shows no message.
	 */
	public final boolean equipItem(Slot slot){
		boolean found = false;
		if(slot.item ==null) return false;
		for (int i = 0; i < this.heroSlots.length; i++){
		      Slot[] slotsOfHero = this.heroSlots[i];

		      for (int t = 0; t < slotsOfHero.length; t++){
		    	if(slotsOfHero[t].partMask == slot.item.slotFlags){
		    		found=true;
		          if (slot.item.checkRequirements(this, this.heroes[i])) {
		        	if(slot.swapWith(slotsOfHero[t])){
		            	// autoEquipSet runs on the item now in the hero's slot, and then the set
		            	// bonus is worked out again for that hero.
		            	SetEquipTable.autoEquipSet(slotsOfHero[t].item, this.heroes[i], this, 1);
		            	SetEquipTable.applySetBonus(this.heroes[i], this);
		            }
		        	return true;
		          }
		          
		      	}
		      }
		}
		if(!found)
			GameManager.showMessage(this, "无法装备");
		return false;
	}

	public void onTick() {
		if (this.canClose) {
			if (Input.isPressed(8192)) {
				if(owner!=null)
				owner.visible=true;
				Game.active = true;
				close();
				return;
			}
			// These two keys step the page back or forward (stepIndex direction 0 or 1); each
			// change picks the new frame and refills the slots.
			if (Input.isPressed(1280)) {
				page = GameUtil.stepIndex(page, pageCount, 0);
				this.listView.setFrame(this.page+baseFrame);
				refreshSlots();
			}else if (Input.isPressed(2560)){
				page = GameUtil.stepIndex(page, pageCount, 1);
				this.listView.setFrame(this.page+baseFrame);
				refreshSlots();
			}else if (Input.isPressed(20480)) {
				canClose = false;
				cursor.setVisible(true);
				grid.updateTooltipPosition();
			}
			
		}else{
			cursor.onTick();
		}
	}

	public final void drawTo(TranslatedCanvas canvas)
	{
		 listView.draw(canvas);
		PanelDraw.drawNumber(canvas, GameData.loadImageAlt("shuzi4"), GameData.gold, 117, 224, 3, 0);
		this.cursor.drawTo(canvas);
	}

	public final void buildLayout() {
		 this.listView.setSprite(this.uiSprite);
		 this.listView.setFrame(baseFrame+page);
		 this.listView.setPosition(GameData.halfWidth, GameData.halfHeight);

	    // The grid sits 4 pixels inside the frame on each side and leaves 15 pixels free at the
	    // bottom.
	    this.panelX = (this.listView.getX(0) + 4);
	    this.panelY = this.listView.getY(0);
	    this.panelWidth = (this.listView.getWidth(0) - 8);
	    this.panelHeight = (this.listView.getHeight(0) - 15);

	    // The slots are filled before createGrid hands the array to the grid, and createGrid must
	    // run before refreshSlots, which calls grid.refreshCursor.
	    for (int i = 0; i < this.slots.length; i++)
	    {
	      this.slots[i] = new Slot((byte)0);
	    }
	    createGrid();
	    refreshSlots();
	    this.grid.setBounds(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
	    this.grid.updateTooltipPosition();
	    this.grid.setPadding(3);
	    this.cursor = new PageMoveCursor(this.grid);
	    this.cursor.markerOffsetX = 6;
	    this.cursor.setVisible(false);
	}
	 public void createGrid() {
		 // action is the code of the menu that produced the choice, and index is the entry chosen
		 // in it. Codes 2, 5 and -3 match the codes this class passes to ItemListMenu; the other
		 // codes pick among the action lists for each item kind.
		 grid = new InventoryPanel(this,4, 5, this.slots,spellMenu){
			 public final void onSignal(byte action, int index) {
				    Slot slot;
					switch (action) {
				    case -1:
				      switch (index)
				      {
				      case 0:
				        InventoryScreen.this.equipItem(getSelectedSlot());
				        break;
				      case 1:
				        // A null result means no inlay material exists, so only a message is
				        // shown.
				        if (GameManager.itemManager.slotsWithFlag(8) == null) {
				          GameManager.showMessage(Input.gameManager.topScreen(), "找不到可镶嵌的材料");
				          break;
				        }
				        // InlayScreen mode 1 swaps the socketed item without calling onUnequip or
				        // onEquip.
				        new InlayScreen(getSelectedSlot(),1).open(this);
				        break;
				      case 2:
				        // Opens a yes/no menu with code 2 at the right edge of the selected cell:
				        // for column 1 its x is x + 2*(slotSize+gapX). Choosing index 0 reaches
				        // case 2, which discards one charge.
				        new ItemListMenu(this,new String[] { "确定", "取消" }, x+(column+1)*(Slot.slotSize+gapX), y+row*(Slot.slotSize+gapY), (byte)2).open(this);
				        break;
				    }
				      break;
				    case 1:
				      switch (index)
				      {
				      case 0:
				        InventoryScreen.this.equipItem(getSelectedSlot());
				        break;
				      case 1:
				        slot = getSelectedSlot();
				        if (slot.item == null) return;
				        // Opens the quantity menu with code -3; its chosen amount arrives in case
				        // -3 as index.
				        new ItemListMenu(this,slot.item, (byte)-3).open(this);
				        break;
				      case 2:
				        if (GameManager.itemManager.slotsWithFlag(8) == null) {
				          GameManager.showMessage(Input.gameManager.topScreen(), "找不到可镶嵌的材料");
				          break;
				        }
				        new InlayScreen(getSelectedSlot(),1).open(this);
				        break;
				      case 3:
				        new ItemListMenu(this,new String[] { "确定", "取消" }, x+(column+1)*(Slot.slotSize+gapX), y+row*(Slot.slotSize+gapY), (byte)2).open(this);
				      }
				      break;
				    case 2:
				      switch (index)
				      {
				      case 0:
				    	  slot = getSelectedSlot();
				    	  if(slot.item == null) return;
				    	  // Discarding removes one charge: a stack of 3 becomes 2, and a stack of
				    	  // 1 empties the slot.
				    	  if(slot.item.charges>1){
				    		   slot.item.charges--;
				    		 }else{
				    		slot.item = null;
				    		 }
				        break;
				    }
				      break;
				    case 3:
				     new ItemListMenu(this,new String[] { "确定", "取消" }, x+(column+1)*(Slot.slotSize+gapX), y+row*(Slot.slotSize+gapY), (byte)2).open(this);
				      break;
				    case -2:
				      switch (index)
				      {
				      case 0:
				        InventoryScreen.this.equipItem(getSelectedSlot());
				        break;
				      case 1:
				        if (GameManager.itemManager.slotsWithFlag(8) == null) {
				          GameManager.showMessage(Input.gameManager.topScreen(), "找不到可镶嵌的材料");
				          break;
				        }
				        new InlayScreen(getSelectedSlot(),1).open(this);
				        break;
				      case 2:
				        slot = getSelectedSlot();
				        if (slot.item == null) return;
				        new ItemListMenu(this,slot.item, (byte)-3).open(this);
				        break;
				    }
				      break;
				    case -3:
				      // Selling: index is the chosen quantity. Charges drop by index, and the slot
				      // empties only at exactly 0. Gold rises by index*buyPrice/10 with integer
				      // division: 3 items at buyPrice 25 give 75/10 = 7. An index of 0 changes
				      // nothing and shows no message.
				      ItemInfo sold = getSelectedSlot().item;
				      sold.charges -= index;
				      if (sold.charges == 0) {
				        getSelectedSlot().item = null;
				      }
				      GameData.gold += index * sold.buyPrice / 10;
				      if (index > 0) {
				        GameManager.showMessage(this, new StringBuffer().append("出售成功，获得金币").append(index * sold.buyPrice / 10).toString());
				      }
				      break;
				    case -4:
				      switch (index) {
				      case 0:
				        // Opens the hero-name list with code 5; the chosen hero index reaches case
				        // 5.
				        new ItemListMenu(this,getHeroNames(), x+(column+1)*(Slot.slotSize+gapX), y+row*(Slot.slotSize+gapY), (byte)5).open(this);
				        break;
				      case 1:
				        slot = getSelectedSlot();
				        if (slot.item == null) return;
				        new ItemListMenu(this,slot.item, (byte)-3).open(this);
				        break;
				      case 2:
				        new ItemListMenu(this,new String[] { "确定", "取消" }, x+(column+1)*(Slot.slotSize+gapX), y+row*(Slot.slotSize+gapY), (byte)2).open(this);
				    }
				      break;
				    case -5:
				      switch (index) {
				      case 0:
				        new ItemListMenu(this,getHeroNames(), x+(column+1)*(Slot.slotSize+gapX), y+row*(Slot.slotSize+gapY), (byte)5).open(this);
				        break;
				      case 1:
				        slot = getSelectedSlot();
				        if (slot.item == null) return;
				        new ItemListMenu(this,slot.item, (byte)-3).open(this);
				    }
				      break;
				    case -6:
				      switch (index) {
				      case 0:
				        new ItemListMenu(this,getHeroNames(), x+(column+1)*(Slot.slotSize+gapX), y+row*(Slot.slotSize+gapY), (byte)5).open(this);
				        break;
				      case 1:
				        new ItemListMenu(this,new String[] { "确定", "取消" }, x+(column+1)*(Slot.slotSize+gapX), y+row*(Slot.slotSize+gapY), (byte)2).open(this);
				    }
				      break;
				    case -7:
				      switch (index) {
				      case 0:
				        slot = getSelectedSlot();
				        if (slot.item == null) return;
				        new ItemListMenu(this,slot.item, (byte)-3).open(this);
				        break;
				      case 1:
				        new ItemListMenu(this,new String[] { "确定", "取消" }, x+(column+1)*(Slot.slotSize+gapX), y+row*(Slot.slotSize+gapY), (byte)2).open(this);
				    }
				      break;
				    case -8:
				      slot = getSelectedSlot();
				      if (slot.item == null) return;
				      new ItemListMenu(this,slot.item, (byte)-3).open(this);
				      break;
				    case -9:
				      new ItemListMenu(this,new String[] { "确定", "取消" }, x+(column+1)*(Slot.slotSize+gapX), y+row*(Slot.slotSize+gapY), (byte)2).open(this);
				      break;
				    case 5:
				      // useItem belongs to the grid and is called with the hero index picked from
				      // the code-5 list.
				      this.useItem(index);
				      break;
				    case -10:
				      switch (index)
						{
				      case 0:
				        InventoryScreen.this.equipItem(getSelectedSlot());
				        break;
				      case 1:
				    	  if(GameManager.itemManager.slotsWithFlag(8)==null){
				    		  GameManager.showMessage(Input.gameManager.topScreen(), "找不到可镶嵌的材料");
				    		  // This branch returns instead of breaking; nothing follows the
				    		  // switch, so the effect is the same.
				    		  return;
				    	  }
				    	  new InlayScreen(getSelectedSlot(),1).open(this);
				        break;
				      }
				    }
				  }
				};
			}
	    
  public final void refreshSlots(){
	  // A null result leaves all 100 entries empty, and more than 100 results are cut at 100; both
	  // cases return before refreshCursor.
	  Slot[] items = GameManager.itemManager.slotsWithFlag(GameUtil.powerOf(2,page+1));
      clearSlots();
      if(items==null) return;
      for (int i = 0; i < items.length; i++) {
    	  if(i>slots.length-1) return;
    	this.slots[i] = items[i];
      }
      grid.refreshCursor();
  }
	  /**
	   * New Slot objects are put in rather than emptying the old ones, so slots from the last page
	   * that belong to the item manager stay unchanged.
	   */
	  public final void clearSlots(){
		    for (int i = 0; i < this.slots.length; i++)
		    {
		      this.slots[i] = new Slot((byte)0);
		    }

	  }
}
