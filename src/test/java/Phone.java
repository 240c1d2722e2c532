import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMIDlet in MicroEmulator's headless host before each test class (each
 * runs in a JVM of its own), stops the loop's own repaints, and drives the canvas as a player
 * does, one paint a tick.
 */
public class Phone {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    public static SpaceHeroCanvas game;
    public static GameCanvas canvas;
    private static Graphics screen;

    @BeforeClass
    public static void start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
        while (SpaceHeroCanvas.m_instance == null || SpaceHeroCanvas.m_midlet.gameThread == null)
            Thread.sleep(10);
        game = SpaceHeroCanvas.m_instance;
        canvas = SpaceHeroCanvas.m_midlet;
        canvas.midlet.pauseApp();
        waitForCurrent(canvas);
        screen = Image.createImage(SpaceHeroCanvas.m_width, SpaceHeroCanvas.m_height).getGraphics();
    }

    /** The screen flow state: 0 splash, 1 second image, 2 title, 3 options, 4 high scores, 5 play, 6 win. */
    public static int state() throws Exception {
        Field f = SpaceHeroCanvas.class.getDeclaredField("m_state");
        f.setAccessible(true);
        return ((Byte) f.get(null)).intValue();
    }

    public static void tick(int n) throws Exception {
        for (int i = 0; i < n; i++)
            canvas.paint(screen);
    }

    public static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    public static void waitForCurrent(Displayable d) throws Exception {
        for (int i = 0; i < 300 && SpaceHeroCanvas.m_display.getCurrent() != d; i++)
            Thread.sleep(10);
        // the host calls hideNotify and showNotify around the switch
        Thread.sleep(50);
    }

    /** Back to the title menu with no suspended game, sound on, and the canvas shown. */
    public static void toTitle() throws Exception {
        if (SpaceHeroCanvas.m_display.getCurrent() != canvas)
            SpaceHeroCanvas.m_display.setCurrent(canvas);
        waitForCurrent(canvas);
        SpaceHeroCanvas.canResume = false;
        SpaceHeroCanvas.isVoiceOn = true;
        game.loadTitleScreen();
    }

    /** Puts foe 0, of the given type and hits, on the ship, and plays one tick. */
    public static Sprite ram(int type, int hits) throws Exception {
        Sprite foe = game.foe[0];
        foe.type = type;
        foe.hits = hits;
        foe.state = 0;
        foe.state3 = 0;
        foe.x = SpaceHeroCanvas.playerX;
        foe.y = SpaceHeroCanvas.playerY;
        foe.frameHalfWidth = foe.frameHalfHeight = 10;
        tick(1);
        return foe;
    }

    public static void setScores(int first, int second, int third) {
        SpaceHeroCanvas.highScore = new int[] {first, second, third};
        SpaceHeroCanvas.playerName = new String[] {"A", "B", "C"};
    }

    /** From the title, a new game played until the level intro is over. */
    public static void newGame() throws Exception {
        toTitle();
        press(LEFT_SOFT);
        tick(20);
    }
}
