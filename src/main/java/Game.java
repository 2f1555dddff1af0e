import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet
{
	public Game()
	{
		M.load();
	}

	protected void startApp()
	{
		M.enable(true);
	}

	protected void pauseApp()
	{
		M.disable();
	}

	protected void destroyApp(boolean unconditional)
	{
		M.disable();
	}
}
