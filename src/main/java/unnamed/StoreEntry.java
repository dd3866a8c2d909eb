/*
 * Holds one script variable as a key and a ScriptValue, with a flag that marks whether
 * GameData.save should write it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StoreEntry {
	public String key;
	public ScriptValue value;
	public boolean saved;

	/**
	 * The saved flag itself is not written, because only entries marked as saved reach this
	 * method.
	 */
	public final void save(final DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeUTF(this.key);
		this.value.save(dataOutputStream);
	}

	public final void load(final DataInputStream dataInputStream) throws IOException {
		// Every loaded entry is marked saved, since only saved entries were written.
		this.saved = true;
		this.key = dataInputStream.readUTF();
		this.value = new ScriptValue();
		this.value.load(dataInputStream);
	}
}
