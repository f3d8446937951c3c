/*
 * Checks that a layout text, read through the same loading steps the game uses, becomes UI
 * elements, and that a press followed by a release on a button sets its key bits exactly once. The
 * setup writes two text entries into a temporary APK and hands its assets to a stub activity. It
 * then resets the static controller and key state and loads the IF name table, the image arrays
 * and the Test layout, in that order. Each test reads UiManager's static element list and
 * GameView.keysState.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.game.activity.GameActivity;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A layout read the way the game reads it (UIEditHelp.txt, then a /ui_data file shown with
 * ensureUiLoaded), then touched the way TouchPad passes a press and a release on.
 */
@RunWith(RobolectricTestRunner.class)
public class UiManagerTest {
    /** "Menu" is 0, so the IF line skips the next line; the F line sets SkillPoint to 2. */
    static final String LAYOUT = "Number:5#\n"
            + "F:SkillPoint=2#\n"
            + "IF:Menu=1,1#\n"
            + "RectButton:Skipped,0,0,640,384,1#\n"
            + "RectButton:Fire,100,100,50,40,16416#\n"
            + "FillRect:0,0,640,384,000000,80,0#\n";

    /** The game's activity as ResourceLoader uses it: only its assets, the files written here. */
    static class LayoutHost extends GameActivity {
        /**
         * getAssets returns these assets, so ResourceLoader reads only the files written here; the
         * other overrides do nothing.
         */
        final AssetManager assets;

        LayoutHost(AssetManager assets) {
            this.assets = assets;
        }

        @Override
        public AssetManager getAssets() {
            return assets;
        }

        @Override
        public void initGame() {
        }

        @Override
        public void setSoundEnabled(boolean enabled) {
        }

        @Override
        public boolean handleKeyDown(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean handleKeyUp(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public void pauseGame() {
        }
    }

    @Before
    public void showLayout() throws IOException {
        File apk = File.createTempFile("layouts", ".apk");
        // The temporary APK is removed when the JVM exits.
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // These names are what the layout's IF and F lines refer to.
            put(zip, "UIEditHelp", "IfName:Menu,SkillPoint,End");
            put(zip, "Test", LAYOUT);
        }
        GameActivity.instance = new LayoutHost(new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build());
        GameView.uiController = new DialogScreen(null);
        // Cleared so that each test starts with no key bits set.
        GameView.keysState = 0;
        new UiManager();
        // The IF name table is loaded before ensureUiLoaded, so the names are known when the
        // layout is read.
        UiManager.loadIfTable();
        UiManager.initImageArrays();
        UiManager.ensureUiLoaded("Test");
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // ResourceLoader looks for the layout files under assets/ui_data inside the APK.
        ZipEntry entry = new ZipEntry("assets/ui_data/" + name + ".txt");
        CRC32 crc = new CRC32();
        crc.update(bytes);
        // A STORED entry needs its size and CRC set before putNextEntry; otherwise ZipOutputStream
        // throws a ZipException.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(bytes.length);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(bytes);
        zip.closeEntry();
    }

    @Test
    public void layoutTextBecomesElements() {
        assertEquals(2, UiManager.getIfValue("SkillPoint"));
        // "Skipped" is absent because the IF line fails while Menu is 0. That leaves two elements:
        // Fire and the FillRect.
        assertNull(UiManager.findElement("Skipped"));
        assertNotNull(UiManager.findElement("Fire"));
        assertEquals(2, UiManager.uiElements.size());
    }

    @Test
    public void pressAndReleaseOnAButtonActsOnce() {
        assertTrue(UiManager.hitTest(120, 110));
        assertTrue(UiManager.releaseHitTest(120, 110));
        // 0x4020 is the 16416 given at the end of the Fire line.
        assertEquals(0x4020, GameView.keysState);
        GameView.keysState = 0;
        // A second release with no press before it misses and sets no bits.
        assertFalse(UiManager.releaseHitTest(120, 110));
        assertEquals(0, GameView.keysState);
    }

    @Test
    public void pressThatLeavesTheButtonDoesNothing() {
        assertTrue(UiManager.hitTest(120, 110));
        // The release point 300,300 lies outside the Fire button, so nothing acts.
        assertFalse(UiManager.releaseHitTest(300, 300));
        assertEquals(0, GameView.keysState);
    }
}
