/*
 * Sockets one item from the flag-8 item slots into the target slot's item, as its subItem. onTick
 * waits for a confirm key and then hands input to the page cursor. tick takes one charge from the
 * selected grid item, stores a single-charge copy as the subItem, replacing any existing one,
 * shows a message and calls onFinish. drawTo draws the socket image, picked by the socketed item's
 * quality, with that item and its attributes below it.
 */
package unnamed;

public class InlayScreen extends Dialog implements Tickable{
	
	private  Slot target;
	public InventoryPanel slotGrid;
	public PageMoveCursor cursor;
	/**
	 * Mode 0 also calls the target's onUnequip for the old subItem and onEquip for the new one;
	 * mode 1 only swaps the subItem.
	 */
	public int mode;
	
	public InlayScreen(Slot target, int mode) {
		this.target = target;
		this.mode = mode;
		initUi();
	}
	
	public final void initUi(){
		// The grid shows the slots returned for flag 8, the same set the inventory checks for null
		// before it opens this screen.
		slotGrid = new InventoryPanel(this,2,5,GameManager.itemManager.slotsWithFlag(8),null);
		slotGrid.pickHandler = this;
		slotGrid.setBounds(46, 178+20, 144, 32);
		slotGrid.setPadding(1);
		slotGrid.setSpacing(1);
		cursor = new PageMoveCursor(slotGrid);
		slotGrid.x+=10;
		slotGrid.y-=8;
		cursor.setVisible(false);
		cursor.showUp = true;
		cursor.markerOffsetX = -25;
		cursor.spacing = 8;
		cursor.showDown=true;
		cursor.adjust(178,195+20,0);
		
	}
	
	public final void tick(){
		canClose = true;
		cursor.setVisible(false);
		// An empty selection returns after the cursor is hidden and canClose is restored, so
		// nothing is consumed.
		if(slotGrid.getSelectedSlot().item==null) return;
		switch(mode){
		case 0:
			if(target.item.subItem!=null){
				target.onUnequip(target.item.subItem);
				target.item.subItem = null;
				// The copy is made before the stack is reduced: a stack of 3 leaves 2 in the grid
				// and a 1-charge item on the target, and a stack of 1 empties the grid slot.
				ItemInfo gem = slotGrid.getSelectedSlot().item.copy();
				gem.charges=1;
				if(slotGrid.getSelectedSlot().item.charges>1){
		    		slotGrid.getSelectedSlot().item.charges--;
		    	}else{
		    		slotGrid.getSelectedSlot().item = null;
		    	}
				 target.item.subItem = gem;
				}else{
				target.item.subItem = slotGrid.getSelectedSlot().item.copy();
				target.item.subItem.charges=1;
		    	if(slotGrid.getSelectedSlot().item.charges>1){
		    		slotGrid.getSelectedSlot().item.charges--;
		    	}else{
		    		slotGrid.getSelectedSlot().item = null;
		    	}
			};
			target.onEquip(target.item.subItem);
			break;
		case 1:
			if(target.item.subItem!=null){
				target.item.subItem = null;
				ItemInfo gem = slotGrid.getSelectedSlot().item.copy();
				gem.charges=1;
				if(slotGrid.getSelectedSlot().item.charges>1){
		    		slotGrid.getSelectedSlot().item.charges--;
		    	}else{
		    		slotGrid.getSelectedSlot().item = null;
		    	}
				 target.item.subItem = gem;
				
			}else{
				target.item.subItem = slotGrid.getSelectedSlot().item.copy();
				target.item.subItem.charges=1;
		    	if(slotGrid.getSelectedSlot().item.charges>1){
		    		slotGrid.getSelectedSlot().item.charges--;
		    	}else{
		    		slotGrid.getSelectedSlot().item = null;
		    	}
			};
			break;
		}
		slotGrid.refreshCursor();
		GameManager.showMessage(this, "镶嵌成功");
		onFinish();
	}
	public void onFinish() {
		
	}
	public final void reset() {
		canClose = true;
		cursor.setVisible(false);
	}
	
	public void onTick(){
		
		if (canClose) {
			// Confirm gives input to the cursor, starting at slot 0; while canClose is false only
			// the cursor is ticked, until tick or reset sets it back.
			if (Input.isPressed(20480)) {
				canClose = false;
				cursor.setVisible(true);
				slotGrid.setSelection(0);
			} else if (Input.isPressed(8192)) {
				close();
			}

		} else {
			cursor.onTick();
		}
	}
	public final void drawTo(TranslatedCanvas canvas) {
		  this.uiSprite.setFrame(45);
		  this.uiSprite.setPosition(116, 130);
		  this.uiSprite.draw(canvas);
		  ItemInfo gem = null;
		  if((gem=target.item.subItem)==null){
			  // With no subItem the empty socket image with suffix 0 is drawn; otherwise the
			  // suffix is the socketed item's quality.
			  canvas.drawImage(GameData.loadImage(new StringBuffer().append("notch").append(0).toString()), uiSprite.getCenterX(0), uiSprite.getCenterY(0), 3);
		  }else{
			  // This writes to the socketed item itself on every frame, not to a copy, so its
			  // charges stay 0 once the screen has been drawn.
			  gem.charges=0;
			  canvas.drawImage(GameData.loadImage(new StringBuffer().append("notch").append(gem.quality).toString()), uiSprite.getCenterX(0), uiSprite.getCenterY(0), 3);
			  gem.drawItem(canvas, uiSprite.getCenterX(0), uiSprite.getCenterY(0), 0);
			  gem.drawAttributes(canvas, uiSprite.getCenterX(0)-Slot.slotSize+2,uiSprite.getCenterY(0)+Slot.slotSize/2+3);
		  }
		  if(!canClose)
			  this.cursor.drawTo(canvas);
		}
	
}
