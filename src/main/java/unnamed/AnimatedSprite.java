package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 动画精灵: 由 .sprite 文件 + png 组成
 *
 * .sprite 文件 (全部为大端 short, DataInputStream):
 * <pre>
 * short M               模块数 (png 上切出的矩形)
 *   M x (x, y, w, h)    模块在 png 上的位置和大小
 * short F               帧数
 *   F x 帧:
 *     x, y, w, h        帧的外框, 相对精灵位置
 *     short P           部件数
 *       P x (m, dx, dy) 模块 m 画在 (dx, dy), 相对精灵位置
 *     short R           矩形数 (0 号为碰撞框, 其余为参考框)
 *       R x (x, y, w, h)
 *     short Q           参考点数 (相对精灵位置)
 *       Q x (x, y)
 * short A               动作数
 *   A x 动作:
 *     short N           步数
 *       N x (f, t)      帧 f 显示 t 次绘制
 * </pre>
 * 镜像时所有 x 取反。动作放完时调用 finishAction(), 然后从头再放。
 */
public class AnimatedSprite extends Sprite {
	public Image image;
	public int currentAction;
	private short[] modules;
	/**
	 * Each frame holds four arrays: bounds (4 shorts), parts (triples), rectangles (quads) and
	 * reference points (pairs).
	 */
	private short[][][] frames;
	/**
	 * Each action is a flat list of (frame, draws) pairs.
	 */
	private short[][] actions;
	private int step;
	private int time;
	private boolean mirrored;

	public AnimatedSprite() {
	}

	public AnimatedSprite(String spritePath, String pngPath) {
		this(spritePath, GameUtil.loadImage(pngPath));
	}

	public AnimatedSprite(String spritePath, Image image) {
		this(GameUtil.loadResourceBytes(spritePath), image);
	}

	public AnimatedSprite(byte[] data, Image image) {
		this.image = image;
		try {
			DataInputStream in = GameUtil.toDataInput(data);
			this.modules = readShorts(in, 4);
			this.frames = new short[in.readShort()][][];
			for (int i = 0; i < this.frames.length; i++) {
				// Bounds have no count prefix, so count 1 is passed. The other three arrays are
				// count-prefixed.
				this.frames[i] = new short[][] { readShorts(in, 4, 1), readShorts(in, 3), readShorts(in, 4), readShorts(in, 2) };
			}
			this.actions = new short[in.readShort()][];
			for (int i = 0; i < this.actions.length; i++) {
				this.actions[i] = readShorts(in, 2);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Every sprite needs action 0 with at least one step, because setFrame reads its first
		// frame.
		setFrame(0);
	}

	/**
	 * Shares the source's arrays and image rather than copying them. It restarts the source's
	 * current action from step 0.
	 */
	public AnimatedSprite(AnimatedSprite source) {
		setSprite(source);
		setFrame(source.currentAction);
	}

	// short 个数 n, 然后 n x size 个 short
	private static final short[] readShorts(DataInputStream in, int size) throws IOException {
		return readShorts(in, size, in.readShort());
	}

	// 固定 count x size 个 short
	private static final short[] readShorts(DataInputStream in, int size, int count) throws IOException {
		short[] values = new short[count * size];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readShort();
		}
		return values;
	}

	/** 共用另一精灵的定义和图片 */
	public final void setSprite(AnimatedSprite source) {
		this.image = source.image;
		this.modules = source.modules;
		this.frames = source.frames;
		this.actions = source.actions;
	}

	/** 切换动作, 从第一帧开始 */
	public final void setFrame(int action) {
		this.currentAction = action;
		this.step = 0;
		this.time = 0;
		fit();
	}

	/** 镜像翻转 */
	public final void toggleMirror() {
		this.mirrored = !this.mirrored;
		fit();
	}

	/**
	 * Hook called when an action's last step ends, after step is reset to 0.
	 */
	public void finishAction() {
	}

	private final short[] part(int k) {
		return this.frames[this.actions[this.currentAction][this.step * 2]][k];
	}

	/**
	 * Mirroring reflects the box about the sprite x. Box x 5 with w 10 becomes offset -15.
	 */
	private final void fit() {
		short[] b = part(0);
		setOffset(this.mirrored ? -b[0] - b[2] : b[0], b[1]);
		setSize(b[2], b[3]);
	}

	public void draw(TranslatedCanvas g) {
		if (!this.visible) {
			return;
		}
		// time counts from 1, so a step with t 3 shows for three draws. A step with t 0 shows for
		// one draw.
		if (++this.time > this.actions[this.currentAction][this.step * 2 + 1]) {
			this.time = 1;
			if (++this.step * 2 >= this.actions[this.currentAction].length) {
				this.step = 0;
				// finishAction may switch the action, so fit measures whichever action is current
				// afterwards.
				finishAction();
			}
			fit();
		}
		short[] p = part(1);
		for (int i = 0; i < p.length; i += 3) {
			int m = p[i] * 4;
			int w = this.modules[m + 2];
			// Transform 2 is the MIDP horizontal mirror. Part x is reflected the same way as the
			// box.
			drawModule(g, this.image, this.mirrored ? 2 : 0, this.modules[m], this.modules[m + 1], w, this.modules[m + 3],
					this.x + (this.mirrored ? -p[i + 1] - w : p[i + 1]), this.y + p[i + 2]);
		}
	}

	/** 画一个模块 */
	public void drawModule(TranslatedCanvas g, Image img, int transform, int srcX, int srcY, int width, int height, int drawX, int drawY) {
		// Anchor 20 is TOP | LEFT.
		g.drawImageRegion(img, srcX, srcY, width, height, transform, drawX, drawY, 20);
	}

	/** 当前帧有第 i 个矩形时为 1 */
	public final int checkFrame(int i) {
		return part(2).length > i * 4 ? 1 : 0;
	}

	public final int getX(int i) {
		short[] r = part(2);
		return this.x + (this.mirrored ? -r[i * 4] - r[i * 4 + 2] : r[i * 4]);
	}

	public final int getY(int i) {
		return this.y + part(2)[i * 4 + 1];
	}

	public final int getWidth(int i) {
		return part(2)[i * 4 + 2];
	}

	public final int getHeight(int i) {
		return part(2)[i * 4 + 3];
	}

	/** 参考点 i, 相对精灵位置 */
	public final int getOffsetX(int i) {
		short px = part(3)[i * 2];
		return this.mirrored ? -px : px;
	}

	public final int getOffsetY(int i) {
		return part(3)[i * 2 + 1];
	}

	/** 参考点 i, 屏幕坐标 */
	public final int getCenterX(int i) {
		return this.x + getOffsetX(i);
	}

	public final int getCenterY(int i) {
		return this.y + getOffsetY(i);
	}
}
