package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ActionEntry {
	
	public short kind;
	public byte phase;
	public Sprite2 effect;
	public Image icon;
	public byte level;

	public final SceneItem readAction(DataInputStream dis) throws IOException {
		SceneItem si = new SceneItem();

		switch (phase) {
			case 0:
				Sprite2 p = new Sprite2(effect);
				p.setFrame(level);
				si.childLayout = p;
				break;

			case 1:
				si.setImage(icon);
				si.anchor = dis.readByte();
				break;
		}

		return si;
	}

};
