package game;

import android.game.view.Graphics;

/**
 * The game canvas: GameView2 paints it into its buffer every frame, and the activity pauses it.
 * It is not a View.
 */
public abstract class BaseScreen {
    public abstract void paint(Graphics graphics);

    public abstract void onPause();
}
