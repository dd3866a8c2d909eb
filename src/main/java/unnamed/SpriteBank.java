/*
 * Reads a pack of binary entries keyed by id and builds animators from them on request. load reads
 * the header and keeps each entry's raw bytes. readEntry parses an entry from getStream into an
 * ActionAnimator and loads the shared image and sprite the first time they are needed. getEffect
 * also reads two trailing fields into an EffectAnimation. releaseImages clears the sprite cache
 * and drops every image except the player's.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteBank extends ResourceArchive {
	public static final SpriteBank fromResource(String name) {
		return fromBytes(GameUtil.readResource(name, false));
	}

	public static final SpriteBank fromBytes(byte[] buffer) {
		SpriteBank pack = new SpriteBank();
		pack.load(buffer);
		return pack;
	}

	public final void load(byte[] buffer) {
		try {
			if (buffer == null) {
				return;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			DataInputStream dis = new DataInputStream(bais);
			// The layout is a short entry count, a short image count, then an id and size pair per
			// entry, then each entry's bytes in the same order.
			short count = dis.readShort();
			short imageCount = dis.readShort();
			images = new Image[imageCount];
			ids = new int[count];
			int[] sizes = new int[count];
			data = new byte[count][];
			for (int i = 0; i < count; i++) {
				ids[i] = dis.readShort();
				sizes[i] = dis.readShort();
			}
			for (int i = 0; i < count; i++) {
				data[i] = new byte[sizes[i]];
				dis.read(data[i], 0, sizes[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final ActionAnimator getSprite(int id) {
		return (ActionAnimator) this.readEntry(id, false);
	}

	public final EffectAnimation getEffect(int id) {
		return (EffectAnimation) this.readEntry(id, true);
	}

	/**
	 * The entry layout is a byte anim index, short sprite id, short image id, byte action type,
	 * nine state action bytes, a flag followed by an 8-byte action table when set, and a byte
	 * default action. Effect entries go on with a placement byte and a flying flag. readImageId
	 * relies on the first three fields.
	 */
	private final Object readEntry(int id, boolean asEffect) {
		try {
			ActionAnimator animator = new ActionAnimator();
			DataInputStream dis = this.getStream(id);
			animator.modelId = (short) id;
			animator.animIndex = dis.readByte();
			short spriteId = dis.readShort();
			short imageId = dis.readShort();
			// images and sprite data are loaded once and shared
			if (images[imageId] == null) {
				String imagePath = GameUtil.resourcePath((byte) 3, new StringBuffer().append(imageId).append("").toString(), (byte) 0);
				images[imageId] = GameUtil.loadImage(imagePath);
			}
			Image image = images[imageId];
			String cacheKey = new StringBuffer().append(spriteId).append("").toString();
			Object sprite;
			// Entries with the same sprite id share one AnimatedSprite, keyed by the id as text.
			if ((sprite = this.cache.get(cacheKey)) == null) {
				String spritePath = GameUtil.resourcePath((byte) 3, new StringBuffer().append(spriteId).append("").toString(), (byte) 2);
				this.cache.put(cacheKey, new AnimatedSprite(spritePath, image));
			}
			animator.setSprite((AnimatedSprite) this.cache.get(cacheKey));
			animator.image = image;
			animator.actionType = dis.readByte();
			animator.addStateAction((byte) 0, dis.readByte());
			animator.addStateAction((byte) 1, dis.readByte());
			animator.addStateAction((byte) 2, dis.readByte());
			animator.addStateAction((byte) 3, dis.readByte());
			animator.addStateAction((byte) 4, dis.readByte());
			animator.addStateAction((byte) 5, dis.readByte());
			animator.addStateAction((byte) 6, dis.readByte());
			animator.addStateAction((byte) 7, dis.readByte());
			animator.addStateAction((byte) 8, dis.readByte());
			if (dis.readBoolean()) {
				byte[] actionSeq = new byte[8];
				actionSeq[0] = dis.readByte();
				actionSeq[1] = dis.readByte();
				actionSeq[2] = dis.readByte();
				actionSeq[3] = dis.readByte();
				actionSeq[4] = dis.readByte();
				actionSeq[5] = dis.readByte();
				actionSeq[6] = dis.readByte();
				actionSeq[7] = dis.readByte();
				animator.actionTable = actionSeq;
			}
			animator.defaultAction = dis.readByte();
			// Each animator starts on action 0.
			animator.setAction((byte) 0);
			if (!asEffect) {
				return animator;
			}
			EffectAnimation controller;
			(controller = new EffectAnimation()).placement = dis.readByte();
			controller.setFlying(dis.readBoolean());
			controller.setAnimator(animator);
			return controller;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public final void releaseImages() {
		this.cache.clear();
		// keeps only the image the player uses
		int playerImage = -1;
		if (GameManager.player != null)
			playerImage = this.readImageId(GameManager.player.sprite.modelId);
		for (int i = 0; i < this.images.length; i++) {
			if (playerImage == -1 || playerImage != i)
				this.images[i] = null;
		}
	}

	private final int readImageId(int id) {
		try {
			DataInputStream dis = this.getStream(id);
			// Skips the anim index and sprite id to reach the image id, as readEntry reads them.
			dis.readByte();
			dis.readShort();
			short imageId = dis.readShort();
			return imageId;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private Image[] images;
	private final Hashtable cache = new Hashtable();
}
