package game;

import java.util.Vector;

public class VectorRegistry {

    /**
     * Each construction replaces GameView.imageCache, the shared list of ImageCache entries, and
     * drops anything stored before. The new list starts with capacity 1 and grows by 1.
     */
    public VectorRegistry() {
        GameView.imageCache = new Vector(1, 1);
    }
}
