package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import app.effects.ScreenEffects;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A new game's stage 101, played frame by frame on the test thread (GameHost.newGame). The hero
 * attacks as the attack button starts it (TouchPad.onActionPress: state 24).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
public class StagePlayTest {
    Actor hero;
    Actor enemy;

    /** For each test a new game as the intro's end starts it: stage 101, its story played to its end. */
    @Before
    public void newGame() {
        GameHost.newGame();
        GameView.sceneMode = 2;
        assertTrue(GameHost.playUntil(() -> GameView.sceneMode == 7 && GameView.script == null, 2000));
        hero = GameView.actors[GameView.activeActor];
        enemy = GameView.actors[1];
    }

    /** The hero stands 60 px left of the enemy, facing it, and swings once. */
    void attack() {
        hero.posX = enemy.posX - (60 << 8);
        hero.posY = enemy.posY;
        hero.setFacing(false);
        hero.changeState(24, true);
    }

    @Test
    public void anAttackThatLandsLowersTheEnemysHpByTheDamageRule() {
        GameView.aiEnabled = false;
        int hp = enemy.hp;
        attack();
        assertTrue(GameHost.playUntil(() -> enemy.hp < hp, 40));
        int damage = GameData.getPlayerAttack(hero.unitId) - GameData.getEnemyDefense(enemy.unitId, enemy.isRanged);
        assertEquals(hp - damage, enemy.hp);
    }

    /** A hit's number over the enemy is centred on its point, in the columns of the hero's kind (slot type 8). */
    @Test
    public void aHitsNumberIsCentredAsTheHerosIs() {
        GameView.aiEnabled = false;
        attack();
        assertTrue(GameHost.playUntil(() -> enemy.effects.nextSlot > 0, 40));
        int[] slot = enemy.effects.slots[enemy.effects.nextSlot - 1];
        assertEquals(0, slot[4]);
        String[] ink = {"", ""};
        for (int pass = 0; pass < 2; pass++) {
            slot[2] = 0;
            slot[4] = pass * 8;
            ScreenEffects.fillScreen(GameView.graphics, 0);
            enemy.effects.renderSlots();
            Bitmap frame = GameView2.screenBuffer.bitmap;
            for (int x = 0; x < 640; x++)
                for (int y = 0; y < 384; y++)
                    if (frame.getPixel(x, y) != 0xFF000000) {
                        ink[pass] += x + " ";
                        break;
                    }
        }
        assertFalse(ink[0].isEmpty());
        assertEquals(ink[1], ink[0]);
    }

    @Test
    public void aKilledEnemysDropAddsItsGold() {
        GameView.aiEnabled = false;
        int gold = GameData.gold;
        enemy.hp = 1;
        attack();
        assertTrue(GameHost.playUntil(() -> !enemy.flags[3], 100));
        // the coin hops up and lands where the enemy fell; the hero walks over it
        hero.posX = enemy.posX;
        assertTrue(GameHost.playUntil(() -> GameData.gold != gold, 60));
        assertEquals(gold + enemy.spawnParams[1], GameData.gold);
        assertEquals(1, GameData.killCount);
    }

    /** A finger pressed on the pad and dragged onto its attack-right area (GameView2.onMove), twice. */
    @Test
    public void aSecondDragOntoAnAttackAreaAttacksAgain() {
        for (int i = 0; i < 2; i++) {
            TouchPad.onPress(69, 320);
            TouchPad.onDirectionPress(200, 200);
            assertEquals("drag " + i, 4, hero.state);
            TouchPad.onRelease(200, 200);
            assertEquals(0, hero.state);
        }
    }

    @Test
    public void theReviveOfferRefusedByTheStandInGrantsNothing() {
        int gold = GameData.gold;
        GameData.setHp(GameData.currentHero, 0);
        // an enemy's attack finds the hero without HP and starts his death
        enemy.tryAttackHit();
        assertTrue(GameHost.playUntil(() -> GameView.purchaseFlow.active, 100));
        assertEquals(0, PurchaseFlow.selectedId);
        // 确定: the order goes to the billing stand-in, which answers unpaid
        GameView.purchaseFlow.advance();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameHost.playUntil(() -> PurchaseFlow.stage == 4, 20));
        // 取消: the offer closes and the defeat screen follows
        GameView.purchaseFlow.cancelPurchase();
        assertTrue(GameHost.playUntil(() -> GameView.defeatShown, 60));
        assertEquals(0, GameData.getHp(GameData.currentHero));
        assertEquals(0, GameData.countOf(104));
        assertEquals(0, GameData.countOf(115));
        assertEquals(gold, GameData.gold);
        assertFalse(hero.state == 15);
        assertTrue(UiManager.hasUi("GameLose"));
    }

    @Test
    public void everyHitNumberIsDrawnAndFreedInItsTurn() {
        GameView.aiEnabled = false;
        enemy.hp = 10000;
        // sixteen hits at once: the ring of 15 numbers is full and the 16th is dropped
        for (int i = 0; i < 16; i++) {
            enemy.computeDamage(hero, true);
        }
        // each number is drawn and advanced on every pass, so all are gone after their 7 passes
        assertTrue(GameHost.playUntil(() -> Arrays.stream(enemy.effects.slots).allMatch(slot -> slot[5] == 0), 10));
    }
}
