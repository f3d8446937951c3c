package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.RXZS_MM.Demo;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start as a new user meets it: the logos (mode 1; the first one drawn), the first load (mode
 * 6), the login reward panel (mode 22) and the main menu (mode 5); then a second start on the same
 * day, which finds the day's claim in storage and goes straight to the menu; one a year after the
 * claim, which shows the panel again; then the surface destroyed, which stops the render thread,
 * and created again, which starts it anew. One method: a class starts the game once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
public class StartPathTest {
	@Test
	public void theRewardShowsOnceADayBeforeTheMenuAndFramesStopWhileTheSurfaceIsGone() {
		GameHost host = new GameHost();
		// the first logo (blue, logo_s.png) centred on white
		assertTrue(host.waitFor(() -> {
			Bitmap frame = host.frame();
			return (frame.getPixel(320, 192) & 0xFFFFFF) == 0x2060C0 && (frame.getPixel(10, 10) & 0xFFFFFF) == 0xFFFFFF;
		}, 20000));
		assertTrue(host.waitFor(() -> GameView.sceneMode == 6, 60000));
		assertTrue(host.waitFor(() -> GameView.sceneMode == 22, 60000));
		// 领取: the day's slot is marked, and a second later the menu opens
		host.tap(320, 308);
		assertTrue(host.waitFor(() -> GameView.sceneMode == 5 && UiManager.hasUi("GameMenu"), 20000));

		// a second start: a new process holds no claim until the first load reads it from storage
		GameView.rewardDay = GameView.rewardMonth = GameView.rewardYear = GameView.currentDayIndex = 0;
		GameView.dayRewarded = false;
		Arrays.fill(GameView.slotDone, false);
		Demo.game.loadLogos();
		assertTrue(host.waitFor(() -> GameView.sceneMode == 6, 60000));
		assertTrue(host.waitFor(() -> GameView.sceneMode != 6, 60000));
		// straight to the menu, with no reward panel (mode 22, up for a second at least) between
		assertEquals(5, GameView.sceneMode);
		assertTrue(host.waitFor(() -> GameView.sceneMode == 5 && UiManager.hasUi("GameMenu"), 20000));

		// a start a year after the claim: that claim is not today's, and the reward panel shows
		GameView.rewardYear--;
		GameData.saveReward(0);
		Demo.game.loadLogos();
		assertTrue(host.waitFor(() -> GameView.sceneMode == 6, 60000));
		assertTrue(host.waitFor(() -> GameView.sceneMode != 6, 60000));
		assertEquals(22, GameView.sceneMode);

		// each frame resets the pointer: no frame runs while the surface is gone
		for (SurfaceHolder.Callback callback : host.holder.getCallbacks())
			callback.surfaceDestroyed(host.holder);
		host.waitMs(200);
		GameView2.touchX = 5;
		host.waitMs(300);
		assertEquals(5, GameView2.touchX);
		for (SurfaceHolder.Callback callback : host.holder.getCallbacks())
			callback.surfaceCreated(host.holder);
		assertTrue(host.waitFor(() -> GameView2.touchX == 0, 2000));
	}
}
