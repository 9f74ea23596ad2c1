import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnPhone.class)
public class PlayTest
{
	@Test
	public void crosshairMovesFireCostsAmmoAndScoreReloadRefills()
	{
		Phone.play();
		int x = BubbleScene.playerX;
		Phone.type("4");
		assertTrue(BubbleScene.playerX < x);
		Phone.type("5");
		assertEquals(29, BubbleScene.ammo);
		assertEquals(-25, BubbleScene.score);
		Phone.type("0");
		assertEquals(30, BubbleScene.ammo);
	}

	@Test
	public void enemiesAndPeopleMoveByTheirScripts()
	{
		Phone.play();
		Sprite enemy = Phone.find(8, 3);
		Sprite person = Phone.find(10, 13);
		int enemyX = enemy.worldX;
		int personX = person.worldX;
		Phone.sleep(1000);
		assertTrue(enemy.worldX != enemyX);
		assertTrue(person.worldX != personX);
	}

	@Test
	public void shotEnemyScoresAndDiesAfterItsExtraHits()
	{
		Phone.play();
		Phone.fixRandom();
		Phone.pause();
		// At the first level an enemy takes no extra hit: 100 for the hit, 50 for the kill.
		Sprite enemy = Phone.find(8, 3);
		Phone.shoot(enemy);
		Phone.resume();
		assertEquals(150, BubbleScene.score);
		// From level 11 on it takes up to three: the fixed random gives two.
		Phone.pause();
		Sprite.setDifficulty(11);
		enemy = Phone.find(8, 3);
		Phone.shoot(enemy);
		Phone.resume();
		assertEquals(250, BubbleScene.score);
		assertTrue(enemy.flashing);
		for (int i = 0; i < 2; i++)
		{
			Phone.pause();
			Phone.shoot(enemy);
			Phone.resume();
		}
		assertEquals(500, BubbleScene.score);
	}

	@Test
	public void threeCapturesEndTheGame()
	{
		Phone.play();
		Phone.fixRandom();
		Phone.capture(1);
		// The person carried off leaves the list both ways, and a score pop-up spawned after gets an id of its own.
		Phone.pause();
		Phone.shoot(Phone.find(8, 3));
		Phone.resume();
		Phone.pause();
		Phone.assertLinkedBothWays();
		Phone.resume();
		Phone.capture(2);
		Phone.capture(3);
		Phone.awaitState(9);
		// No high score: back to the main menu.
		Phone.awaitMenu();
	}

	@Test
	public void shootingACarrierFreesThePerson()
	{
		Phone.play();
		Phone.fixRandom();
		Sprite person = Phone.find(10, 13);
		Phone.pause();
		Sprite enemy = Phone.find(8, 3);
		Phone.overPerson(enemy, person);
		Phone.resume();
		assertEquals(enemy, person.parent);
		Phone.pause();
		Phone.shoot(enemy);
		Phone.resume();
		assertEquals(50, BubbleScene.score);
		assertNull(person.parent);
		// It falls (bank 14) and walks again once down (bank 13).
		for (int i = 0; i < 100 && person.spriteState != 13; i++)
		{
			Phone.sleep(20);
		}
		assertEquals(13, person.spriteState);
		assertEquals(0, BubbleScene.collected);
	}

	@Test
	public void survivedLevelGivesBonusAndTheNextLevel()
	{
		Phone.play();
		BubbleScene.timeLeft = 1;
		Phone.awaitState(8);
		Phone.awaitState(7);
		assertEquals(250, BubbleScene.score);
		Phone.awaitState(4);
		int enemies = 0;
		for (Sprite sprite = Sprite.head; sprite != null; sprite = sprite.next)
		{
			if (sprite.type == 8 || sprite.type == 9)
			{
				enemies++;
			}
		}
		assertEquals(BubbleScene.levelTable[1][0], enemies);
	}

	@Test
	public void pauseMenuContinuesTogglesSoundAndQuits()
	{
		Phone.play();
		Phone.pause();
		assertEquals(BubbleScene.pauseSequence, MenuScreen.menuData);
		Phone.type("85");
		assertEquals(1, MenuScreen.soundOn);
		assertEquals(6, BubbleScene.pauseSequence[4]);
		Phone.resume();
		assertFalse(BubbleScene.gamePaused);
		Phone.pause();
		Phone.type("885");
		Phone.awaitMenu();
	}

	@Test
	public void soundEffectsStartOnlyWithSoundOn()
	{
		Phone.play();
		GameCanvas canvas = HarryBuster.canvas;
		canvas.keyPressed('5');
		Phone.awaitAmmo(29);
		assertEquals(-1, EffectPlayer.effect);
		canvas.keyReleased('5');
		// With sound on, reloading starts its effect.
		MenuScreen.soundOn = 1;
		canvas.keyPressed('0');
		Phone.awaitAmmo(30);
		assertEquals(3, EffectPlayer.effect);
		canvas.keyReleased('0');
	}

	@Test
	public void highScoreIsNamedByMultiTapAndSaved()
	{
		Phone.play();
		Phone.fixRandom();
		// Equal to the third score: the new one goes above it.
		BubbleScene.score = 6000;
		for (int i = 1; i <= 3; i++)
		{
			Phone.capture(i);
		}
		Phone.awaitState(5);
		Phone.sleep(500);
		GameCanvas canvas = HarryBuster.canvas;
		for (int i = 0; i < 2; i++)
		{
			canvas.keyPressed('2');
			Phone.sleep(80);
			canvas.keyReleased('2');
			Phone.sleep(40);
		}
		Phone.sleep(600);
		Phone.type("3");
		assertEquals("BD", MenuScreen.highNames[2]);
		Phone.press(Phone.DOWN);
		Phone.awaitMenu();
		assertEquals("COL", MenuScreen.highNames[3]);
		// Read back as the next start does.
		MenuScreen.initHighScores();
		MenuScreen.loadHighScores();
		assertEquals("BD          ", MenuScreen.highNames[2]);
		assertEquals(6000, MenuScreen.highScores[2]);
	}
}
