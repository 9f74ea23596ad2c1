/*
 * Entry point: starts one game thread that builds the canvas, runs BubbleScene.run until it
 * returns, then pauses the canvas and ends the app.
 */
import javax.microedition.midlet.MIDlet;

public final class HarryBuster extends MIDlet implements Runnable
{
	private Thread gameThread;
	public static HarryBuster instance;
	private static boolean started = false;
	public static GameCanvas canvas;
	
	public HarryBuster()
	{
		instance = this;
	}

	public void startApp()
	{
		try
		{
			// startApp runs again on resume; the static flag stops a second game thread.
			if (started)
			{
				return;
			}
			
			started = true;
			
			gameThread = new Thread(this);
			gameThread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean cond)
	{
	}

	public void run()
	{		
		canvas = new GameCanvas(this);
		
		BubbleScene.run();
		
			
		canvas.pause();
		canvas = null;
		destroyApp(false);
		notifyDestroyed();
	}
}
