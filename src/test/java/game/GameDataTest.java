/*
 * Drives GameData's hero stats, bag, gold and save slots as the game calls them, and checks a
 * SaveData store directly, with a Demo activity started first so stores have files to live in.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.RXZS_MM.Demo;
import android.game.storage.SaveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hero, the bag, gold and the save slots, called as the game calls them, and their store. */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

    @Before
    public void startGame() {
        // SaveData's stores live in the running activity's files.
        Robolectric.buildActivity(Demo.class).setup();
        // GameData is read through static members, so each test resets the player.
        GameData.resetPlayer();
    }

    @Test
    public void aSavedSlotLoadsBackTheHeroAndTheBag() {
        // Four levels on a fresh hero give the level 5 checked after loading.
        GameData.addLevels(GameData.currentHero, 4);
        GameData.setHp(GameData.currentHero, 123);
        GameData.setMp(GameData.currentHero, 45);
        GameData.addGold(777);
        GameData.addItem(104, 5);
        GameData.addItem(115, 2);
        GameView.stageId = 205;
        GameData.save(1);

        // Reset and a different stage, so each value checked below can only come back from slot 1.
        GameData.resetPlayer();
        GameView.stageId = 101;
        GameData.loadSlot(1);
        GameData.loadGame(1);

        assertTrue(GameData.slotUsed[1]);
        assertEquals(205, GameView.stageId);
        assertEquals(5, GameData.getLevel(GameData.currentHero));
        assertEquals(123, GameData.getHp(GameData.currentHero));
        assertEquals(45, GameData.getMp(GameData.currentHero));
        assertEquals(777, GameData.gold);
        assertEquals(5, GameData.countOf(104));
        assertEquals(2, GameData.countOf(115));
    }

    @Test
    public void aStoreKeepsEachRecordApartAndSavesTheGivenPart() {
        SaveData store = SaveData.open("Records", true);
        byte[] twelve = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        store.saveBytes(1, twelve, 0, 12);
        // Record 11 is written between the others to show records do not overlap.
        store.saveBytes(11, new byte[]{-1, -2}, 0, 2);
        // Offset 2, length 2: only {7, 8} is stored.
        store.saveBytes(2, new byte[]{0, 0, 7, 8}, 2, 2);
        assertArrayEquals(twelve, store.loadBytes(1));
        assertArrayEquals(new byte[]{7, 8}, store.loadBytes(2));
    }

    @Test
    public void goldIsNotSpentBelowZero() {
        GameData.addGold(100);
        // A spend above the balance returns false and takes nothing; spending exactly the balance
        // reaches zero.
        assertFalse(GameData.spendGold(150));
        assertEquals(100, GameData.gold);
        assertTrue(GameData.spendGold(100));
        assertEquals(0, GameData.gold);
    }

    @Test
    public void anItemStackStopsAtItsCap() {
        GameData.addItem(104, 60);
        GameData.addItem(104, 60);
        // 120 added in two calls is cut to the item's cap, still in one list entry.
        assertEquals(GameData.getMaxStack(104), GameData.countOf(104));
        assertEquals(1, GameData.getListSize(GameData.inventory));
    }
}
