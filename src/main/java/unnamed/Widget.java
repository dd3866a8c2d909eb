package unnamed;

/**
 * Base of every screen and dialog
 * 
 */
public abstract class Widget extends Sprite
{
	public boolean enabled = true;
	public boolean focused = true;
	public boolean closed;
	
	/**
	 * Takes whatever Input.gameManager holds when the widget is constructed.
	 */
	public final GameManager manager = Input.gameManager;
	
	public Widget()
	{
		this(GameData.screenWidth,GameData.screenHeight);
	}
	
	public Widget(int w,int h)
	{
		this.setBounds(0,0,w,h);
	}
	
	/**
	 * Draws this widget if it is visible and overlaps the current clip area
	 * 
	 * @param g
	 */
	public final void draw(TranslatedCanvas g)
	{
		if (!this.visible)
		{
			return;
		}
		
		// Saved before drawTo so any clip change a subclass makes is undone afterwards.
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();
		
		if (!GameUtil.rectsOverlap(clipX,clipY,
				clipW,clipH,this.x,this.y,
				this.getBoundsWidth(),this.getBoundsHeight()))
		{
			return;
		}
		
		this.drawTo(g);
		
		// restore the previous clip
		g.setClipRect(clipX,clipY,clipW,clipH);
	}
	
	/**
	 * Called on each update while enabled and shown
	 */
	public abstract void onTick();
	
	/**
	 * Called at {@link #hide()}
	 */
	public void onHide()
	{
		;
	}
	
	/**
	 * Called at {@link #show()}
	 */
	public void onShow()
	{
		;
	}
	
	/**
	 * Draws this widget in preparation for the next frame
	 * 
	 * @param g Active {@link TranslatedCanvas}
	 */
	public abstract void drawTo(TranslatedCanvas g);
	
	public final void show()
	{
		// onShow runs before the flags are set, while onHide runs after they are cleared.
		this.onShow();
		this.setEnabled(true);
		this.focused = true;
		this.visible = true;
	}
	
	public final void hide()
	{
		this.focused = false;
		this.visible = false;
		this.onHide();
	}
	
	/**
	 * Ticks this widget if it is enabled and shown
	 */
	public final void tickIfVisible()
	{
		// Ticks only when enabled, focused and visible all hold.
		if (!this.enabled)
		{
			return;
		}
		
		if (this.focused)
		{
			if (this.visible)
			{
				this.onTick();
			}
		}
	}
	
	public void setEnabled(boolean flag)
	{
		this.enabled = flag;
	}
	
	/**
	 * Changes only focused, not visible. A hidden-by-this widget therefore stops ticking but still
	 * draws.
	 */
	public void setVisible(boolean flag)
	{
		this.focused = flag;
	}
	
	public void onSignal(byte type,int data)
	{
		;
	}
}
