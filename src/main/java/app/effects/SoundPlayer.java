/*
 * Plays one sound resource at a time through MediaPlayer; play stops and releases any earlier
 * player before creating a new one, and stop frees it.
 */
package app.effects;

import android.content.Context;
import android.media.MediaPlayer;

public final class SoundPlayer {

	int soundId;
	boolean looping;
	private MediaPlayer player;
	private Context context;

	public SoundPlayer(Context context) {
		this.context = context;
	}

	public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public void play(int id, boolean loop) {
		try {
			// Replaying the same id while it still plays leaves it running, even if the loop flag
			// differs.
			if (soundId != id || player == null || !player.isPlaying()) {
				stop();
				player = MediaPlayer
						.create(context, id);
				// create gives null when the sound cannot be opened: then nothing plays
				if (player == null)
					return;
				player.setLooping(loop);
				player.seekTo(0);
				player.start();
				soundId = id;
				looping = loop;
			}
		} catch (IllegalStateException e) {
		}
	}
}
