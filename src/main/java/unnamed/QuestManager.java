package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Tracks quest state
 * 
 */
public final class QuestManager extends ResourceArchive
{
	private Quest[] quests;
	private final Vector listeners = new Vector();
	/**
	 * Quests that appear in save data, added through findEntry(id, true).
	 */
	private final Vector tracked = new Vector();
	
	public final Quest[] getEntries()
	{
		if (this.quests == null) { return null; }
		
		return this.quests;
	}
	
	/**
	 * Loads a quest list from resources
	 * 
	 * @param rc Name of resource file
	 * 
	 * @return A new {@link QuestManager}, or null if reading failed
	 * 
	 * @see Quest#read(DataInputStream)
	 */
	public static final QuestManager load(String rc)
	{
		try
		{
			QuestManager me = new QuestManager();
			
			DataInputStream in = GameUtil.toDataInput(GameUtil.readResource(rc, false));
			
			// Layout: a short count, then one Quest.read record per quest.
			int count = in.readShort();
			
			me.quests = new Quest[count];
			
			for (int i = 0; i < me.quests.length; i++)
			{
				me.quests[i] = new Quest();
				me.quests[i].read(in);
			}
			
			in.close();
			
			return me;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Any read error discards the whole list, and the caller gets null.
			return null;
		}
	}
	
	/**
	 * Fetches a quest by ID
	 * 
	 * @param id ID of a quest
	 * @param add True if this quest is also an state-tracked one and should appear in save archives
	 * 
	 * @return A {@link Quest} instance
	 */
	public final Quest findEntry(int id,boolean add)
	{
		for (int i = 0; i < this.quests.length; i++)
		{
			if (this.quests[i].questId == id)
			{
				if (add)
				{
					this.tracked.addElement(this.quests[i]);
				}
				
				return this.quests[i];
			}
		}
		
		return null;
	}
	
	/**
	 * Resets this store
	 */
	public final void reset()
	{
		for (int i = 0; i < this.quests.length; i++)
		{
			// Only quests with a nonzero state are abandoned and unregistered from the unit at
			// startNpc, which must be an Npc.
			if (this.quests[i].state != 0)
			{
				this.quests[i].abandon();
				((Npc)Input.gameManager.findUnit(this.quests[i].startNpc)).unregister(this.quests[i]);
			}
		}
		
		this.tracked.removeAllElements();
		this.listeners.removeAllElements();
	}
	
	/**
	 * Saves quest state
	 * 
	 * @param out Active output stream
	 * 
	 * @throws IOException
	 */
	public final void save(DataOutputStream out)
		throws IOException
	{
		// This count must use the same state != 0 filter as the writing loop, or the header will
		// not match the records.
		int count = 0;
		
		for (int i = 0; i < this.tracked.size(); i++)
		{
			final Quest q = (Quest)this.tracked.elementAt(i);
			
			if (q.state != 0)
			{
				count++;
			}
		}
		
		out.writeShort(count);
		
		for (int i = 0; i < this.tracked.size(); i++)
		{
			final Quest q = (Quest)this.tracked.elementAt(i);
			
			if (q.state == 0)
			{
				continue;
			}
			
			out.writeShort(q.questId);
			out.writeByte(q.state);
			
			// Record: short id, byte state, then the step states for states 2 and 3 only.
			// restore() reads in this same order.
			switch (q.state)
			{
				case 2:
				case 3:
					for (int j = 0; j < q.steps.length; j++)
					{
						q.steps[j].writeState(out);
					}
					break;
			}
		}
	}
	
	/**
	 * Restores quest state
	 * 
	 * @param in Active input stream
	 * 
	 * @throws IOException
	 */
	public final void restore(DataInputStream in)
		throws IOException
	{
		final int count = in.readShort();
		
		// tracked is rebuilt from the save, since each findEntry(..., true) below appends again.
		this.tracked.removeAllElements();
		
		for (int i = 0; i < count; i++)
		{
			final Quest q = this.findEntry(in.readShort(),true);
			
			final byte state = in.readByte();
			
			switch (state)
			{
				case 1:
					Input.gameManager.findUnit(q.startNpc).iconOverlay = 2;
					boolean found = false;
					
					for (int j = 0; j < ((Npc)Input.gameManager.findUnit(q.startNpc)).entries.size(); j++)
					{
						final ActionItem act = (ActionItem)((Npc)Input.gameManager.findUnit(q.startNpc)).entries.elementAt(j);
						
						if (act.equals(q))
						{
							found = true;
							break;
						}
					}
					
					if (!found)
					{
						// If the start NPC does not already list this quest, the state is cleared
						// before offer(). Either way, the saved state is set afterwards.
						q.state = 0;
					}
					
					q.offer();
					q.state = state;
					break;
				
				case 2:
				case 3:
					q.state = state;
					
					// Steps are read in the order save() wrote them, before start() is called.
					for (int j = 0; j < q.steps.length; j++)
					{
						q.steps[j].restoreState(in);
					}
					
					q.start();
					break;
				
				case 4:
					q.state = state;
					break;
			}
		}
	}
	
	/**
	 * Adds an event listener
	 * 
	 * @param entry Active entry
	 */
	public final void addListener(Quest entry)
	{
		if (entry != null)
		{
			this.listeners.addElement(entry);
		}
	}
	
	/**
	 * Removes an event listener
	 * 
	 * @param entry
	 */
	public final void removeListener(Quest entry)
	{
		if (entry != null)
		{
			this.listeners.removeElement(entry);
		}
	}
	
	/**
	 * Generates an event to be dispatched to all listeners
	 * 
	 * @param id ID of an item
	 * @param amt Item amount 
	 */
	public final void dispatchEvent(int id,int amt)
	{
		final ItemInfo item = Inventory.findItem(id);
		
		// items of kind 16 are sent to the listeners
		if (item.category == 16)
		{
			// events come in the form "id|qty"
			final String event = "" + id + "|" + amt;
			
			for (int i = 0; i < this.listeners.size(); i++)
			{
				final Quest q = (Quest)this.listeners.elementAt(i);
				
				q.onEvent(event);
			}
		}
		// any other item goes to the item manager instead
		else
		{
			GameManager.itemManager.addItemById(id,amt);
		}
	}
	
	/**
	 * Notifies all listeners with an event
	 * 
	 * @param event Event to be broadcasted
	 */
	public final void notifyListeners(int[] event)
	{
		for (int i = 0; i < this.listeners.size(); i++)
		{
			final Quest q = (Quest)this.listeners.elementAt(i);
			
			q.onEvent(event);
		}
	}
}
