package game;

import android.game.activity.GameActivity;
import android.widget.Toast;

/**
 * Runnable posted to Demo.handler to show the "需激活正版" toast.
 */
class ActivationToast implements Runnable {
    @Override
    public void run() {
        // "需激活正版" — requires activated full version
        Toast toast = Toast.makeText(GameActivity.instance, "需激活正版", 1000);
        toast.show();
    }
}
