/*
 * Pairs an integer value with the GameView it belongs to; the owner cannot change after
 * construction.
 */
package game;

public class Slot {
    final GameView owner;
    int value = 0;

    public Slot(GameView owner, int value) {
        this.owner = owner;
        this.value = value;
    }
}
