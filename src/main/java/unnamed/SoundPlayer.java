/*
 * Plays one music track at a time through the MIDP media API, keeping all state static. setTracks
 * supplies resource paths. loadTrack tears down any current player, picks a MIME type from the
 * path's extension, and builds a realized, prefetched player. playTrack loads only when the track
 * differs from currentTrack and otherwise rewinds. requestStop and queueTrack just record a
 * command, which applyPending carries out along with any savedVolume change.
 */
package unnamed;

import com.crazycorporation.j2me.lib.sys.Application;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {

	static private Player        player;
	static private VolumeControl volumeControl;
	static private SoundPlayer   listener = null;

	static public boolean enabled = true;
	static public int volume = 50;
	public static int currentTrack = -1;

	/**
	 * Matched with endsWith; a path with neither extension cannot be loaded.
	 */
	static private final String[][] mimeTypes = {
			{ ".amr", "audio/amr" },
			{ ".mid", "audio/midi" }
	};
	static private String[] tracks;

	static public final void setTracks(String[] tracks) {
		SoundPlayer.tracks = tracks;

		if (listener == null) {
			listener = new SoundPlayer();
		}

		// Reset so that the next playTrack reloads even when the index matches one from the old
		// list.
		currentTrack = -1;
	}

	static public final boolean loadTrack(int track) {
		String mime = null;

		// The previous player is torn down first; failures while doing so are ignored and loading
		// goes on.
		if (player != null) {
			try {
				player.removePlayerListener(listener);
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			} catch (MediaException e) {
			} catch (Exception e) {
			}
		}

		volumeControl = null;
		currentTrack = -1;

		try {
			for (int i = 0; i < mimeTypes.length; i += 1) {
				if (tracks[track].endsWith(mimeTypes[i][0])) {
					mime = mimeTypes[i][1];
				}
			}

			// An unknown extension or a missing resource returns false with currentTrack left at
			// -1.
			if (mime == null) {
				return false;
			}

			InputStream is =
					Application.instance.getClass().getResourceAsStream(tracks[track]);

			if (is == null) {
				return false;
			}

			player = Manager.createPlayer(is, mime);

			if (player != null) {
				player.addPlayerListener(listener);
				// Prefetching acquires the media resources now, so playTrack can start the player
				// without that step.
				player.realize();
				player.prefetch();
				volumeControl = (VolumeControl)
						player.getControl("VolumeControl");
			}
		} catch (MediaException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}

		currentTrack = track;

		return true;
	}

	static public final void release() {
		if (player != null) {
			try {
				player.removePlayerListener(listener);
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			} catch (MediaException e) {
			} catch (Exception e) {
			}
		}

		volumeControl = null;
		currentTrack = -1;

		Application.refresh();
	}

	static public final void playTrack(int track, boolean loop, int volume) {
		if (enabled == false) {
			return;
		}

		try {
			// A repeat of the loaded track is stopped and rewound to time 0 instead of being
			// reloaded.
			if (track != SoundPlayer.currentTrack) {
				if (loadTrack(track) == false) {
					return;
				}
			} else {
				player.stop();
				player.setMediaTime(0);
			}

			// A loop count of -1 repeats until stopped.
			player.setLoopCount(loop == true ? -1 : 1);
			player.start();

			// Applies the stored static volume, which defaults to 50, after starting.
			if (volumeControl != null) {
				volumeControl.setLevel(SoundPlayer.volume);
			}
		} catch (MediaException e) {

		} catch (Exception e) {

		}
	}

	static public final void stop() {
		release();
	}

	static public final void setVolume(int volume) {
		SoundPlayer.volume = volume;

		if (volumeControl != null) {
			volumeControl.setLevel(SoundPlayer.volume);
		}
	}

	public static final void setEnabled(boolean enabled) {
		SoundPlayer.enabled = enabled;

		// Disabling also releases the current player; enabling waits for the next playTrack.
		if (SoundPlayer.enabled == false) {
			stop();
		}
	}

	@Override
	public void playerUpdate(Player player, String event, Object eventData) {

	}

	// -2: nothing pending, -1: stop pending, otherwise the track to start
	static private int pendingCommand = -2;
	static private boolean pendingLoop = true;

	public static final void requestStop() {
		SoundPlayer.pendingCommand = -1;
	}

	public static final void queueTrack(int track, boolean loop, int volume) {
		SoundPlayer.pendingCommand = track;
		SoundPlayer.pendingLoop = loop;
	}

	/**
	 * Starts at 50, copied from volume when the class initializes.
	 */
	static public int savedVolume = SoundPlayer.volume;

	public static final void setSavedVolume(int volume) {
		SoundPlayer.savedVolume = volume;
	}

	public static final void applyPending() {
		// The saved volume is pushed first, so it takes effect even when the pending command is a
		// stop.
		if (SoundPlayer.savedVolume != SoundPlayer.volume) {
			SoundPlayer.setVolume(SoundPlayer.savedVolume);
		}

		// Each command runs once and is then cleared to -2; a later request made before this call
		// overwrites an earlier one.
		if (SoundPlayer.pendingCommand == -1) {
			SoundPlayer.stop();
			SoundPlayer.pendingCommand = -2;
			return;
		}

		if (SoundPlayer.pendingCommand != -2) {
			SoundPlayer.playTrack(
					SoundPlayer.pendingCommand,
					SoundPlayer.pendingLoop,
					0);
			SoundPlayer.pendingCommand = -2;
		}
	}

}
