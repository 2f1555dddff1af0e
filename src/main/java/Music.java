/*
 * Music loads nine audio clips from one packed resource into prefetched players and plays at most
 * one at a time through static methods. load must run first; until it succeeds, play does nothing.
 * A clip started with loop 0 restarts itself at end of media while music is enabled; otherwise the
 * end clears current.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class Music implements PlayerListener
{
	private Player player;
	public int loop;
	private static boolean ready = false;
	private static boolean enabled = true;
	private static Music[] tracks;
	static Music current = null;
	static int mode = 0;

	static String[] protocols = Manager.getSupportedProtocols(null);

	public static final void load()
	{
		try {
			Object o = new Object();
			tracks = new Music[9];
			byte[] b = null;
			InputStream in = (o.getClass()).getResourceAsStream("/bigcat.jah");
			int i, t;
			b = new byte[16384];
			for (t = 0; t < tracks.length; t++)
			{
				// Each entry: 16-bit offset, 16-bit length, then length bytes stored at offset.
				// Bytes before offset are kept from earlier entries in the shared buffer.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Both fields are big-endian: bytes 0x01, 0x00 give 256.
				int offset = (in.read() << 8) + (in.read());
				int len = (in.read() << 8) + (in.read());
				i = 0;
				for (; i < len; i++)
				{
					in.read(b, offset + i, 1);
				}
				// Each track gets bytes 0 to offset+len of the shared buffer, e.g. offset 100 and
				// len 50 copy 150 bytes.
				out.write(b, 0, offset + len);
				tracks[t] = new Music(out.toByteArray());
			}
			in.close();
		} catch (Exception e) { tracks = null; }
		// Any exception during loading leaves tracks null, so ready stays false and play stays a
		// no-op.
		if (tracks != null) ready = true;
	}

	public static final void enable(boolean playTrack1)
	{
		enabled = true;
		if (playTrack1) playTrack1();
	}

	public static final void disable()
	{
		enabled = false;
		if (current != null) current.stop();
	}

	public static final void playTrack1() { play(1, 1); }
	public static final void playTrack0() { play(0, 0); }
	public static final void playTrack3() { play(3, 1); }
	public static final void playTrack4() { play(4, 1); }
	public static final void playTrack1Again() { play(1, 1); }
	public static final void playTrack2() { play(2, 1); }
	public static final void playTrack7() { play(7, 1); }
	public static final void playTrack6() { play(6, 1); }
	public static final void playTrack5() { play(5, 1); }
	public static final boolean isPlaying() { return (current != null); }

	public final void playerUpdate(Player player, String event, Object eventData)
	{
		if (event.equals(PlayerListener.END_OF_MEDIA))
		{
			// Only loop 0 repeats, so playTrack0 loops while the other shortcuts pass 1 and play
			// once.
			if (loop == 0 && enabled) start(loop); else current = null;
		}
	}

	public Music(byte[] data)
	{
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			// A leading 'M' picks MIDI, as standard MIDI files start with "MThd"; anything else is
			// treated as MPEG.
			if (data[0] == 'M')
				player = Manager.createPlayer(bais, "audio/midi");
			else
				player = Manager.createPlayer(bais, "audio/mpeg");
			player.addPlayerListener(this);
			player.realize();
			player.prefetch();
		} catch (Exception e) {}
	}

	public static final void play(int which, int loop)
	{
		// which must be 0 to 8, the size set in load; it is not checked here.
		if (ready && enabled) tracks[which].start(loop);
	}

	public final void start(int loop)
	{
		this.loop = loop;
		try {
			// Stopping the previous clip first keeps one clip playing; current changes only if
			// player.start succeeds.
			if (current != null) current.stop();
			player.start();
			current = this;
		} catch (Exception e) {}
	}

	public final void stop()
	{
		current = null;
		if (player != null) try { player.stop(); } catch (Exception e) {}
	}

}
