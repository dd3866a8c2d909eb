/*
 * Models a quest that moves through numbered states: 0 not offered, 1 offered at the start NPC, 2
 * in progress, 3 all steps done and waiting to be handed in, and 4 rewarded. offer, start,
 * checkProgress and reward move it forward, and abandon returns it to 0. onAction runs when the
 * player interacts, starting the quest in state 1 and rewarding it in state 3. While active, the
 * quest listens to the mission manager and passes events to its steps. read fills the quest from a
 * binary record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 任务实例
 *
 */
public final class Quest extends ActionItem {

	public short questId; // 任务id
	public RichText description;
	public QuestStep[] steps; // 任务步骤
	/**
	 * The value is one of the states 0 to 4 listed above.
	 */
	public byte state = 0;
	public short exp; // 任务经验
	public short level;
	public short money;
	public short nextQuestId;
	public short missMessageId; // 大任务完成时的对话框消息
	public short startMessageId;

	public short[] rewardIds;
	public ItemInfo[] rewardItems;

	public short startNpc;
	public short endNpc;

	public Quest(String title) {
		super(1, title);
		style = 1;
	}

	public Quest() {
	}

	/**
	 * 开始任务: 激活步骤, 转到交任务的NPC
	 *
	 */
	public final void start() {
		// A quest without steps counts as done at once, so it goes straight to state 3.
		if (steps == null) {
			state = 3;
			iconIndex = 1;
			return;
		}

		iconIndex = 6;
		for (int i = 0; i < steps.length; i++) {
			QuestStep step = steps[i];
			step.activate();
		}
		GameManager.missionManager.addListener(this);
		// From here the quest moves from the start NPC to the end NPC. An NPC id of 0 or less
		// means there is no such NPC.
		if (startNpc > 0) {
			((Npc) Input.gameManager.findUnit(startNpc)).unregister(this);
			Input.gameManager.findUnit(startNpc).iconOverlay = -1;
		}
		if (endNpc > 0) {
			((Npc) Input.gameManager.findUnit(endNpc)).register(this);
			Input.gameManager.findUnit(endNpc).iconOverlay = 6;
		}
		// If state is already 3, the quest stays complete. Otherwise the start dialogue shows only
		// when the quest was not already in state 2, and then the state becomes 2.
		if (state == 3) {
			iconIndex = 1;
			Input.gameManager.findUnit(endNpc).iconOverlay = 1;
		} else {
			if (startMessageId > 0 && state != 2) {
				Input.gameManager.showDialogText(startMessageId, "miss");
			}
			state = 2;
		}
	}

	/**
	 * 发布任务: 起始NPC处可接
	 *
	 */
	public final void offer() {
		// Only a quest in state 0 can be offered, so a second offer, or an offer after completion,
		// does nothing.
		if (state != 0) {
			return;
		}
		iconIndex = 2;
		state = 1;
		Input.gameManager.findUnit(startNpc).iconOverlay = 2;
		((Npc) Input.gameManager.findUnit(startNpc)).register(this);
	}

	/**
	 * 放弃任务
	 *
	 */
	public final void abandon() {
		state = 0;
		System.out.println("放弃任务！");
		detach();
	}

	/**
	 * 完成任务,发放奖励
	 *
	 */
	public final void reward() {
		// Detaching first removes the quest from the listeners before the rewards can raise new
		// events. Each reward item is dispatched as an event with a count of 1.
		state = 4;
		detach();
		if (money > 0) {
			GameData.gold += money;
		}
		if (exp > 0) {
			GameManager.party.shareExp(exp, true);
		}
		if (rewardItems != null) {
			for (int i = 0; i < rewardItems.length; i++) {
				GameManager.missionManager.dispatchEvent(rewardItems[i].id, 1);
			}
		}
		if (nextQuestId > 0) {
			// The follow-up quest is offered only if it is still in state 0, because offer checks
			// that.
			GameManager.missionManager.findEntry(nextQuestId, true).offer();
		}

		if (missMessageId > 0) {
			Input.gameManager.showDialogText(missMessageId, "miss");
		}

		// The level starts at 1, so a level of 0 or less would throw.
		GameManager.questPoints[level - 1]++;
	}

	/**
	 * 任务完成时解除监听和活动任务
	 *
	 */
	private void detach() {
		if (steps != null) {
			for (int i = 0; i < steps.length; i++) {
				QuestStep step = steps[i];
				step.reset();
			}
		}

		// 从活动任务中移除
		GameManager.missionManager.removeListener(this);
		if (endNpc > 0) {
			((Npc) Input.gameManager.findUnit(endNpc)).unregister(this);
			Input.gameManager.findUnit(endNpc).iconOverlay = -1;
		}
	}

	/**
	 * 刷新任务进度
	 *
	 */
	public final void checkProgress() {
		// Needs steps to be non-null. An empty array counts as complete, because 0 >= 0.
		int doneCount = 0;
		int stepCount = steps.length;
		for (int i = 0; i < steps.length; i++) {
			QuestStep step = steps[i];
			if (step.done) {
				doneCount++;
			}
		}
		if (doneCount >= stepCount) {
			state = 3;
			iconIndex = 1;
			Input.gameManager.findUnit(endNpc).iconOverlay = 1;
		}
	}

	/**
	 * 接受动作回调并分发给所有步骤
	 *
	 * @param data 动作数据
	 */
	public final void onEvent(Object data) {
		if (steps == null) {
			return;
		}
		for (int i = 0; i < steps.length; i++) {
			QuestStep step = steps[i];
			// Step type 1 receives only String data and type 2 receives only int[] data. Steps of
			// any other type never receive events.
			switch (step.questType) {
			case 1:
				if (data instanceof String) // 战斗的 int[] 不是物品
					step.onAction(data);
				break;
			case 2:
				if (data instanceof int[]) // 物品的 String 不是战斗
					step.onAction(data);
				break;
			default:
				break;
			}
		}
	}

	public final void draw(TranslatedCanvas gfx, int x, int y) {
		// 显示任务步骤信息
		if (steps == null) {
			return;
		}
		for (int i = 0; i < steps.length; i++) {
			QuestStep step = steps[i];
			// Labels are stacked 15 pixels apart.
			step.drawLabel(gfx, x, y + i * 15);
		}
	}

	public final void onAction(Object data) {
		switch (state) {
		case 0:
			break;
		case 1:
			start();
			// With no start message, the detail dialog opens on the top screen instead.
			if (startMessageId <= 0) {
				QuestDetail dialog = new QuestDetail(this);
				dialog.open(Input.gameManager.topScreen());
			}
			break;
		case 2:
			break;
		case 3:
			reward();
			break;
		}
	}

	/**
	 * Reads the fields in a fixed record order. A count of zero or less leaves rewardItems, steps
	 * or rewardIds null. The final short is read and discarded so the stream ends up at the next
	 * record.
	 */
	public final void read(DataInputStream in) throws IOException {
		questId = in.readShort();
		text = in.readUTF();
		startMessageId = in.readShort();
		startNpc = in.readShort();
		endNpc = in.readShort();
		nextQuestId = in.readShort();

		String s = in.readUTF();
		description = new RichText(s);

		money = in.readShort();
		level = in.readShort();
		exp = in.readShort();

		// 任务奖励
		byte rewardCount;
		if ((rewardCount = in.readByte()) > 0) {
			rewardItems = new ItemInfo[rewardCount];
			for (int i = 0; i < rewardCount; i++) {
				// Turns each reward id into an item definition through Inventory.findItem.
				ItemInfo item = Inventory.findItem(in.readShort());
				rewardItems[i] = item;
			}
		}
		// 任务步骤
		byte stepCount;
		if ((stepCount = in.readByte()) > 0) {
			steps = new QuestStep[stepCount];
			for (int i = 0; i < stepCount; i++) {
				QuestStep step = new QuestStep(this);
				step.read(in);
				steps[i] = step;
			}
		}
		missMessageId = in.readShort();
		byte nextCount;
		if ((nextCount = in.readByte()) > 0) {
			rewardIds = new short[nextCount];
			for (int i = 0; i < nextCount; i++) {
				short nextId = in.readShort();
				rewardIds[i] = nextId;
			}
		}
		in.readShort();
	}

}
