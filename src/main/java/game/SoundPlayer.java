/*
 * Loads sound effects into one shared SoundPool and plays them by file path. getSoundId caches a
 * pool id per path and loads the file on the first request. play looks in that cache, loads on a
 * miss and then calls itself again, and records each stream id it starts under the path in
 * streamIds.
 */
package game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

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
        // Allows up to five streams at once on the music stream.
        this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        // Both channels start at half volume, and every play call uses these two values.
        this.leftVolume = 0.5f;
        this.rightVolume = 0.5f;
    }

    /**
     * A failed load caches -1 as well, so later calls for that path return -1 without loading
     * again.
     */
    public int getSoundId(String path) {
        Integer id = (Integer) this.soundIds.get(path);
        if (id == null) {
            id = Integer.valueOf(loadSound(path));
            this.soundIds.put(path, id);
        }
        return id.intValue();
    }

    /**
     * Paths starting with "/" load from the file system and all others from the app's assets; any
     * exception is logged, and the method returns -1.
     */
    public int loadSound(String path) {
        int soundId = -1;
        try {
            if (path.startsWith("/")) {
                soundId = this.soundPool.load(path, 0);
            } else {
                // SoundPool keeps its own copy of the descriptor, so the asset's is closed here.
                try (AssetFileDescriptor fd = this.context.getAssets().openFd(path)) {
                    soundId = this.soundPool.load(fd, 0);
                }
            }
        } catch (Exception e) {
            Log.e("Cocos2dxSound", "error: " + e.getMessage(), e);
        }
        return soundId;
    }

    public int play(String path, boolean looping) {
        int streamId = -1;
        int loop;
        Integer soundId = (Integer) this.soundIds.get(path);
        if (soundId != null) {
            // -1 repeats the sound until it is stopped
            if (looping) {
                loop = -1;
            } else {
                loop = 0;
            }
            // Priority 1 and rate 1.0 play the sound at normal speed with the shared channel
            // volumes.
            streamId = this.soundPool.play(soundId.intValue(), this.leftVolume, this.rightVolume, 1, loop, 1.0f);
            ArrayList streams = (ArrayList) this.streamIds.get(path);
            if (streams == null) {
                streams = new ArrayList();
                this.streamIds.put(path, streams);
            }
            // Each call appends its stream id, so the list holds every stream started for this
            // path.
            streams.add(Integer.valueOf(streamId));
        } else if (getSoundId(path) != -1) {
            streamId = play(path, looping);
        }
        return streamId;
    }
}
