/*
 * Tests the music player inside a headless emulator that runs the Game MIDlet. The tests reach the
 * Music class through reflection. The one-time setup starts the game, records which track was
 * current right after startApp, and then disables music. Helpers call static methods by name and
 * argument count, and read or write private fields such as tracks, player, current and ready.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The emulator closes a MIDI track that plays to its end, so only the last test lets tracks end.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest
{
	static MIDlet midlet;
	static Class<?> m;
	static Object atStart;

	@BeforeClass
	public static void startTheGame() throws Exception
	{
		Headless.main(new String[] { "--rms", "memory", "Game" });
		midlet = MIDletBridge.getCurrentMIDlet();
		// Music is loaded through the MIDlet's own class loader, so the fields read belong to the
		// class the running game uses.
		m = midlet.getClass().getClassLoader().loadClass("Music");
		// This is read before disable clears it, so the start test can check that startApp made
		// track 1 current.
		atStart = get(null, "current");
		call("disable");
	}

	static Object call(String name, Object... args) throws Exception
	{
		for (Method method : m.getMethods())
		{
			// Matching is by name and parameter count only, and null is passed as the receiver
			// because the targets are static.
			if (method.getName().equals(name) && method.getParameterCount() == args.length) return method.invoke(null, args);
		}
		throw new NoSuchMethodException(name);
	}

	static Field field(String name) throws Exception
	{
		Field field = m.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static Object get(Object o, String name) throws Exception
	{
		return field(name).get(o);
	}

	static PlayerListener track(int i) throws Exception
	{
		return (PlayerListener) Array.get(get(null, "tracks"), i);
	}

	static Player player(Object track) throws Exception
	{
		return (Player) get(track, "player");
	}

	@Test
	public void endOfMediaRestartsALoop0TrackOnlyWhileMusicIsOn() throws Exception
	{
		call("enable", false);
		call("playTrack0");
		// Sends the end-of-media event directly instead of waiting. With loop 0 and music on, the
		// track restarts and stays current.
		track(0).playerUpdate(player(track(0)), PlayerListener.END_OF_MEDIA, null);
		assertSame(track(0), get(null, "current"));
		call("disable");
		track(0).playerUpdate(player(track(0)), PlayerListener.END_OF_MEDIA, null);
		assertNull(get(null, "current"));
		call("enable", false);
		call("playTrack3");
		track(3).playerUpdate(player(track(3)), PlayerListener.END_OF_MEDIA, null);
		// Loop 1 clears current, but the player is still running, so the test stops it to keep it
		// from playing to its end here.
		player(track(3)).stop();
		assertNull(get(null, "current"));
	}

	@Test
	public void musicOffAndOn() throws Exception
	{
		call("enable", false);
		assertEquals(false, call("isPlaying"));
		call("enable", true);
		assertSame(track(1), get(null, "current"));
		assertEquals(true, call("isPlaying"));
		call("disable");
		assertEquals(false, call("isPlaying"));
		assertNotEquals(Player.STARTED, player(track(1)).getState());
		// With music disabled, play ignores the request, so nothing becomes current.
		call("playTrack2");
		assertEquals(false, call("isPlaying"));
	}

	@Test
	public void newTrackStopsTheOneThatSoundsAndLoopIsAsThePlayTrackMethodSays() throws Exception
	{
		call("enable", false);
		Object previous = null;
		for (Method method : m.getMethods())
		{
			if (!method.getName().startsWith("playTrack")) continue;
			// Character 9 follows the nine letters of playTrack, so playTrack1Again gives 1.
			int i = method.getName().charAt(9) - '0';
			method.invoke(null);
			assertSame(method.getName(), track(i), get(null, "current"));
			assertEquals(method.getName(), i == 0 ? 0 : 1, get(track(i), "loop"));
			// playTrack1 and playTrack1Again share a track, so the stop check is skipped when the
			// same track comes up twice in a row.
			if (previous != null && previous != track(i)) assertNotEquals(Player.STARTED, player(previous).getState());
			previous = track(i);
		}
		call("disable");
	}

	@Test
	public void startLoadsTheBankAndPlaysTrack1() throws Exception
	{
		assertSame(track(1), atStart);
		Method pause = midlet.getClass().getDeclaredMethod("pauseApp");
		pause.setAccessible(true);
		call("enable", true);
		pause.invoke(midlet);
		assertNull(get(null, "current"));
		File bank = new File(midlet.getClass().getClassLoader().getResource("bigcat.jah").toURI());
		File away = new File(bank + ".away");
		bank.renameTo(away);
		// Load only ever sets ready to true, so it is reset first to let a missing bank leave it
		// false.
		field("ready").set(null, false);
		call("load");
		away.renameTo(bank);
		call("enable", true);
		assertEquals("a missing bank leaves the music off", false, call("isPlaying"));
		// Reloads the restored bank so tracks and ready are set again for the last test.
		call("load");
	}

	@Test
	public void tracksOfTheBankAllPlayToTheirEnd() throws Exception
	{
		call("enable", false);
		for (int i = 0; i < 9; i++)
		{
			call("play", i, 1);
			assertSame(track(i), get(null, "current"));
			assertEquals(i < 8 ? "audio/midi" : "audio/mpeg", player(track(i)).getContentType());
			// Polls every 20 ms for up to five seconds, because loop 1 makes playerUpdate clear
			// current at end of media.
			long limit = System.currentTimeMillis() + 5000;
			while (get(null, "current") != null && System.currentTimeMillis() < limit) Thread.sleep(20);
			assertNull("track " + i + " ends", get(null, "current"));
		}
	}
}
