/*
 * Builds a SceneItem from this entry. Phase 0 copies the effect sprite at the stored frame. Phase
 * 1 uses the icon and reads an anchor byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ActionEntry {
	
	public short kind;
	public byte phase;
	public AnimatedSprite effect;
	public Image icon;
	public byte frame;

	public final SceneItem readAction(DataInputStream dis) throws IOException {
		SceneItem si = new SceneItem();

		// Any other phase returns an empty SceneItem and reads nothing from the stream.
		switch (phase) {
			case 0:
				AnimatedSprite p = new AnimatedSprite(effect);
				p.setFrame(frame);
				si.sprite = p;
				break;

			case 1:
				si.setImage(icon);
				si.anchor = dis.readByte();
				break;
		}

		return si;
	}

};
