package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Attribute table (attrib.bin): ids with their names and keys, and the attribute templates
 *
 */
public final class ResourceTable
{
	/**
	 * Only ever appended to, so each loadTable call adds its templates after earlier ones, while
	 * records is replaced.
	 */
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
			
			// Layout: byte count, then per entry a byte id, UTF name and UTF key. Counts are
			// signed bytes, so at most 127 entries.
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
					final CompositeAttribute composite = new CompositeAttribute();
					
					composite.id = in.readByte();
					
					/** The number of parts in the composite */
					final int partCount = in.readByte();
					
					if (partCount > 0)
					{
						for (int j = 0; j < partCount; j++)
						{
							final ScaledAttribute sub = new ScaledAttribute(composite);
							
							sub.id = in.readByte();
							
							sub.share = in.readShort();
						}
					}
					
					registry.addElement(composite);
				}
				else
				{
					final ScaledAttribute attribute = new ScaledAttribute();
					
					attribute.id = in.readByte();
					
					registry.addElement(attribute);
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
		// Requires loadTable first; with duplicate ids the first entry wins, and null is returned
		// if none match.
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
		
		// Returns 0 for an unknown key, so it cannot be told apart from an entry whose id is 0.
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
				final CompositeAttribute source = (CompositeAttribute)component;
				
				// Fresh objects, so changes in the list leave the templates untouched.
				final CompositeAttribute copy = new CompositeAttribute();
				
				// clone attributes
				copy.id = source.id;
				list.add(copy);
				
				final Vector parts = source.elements;
				
				// Parts go into the list right after their composite, in stored order.
				for (int j = 0; j < parts.size(); j++)
				{
					final ScaledAttribute sub = (ScaledAttribute)parts.elementAt(j);
					
					final ScaledAttribute partCopy = new ScaledAttribute(copy);
					
					partCopy.id = sub.id;
					partCopy.share = sub.share;
					list.add(partCopy);
				}
			}
			else
			{
				final ScaledAttribute attribute = (ScaledAttribute)component;
				
				final ScaledAttribute copy = new ScaledAttribute();
				
				// clone attributes
				copy.id = attribute.id;
				list.add(copy);
			}
		}
	}
}
