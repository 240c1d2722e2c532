/*
 * Plays GameMIDlet end to end through the Phone helpers, one test for each job a player does. It
 * covers the splash, play, damage and lives, game over and the name form, the three levels, pause,
 * options, high scores, help and about, and quitting. All tests share one MIDlet, canvas and
 * static game state, so each later test first calls newGame or toTitle to reach a known screen.
 * Time advances only when a test calls tick, which paints the canvas once per tick.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One test a job, run in order: the first needs the splash, the last ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends Phone {

    @Test
    public void job01_splashThenSecondImageThenTitleWithMusic() throws Exception {
        // State 0 is only seen here because no earlier test has left the splash. KEY_NUM1 moves
        // from the splash to the second image and then to the title. The short sleep lets some
        // wall-clock time pass before each paint.
        assertEquals(0, state());
        press(Canvas.KEY_NUM1);
        Thread.sleep(5);
        tick(1);
        assertEquals(1, state());
        press(Canvas.KEY_NUM1);
        Thread.sleep(5);
        tick(1);
        assertEquals(2, state());
        // The stubbed Sound only records play and stop, so this asserts that the title started
        // slot 5 playing.
        assertFalse(canvas.soundPlayer.isNotPlaying(5));
    }

    @Test
    public void job02_playMovesTheShipWithinBoundsAndShoots() throws Exception {
        newGame();
        // newGame leaves the canvas in play (state 5) with a fresh game: level 0, 3 lives, 40
        // energy and gameState 1.
        assertEquals(5, state());
        assertEquals(0, SpaceHeroCanvas.gameLevel);
        assertEquals(3, SpaceHeroCanvas.playerLife);
        assertEquals(40, SpaceHeroCanvas.playerBlood);
        assertEquals(1, SpaceHeroCanvas.gameState);

        // KEY_NUM2 is held for 40 ticks, enough to reach the limit. The ship must stop at or just
        // below half the screen height, within one 4-pixel step.
        canvas.keyPressed(Canvas.KEY_NUM2);
        tick(40);
        canvas.keyReleased(Canvas.KEY_NUM2);
        assertTrue(SpaceHeroCanvas.playerY <= SpaceHeroCanvas.m_height / 2);
        assertTrue(SpaceHeroCanvas.playerY > SpaceHeroCanvas.m_height / 2 - 4);
        canvas.keyPressed(LEFT);
        tick(40);
        canvas.keyReleased(LEFT);
        int leftBound = SpaceHeroCanvas.playerX;
        // The left limit must fall in the 4-pixel window ending at playerW - 5. The next check
        // shows that one tick of KEY_NUM6 moves the ship exactly 4 to the right.
        assertTrue(leftBound <= SpaceHeroCanvas.playerW - 5 && leftBound > SpaceHeroCanvas.playerW - 9);
        canvas.keyPressed(Canvas.KEY_NUM6);
        tick(1);
        canvas.keyReleased(Canvas.KEY_NUM6);
        assertEquals(leftBound + 4, SpaceHeroCanvas.playerX);

        // KEY_NUM5 switches automatic fire off and on again. The screen state stays 5, so the key
        // does not pause the game.
        assertTrue(firesShots());
        press(Canvas.KEY_NUM5);
        assertFalse(firesShots());
        press(Canvas.KEY_NUM5);
        assertTrue(firesShots());
        assertEquals(5, state());

        // Waits up to 300 ticks for the first score change. The change must equal 10 times
        // shotTable[0][1].
        int score = game.score;
        for (int t = 0; t < 300 && game.score == score; t++)
            tick(1);
        assertEquals(score + 10 * GameCanvas.shotTable[0][1], game.score);
    }

    /**
     * Frees every slot whose health is 0 to 3, which this test treats as a live shot, and plays 6
     * ticks. It then reports whether any such shot has appeared again.
     */
    private static boolean firesShots() throws Exception {
        for (int i = 0; i < 35; i++)
            if (game.map[i].health >= 0 && game.map[i].health <= 3)
                game.map[i].health = -1;
        tick(6);
        for (int i = 0; i < 35; i++)
            if (game.map[i].health >= 0 && game.map[i].health <= 3)
                return true;
        return false;
    }

    @Test
    public void job03_shotsAndRammingCostEnergyThenLivesThenTheGame() throws Exception {
        newGame();
        press(Canvas.KEY_NUM5);
        // Foe 0 is made type 1 and placed 20 pixels above the ship to fire once. It is then
        // removed (type -1) so that only its shot can reach the ship. Three ticks later the shot
        // must have cost shotTable[4][1] energy.
        Sprite foe = game.foe[0];
        foe.type = 1;
        foe.x = SpaceHeroCanvas.playerX;
        foe.y = SpaceHeroCanvas.playerY - 20;
        foe.fire(game);
        foe.type = -1;
        tick(3);
        assertEquals(40 - GameCanvas.shotTable[4][1], SpaceHeroCanvas.playerBlood);

        // Ramming a foe that has 5 hits leaves it as type 100 and brings energy down to 33.
        assertEquals(100, ram(1, 5).type);
        assertEquals(33, SpaceHeroCanvas.playerBlood);

        // Each ram with a foe of 100 hits costs a life, counting lives down 2, 1, 0. While a life
        // remains, the ship explodes (gameState 3) for 21 ticks and respawns (gameState 4). After
        // 2 * tileSize ticks play resumes (gameState 1) with full energy. After the last life the
        // loop ends in gameState 2.
        for (int lives = 2; lives >= 0; lives--) {
            ram(1, 100);
            assertEquals(lives, SpaceHeroCanvas.playerLife);
            assertEquals(3, SpaceHeroCanvas.gameState);
            tick(21);
            if (lives > 0) {
                assertEquals(4, SpaceHeroCanvas.gameState);
                tick(2 * canvas.getTileSize());
                assertEquals(1, SpaceHeroCanvas.gameState);
                assertEquals(40, SpaceHeroCanvas.playerBlood);
            }
        }
        assertEquals(2, SpaceHeroCanvas.gameState);
    }

    /**
     * One life and negative energy end the game within the 22 ticks. LEFT_SOFT then leaves the
     * game-over screen.
     */
    private static void gameOver(int score) throws Exception {
        newGame();
        game.score = score;
        SpaceHeroCanvas.playerLife = 1;
        SpaceHeroCanvas.playerBlood = -1;
        tick(22);
        assertEquals(2, SpaceHeroCanvas.gameState);
        press(LEFT_SOFT);
    }

    @Test
    public void job04_gameOverNameFormSavesABeatingScore() throws Exception {
        // 400 beats 300 and 100, so the name form must appear. An OK with the text field still
        // empty keeps the form showing. The in-memory board is wiped before loadHighScores, so the
        // expected ranking of A 500, ACE 400, B 300 can only come from the record store.
        setScores(500, 300, 100);
        gameOver(400);
        waitForCurrent(game.m_form);
        game.commandAction(new Command("", Command.OK, 1), game.m_form);
        assertSame(game.m_form, SpaceHeroCanvas.m_display.getCurrent());
        game.m_textfield.setString("ACE");
        game.commandAction(new Command("", Command.OK, 1), game.m_form);
        waitForCurrent(canvas);
        assertEquals(4, state());
        setScores(0, 0, 0);
        game.loadHighScores();
        assertArrayEquals(new String[] {"A", "ACE", "B"}, SpaceHeroCanvas.playerName);
        assertArrayEquals(new int[] {500, 400, 300}, SpaceHeroCanvas.highScore);

        // 50 beats no entry on the board, so LEFT_SOFT returns straight to the title and the
        // canvas stays current.
        gameOver(50);
        assertEquals(2, state());
        assertSame(canvas, SpaceHeroCanvas.m_display.getCurrent());
    }

    @Test
    public void job05_threeLevelsThroughTheBossesToTheWinPicture() throws Exception {
        setScores(3, 2, 1);
        newGame();
        int level = 0;
        // Energy is refilled before every tick so the ship cannot die, for up to 12000 ticks or
        // until the win (gameState 6). Each level change must go up by exactly one and restart
        // loopStart at 0.
        for (int t = 0; t < 12000 && SpaceHeroCanvas.gameState != 6; t++) {
            SpaceHeroCanvas.playerBlood = 40;
            tick(1);
            if (SpaceHeroCanvas.gameLevel != level) {
                assertEquals(level + 1, SpaceHeroCanvas.gameLevel);
                assertEquals(0, game.loopStart);
                level++;
            }
        }
        assertEquals(2, level);
        assertEquals(6, SpaceHeroCanvas.gameState);
        assertEquals(3, SpaceHeroCanvas.playerLife);
        // The first LEFT_SOFT is ignored on the win picture. After one more tick, LEFT_SOFT opens
        // the name form against the low board set at the start.
        press(LEFT_SOFT);
        assertEquals(6, state());
        tick(1);
        press(LEFT_SOFT);
        waitForCurrent(game.m_form);
        assertSame(game.m_form, SpaceHeroCanvas.m_display.getCurrent());
    }

    @Test
    public void job06_pauseAndContinue() throws Exception {
        newGame();
        canvas.keyPressed(RIGHT);
        tick(3);
        canvas.keyReleased(RIGHT);
        int x = SpaceHeroCanvas.playerX, y = SpaceHeroCanvas.playerY, score = game.score;
        // LEFT_SOFT in play goes to the title with menuIndex 0 selected. The second LEFT_SOFT
        // resumes with position, score, level and gameState unchanged.
        press(LEFT_SOFT);
        assertEquals(2, state());
        assertEquals(0, SpaceHeroCanvas.menuIndex);
        press(LEFT_SOFT);
        assertEquals(5, state());
        assertEquals(1, SpaceHeroCanvas.gameState);
        assertEquals(0, SpaceHeroCanvas.gameLevel);
        assertEquals(score, game.score);
        assertEquals(x, SpaceHeroCanvas.playerX);
        assertEquals(y, SpaceHeroCanvas.playerY);
        // After resuming, coord stays still for 5 ticks. It advances by one per tick only after a
        // key press.
        int coord = SpaceHeroCanvas.coord;
        tick(5);
        assertEquals(coord, SpaceHeroCanvas.coord);
        press(Canvas.KEY_NUM1);
        tick(1);
        assertEquals(coord + 1, SpaceHeroCanvas.coord);

        // hideNotify must pause the game and stop the sound started in slot 2.
        canvas.playSound(2);
        canvas.hideNotify();
        assertTrue(SpaceHeroCanvas.IsPause);
        assertTrue(canvas.soundPlayer.isNotPlaying(2));

        // KEY_NUM1 clears the pause. FIRE then returns to the title, still paused, with the
        // continue entry selected.
        press(Canvas.KEY_NUM1);
        assertFalse(SpaceHeroCanvas.IsPause);
        press(FIRE);
        assertEquals(2, state());
        assertEquals(0, SpaceHeroCanvas.menuIndex);
        assertTrue(SpaceHeroCanvas.IsPause);

        // paused during the player's explosion, the game continues with it and the respawn
        press(LEFT_SOFT);
        // Resumes and rams the ship so the explosion starts. LEFT_SOFT twice pauses and continues
        // in the middle of it.
        press(Canvas.KEY_NUM1);
        ram(1, 100);
        assertEquals(3, SpaceHeroCanvas.gameState);
        press(LEFT_SOFT);
        press(LEFT_SOFT);
        assertEquals(3, SpaceHeroCanvas.gameState);
        press(Canvas.KEY_NUM1);
        tick(22);
        assertEquals(4, SpaceHeroCanvas.gameState);
        assertEquals(40, SpaceHeroCanvas.playerBlood);
    }

    @Test
    public void job07_optionsToggleSoundAndVibrationAndKeepThem() throws Exception {
        // One DOWN from the title selects the options entry, and LEFT_SOFT opens it (state 3).
        // LEFT_SOFT on the first row turns sound off, and FIRE on the second row turns vibration
        // off. The row labels change to match.
        toTitle();
        press(DOWN);
        press(LEFT_SOFT);
        assertEquals(3, state());
        press(LEFT_SOFT);
        assertFalse(SpaceHeroCanvas.isVoiceOn);
        assertEquals(SpaceHeroCanvas.strings[21] + SpaceHeroCanvas.strings[24], game.m_menuDesc[0]);
        press(DOWN);
        press(FIRE);
        assertFalse(SpaceHeroCanvas.on_VIBRATION);
        assertEquals(SpaceHeroCanvas.strings[22] + SpaceHeroCanvas.strings[24], game.m_menuDesc[1]);

        // Both flags are set back to true in memory. They can only be false again if loadSettings
        // read the saved options.
        SpaceHeroCanvas.isVoiceOn = SpaceHeroCanvas.on_VIBRATION = true;
        game.loadSettings();
        assertFalse(SpaceHeroCanvas.isVoiceOn);
        assertFalse(SpaceHeroCanvas.on_VIBRATION);
        press(RIGHT_SOFT);
        assertEquals(2, state());
    }

    @Test
    public void job08_highScoreScreenListsTheStore() throws Exception {
        // Saves a board and then wipes it in memory. Opening the high-score screen must show the
        // saved entries, which come back only from the store. The paint on a 1x1 image checks that
        // drawing the screen does not throw.
        SpaceHeroCanvas.highScore = new int[] {30, 20, 10};
        SpaceHeroCanvas.playerName = new String[] {"X", "Y", "Z"};
        game.saveHighScores();
        setScores(0, 0, 0);
        toTitle();
        press(DOWN);
        press(DOWN);
        press(LEFT_SOFT);
        assertEquals(4, state());
        assertArrayEquals(new String[] {"X", "Y", "Z"}, SpaceHeroCanvas.playerName);
        assertArrayEquals(new int[] {30, 20, 10}, SpaceHeroCanvas.highScore);
        game.paintScreen(Image.createImage(1, 1).getGraphics());
        press(RIGHT_SOFT);
        assertEquals(2, state());
    }

    @Test
    public void job09_helpAndAboutReturnToTheTitle() throws Exception {
        // Menu entries 4 and 5 open help (m_form2) and about (m_form3). A BACK command on either
        // form must return to the canvas title.
        for (int entry = 4; entry <= 5; entry++) {
            toTitle();
            while (SpaceHeroCanvas.menuIndex != entry)
                press(DOWN);
            press(LEFT_SOFT);
            Form form = entry == 4 ? game.m_form2 : game.m_form3;
            waitForCurrent(form);
            assertSame(form, SpaceHeroCanvas.m_display.getCurrent());
            game.commandAction(new Command("", Command.BACK, 0), form);
            waitForCurrent(canvas);
            assertSame(canvas, SpaceHeroCanvas.m_display.getCurrent());
            assertEquals(2, state());
        }
    }

    @Test
    public void job10_soundSwitchedOffPlaysNothing() throws Exception {
        // With sound off, starting a game from the title must leave all six sound slots silent.
        toTitle();
        SpaceHeroCanvas.isVoiceOn = false;
        press(LEFT_SOFT);
        for (int slot = 0; slot < 6; slot++)
            assertTrue(canvas.soundPlayer.isNotPlaying(slot));
    }

    @Test
    public void job11_titleMenuPassesOverContinueAndRightSoftKeyQuits() throws Exception {
        // With no game to continue, the menu starts at 1 and DOWN wraps from 5 back to 1, skipping
        // 0. UP wraps from 1 to 5. RIGHT_SOFT quits, so the MIDlet stops being current, and this
        // must be the last test.
        toTitle();
        assertEquals(1, SpaceHeroCanvas.menuIndex);
        for (int expected : new int[] {2, 3, 4, 5, 1}) {
            press(DOWN);
            assertEquals(expected, SpaceHeroCanvas.menuIndex);
        }
        press(UP);
        assertEquals(5, SpaceHeroCanvas.menuIndex);
        press(RIGHT_SOFT);
        assertNotSame(canvas.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
