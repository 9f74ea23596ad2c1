/*
 * Drives the main menu of a freshly started game with digit keys, 8 moving the cursor down, 2 up
 * and 5 choosing, and checks the menu state left in MenuScreen and BubbleScene statics; OnPhone
 * starts each test at the main menu and ends the game afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnPhone.class)
public class MenuTest
{
	@Test
	public void startLoadsTextsArchiveAndScript()
	{
		assertEquals("Play", MenuScreen.texts[3]);
		assertTrue(MenuScreen.texts[15].endsWith("||v1.0.0"));
		assertEquals(17, MenuScreen.readResource("harry.scr")[0]);
		// EffectPlayer.start adds to loadProgress the part still missing divided by the strips
		// left to load, so the last strip (divisor 1) adds all the rest and the count lands
		// exactly on fullProgress, 53.
		assertEquals(53, BubbleScene.loadProgress);
	}

	@Test
	public void cursorMovesWithinTheMainMenuAndExitEndsTheGame()
	{
		Phone.type("8");
		assertEquals(1, MenuScreen.cursor);
		Phone.type("2");
		assertEquals(0, MenuScreen.cursor);
		// From cursor 1, six downs stop at 5, the last item, because the cursor does not wrap.
		Phone.type("888888");
		assertEquals(5, MenuScreen.cursor);
		Phone.type("5");
		// Exit ends the game on its own thread, so the test waits before checking that the canvas
		// is gone.
		Phone.sleep(500);
		assertNull(HarryBuster.canvas);
	}

	@Test
	public void instructionsScrollAndAboutEndsInTheVersion()
	{
		Phone.type("885");
		assertEquals(BubbleScene.instructionsSequence, MenuScreen.menuData);
		assertTrue(MenuScreen.canScrollDown);
		Phone.type("8");
		assertEquals(1, MenuScreen.scrollTop);
		assertTrue(MenuScreen.canScrollUp);
		Phone.type("5");
		assertEquals(BubbleScene.mainSequence, MenuScreen.menuData);
		Phone.type("88885");
		assertEquals(BubbleScene.aboutSequence, MenuScreen.menuData);
		assertTrue(MenuScreen.menuTextJoined.endsWith("|v1.0.0||"));
	}

	@Test
	public void highScoreTableShowsTheDefaultsAndScrollsToTheLastPage()
	{
		Phone.type("85");
		assertEquals(BubbleScene.scoreSequence, MenuScreen.menuData);
		assertEquals("ACE", MenuScreen.highNames[0]);
		assertEquals(250, MenuScreen.highScores[7]);
		Phone.type("88888");
		assertEquals(4, MenuScreen.scrollTop);
		assertFalse(MenuScreen.canScrollDown);
	}

	@Test
	public void optionsSoundToggleIsSavedWhenLeft() throws Exception
	{
		Phone.type("8885");
		assertEquals(BubbleScene.optionsSequence, MenuScreen.menuData);
		Phone.type("5");
		assertEquals(1, MenuScreen.soundOn);
		assertEquals(6, BubbleScene.optionsSequence[3]);
		Phone.type("85");
		assertEquals(BubbleScene.mainSequence, MenuScreen.menuData);
		RecordStore store = RecordStore.openRecordStore("HB", false);
		assertEquals(1, store.getRecord(1)[0]);
		store.closeRecordStore();
	}
}
