package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.effects.TileMap;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The world, played frame by frame on the test thread (GameHost.newGame): the gate grid, and stage
 * 102's entry, chests, switch, arena and boss.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
public class WorldPathTest {
    Actor hero;

    /** A new game (only gate 1 open). */
    @Before
    public void newGame() {
        GameHost.newGame();
    }

    /** Stage 102 entered as a portal enters it; its story (gift screen, opening line) runs out. */
    void enter102() {
        GameView.scriptRunner.passGate(102, 0);
        assertTrue(GameHost.playUntil(() -> GameView.sceneMode == 7 && GameView.script == null, 300));
        hero = GameView.actors[GameView.activeActor];
        GameView.aiEnabled = false;
    }

    /** The hero walks there, 8 px a frame. */
    void walkTo(int x, int y) {
        while (hero.posX >> 8 != x || hero.posY >> 8 != y) {
            hero.posX += Integer.signum(x - (hero.posX >> 8)) * Math.min(8, Math.abs(x - (hero.posX >> 8))) << 8;
            hero.posY += Integer.signum(y - (hero.posY >> 8)) * Math.min(8, Math.abs(y - (hero.posY >> 8))) << 8;
            GameHost.playUntil(() -> false, 1);
        }
    }

    /** The hero stands 50 px left of the target, facing it, and swings until it is gone. */
    void strikeUntilGone(Actor target) {
        for (int i = 0; i < 20 && target.flags[3]; i++) {
            hero.posX = target.posX - (50 << 8);
            hero.posY = target.posY;
            hero.setFacing(false);
            hero.changeState(24, true);
            GameHost.playUntil(() -> !target.flags[3], 15);
        }
        assertFalse(target.flags[3]);
    }

    @Test
    public void aLockedGateIsRefusedAndAnOpenOneLoads() {
        // the menu's GateSelect control opens the grid: gate 1 at 320,123, gate 2 one tile right
        GameView.switchMode(9);
        GameHost.playUntil(() -> false, 2);
        GameHost.playTap(405, 150);
        assertTrue(GameView.gateLocked);
        assertEquals(9, GameView.sceneMode);
        GameHost.playTap(600, 20);
        assertFalse(GameView.gateLocked);
        // an enemy engaged the hero when he left: its lock does not follow him into the stage
        GameView.engage(5);
        GameHost.playTap(345, 150);
        assertEquals(101, GameView.stageId);
        assertTrue(GameHost.playUntil(() -> GameView.sceneMode == 7, 300));
        assertFalse(GameView.isEngaged());
    }

    @Test
    public void aChestGivesItsGoldOnce() {
        enter102();
        int gold = GameData.gold;
        Actor chest = GameView.actors[3];
        // its record: a potion and 120 gold, in coins of 100 and 10 that fly out one by one
        assertEquals(120, chest.spawnParams[1]);
        strikeUntilGone(chest);
        for (int i = 0; i < 30 && GameData.gold < gold + 120; i++) {
            for (Actor coin : GameView.actors) {
                if (coin != null && coin.type == 37 && coin.flags[3]) {
                    hero.posX = coin.posX;
                    hero.posY = coin.posY;
                    GameHost.playUntil(() -> !coin.flags[3], 10);
                }
            }
        }
        assertEquals(gold + 120, GameData.gold);
        // back in the stage later, the chest stays opened
        enter102();
        assertFalse(GameView.actors[3].flags[3]);
        assertEquals(gold + 120, GameData.gold);
    }

    @Test
    public void theArenasScrollLimitsHoldUntilItsEnemiesDie() {
        enter102();
        walkTo(600, 320);
        assertEquals(TileMap.getPixelWidth() - 640, GameView.maxX);
        // the arena at x 1000 holds the camera between 640 and 1600 (its record) ...
        walkTo(1040, 320);
        assertEquals(640, GameView.minX);
        assertEquals(960, GameView.maxX);
        walkTo(1500, 320);
        assertTrue(GameView.cameraX <= 960);
        // ... while one of its two enemies lives
        Actor enemy = GameView.actors[7];
        Actor boss = GameView.actors[8];
        enemy.hp = 1;
        strikeUntilGone(enemy);
        assertEquals(960, GameView.maxX);
        boss.hp = 1;
        strikeUntilGone(boss);
        GameHost.playUntil(() -> false, 2);
        assertEquals(0, GameView.minX);
        assertEquals(TileMap.getPixelWidth() - 640, GameView.maxX);
    }

    @Test
    public void anExitsEntryPlacesTheHeroBesideItsMarker() {
        // stage 102 entered through an exit with entry 1: its marker (record 1) takes the hero on
        // its right, in its lane
        GameView.scriptRunner.passGate(102, 1);
        assertTrue(GameHost.playUntil(() -> GameView.sceneMode == 7 && GameView.script == null, 300));
        hero = GameView.actors[GameView.activeActor];
        Actor marker = GameView.actors[1];
        assertEquals(marker.posY, hero.posY);
        assertEquals((marker.posX >> 8) + marker.getHitBox(false)[2] + 1, (hero.posX >> 8) + hero.getHitBox(false)[0]);
    }

    @Test
    public void aLockedChestOpensOnceTheSkillIsLearnedAndDropsItsItem() {
        enter102();
        Actor chest = GameView.actors[4];
        // its record: an energy potion (115) and 50 gold; opening needs skill 0 above level 1
        assertEquals(115, chest.unitId);
        GameData.addSkill(0, 1, true);
        walkTo(chest.posX >> 8, chest.posY >> 8);
        GameHost.playUntil(() -> false, 2);
        // the fire control (Skill1 of GameMainUI) opens it
        GameHost.playTap(518, 350);
        assertEquals(1, chest.state);
        assertTrue(GameHost.playUntil(() -> Arrays.stream(GameView.actors)
                .anyMatch(a -> a != null && a.flags[3] && a.type == 24 && a.spawnParams[1] == 115), 20));
    }

    @Test
    public void aSwitchSteppedOnWithEveryActorSlotTakenKeepsThePlay() {
        enter102();
        Actor plate = GameView.actors[5];
        // a burst of coins off the view takes every free actor slot
        while (hero.spawnActor(37, 0, false, 0, -300, hero.layer) >= 0) {
        }
        walkTo(plate.posX >> 8, plate.posY >> 8);
        assertEquals(1, plate.counter1);
    }

    @Test
    public void theBossVolleyEndsWithoutItsShotsMultiplying() {
        enter102();
        walkTo(1150, 330);
        Actor boss = GameView.actors[8];
        boss.changeState(28, true);
        // its shots count the volley down, each spawning the next, and it ends: state 29
        long most = 0;
        for (int i = 0; i < 40 && boss.state == 28; i++) {
            GameHost.playUntil(() -> false, 1);
            most = Math.max(most, Arrays.stream(GameView.actors).filter(a -> a != null && a.flags[3] && a.type == 11).count() - 1);
        }
        assertEquals(29, boss.state);
        assertTrue("shots at once: " + most, most <= 3);
    }
}
