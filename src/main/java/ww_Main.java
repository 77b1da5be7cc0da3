/*
 * MIDlet entry point that builds one static GameCanvas starting on screen 13 with state 1 and
 * shows it on start. On destroy it clears the display, calls stopTimer, closes the score store and
 * then notifies destruction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class ww_Main extends MIDlet implements CommandListener
{	
	public Display display = Display.getDisplay(this);
	public static GameCanvas game;
	public static int exitState = 99;

	public ww_Main()
	{
		game = new GameCanvas(this);
		game.screen = 13;
		game.state = 1;
	}

	public void startApp()
	{
		display.setCurrent(game);
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional)
	{
		display.setCurrent(null);
		game.stopTimer();
		game.store.closeStore();
		notifyDestroyed();
	}

	public void commandAction(Command c, 
									   Displayable d) {}
}
