import java.lang.reflect.Field;

/** Test helpers that run beside the game, loaded by the MIDlet's class loader. */
public class Phone
{
	public static final int UP = -1, DOWN = -2;

	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
		}
	}

	/** Presses and releases a key on the phone, each held for a few of the game's ticks. */
	public static void press(int keyCode)
	{
		GameCanvas canvas = HarryBuster.canvas;
		canvas.keyPressed(keyCode);
		sleep(250);
		canvas.keyReleased(keyCode);
		sleep(250);
	}

	/** Presses the digit keys of the given text one after another. */
	public static void type(String digits)
	{
		for (int i = 0; i < digits.length(); i++)
		{
			press(digits.charAt(i));
		}
	}

	/** One step of a wait that gives up with the given message once the time is past end. */
	private static void waitUntil(long end, String message)
	{
		if (System.currentTimeMillis() > end)
		{
			throw new AssertionError(message);
		}
		sleep(10);
	}

	/** Waits until the game is in the given state, for up to 15 seconds. */
	public static void awaitState(int state)
	{
		long end = System.currentTimeMillis() + 15000;
		while (BubbleScene.state != state || !BubbleScene.drawing)
		{
			waitUntil(end, "state " + BubbleScene.state + ", waited for " + state);
		}
	}

	public static void awaitMenu()
	{
		awaitState(3);
		long end = System.currentTimeMillis() + 5000;
		while (MenuScreen.menuData != BubbleScene.mainSequence)
		{
			waitUntil(end, "no main menu");
		}
	}

	/**
	 * Stops the game as Exit does and waits until its thread has ended. That thread hands the phone back to
	 * MicroEmulator's launcher after the canvas is gone; done later, the launcher would become the next start's MIDlet.
	 */
	public static void quit()
	{
		BubbleScene.running = false;
		BubbleScene.looping = false;
		Thread thread;
		try
		{
			Field field = HarryBuster.class.getDeclaredField("gameThread");
			field.setAccessible(true);
			thread = (Thread) field.get(HarryBuster.instance);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
		long end = System.currentTimeMillis() + 10000;
		while (thread.isAlive())
		{
			waitUntil(end, "the game did not end");
		}
	}

	/** From the main menu: Play, then waits through the level intro until play runs and the gun is ready. */
	public static void play()
	{
		type("5");
		awaitState(4);
		while (BubbleScene.cooldown > 0)
		{
			sleep(20);
		}
	}

	/** Waits until the ammo count is the given one, for up to 5 seconds. */
	public static void awaitAmmo(int ammo)
	{
		long end = System.currentTimeMillis() + 5000;
		while (BubbleScene.ammo != ammo)
		{
			waitUntil(end, "ammo " + BubbleScene.ammo);
		}
	}

	/** Pauses play with the UP arrow; the sprites stand still until continue. */
	public static void pause()
	{
		press(UP);
		if (!BubbleScene.gamePaused)
		{
			throw new AssertionError("not paused");
		}
	}

	/** Continue, the pause menu's first item. */
	public static void resume()
	{
		while (MenuScreen.cursor > 0)
		{
			type("2");
		}
		type("5");
	}

	/** Makes every random pick of the game give the same middle choice: enemies keep patrolling. */
	public static void fixRandom()
	{
		MenuScreen.random = new java.util.Random()
		{
			public int nextInt()
			{
				return 2;
			}
		};
	}

	/** The first enemy (type 8 or 9) or person (10 or 11) in the given script bank, or null. */
	public static Sprite find(int type, int state)
	{
		for (Sprite sprite = Sprite.head; sprite != null; sprite = sprite.next)
		{
			if ((sprite.type == type || sprite.type == type + 1) && sprite.spriteState == state && sprite.parent == null && !sprite.dead)
			{
				return sprite;
			}
		}
		return null;
	}

	/** While paused: shoots the enemy as paint does when the shot reaches it (Sprite.hitTest). */
	public static void shoot(Sprite enemy)
	{
		// The others are kept out of the shot's way while it flies.
		int count = 0;
		for (Sprite sprite = Sprite.head; sprite != null; sprite = sprite.next)
		{
			count++;
		}
		byte[] hitStates = new byte[count];
		int i = 0;
		for (Sprite sprite = Sprite.head; sprite != null; sprite = sprite.next)
		{
			hitStates[i++] = sprite.hitState;
			if (sprite != enemy)
			{
				sprite.hitState = -1;
			}
		}
		boolean hit = Sprite.hitTest(enemy.screenX + enemy.hitLeft + 2, enemy.screenY + enemy.hitTop + 2);
		i = 0;
		for (Sprite sprite = Sprite.head; sprite != null; sprite = sprite.next)
		{
			sprite.hitState = hitStates[i++];
		}
		if (!hit)
		{
			throw new AssertionError("missed");
		}
	}

	/**
	 * While paused: puts the enemy low over the person, at the low flight's grab (bank 10, offset 9),
	 * so that it takes the person on the next tick.
	 */
	public static void overPerson(Sprite enemy, Sprite person)
	{
		enemy.worldX = person.worldX - (4 << 8);
		enemy.worldY = 44 << 8;
		enemy.screenX = person.screenX - 4;
		enemy.velocityX = enemy.targetVelocityX = enemy.velocityY = enemy.targetVelocityY = 0;
		enemy.spriteState = 10;
		enemy.statePos = 9;
	}

	/** Walks the sprite list from head and back from tail: the same sprites both ways, each with an id of its own. */
	public static void assertLinkedBothWays()
	{
		java.util.Vector forward = new java.util.Vector();
		java.util.Hashtable ids = new java.util.Hashtable();
		for (Sprite sprite = Sprite.head; sprite != null; sprite = sprite.next)
		{
			if (ids.put(new Integer(sprite.id), sprite) != null)
			{
				throw new AssertionError("id " + sprite.id + " twice");
			}
			forward.addElement(sprite);
		}
		int i = forward.size();
		for (Sprite sprite = Sprite.tail; sprite != null; sprite = sprite.prev)
		{
			if (i == 0 || forward.elementAt(--i) != sprite)
			{
				throw new AssertionError("back from tail, sprite " + sprite.id + " is not the one before");
			}
		}
		if (i != 0)
		{
			throw new AssertionError("back from tail, " + i + " sprites missed");
		}
	}

	/** Waits until the game has counted the given number of captures, for up to 10 seconds. */
	public static void awaitCollected(int collected)
	{
		long end = System.currentTimeMillis() + 10000;
		while (BubbleScene.collected < collected)
		{
			waitUntil(end, "collected " + BubbleScene.collected);
		}
	}

	/** Has an enemy carry a person off the top, as a capture. */
	public static void capture(int collected)
	{
		pause();
		overPerson(find(8, 3), find(10, 13));
		resume();
		awaitCollected(collected);
	}

	/**
	 * Sets the locale that the game reads with System.getProperty, which the emulator answers from
	 * its own table, held by the class loader that the emulator runs in.
	 */
	public static void setLocale(String locale) throws Exception
	{
		Class properties = org.microemu.Injected.class.getClassLoader().loadClass("org.microemu.app.util.MIDletSystemProperties");
		properties.getMethod("setProperty", new Class[] { String.class, String.class }).invoke(null, new Object[] { "microedition.locale", locale });
	}
}
