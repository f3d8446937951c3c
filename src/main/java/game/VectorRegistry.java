package game;

import java.util.Vector;

public class VectorRegistry {

    static Vector entries;

    /**
     * Each construction replaces the shared static list and drops anything stored before. The new
     * list starts with capacity 1 and grows by 1.
     */
    public VectorRegistry() {
        entries = new Vector(1, 1);
    }
}
