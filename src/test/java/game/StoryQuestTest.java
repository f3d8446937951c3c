package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.RXZS_MM.Demo;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Stage 101's story and its quest, played frame by frame on the test thread: Demo is created
 * without a surface, so no render thread runs, and each frame is one paint of the game canvas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
public class StoryQuestTest {
    /** The quest stage 101's NPC offers: kill two of identity 1, reward 500 gold and items. */
    static final int QUEST = 1;

    static void frame() {
        Demo.game.paint(GameView.graphics);
    }

    /** Runs frames until the condition holds; a tap on every third frame while something waits for one. */
    static boolean playUntil(BooleanSupplier condition, int frames) {
        for (int i = 0; i < frames && !condition.getAsBoolean(); i++) {
            boolean waits = GameView.uiController.dialogActive || GameView.uiController.messageActive
                    || GameView.sceneMode == 16 || GameView.resultShown;
            if (waits && i % 3 == 0) {
                TouchPad.onPress(320, 200);
                frame();
                TouchPad.onRelease(320, 200);
            }
            frame();
        }
        return condition.getAsBoolean();
    }

    /** The program's start up to its first menu, then stage 101 entered as a portal or story enters it. */
    static int[][] enterStage101() {
        if (Demo.game == null) {
            Robolectric.buildActivity(Demo.class).setup();
            assertTrue(playUntil(() -> GameView.sceneMode == 5 || GameView.sceneMode == 22, 300));
        }
        Demo.game.resetGame();
        GameView.cardUi.passGate(101, 0);
        assertTrue(playUntil(() -> GameView.sceneMode == 7, 300));
        assertNotNull("stage 101 loads its story", GameView.script);
        return GameView.script;
    }

    @Test
    public void theStageStoryRunsEveryRowAndOffersTheQuest() {
        int[][] rows = enterStage101();
        assertTrue(playUntil(() -> GameView.script == null, 2000));
        for (int[] row : rows) {
            assertEquals("row of kind " + row[0] + " finished", 99, row[7]);
        }
        assertEquals("the NPC walked to x 260", 260, GameView.actors[3].posX >> 8);
        assertEquals("the offer dialogue accepted the quest", 2, TaskManager.getTaskState(QUEST));
        assertTrue(GameView.hudVisible);
        assertFalse(GameView.inputLocked);
    }

    @Test
    public void killsAdvanceTheQuestAndItsRewardIsGivenOnce() {
        enterStage101();
        assertTrue(playUntil(() -> GameView.script == null, 2000));
        int gold = GameData.gold;
        int potions = GameData.countOf(104);
        int energy = GameData.countOf(115);
        // The first enemy dies: one of two done, the quest still runs.
        GameView.actors[1].changeState(21, true);
        assertTrue(playUntil(() -> !GameView.actors[1].flags[3], 200));
        assertEquals(1, TaskManager.killRemaining[QUEST][1]);
        assertEquals("the progress line", "小妖:1/2", TaskManager.messageTexts[TaskManager.lastMessage]);
        assertEquals(2, TaskManager.getTaskState(QUEST));
        // The second: the quest is done, and the stage's turn-in story gives the reward, then goes
        // on to its text screen.
        GameView.actors[2].changeState(21, true);
        assertTrue(playUntil(() -> GameView.sceneMode == 16, 1000));
        assertEquals(4, TaskManager.getTaskState(QUEST));
        assertEquals(gold + 500, GameData.gold);
        assertEquals(potions + 1, GameData.countOf(104));
        assertEquals(energy + 2, GameData.countOf(115));
        assertFalse("the turn-in trigger is spent", GameView.actors[4].flags[3]);
    }
}
