package unnamed;

import javax.microedition.lcdui.Image;

public class Sprite2 extends Sprite {
	public Image image;

	public Sprite2() {
	}

	public Sprite2(String spritePath, String pngPath) {
	}

	public Sprite2(String spritePath, Image image) {
	}

	public Sprite2(byte[] data, Image image) {
	}

	public Sprite2(Sprite2 source) {
	}
}
