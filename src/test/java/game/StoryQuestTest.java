package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Stage 101's story and its quest, and the gift screen that opens stage 102, played frame by frame
 * on the test thread (GameHost.newGame).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
public class StoryQuestTest {
    /** The quest stage 101's NPC offers: kill two of identity 1, reward 500 gold and items. */
    static final int QUEST = 1;

    /** A new game, then stage 101 entered as a portal or story enters it. */
    static int[][] enterStage101() {
        GameHost.newGame();
        GameView.scriptRunner.passGate(101, 0);
        assertTrue(GameHost.playUntil(() -> GameView.sceneMode == 7, 300));
        assertNotNull("stage 101 loads its story", GameView.script);
        return GameView.script;
    }

    @Test
    public void theStageStoryRunsEveryRowAndOffersTheQuest() {
        int[][] rows = enterStage101();
        assertTrue(GameHost.playUntil(() -> GameView.script == null, 2000));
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
        assertTrue(GameHost.playUntil(() -> GameView.script == null, 2000));
        int gold = GameData.gold;
        int potions = GameData.countOf(104);
        int energy = GameData.countOf(115);
        // The first enemy dies: one of two done, the quest still runs.
        GameView.actors[1].changeState(21, true);
        assertTrue(GameHost.playUntil(() -> !GameView.actors[1].flags[3], 200));
        assertEquals(1, TaskManager.killRemaining[QUEST][1]);
        assertEquals("the progress line", "小妖:1/2", TaskManager.messageTexts[TaskManager.lastMessage]);
        assertEquals(2, TaskManager.getTaskState(QUEST));
        // The second: the quest is done, and the stage's turn-in story gives the reward, then goes
        // on to its text screen.
        GameView.actors[2].changeState(21, true);
        assertTrue(GameHost.playUntil(() -> GameView.sceneMode == 16, 1000));
        assertEquals(4, TaskManager.getTaskState(QUEST));
        assertEquals(gold + 500, GameData.gold);
        assertEquals(potions + 1, GameData.countOf(104));
        assertEquals(energy + 2, GameData.countOf(115));
        assertFalse("the turn-in trigger is spent", GameView.actors[4].flags[3]);
    }

    @Test
    public void stage102OpensWithTheGiftScreenThenGoesOnWithItsStory() {
        GameHost.newGame();
        GameView.scriptRunner.passGate(102, 0);
        assertTrue(GameHost.playUntil(() -> GameView.sceneMode == 7, 300));
        int enemies = GameData.bossCount;
        int heroX = GameView.actors[GameView.activeActor].posX;
        // Row 0 ([13,1,-1]) opens the gift screen: its pictures load and the stage reloads.
        assertTrue(GameHost.playUntil(() -> GameView.sceneMode == 4, 2));
        assertEquals(1, GameView.storyMode);
        assertNotNull(GameView.actorImages[60]);
        assertEquals("the reload counts the stage's enemies once", enemies, GameData.bossCount);
        assertEquals("the reloaded hero is set up from its record", heroX, GameView.actors[GameView.activeActor].posX);
        // 50 frames of falling gifts, then play and the story's next row, the opening line.
        assertTrue(GameHost.playUntil(() -> GameView.sceneMode == 7, 60));
        assertEquals(0, ImageCache.find(3, 60).refCount);
        assertEquals(1, GameView.scriptPos);
        assertTrue(GameHost.playUntil(() -> GameView.uiController.dialogActive, 2));
    }

    @Test
    public void storyRowsWaitForAFreeActorSlotAndSetTheirSwitch() {
        enterStage101();
        assertTrue(GameHost.playUntil(() -> GameView.script == null, 2000));
        Actor hero = GameView.actors[GameView.activeActor];
        // coins under the hero take every free actor slot ...
        while (hero.spawnActor(37, 0, false, 0, 0, hero.layer) >= 0) {
        }
        // ... as a story switches flag 2 on and spawns two actors (row kinds 17 and 38)
        int[][] rows = {{63, 2, 1, 0, 0, 0, 3, 0}, {17, GameView.activeActor, 0, 0, 0, 0, 0, 0}, {38, 1, 0, 300, 250, 0, 0, 0}};
        GameView.script = rows;
        GameView.scriptPos = 0;
        GameView.scriptRunning = true;
        // the spawns wait while the hero picks the coins up, then take the freed slots
        assertTrue(GameHost.playUntil(() -> rows[1][7] == 1 && rows[2][7] == 1, 100));
        assertTrue(GameData.switchFlags[2]);
    }
}
