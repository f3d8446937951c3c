package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.RXZS_MM.Demo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The save-slot screen (mode 18) as the player uses it: opened as the game opens it, then worked
 * with the taps on its layout SaveSlot (arrows on the left, 确定 and 返回 in the bottom corners).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
public class SaveSlotsTest {
	private GameHost host;

	private void down() {
		host.tap(55, 240);
	}

	private void right() {
		host.tap(85, 195);
	}

	private void ok() {
		host.tap(30, 364);
	}

	@Test
	public void aSlotSavedFromTheGameLoadsBackAndADeletedSlotIsEmpty() {
		host = new GameHost();
		host.toMainMenu();

		// saved from the game ("是否存储游戏？" answered yes): slot 1 is empty, so one confirm saves
		GameView.stageId = 701;
		GameData.addItem(104, 3);
		GameData.addGold(500);
		Demo.game.openSaveSlots(false);
		down();
		ok();
		ok();
		assertTrue(host.waitFor(() -> GameView.sceneMode == 5, 20000));
		assertTrue(GameData.slotUsed[1]);

		// from the menu (开始游戏): slot 2 deleted through its options (读取 | 删除) and confirm
		GameData.save(2);
		Demo.game.openSaveSlots(true);
		assertTrue(GameData.slotUsed[2]);
		down();
		ok();
		right();
		ok();
		ok();
		assertFalse(GameData.slotUsed[2]);
		GameData.loadSlot(2);
		assertFalse(GameData.slotUsed[2]);

		// slot 1 loaded: play resumes in its stage with its bag and gold
		GameData.resetPlayer();
		GameView.stageId = 101;
		host.tap(55, 150);
		ok();
		ok();
		ok();
		assertTrue(host.waitFor(() -> GameView.sceneMode == 2 || GameView.sceneMode == 7, 20000));
		assertEquals(701, GameView.stageId);
		assertEquals(3, GameData.countOf(104));
		assertEquals(500, GameData.gold);
	}
}
