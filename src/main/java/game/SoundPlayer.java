package game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads sounds through a SoundPool on demand and keeps each path's sound id and the stream ids it
 * has started.
 */
public class SoundPlayer {
    private SoundPool soundPool;
    private float leftVolume;
    private float rightVolume;
    private Context context;
    private HashMap streamIds;
    private HashMap soundIds;

    public SoundPlayer(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        this.streamIds = new HashMap();
        this.soundIds = new HashMap();
        // Allows up to five streams at once on stream type 3, the music stream.
        this.soundPool = new SoundPool(5, 3, 5);
        this.leftVolume = 0.5f;
        this.rightVolume = 0.5f;
    }

    /**
     * The id is cached per path, including the -1 from a failed load, so a failed path is not
     * loaded again.
     */
    public int getSoundId(String str) {
        Integer num = (Integer) this.soundIds.get(str);
        if (num == null) {
            num = Integer.valueOf(loadSound(str));
            this.soundIds.put(str, num);
        }
        return num.intValue();
    }

    public int loadSound(String str) {
        int i = -1;
        try {
            // Paths starting with "/" load from the file system; all others load from the app's
            // assets.
            if (str.startsWith("/")) {
                i = this.soundPool.load(str, 0);
            } else {
                // SoundPool keeps its own copy of the descriptor, so the asset's is closed here.
                try (AssetFileDescriptor fd = this.context.getAssets().openFd(str)) {
                    i = this.soundPool.load(fd, 0);
                }
            }
        } catch (Exception e) {
            Log.e("Cocos2dxSound", "error: " + e.getMessage(), e);
        }
        return i;
    }

    public int play(String str, boolean z) {
        int i = -1;
        int loop;
        Integer num = (Integer) this.soundIds.get(str);
        if (num != null) {
            SoundPool soundPool = this.soundPool;
            int intValue = num.intValue();
            float f = this.leftVolume;
            float f2 = this.rightVolume;
            // -1 repeats the sound until it is stopped
            if (z) {
                loop = -1;
            } else {
                loop = 0;
            }
            i = soundPool.play(intValue, f, f2, 1, loop, 1.0f);
            // Every stream id started is kept in a list for its path.
            ArrayList arrayList = (ArrayList) this.streamIds.get(str);
            if (arrayList == null) {
                arrayList = new ArrayList();
                this.streamIds.put(str, arrayList);
            }
            arrayList.add(Integer.valueOf(i));
        } else if (Integer.valueOf(getSoundId(str)).intValue() != -1) {
            i = play(str, z);
        }
        return i;
    }
}
