package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.RXZS_MM.Demo;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The town screens as the player works them at home (stage 701): the shop through HomeUI and the
 * key controls of SubKeys, the paid items of the city menu, which the billing stand-in refuses, and
 * the list menu; then a later gate without the full version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
public class TownScreensTest {
	private GameHost host;

	// SubKeys' OK, right and back, tapped (again if a frame missed it) until the screen shows the effect
	private void ok(BooleanSupplier done) {
		tap(498, 318, done);
	}

	private void right(BooleanSupplier done) {
		tap(598, 180, done);
	}

	private void back(BooleanSupplier done) {
		tap(584, 318, done);
	}

	private void tap(int x, int y, BooleanSupplier done) {
		for (int i = 0; i < 5 && !done.getAsBoolean(); i++)
			host.tap(x, y);
		assertTrue("mode " + GameView.sceneMode + " depth " + Demo.game.subType + " gold " + GameData.gold, done.getAsBoolean());
	}

	private BooleanSupplier depth(int subType) {
		return () -> Demo.game.subType == subType && !GameView.uiController.messageActive;
	}

	@Test
	public void shopAndRefusedPurchasesAtHome() throws Exception {
		host = new GameHost();
		host.toMainMenu();
		// home, loaded as the game loads a stage
		GameView.stageId = 701;
		GameView.switchMode(2);
		assertTrue(host.waitFor(() -> GameView.sceneMode == 7, 60000));

		// the shop (HomeUI 商店): two potions bought for 200 of 250 gold
		GameData.gold = 250;
		tap(596, 74, () -> GameView.sceneMode == 14);
		ok(depth(10));
		ok(depth(100));
		right(() -> GameView.uiController.buyAmount == 2);
		ok(depth(1000));
		ok(() -> GameData.gold != 250);
		assertEquals(50, GameData.gold);
		assertEquals(2, GameData.countOf(104));
		// another costs 100: refused, nothing taken or given
		ok(depth(10));
		ok(depth(100));
		ok(depth(1000));
		ok(() -> GameView.uiController.messageActive);
		ok(depth(10));
		assertEquals(50, GameData.gold);
		assertEquals(2, GameData.countOf(104));
		// selling one on the sell tab gives half its price back
		back(depth(1));
		right(depth(2));
		ok(depth(20));
		ok(depth(200));
		ok(depth(2000));
		ok(() -> GameData.gold != 50);
		assertEquals(100, GameData.gold);
		assertEquals(1, GameData.countOf(104));

		// a purchase of the city menu (pause menu 商城, first row: item 3), refused by the stand-in
		ok(depth(20));
		back(depth(2));
		back(() -> GameView.sceneMode == 7);
		tap(602, 28, () -> GameView.sceneMode == 17);
		tap(136, 348, () -> GameView.sceneMode == 20);
		ok(() -> GameView.purchaseFlow.active);
		tap(156, 268, () -> PurchaseFlow.stage != 0);
		assertTrue(host.waitFor(() -> PurchaseFlow.stage == 4, 20000));
		assertEquals(1, GameData.attackMultiplier);
		assertEquals(100, GameData.gold);
		assertEquals(1, GameData.countOf(104));
		tap(241, 268, () -> !GameView.purchaseFlow.active);

		// the list menu (pause menu 物品, mode 21): the named items, the one held by its id, the
		// others -1 (drawn ???); down moves the highlight, back returns to the pause menu
		back(() -> GameView.sceneMode == 17);
		tap(376, 348, () -> GameView.sceneMode == 21);
		String entries = Arrays.toString(GameView.uiController.listEntries);
		assertTrue(entries, entries.contains("104") && entries.contains("-1"));
		tap(556, 228, () -> GameView.uiController.getSelectedIndex() == 1);
		back(() -> GameView.sceneMode == 17);

		// a later gate without the full version: the toast, and the gate stays shut
		GameData.gateUnlocked[1] = true;
		GameView.enterGate(1);
		host.waitMs(200);
		assertEquals("需激活正版", ShadowToast.getTextOfLatestToast());
		assertEquals(701, GameView.stageId);
	}
}
