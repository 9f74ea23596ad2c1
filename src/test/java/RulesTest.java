/*
 * Calls game routines directly, with no key presses, to check text loading, wrapping, resource
 * reading, random ranges, the saved record, sprite linking and key states; each test first stops
 * the game thread with Phone.quit so the loop cannot change the statics under it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules that the jobs rest on, checked with the game loaded and its thread stopped (Phone.quit). */
@RunWith(OnPhone.class)
public class RulesTest
{
	@Test
	public void localeTextFileComesFirstThenEnglish() throws Exception
	{
		Phone.quit();
		String locale = System.getProperty("microedition.locale");
		Phone.setLocale("XX");
		MenuScreen.loadLocalizedText();
		assertEquals("xx3", MenuScreen.texts[3]);
		Phone.setLocale("de-DE");
		MenuScreen.loadLocalizedText();
		assertEquals("Play", MenuScreen.texts[3]);
		// The property table is held by the emulator's class loader, not the MIDlet's, so the
		// locale is put back for the tests that follow.
		Phone.setLocale(locale);
	}

	@Test
	public void wrapTextBreaksAtSpacesToFitAndKeepsBars()
	{
		Phone.quit();
		String wrapped = MenuScreen.wrapText("one two three four five six|seven", MenuScreen.smallFont, 40);
		// Only spaces become line breaks, and two bars close the text.
		assertEquals("one two three four five six seven  ", wrapped.replace('|', ' '));
		assertTrue(wrapped.endsWith("||"));
		String[] lines = split(wrapped);
		assertTrue(lines.length > 2);
		for (int i = 0; i < lines.length; i++)
		{
			assertTrue(lines[i], lines[i].indexOf(' ') == -1 || MenuScreen.smallFont.stringWidth(lines[i]) < 40);
		}
		assertEquals("seven", lines[lines.length - 1]);
	}

	/**
	 * Cuts the wrapped text at each bar and stops at the first empty piece, so the two closing
	 * bars end it: "a|b||" gives "a" and "b".
	 */
	private static String[] split(String wrapped)
	{
		java.util.Vector lines = new java.util.Vector();
		int start = 0;
		for (int bar = wrapped.indexOf('|'); bar > 0 && start < bar; bar = wrapped.indexOf('|', start))
		{
			lines.addElement(wrapped.substring(start, bar));
			start = bar + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	@Test
	public void readByteGoesOnInTheNextBinFile()
	{
		Phone.quit();
		MenuScreen.loadResourceIndex("span-head.bin");
		assertArrayEquals(new byte[] { (byte) 254, (byte) 255, (byte) 200, (byte) 201 }, MenuScreen.readResource("span"));
	}

	@Test
	public void randomIntStaysInItsRange()
	{
		Phone.quit();
		// Equal bounds give the bound itself; otherwise the upper bound is left out, so (3, 7)
		// gives 3 to 6, and a thousand draws are expected to hit both ends.
		assertEquals(3, MenuScreen.randomInt(3, 3));
		boolean low = false, high = false;
		for (int i = 0; i < 1000; i++)
		{
			int n = MenuScreen.randomInt(3, 7);
			assertTrue(n >= 3 && n <= 6);
			low |= n == 3;
			high |= n == 6;
		}
		assertTrue(low && high);
	}

	@Test
	public void recordHolds115BytesWithNamesPaddedTo12() throws Exception
	{
		Phone.quit();
		MenuScreen.highNames[0] = "ACE";
		MenuScreen.soundOn = 1;
		MenuScreen.saveHighScores();
		RecordStore store = RecordStore.openRecordStore("HB", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		// Byte 0 holds the sound setting and the first name takes 12 Latin-1 bytes from offset 3,
		// padded with spaces, so bytes 15 and 16 come right after it.
		assertEquals(115, record.length);
		assertEquals(1, record[0]);
		assertEquals("ACE         ", new String(record, 3, 12, "ISO-8859-1"));
		assertEquals(0x27, record[15]);
		assertEquals(0x10, record[16]);
	}

	@Test
	public void spriteAddedBeforeTheHeadIsLinkedBothWays()
	{
		Phone.quit();
		Sprite.resetStatics();
		Sprite.addToList(new Sprite(0, -1, 0, 0, 200, 0, 0));
		Sprite.addToList(new Sprite(0, -1, 0, 0, 100, 0, 0));
		// The list is kept in depth order, so the sprite of depth 100 goes in front of the head of
		// depth 200 and both its links must be set.
		assertEquals(100, Sprite.head.depth);
		Phone.assertLinkedBothWays();
	}

	@Test
	public void keysArePressedThenHeldOneAtATime()
	{
		Phone.quit();
		GameCanvas.keyStates = new int[GameCanvas.keyCount];
		GameCanvas.pressedKeys = 1 << 4;
		GameCanvas.processKeys();
		assertTrue(GameCanvas.isKeyPressed(4) && GameCanvas.isKeyHeld(4));
		// The first processKeys call marks a new key as pressed and held; on the next call it
		// stays held but is no longer pressed.
		GameCanvas.processKeys();
		assertFalse(GameCanvas.isKeyPressed(4));
		assertTrue(GameCanvas.anyKeyHeld(GameCanvas.keysLeft));
		// The opposite direction takes over.
		GameCanvas.pressedKeys = 1 << 6;
		GameCanvas.processKeys();
		assertTrue(GameCanvas.anyKeyHeld(GameCanvas.keysRight));
		assertFalse(GameCanvas.anyKeyHeld(GameCanvas.keysLeft));
		GameCanvas.releasedKeys = 1 << 6;
		GameCanvas.processKeys();
		assertFalse(GameCanvas.isKeyHeld(6));
	}
}
