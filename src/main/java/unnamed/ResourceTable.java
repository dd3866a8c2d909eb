package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Table of resource IDs with their names and keys
 *
 */
public final class ResourceTable
{
	private static final Vector registry = new Vector(6,1);
	
	private static ResourceTable[] records;
	
	private ResourceTable()
	{}
	
	private byte id;
	
	private String name;
	private String key;
	
	/**
	 * Loads the resource table
	 * 
	 * @param rc Name of a resource file
	 */
	public static final void loadTable(String rc)
	{
		try
		{
			DataInputStream in = GameUtil.toDataInput(GameUtil.readResource(rc,false));
			
			records = new ResourceTable[in.readByte()];
			
			for (int i = 0; i < records.length; i++)
			{
				final ResourceTable e = new ResourceTable();
				
				e.id = in.readByte();
				e.name = in.readUTF();
				e.key = in.readUTF();
				
				records[i] = e;
			}
			
			/** Number of registry entries that follow */
			final int count = in.readByte();
			
			for (int i = 0; i < count; i++)
			{
				/** True if the entry is a composite resource */
				final boolean comp = in.readBoolean();
				
				if (comp)
				{
					final CompositeAttribute sCompositor = new CompositeAttribute();
					
					sCompositor.visible = in.readByte();
					
					/** The number of parts in the composite */
					final int scCount = in.readByte();
					
					if (scCount > 0)
					{
						for (int j = 0; j < scCount; j++)
						{
							final ScaledAttribute sub = new ScaledAttribute(sCompositor);
							
							sub.visible = in.readByte();
							
							sub.scale2 = in.readShort();
						}
					}
					
					registry.addElement(sCompositor);
				}
				else
				{
					final ScaledAttribute sprite = new ScaledAttribute();
					
					sprite.visible = in.readByte();
					
					registry.addElement(sprite);
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches a key
	 * 
	 * @param n ID of a resource
	 * 
	 * @return A resource table entry according to the supplied ID
	 */
	public static final String keyById(int n)
	{
		for (int i = 0; i < records.length; i++)
		{
			if (records[i].id == n)
			{
				return records[i].key;
			}
		}
		
		return null;
	}
	
	/**
	 * Fetches an ID given a key
	 * 
	 * @param n Key of an identified entry
	 * 
	 * @return An identifier associated with the supplied entry
	 */
	public static final int idByKey(String n)
	{
		for (int i = 0; i < records.length; i++)
		{
			if (records[i].key.equals(n))
			{
				return records[i].id;
			}
		}
		
		return 0;
	}
	
	/**
	 * Fetches a name
	 * 
	 * @param n ID of a resource
	 * 
	 * @return A resource table entry according to the supplied ID
	 */
	public static final String nameById(int n)
	{
		for (int i = 0; i < records.length; i++)
		{
			if (records[i].id == n)
			{
				return records[i].name;
			}
		}
		
		return null;
	}
	
	public static final void copyTo(ItemList list)
	{
		for (int i = 0; i < registry.size(); i++)
		{
			final Attribute component = (Attribute)registry.elementAt(i);
			
			if (component instanceof CompositeAttribute)
			{
				final CompositeAttribute compositor = (CompositeAttribute)component;
				
				final CompositeAttribute copy = new CompositeAttribute();
				
				// clone attributes
				copy.visible = compositor.visible;
				list.add(copy);
				
				final Vector pages = compositor.elements;
				
				for (int j = 0; j < pages.size(); j++)
				{
					final ScaledAttribute sub = (ScaledAttribute)pages.elementAt(j);
					
					final ScaledAttribute temp = new ScaledAttribute(copy);
					
					temp.visible = sub.visible;
					temp.scale2 = sub.scale2;
					list.add(temp);
				}
			}
			else
			{
				final ScaledAttribute sprite = (ScaledAttribute)component;
				
				final ScaledAttribute copy = new ScaledAttribute();
				
				// clone attributes
				copy.visible = sprite.visible;
				list.add(copy);
			}
		}
	}
}
