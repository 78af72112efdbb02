import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound, /res/sound/&lt;id&gt;.wav, played through a MIDP Player. When no Player can be made
 * (no sound device) the clip stays silent.
 */
public final class SoundClip {

	private Player player;
	private boolean looping;

	public SoundClip(int id) {
		try {
			// The whole clip is read into memory a byte at a time; the Player then plays from that
			// copy.
			InputStream in = getClass().getResourceAsStream("/res/sound/" + id + ".wav");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				bytes.write(b);
			}
			in.close();
			player = Manager.createPlayer(new ByteArrayInputStream(bytes.toByteArray()), "audio/x-wav");
			player.realize();
			// Realizing and prefetching here moves that setup out of play().
			player.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure here, from a missing file to no device, leaves player null, and every
			// method then returns early.
			player = null;
		}
	}

	/** Plays from the start, once or looped, at the given level (0..100). */
	public void play(boolean loop, int volume) {
		// Stopping first makes a playing clip restart from time 0; looping is recorded even
		// without a player.
		stop();
		looping = loop;
		if (player == null) {
			return;
		}
		try {
			// The level is set only when the Player offers a VolumeControl.
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
			player.setMediaTime(0);
			if (loop) {
				// A loop count of -1 repeats without end.
				player.setLoopCount(-1);
			}
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isLooping() {
		return looping;
	}

	public void stop() {
		// Cleared even when silent, so isLooping stays false after stop().
		looping = false;
		if (player == null) {
			return;
		}
		try {
			player.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
