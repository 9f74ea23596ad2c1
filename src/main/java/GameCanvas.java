/*
 * Sets up four off-screen images, paints BubbleScene into them and blits them to fixed screen
 * spots, paces the game loop, and turns key events into per-key states. keyPressed and keyReleased
 * only set bit masks. processKeys folds those masks into keyStates, where bit 2 marks a fresh
 * press and bit 4 a held key, and the query methods read only keyStates. tick sleeps to keep a 100
 * ms step and counts down BubbleScene.timeLeft. The show and hide notifications stop and restart
 * that clock and force a full redraw.
 */
import com.siemens.mp.game.ExtendedImage;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends javax.microedition.lcdui.Canvas implements Runnable 
{	
	 
	/**
	 * Number of unpaused ticks per decrement of BubbleScene.timeLeft; at the 100 ms pace of
	 * pollMillis this is about one second.
	 */
	private final int tickLimit = 10;
	/**
	 * Target length of one tick in milliseconds, added to the deadline in tick.
	 */
	private final int pollMillis = 100;
	
    public static ExtendedImage frameBufferLarge;
    public static ExtendedImage frameBufferSmall;	
    
    public static ExtendedImage overlayLarge;
    public static ExtendedImage overlayPanel;	
    
    public static javax.microedition.lcdui.Image screenImage;
    public static javax.microedition.lcdui.Image screenBufferImage;
    
    public static javax.microedition.lcdui.Image hudImage;
    public static javax.microedition.lcdui.Image hudBufferImage;	
    
    public static Graphics screenGraphics;
    public static Graphics largeGraphics;
    
    public static Graphics hudGraphics;
    public static Graphics hudBufferGraphics;
    
    public long lastFrameTime;
    public long currentFrameTime;
    public long nextFrameTime;
    
    public static int fps;
    public static int frameCounter;
    public static int tickCounter;
    /**
     * Width of the area last painted: 101 after drawLarge, 88 after drawFrame.
     */
    public static int screenWidth = 101;
    public static MIDlet midlet;
    
    /**
     * Number of key slots; indices 0 to 22 fit as bits of the int masks pressedKeys and
     * releasedKeys.
     */
    public static int keyCount = 23;
    public static int pressedKeys;
    public static int releasedKeys;
    /**
     * Per-key state: 0 idle, 6 (bits 2 and 4) on the first processKeys after a press, 4 while
     * held.
     */
    public static int[] keyStates;
    public static String platform;
    
    public static int soundLevel;
    /**
     * Set when the whole large area must be cleared before the next drawFrame.
     */
    public static boolean needsRedraw = true;
    public static boolean overlayPending = false;
    public static boolean panelPending = false;
    public static boolean running;
    public static long pauseStartTime;
	public boolean looping;
	
    /**
     * Groups of key indices that count as one direction or action, mixing keypad digits with
     * device keys from keyCodeToIndex.
     */
    public static final int[] keysUp = { 1, 2, 3, 15 };
    public static final int[] keysDown = { 7, 8, 9, 16 };
    public static final int[] keysLeft = { 1, 4, 7, 17 };
    public static final int[] keysRight = { 3, 6, 9, 18 };
    public static final int[] keysFire = { 5, 19 };
    public static final int[] keysReload = { 13, 10, 0 };
    
    

	public GameCanvas(MIDlet app) 
	{
		platform = System.getProperty("microedition.platform");
		
		midlet = app;
		keyStates = new int[keyCount];
		running = true;
		
	    // Each image gets an ExtendedImage used for blitting and a Graphics used for painting; the
	    // 88x56 one holds the small play view.
	    screenBufferImage = javax.microedition.lcdui.Image.createImage(88, 56);
	    frameBufferSmall = new ExtendedImage(screenBufferImage);
	    screenGraphics = screenBufferImage.getGraphics();
	    
	    screenImage = javax.microedition.lcdui.Image.createImage(104, 80);
		frameBufferLarge = new ExtendedImage(screenImage);
		largeGraphics = screenImage.getGraphics();		
	    
	    hudImage = javax.microedition.lcdui.Image.createImage(104, 12);
		overlayLarge = new ExtendedImage(hudImage);
		hudGraphics = hudImage.getGraphics();
		
		hudBufferImage = javax.microedition.lcdui.Image.createImage(104, 12);
		overlayPanel = new ExtendedImage(hudBufferImage);
		hudBufferGraphics = hudBufferImage.getGraphics();	
	    
		showScreen();
	}
		
	//Displays canvas
	public void showScreen()
	{
		Display.getDisplay(midlet).setCurrent(this);
	}
	
	/**
	 * Paints the scene into the 101x80 part of the large buffer and blits it at the top-left
	 * corner.
	 */
	public void drawLarge()
	{
		screenWidth = 101;
		
		largeGraphics.setClip(0, 0, 101, 80);
		BubbleScene.paint(largeGraphics);	
		
		frameBufferLarge.blitToScreen(0, 0);		
	}	
	
    public void drawFrame()
    {
    	screenWidth = 88;
    	
    	// The black clear of the large area runs once per needsRedraw, wiping whatever the large
    	// layout left around the small view.
    	if (needsRedraw)
    	{
    		needsRedraw = false;
    		
        	largeGraphics.setClip(0, 0, 101, 80);
        	largeGraphics.setColor(0x000000);
        	largeGraphics.fillRect(0, 0, 101, 80);
    		
    		frameBufferLarge.blitToScreen(0, 0);
    	}
    	
    	screenGraphics.setClip(0, 0, 88, 56);
    	BubbleScene.paint(screenGraphics);
    	// The small view sits 6 px in and 12 px down, below the 12-pixel strip; the panel goes at
    	// y 68, right under the 56-pixel view (12 + 56).
    	frameBufferSmall.blitToScreen(6, 12);
    	overlayPanel.blitToScreen(0, 68);
    	
    	// The top strip is blitted only on frames after overlayPending is set, for example by a
    	// score change in Sprite.hitTest.
    	if (overlayPending)
    	{
    		overlayPending = false;
    		overlayLarge.blitToScreen(0, 0);
    	}    	
    }
    
    public void paint(Graphics g) 
    {
    	BubbleScene.paint(g);
    }
    
	public void pause() 
	{		
		hideNotify();
	}    
	
	protected void showNotify()
	{
		running = true;
		lastFrameTime += System.currentTimeMillis() - pauseStartTime;
		needsRedraw = true;
	}
	
	protected void hideNotify()
	{
		System.gc();
		running = false;
		pauseStartTime = System.currentTimeMillis();
        
		// In BubbleScene state 4 the scene is paused and all four direction groups are reset to
		// idle, so no direction stays held across the hide.
		if (BubbleScene.state == 4)
		{
		    BubbleScene.pause();	
			clearKeys(GameCanvas.keysDown);
			clearKeys(GameCanvas.keysUp);
			clearKeys(GameCanvas.keysRight);
			clearKeys(GameCanvas.keysLeft);
		}				
		needsRedraw = true;
	}
	
	/**
	 * Call once per game step; pauseGame stops the countdown but not the pacing or tickCounter.
	 */
	public void tick(boolean pauseGame)
	{
		lastFrameTime = currentFrameTime;
		currentFrameTime = System.currentTimeMillis();
		
		if (lastFrameTime != currentFrameTime)
		{
			// Example: 50 ms between ticks gives 1000 / 50 = 20; the check above avoids dividing
			// by zero when two ticks fall in the same millisecond.
			fps = 1000 / (int)(currentFrameTime - lastFrameTime);
		}		
		
		try
		{
			// Ahead of the deadline: sleep until it and move it one step on. Behind: no sleep, and
			// the deadline restarts from now, so lost time is not made up by a burst of short
			// ticks.
			if (nextFrameTime > currentFrameTime)
			{
				synchronized(this)
				{
					Thread.sleep(nextFrameTime - currentFrameTime);
					nextFrameTime += pollMillis;
				}
			}
			else
			{
				nextFrameTime = currentFrameTime + pollMillis;
			}
		}
		catch (InterruptedException e)
		{
		}		
		
		tickCounter++;
		
        // Paused ticks still advance tickCounter, which Sprite.render uses for blinking.
        if (!pauseGame)
        {
	       	frameCounter++;
	       	
	       	if (frameCounter == tickLimit)
	       	{
	       		// -1 marks a timer that is not counting down.
	       		if (BubbleScene.timeLeft != -1)
	       		{
	       			BubbleScene.timeLeft--;	
	       		}

	       		frameCounter = 0;
	       	}
        }
	}
	
	public void run()
	{
		// Loop for a separate thread: serviceRepaints waits for the requested paint, then the
		// thread rests 50 ms, until looping is cleared.
		looping = true;
		
		while (looping)
		{
			repaint();
			serviceRepaints();
			
			try
			{
				Thread.sleep(50);
			}
			catch (Exception e)
			{
			}
		}
	}
	
	public static void clipScreen(Graphics graphics)
	{
		graphics.setClip(0, 0, 101, 80);
	}
	
	
	/**
	 * Digits map to 0-9, star to 10, pound to 11, and device-specific negative codes to 12-19 and
	 * 22; any other code gives -1, which the key handlers ignore.
	 */
	public static int keyCodeToIndex(int keyCode)
	{
		switch (keyCode)
		{
		case KEY_NUM0:
			return 0;
		case KEY_NUM1:
			return 1;
		case KEY_NUM2:
			return 2;
		case KEY_NUM3:
			return 3;
		case KEY_NUM4:
			return 4;
		case KEY_NUM5:
			return 5;
		case KEY_NUM6:
			return 6;
		case KEY_NUM7:
			return 7;
		case KEY_NUM8:
			return 8;
		case KEY_NUM9:
			return 9;
		case KEY_STAR:
			return 10;
		case KEY_POUND:
			return 11;
			
		case -1:
			return 12;
		case -4:
			return 13;
		case -11:
			return 14;
		case -59:
			return 15;
		case -60:
			return 16;
		case -61:
			return 17;
		case -62:
			return 18;
		case -2:
			return 19;
			
		case -12:
			return 22;
		}
		return -1;
	}
	
	protected void keyPressed(int keyCode)
	{
		int index;	
		
		if ((index = keyCodeToIndex(keyCode)) != -1)
		{
			synchronized (GameCanvas.class)
			{
				pressedKeys = 1 << index;
			}
		}
	}
	
	protected void keyReleased(int keyCode)
	{
		int index;
		
		if ((index = keyCodeToIndex(keyCode)) != -1)
		{
			synchronized (GameCanvas.class)
			{
				// Releases collect with OR until processKeys consumes them.
				releasedKeys |= 1 << index;
			}
		}
	}
	
	/**
	 * Walks the slots in index order. Example: pressing key 5 leaves pressedKeys = 32; at i = 5
	 * the state becomes 6 and every other slot goes to 0. On the next call bit 2 is seen, so the
	 * state drops to 4 until a release bit for slot 5 sets it to 0. The loop stops at the first
	 * slot it promotes, so only one key is active at a time.
	 */
	protected static synchronized void processKeys()
	{
		int bit = 1;
		
		for (int i = 0; i < keyCount; i++)			
		{
			if ((releasedKeys & bit) != 0)
			{
				keyStates[i] = 0;
			}
			else
			{			
				if ((keyStates[i] & 2) != 0)
				{
					keyStates[i] = 4;
					clearOtherKeys(i);
					break;
				}
				
				if ((pressedKeys & bit) != 0 && (keyStates[i] & 4) == 0)
				{
					keyStates[i] = 6;
					clearOtherKeys(i);
					break;
				}
			}
			bit <<= 1;
		}
				
		releasedKeys = 0;
		pressedKeys = 0;
		
		// Opposite directions cancel: a fresh press in one group resets the other group to idle.
		if (anyKeyPressed(keysUp))
		{
			clearKeys(keysDown);
		}
		if (anyKeyPressed(keysDown))
		{
			clearKeys(keysUp);
		}
		if (anyKeyPressed(keysLeft))
		{
			clearKeys(keysRight);
		}
		if (anyKeyPressed(keysRight))
		{
			clearKeys(keysLeft);
		}
	}	
	
	public static void clearKeys(int[] keys)
	{
		for (int i = 0; i < keys.length; i++)
		{
			keyStates[keys[i]] = 0;
		}
	}	
	
	public static void clearOtherKeys(int index)
	{
		for (int i = 0; i < keyStates.length; i++)
		{
			if (i != index)
			{
				keyStates[i] = 0;
			}
		}
	}	
	
	/**
	 * Held tests bit 4, which stays on from the press until release; the pressed tests below use
	 * bit 2, which is set only on the first processKeys after a press.
	 */
	public static boolean anyKeyHeld(int[] keys)
	{
		for (int i = 0; i < keys.length; i++)
		{
			if ((keyStates[keys[i]] & 4) != 0)
			{
				return true;
			}
		}
		return false;
	}
	
	public static boolean isKeyHeld(int index)
	{
		if ((keyStates[index] & 4) != 0)
		{
			return true;
		}
		return false;
	}
	
	public static boolean anyKeyPressed(int[] keys)
	{
		for (int i = 0; i < keys.length; i++)
		{
			if ((keyStates[keys[i]] & 2) != 0)
			{
				return true;
			}
		}
		return false;
	}	
	
	public static boolean isKeyPressed(int index)
	{
		if ((keyStates[index] & 2) != 0)
		{
			return true;
		}
		return false;
	}	
	
	//Sets the sound level
	public static void setSound(int level)
	{
		// The level is stored times ten, and only while MenuScreen.difficulty is 0; a zero level
		// or another difficulty leaves soundLevel unchanged.
		if (MenuScreen.difficulty == 0 && level != 0)
		{
			soundLevel = level * 10;
		}
	}
}
