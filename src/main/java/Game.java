/*
 * Loads the music bank at construction, plays track 1 on start, and silences music on pause and
 * exit.
 */
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet
{
	public Game()
	{
		Music.load();
	}

	protected void startApp()
	{
		Music.enable(true);
	}

	protected void pauseApp()
	{
		Music.disable();
	}

	protected void destroyApp(boolean unconditional)
	{
		Music.disable();
	}
}
