/*
 * Holds a saved record's type, level, flags and optional list of script nodes. save writes type,
 * flags and level as single bytes, while load reads only flags then level, so the caller must
 * consume the type byte first. read parses a fuller layout, keeping the type and a length-prefixed
 * block of nodes and discarding the other fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class SaveRecord
{
	public byte type;
	public int level;
	private int flags;
	
	public Vector items;
	
	public SaveRecord()
	{
		new SaveHelper(GameData.midlet);
	}
	
	public final void save(DataOutputStream out)
		throws IOException
	{
		// save metadata
		out.writeByte(this.type);
		out.writeByte(this.flags);
		out.writeByte(this.level);
	}
	
	public final void load(DataInputStream in)
		throws IOException
	{
		// read metadata
		this.flags = in.readByte();
		this.level = in.readByte();
	}
	
	public static final SaveRecord read(DataInputStream in)
		throws IOException
	{
		final SaveRecord me = new SaveRecord();
		
		me.type = in.readByte();
		
		// skipped fields
		in.readUTF();
		in.readByte();
		in.readBoolean();
		in.readBoolean();
		
		final short data = in.readShort();
		
		// A length of zero or less leaves items null. Otherwise exactly that many bytes are read
		// and parsed on their own, so the outer stream stays aligned.
		if (data > 0)
		{
			me.items = new Vector();
			
			final byte[] temp = new byte[data];
			in.readFully(temp);
			final DataInputStream dIn = GameUtil.toDataInput(temp);
			// The block's first byte is skipped before its node count.
			dIn.readByte();
			
			final int size = dIn.readShort();
			
			for (int i = 0; i < size; i++)
			{
				final ScriptNode node = new ScriptNode();
				node.read(dIn);
				me.items.addElement(node);
			}
		}
		
		// A trailing string is present only when this flag is true.
		if (in.readBoolean())
		{
			in.readUTF();
		}
		
		return me;
	}
}
