package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Options and pause on the running game (one start: a started game keeps its render thread). The
 * main menu's 游戏设置 opens the options (mode 11) with the layout GameSet, whose sound line
 * switches the music off; BACK opens the exit dialog; in play, an app pause shows the pause text
 * until a tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
public class OptionsPauseTest {
	@Test
	public void soundGoesOffAndStaysOffNoLeavesTheExitDialogAndATapEndsAPause() {
		// every MediaPlayer the game creates plays (as a shadow) and is kept to be looked at
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		GameHost host = new GameHost();
		host.toMainMenu();
		ShadowMediaPlayer menuMusic = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, menuMusic.getState());

		// 游戏设置, then a tap on the sound line: the music player is stopped and let go, and from
		// then on no player is made
		host.tap(410, 128);
		assertTrue(host.waitFor(() -> GameView.sceneMode == 11, 20000));
		int created = players.size();
		host.tap(320, 200);
		assertTrue(host.waitFor(() -> !GameView.soundEnabled, 20000));
		assertEquals(ShadowMediaPlayer.State.END, menuMusic.getState());
		// 返回: on the menu the setting holds, and the menu's music request starts no player
		host.tap(560, 357);
		assertTrue(host.waitFor(() -> GameView.sceneMode == 5, 20000));
		GameView.uiController.playSound(1);
		assertFalse(GameView.soundEnabled);
		assertEquals(created, players.size());

		// BACK opens the exit dialog (layout Exit), and 否 closes it; 是 would end the process
		// (GameActivity.exitApp, System.exit), so only the start command takes it
		host.key("BACK");
		assertTrue(GameView.exitDialogOpen && UiManager.hasUi("Exit"));
		host.tap(400, 220);
		assertFalse(GameView.exitDialogOpen || UiManager.hasUi("Exit"));
		assertEquals(5, GameView.sceneMode);

		// 继续游戏 to play; the app paused and back: the pause text (its white rule across the
		// middle) until a tap, then play goes on
		host.tap(230, 188);
		assertTrue(host.waitFor(() -> GameView.sceneMode == 7, 60000));
		int mode = GameView.sceneMode;
		host.controller.pause();
		host.controller.resume();
		assertTrue(GameView.suspended);
		assertTrue(host.waitFor(() -> host.frame().getPixel(320, 192) == 0xFFFFFFFF, 20000));
		host.tap(600, 200);
		assertFalse(GameView.suspended);
		assertEquals(mode, GameView.sceneMode);
		assertTrue(host.waitFor(() -> host.frame().getPixel(320, 192) != 0xFFFFFFFF, 20000));
	}
}
