/*
 * Runs a vertical scrolling shooter on a MIDP display. It covers two logo screens, a title menu,
 * an options screen, a high-score screen, the level loop and a win picture, and paintScreen and
 * handleCommand pick among them by m_state. While m_state is 5, each paint calls updateGame and
 * then paintGame, so the game advances one tick per repaint, and updateGame moves gameState
 * through intro, play, explosion, respawn, level clear, out of lives and game won. Player and
 * enemy shots share the map pool, and enemies and bonus items share the foe pool; a slot holding
 * -1 is free, so firing and spawning scan for the first such slot. Settings and the top three
 * scores persist in two record stores. Level images are loaded again on every level start or
 * resume, because leaving the game through loadTitleScreen or suspendGame releases them.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Keeps the whole game as mutable fields, many of them static, with m_instance set to the most
 * recently built object. Commands from the forms it shows and from the game canvas come back
 * through commandAction.
 */
public class SpaceHeroCanvas implements CommandListener {
    public static SpaceHeroCanvas m_instance;
    public static String statusText;
    private final int CONST_0 = 0;
    private final int CONST_1 = 1;
    private final int CONST_2 = 2;
    private final int CONST_3 = 3;
    private final int CONST_4 = 4;
    private final int CONST_5 = 5;
    private final int CONST_6 = 6;
    private final int CONST_7 = 7;
    private final int CONST_8 = 8;
    private final int CONST_9 = 9;
    private final int CONST_10 = 10;
    private final int CONST_11 = 11;
    private final int CONST_12 = 12;
    private final int CONST_13 = 13;
    private final int CONST_14 = 14;
    private final int CONST_15 = 15;
    private final int CONST_16 = 16;
    private final int CONST_17 = 17;
    private final int CONST_18 = 18;
    private final int CONST_19 = 19;
    private final int CONST_20 = 20;
    private final int CONST_21 = 21;
    private final int CONST_22 = 22;
    private final int CONST_23 = 23;
    private final int CONST_24 = 24;
    private final int CONST_25 = 25;
    private final int CONST_26 = 26;
    private final int CONST_27 = 27;
    private final int CONST_28 = 28;
    private final int CONST_29 = 29;
    private final int CONST_30 = 30;
    private final int CONST_31 = 31;
    public final int CONST_32 = 32;
    /**
     * Text table indexed by fixed ids; after loadStrings it holds 32 entries, ids 0 to 31, and the
     * code reads single ids such as 21 to 29 directly.
     */
    public static String[] strings;
    /**
     * Six menu headings copied from the odd ids by loadTitleScreen; handleKeyAction also uses its
     * length as the number of title entries to cycle through.
     */
    public static String[] m_mainScreen = null;
    public static String IMG_PATH = "/";
    public static String IMG_EXT = ".png";
    /**
     * drawFooter draws the soft-key labels only while this is true.
     */
    public boolean MainScreen;
    /**
     * True while a left game can be picked up again; only then is title entry 0 preselected and
     * reachable with the arrow keys.
     */
    public static boolean canResume;
    public static boolean flagE;
    /**
     * While true, updateGame returns at once and the next game key only clears it; loadGameImages
     * also reads it to tell a resume from a fresh start.
     */
    public static boolean IsPause;
    public int score;
    public Font m_font1;
    public Font m_font2;
    public static GameCanvas m_midlet;
    public static Display m_display;
    public static int lineIdx = 0;
    public static int currentGroup = -1;
    /**
     * Scroll offset of the map, kept in 0..m_height-1; paintGame draws the buffer at coord -
     * m_height and at coord so the two copies always fill the screen with no gap.
     */
    public static int coord = 1;
    public int moveSpeed;
    /**
     * Ship centre and the size of one ship frame; playerW is a fifth of the ship sheet's width and
     * playerH its full height.
     */
    public static int playerX, playerY, playerW, playerH;
    /**
     * Banking in -2..2 during play; paintGame shows ship frame 2 + tilt, so tilt 0 is the middle
     * of five frames.
     */
    public static int tilt;

    /**
     * Player shot type 0..3, used as the row of GameCanvas.shotTable and frameTable and as the map
     * health code of each new player shot.
     */
    public static int weaponLevel = 0;
    /**
     * Energy 0..40, drawn as a bar of exactly that many pixels; lives start at 3 for a new game
     * and drop by one when an explosion begins.
     */
    public static int playerBlood, playerLife;
    public int animToggle;
    public Image img_map;
    public Image img_bg;
    public Image img_blood;
    public Image img_boom;
    public Image img_boom2;
    public static Image m_buffer;
    public Image img_inter;
    public Image[] img_weapon = new Image[3];
    public Image[] img_enemy = new Image[10];
    public boolean ready = false;
    /**
     * Bit set of held directions: 1 left, 2 right, 4 up, 8 down; onKeyInput sets bits and
     * clearKeys empties it.
     */
    public int keyDirection = 0;
    /**
     * Ticks left before the next automatic shot; firing loads it from shotTable column 3, and it
     * counts down in states 1 and 4.
     */
    public int fireDelay = 0;
    public boolean autoShoot = true;
    /**
     * Phase of the level: 0 intro, 1 play, 2 no lives left, 3 ship exploding, 4 respawn blink, 5
     * level cleared and flying off, 6 every level cleared.
     */
    public static int gameState = 0;
    /**
     * 0..2 while a level runs; it reaches 3 only at the moment the last level is cleared, which
     * switches gameState to 6.
     */
    public static int gameLevel;
    /**
     * Pool of shots and their explosions, where health is the slot's state: -1 free, 0..3 a player
     * shot type, 4..13 an enemy shot type, 100..105 an explosion frame.
     */
    public Entity[] map = new Entity[35];
    /**
     * Pool of enemies and bonus items: type -1 is a free slot, 0..99 a live object with type 9 a
     * bonus item, and 100 or 199 a destroyed one.
     */
    public Sprite[] foe = new Sprite[20];
    /**
     * Ticks since the last spawn, compared with the spawn delay in eventTable column 5; it does
     * not advance during the intro.
     */
    public int tick = 0;
    /**
     * Ticks since the current gameState began; the timers, fly-off, blinking and message shimmer
     * all read it.
     */
    public int startTick = 0;

    /**
     * Ten rows of three values for each of the three levels. Only column 0 is read in this class,
     * in loadGameImages, where each of a level's ten rows names one enemy image file.
     */
    public static final int[][][] levelSpawnTable =
            {
                    {
                            {911, 2, 100},

                            {711, 2, 2},
                            {712, 2, 2},
                            {713, 1, 2},
                            {714, 2, 2},

                            {733, 1, 2},
                            {511, 2, 5},
                            {301, 2, 100},
                            {912, 2, 50},
                            {100, 2, 0}
                    },

                    {

                            {921, 2, 200},

                            {721, 2, 3},
                            {722, 1, 3},
                            {723, 1, 3},
                            {724, 2, 3},

                            {713, 1, 3},
                            {521, 2, 5},
                            {301, 2, 100},
                            {922, 2, 100},
                            {100, 2, 0}
                    },

                    {

                            {931, 2, 300},

                            {731, 1, 4},
                            {732, 1, 4},
                            {735, 1, 4},
                            {734, 1, 4},
                            {723, 1, 4},
                            {531, 2, 5},
                            {301, 2, 100},
                            {932, 2, 150},

                            {100, 2, 0}
                    }
            };

    /**
     * Frame layout of each shot type, indexed by map health 0..11: column 0 is the paintGame
     * offset, column 1 the combined width of the type's frames, column 2 their height. Within one
     * sheet each start equals the previous start plus the previous width, e.g. rows 4 to 8 start
     * at 0, 3, 6, 11 and 27.
     */
    public static final int[][] frameTable = {
            {0, 8, 6},
            {8, 3, 10},
            {11, 13, 12},
            {24, 9, 12},
            {0, 3, 3},
            {3, 3, 3},
            {6, 5, 5},
            {11, 16, 4},
            {27, 12, 6},
            {0, 6, 10},
            {6, 5, 10},
            {11, 30, 11}
    };

    /**
     * One list per level, of 54, 59 and 63 entries, each entry the first GameCanvas.eventTable row
     * of one wave; updateGame walks a list from loopStart to its end.
     */
    public static final int[][] waveTable = new int[][]{
            {
                    45, 122, 0, 100, 130, 168, 145, 49, 183, 65,
                    19, 115, 13, 126, 62, 112, 71, 3, 59, 174,
                    132, 156, 86, 76, 41, 134, 62, 94, 100, 3,
                    45, 183, 107, 88, 22, 122, 33, 130, 174, 19,
                    134, 13, 45, 0, 139, 185, 86, 62, 115, 126,
                    65, 19, 115, 13},

            {
                    15, 122, 3, 45, 183, 57, 107, 88, 145, 33,
                    183, 49, 130, 86, 62, 115, 3, 62, 112, 71,
                    59, 148, 156, 134, 174, 86, 76, 41, 132, 62,
                    94, 100, 45, 0, 100, 168, 130, 22, 122, 19,
                    65, 13, 49, 115, 126, 45, 185, 0, 139, 174,
                    19, 134, 13, 62, 94, 100, 45, 0, 100},

            {
                    122, 162, 19, 65, 13, 115, 126, 45, 0, 139,
                    100, 174, 183, 19, 134, 13, 15, 122, 3, 112,
                    71, 33, 45, 183, 57, 107, 88, 145, 15, 148,
                    49, 130, 86, 62, 115, 3, 62, 76, 41, 132,
                    59, 148, 156, 134, 174, 86, 185, 62, 94, 45,
                    0, 100, 168, 130, 22, 33, 45, 183, 57, 107,
                    88, 145, 15}

    };

    /**
     * Index of the current wave in waveTable[gameLevel]; it equals loopEnd once every wave has
     * been spawned.
     */
    public int loopStart = 0;

    /**
     * Number of waves in the current level, set by loadGameImages.
     */
    public int loopEnd;
    public Image img_win;

    public Form m_form;
    public TextField m_textfield;
    /**
     * Internal codes that commandAction passes for the canvas OK and BACK commands; handleCommand
     * also maps the FIRE action to KEY_OK.
     */
    public final int KEY_OK = 1638;
    public final int KEY_CANCEL = 1639;
    /**
     * Screen on show: 0 first logo, 1 second logo, 2 title, 3 options, 4 high scores, 5 game, 6
     * win picture.
     */
    private static byte m_state = 0;
    private final int LEVEL_COUNT = 3;
    public static Image m_logo;
    /**
     * Time in milliseconds at which the current logo screen ends; a key in m_state 0 or 1 sets it
     * to now so the next paint moves on.
     */
    private long m_loopEnd;
    public static int menuIndex;
    /**
     * Alternates 0 and 1 on each drawMenu call, so the selected item bobs by one pixel.
     */
    public static int blinkState = 0;
    /**
     * Option codes parallel to m_menuDesc: 0 is sound and 1 vibration, as refreshOptionLabels and
     * toggleOption read them.
     */
    public int[] m_menuItem;
    public String[] m_menuDesc;
    public static boolean isVoiceOn = true;
    public static boolean on_VIBRATION = true;
    public final byte _ON = 0x01;
    public final byte _OFF = 0x00;
    public String strLeftKey;
    public String strRightKey;
    public int paintY;
    /**
     * Parallel arrays of the top three, highest first; they are written through saveHighScores and
     * read back by loadHighScores.
     */
    public static int[] highScore = {0, 0, 0};
    public static String[] playerName = {"-", "-", "-"};
    /**
     * Rank that tryRecordScore opened for the new score; commandAction stores the entered name at
     * this index.
     */
    private int idx;
    /**
     * Computed once per instance from the static screen size, so m_width and m_height must be set
     * before the first instance is built.
     */
    private final int halfScreenHeight = m_height / 2;
    private final int halfScreenWidth = m_width / 2;
    public Form m_form2;
    public Form m_form3;
    public static int m_width;
    public static int m_height;
    public static Random random = null;

    /**
     * Creates fonts and pools, loads settings, scores, the first logo and the text table, and
     * leaves m_state alone, so painting starts from whatever screen m_state already names, the
     * first logo on a fresh start.
     */
    public SpaceHeroCanvas(GameCanvas pMidlet) {
        m_font1 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        m_font2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        moveSpeed = 1;
        img_weapon = new Image[3];
        img_enemy = new Image[10];
        ready = false;
        keyDirection = 0;
        fireDelay = 0;
        autoShoot = true;
        map = new Entity[35];
        foe = new Sprite[20];
        tick = 0;
        startTick = 0;
        loopStart = 0;

        loopEnd = 0;

        paintY = m_height;
        m_midlet = pMidlet;
        m_instance = this;
        m_display = Display.getDisplay(m_midlet.getMidlet());
        canResume = false;
        flagE = false;
        IsPause = false;
        // The options list has a sound entry, plus a vibration entry when the device supports
        // vibration.
        int idx = 1;
        if (m_midlet.isVibrationSupported())
            idx++;
        m_mainScreen = new String[6];
        m_menuItem = new int[idx];
        m_menuDesc = new String[idx];

        // Any exception from these loads is swallowed; loadLogo also starts the four-second timer
        // for the first logo screen.
        try {
            loadSettings();
            loadHighScores();
            loadLogo();
        } catch (Exception _ex) {
        }
        // All slots start free, so the first shot and the first spawn take slot 0.
        for (int i = 0; i < 35; i++)
        {
            map[i] = new Entity();
            map[i].health = -1;
        }

        for (int i = 0; i < 20; i++)
        {
            foe[i] = new Sprite();
            foe[i].type = -1;
        }
        strings = new String[CONST_32];

        try {
            InputStream is = this.getClass().getResourceAsStream("/sr.ini");
            loadStrings(new DataInputStream(is));
        } catch (Exception ex) {
            logMessage("Can't load string.");
        }
    }

    public void loadStrings(DataInputStream iniFile) {
        try {
            String locale = java.lang.System.getProperty("microedition.locale");
            if (locale == null) {
                locale = "";
            }
            int langCount = iniFile.readInt();
            int i = 0;
            String lang;
            int bytesSkip;
            do {
                lang = iniFile.readUTF();
                bytesSkip = iniFile.readInt();
            }
            while (++i < langCount && !locale.startsWith(lang));

            // Each header entry read took eight bytes, a two-character language code plus an int,
            // and the count took four, so this skip lands at bytesSkip counted from the start;
            // with no matching locale the last language read is used.
            iniFile.skip(bytesSkip - i * 8 - 4);
            int strs = iniFile.readInt();
            int maxID = iniFile.readInt();
            // The table grows when the resource uses ids beyond its current end.
            if (maxID > strings.length - 1) {
                strings = new String[maxID + 1];
            }

            for (int byteRead = 0; byteRead < strs; byteRead++) {
                int stringID = iniFile.readInt();
                strings[stringID] = iniFile.readUTF();
            }
        }
        catch (Exception e) {
        }


        // built-in texts replace whatever was read from the resource
        strings=new String[]{
                "\u7ee7\u7eed\u6e38\u620f",
                "\u7ee7\u7eed\u6e38\u620f",
                "\u5f00\u59cb",
                "\u5f00\u59cb\u6e38\u620f",
                "\u8bbe\u7f6e",
                "\u8bbe\u7f6e",
                "\u6392\u884c\u699c",
                "\u6392\u884c\u699c",
                "\u5e2e\u52a9",
                "\u64cd\u4f5c\u89c4\u8303",
                "\u5173\u4e8e",
                "\u5173\u4e8e",
                "\u8f7d\u5165...",
                "\u518d\u6765",
                "\u7ea7\u522b",
                "\u8fc7\u5173",
                "\u4f60\u6302\u4e86",
                "\u80dc\u5229\u5b8c\u6210",
                "\u6e38\u620f\u7ed3\u675f",
                "\u8f93\u5165\u540d\u5b57",
                "\u4fdd\u5b58",
                "\u58f0\u97f3",
                "\u9707\u52a8",
                "\u5f00",
                "\u5173",
                "\u9009\u62e9",
                "\u9000\u51fa",
                "",
                "\u8fd4\u56de",

                "\u793a\u4f8b\u5de5\u4f5c\u5ba4\u51fa\u54c1 \u793a\u4f8b\u516c\u53f8\u4ee3\u7406\u53d1\u884c \n"
                        + "\u5ba2\u670d\u7535\u8bdd: \n000-00000000 \n00000000000 \nEmail:\n"
                        + "support@publisher.example \n\u7f51\u5740:\nwww.publisher.example \nWAP\u7f51\u7ad9 wap.publisher.example",

                "\u8bf7\u7a0d\u5019",
                "\u6682\u505c"

        };


    }


    /**
     * Any exception escaping loadGameImages stops here, so callers always go on to startLevel.
     */
    public void reloadLevel() {
        try {
            loadGameImages();
        } catch (Exception ex) {
        }
    }

    /**
     * Puts the wave cursor, timers and flags back to a level start, and clears IsPause so the next
     * loadGameImages places the ship fresh. Only a start at level 0 also zeroes score and resets
     * energy and weapon, so moving to the next level keeps them; lives are set by the caller.
     */
    public void resetGame() {
        tilt = 0;
        lineIdx = 0;
        currentGroup = -1;
        loopStart = 0;
        gameState = 0;
        autoShoot = true;
        IsPause = false;

        if (gameLevel == 0) {
            score = 0;
            playerBlood = 40;
            weaponLevel = 0;
        }
    }

    /**
     * Drops every image reference, including the map buffer and the logo, so whatever is painted
     * next must load its images again; System.gc only requests a collection.
     */
    public void releaseImages() {
        m_buffer = null;
        img_map = null;
        m_logo = null;
        img_bg = null;
        img_blood = null;
        img_boom = null;
        img_boom2 = null;
        img_inter = null;
        statusText = null;

        for (int i = 0; i < 3; i++) {
            img_weapon[i] = null;
        }

        for (int i = 0; i < 10; i++) {
            img_enemy[i] = null;
        }

        System.gc();
    }

    /**
     * Images stay loaded on the game-over and win states. Otherwise they are dropped, and canResume
     * is set so the title menu offers index 0, which reloads them and resumes.
     */
    public void suspendGame() {
        if (gameState == 2 || gameState == 6) {
        } else {
            releaseImages();
        }
        if (gameState != 2 && gameState != 6) {
            canResume = true;
        }
    }


    /**
     * Draws one game frame in layers: scrolled map, enemies, shots and explosions, the ship or its
     * explosion, the centre message, the top panel with energy, lives and score, and the soft
     * keys. paintScreen runs updateGame just before it.
     */
    public void paintGame(Graphics g) throws Exception {
        g.drawImage(m_buffer, 0, coord - m_height, Graphics.TOP | Graphics.LEFT);
        g.drawImage(m_buffer, 0, coord, Graphics.TOP | Graphics.LEFT);
        // Enemies go down before shots, so shots and explosions are drawn on top of them.
        for (int i = 0; i < 20; i++)
            foe[i].draw(this, g);


        int offset3 = 0;
        int offset = 0;
        int offset2 = 0;
        int typeIdx = 0;
        int frames = 0;
        int frameW = 0;
        int frameH = 0;
        for (int i = 0; i < 35; i++)
        {
            // An explosion is drawn as two copies of the three-frame sheet, a third of a frame
            // left and right of the hit point, showing frame health - 100; at 103 to 105 the sheet
            // is shifted wholly out of the clip, so the slot stays taken but draws nothing until
            // it is freed.
            if (map[i].health >= 100)
            {
                frames = 3;
                frameW = img_boom.getWidth() / frames;
                frameH = img_boom.getHeight();
                offset = map[i].posX - frameW / 2;
                offset2 = map[i].posY - frameH / 2;
                g.setClip(offset - frameW / 3, offset2, frameW, frameH);
                g.drawImage(img_boom, offset - frameW / 3 - (map[i].health - 100) * frameW, offset2, Graphics.TOP | Graphics.LEFT);
                g.setClip(offset + frameW / 3, offset2, frameW, frameH);
                g.drawImage(img_boom, offset + frameW / 3 - (map[i].health - 100) * frameW, offset2, Graphics.TOP | Graphics.LEFT);
            } else if (map[i].health != -1) {
                typeIdx = map[i].health;
                if (map[i].health == 0 || map[i].health == 1 ||
                        map[i].health == 2 || map[i].health == 3)
                    offset3 = 0;
                else if (map[i].health == 9 || map[i].health == 10 || map[i].health == 11)
                    offset3 = 2;
                else
                    offset3 = 1;

                offset = map[i].posX - map[i].centreX;
                offset2 = map[i].posY - map[i].centreY;
                g.setClip(offset, offset2, map[i].trueWidth, map[i].trueHeight);
                // frameTable column 0 is where this type's frames start in its sheet, and frameIndex
                // steps across frames trueWidth wide. For row {11, 16, 4} with 4 frames, frame 2
                // starts at 11 + 2 * 4 = 19. Types 0..3 use sheet 0, types 9..11 sheet 2, the rest
                // sheet 1.
                g.drawImage(img_weapon[offset3], offset - map[i].frameIndex * map[i].trueWidth - frameTable[typeIdx][0], offset2, Graphics.TOP | Graphics.LEFT);
            }
        }


        // While respawning the ship blinks: (startTick & 2) is set for two ticks out of four, e.g.
        // ticks 2, 3, 6 and 7.
        if (gameState == 1 || gameState == 0 || gameState == 5 || gameState == 6 ||
                (gameState == 4 && (startTick & 2) != 0))
        {
            g.setClip(playerX - playerW / 2, playerY - playerH / 2, playerW, playerH);
            // The five-frame sheet is centred on playerX and shifted by tilt frames, which puts
            // frame 2 + tilt in the clip; tilt -2 shows frame 0 and tilt 2 frame 4.
            g.drawImage(img_bg, playerX - tilt * playerW, playerY, Graphics.VCENTER | Graphics.HCENTER);
            g.setClip(playerX - 2, playerY + 8, 5, 4);
        } else if (gameState == 3 && startTick <= 21)
        {
            // Counts down from 7 at startTick 0 to 0 at startTick 21, one step every three ticks.
            typeIdx = 7 - startTick / 3;
            frameW = img_boom2.getWidth() / 4;
            frameH = img_boom2.getHeight();
            offset = playerX - frameW / 2;
            offset2 = playerY - frameH / 2;

            int pieces[][] =
                    {
                            {0, 0, 0},
                            {7, -7, 0},
                            {0, -15, 0},
                            {-7, 7, 1},
                            {7, 7, 2},
                            {-7, -7, 2},
                            {0, -10, 3},
                            {-15, 0, 0},
                            {15, 0, 1},
                            {-10, -7, 2},
                            {10, -5, 3},
                            {0, 0, 3}
                    };
            for (int i = 0; i < pieces.length; ++i) {
                g.setClip(offset + pieces[i][0], offset2 + pieces[i][1], frameW, frameH);
                // Each piece is {dx, dy, frame lag}. A piece shows frame typeIdx - lag and is
                // visible only while that frame is 0..3 of the four-frame sheet, so pieces with a
                // larger lag appear first. At startTick 12 (typeIdx 3), lag-0 pieces show frame 3
                // and lag-3 pieces show frame 0.
                g.drawImage(img_boom2, offset + pieces[i][0] - (typeIdx - pieces[i][2]) * frameW, offset2 + pieces[i][1],
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        // Later tests overwrite earlier ones, so a state message replaces the pause text once
        // startTick passes 10.
        String centreString = "";
        if (IsPause)
            centreString = "\u6682\u505c";
        // The intro shows text id 14 followed by the level number counted from 1, so gameLevel 0
        // shows 1.
        if (gameState == 0 && startTick > 10)
            centreString = strings[CONST_14] + (gameLevel + 1);

        if (gameState == 5 && startTick > 10)
            centreString = strings[15];

        if (gameState == 2 && startTick > 10)
            centreString = "\u6e38\u620f\u7ed3\u675f";
        if (gameState == 6 && startTick > 10) {
            centreString = strings[17];
        }

        if (centreString.length() != 0) {
            g.setClip(0, 0, m_width, m_height);

            g.setFont(m_font1);
            // The text drops one pixel on even ticks; it stands still while paused because
            // updateGame then leaves startTick unchanged.
            drawCenteredText(g, centreString, m_width / 2, m_height / 2 + (startTick % 2 == 0 ? 1 : 0), (Graphics.HCENTER | Graphics.TOP));
        }
        g.setClip(0, 0, m_width, img_inter.getHeight());
        g.drawImage(img_inter, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Clipping the gauge image to playerBlood pixels wide from x 30 shows that much of it: 40
        // pixels at full energy, none at 0.
        g.setClip(30, 3, playerBlood * 40 / 40, 3);
        g.drawImage(img_blood, 30, 3, Graphics.TOP | Graphics.LEFT);

        String text = "";
        // Lives show as a number, or a dash once none are left.
        if (playerLife > 0)
            text = String.valueOf(playerLife);
        else
            text = "-";
        if (text.length() != 0) {
            g.setClip(0, 0, m_width, m_height);
            g.setFont(m_font1);
            drawCenteredText(g, text, 15, 1, (Graphics.LEFT | Graphics.TOP));
        }
        // The score is right-aligned at x 125 whatever the screen width.
        drawCenteredText(g, String.valueOf(score), 125, 1, Graphics.RIGHT | Graphics.TOP);

        // Soft-key labels are drawn except in state 6.
        if (gameState != 6) {
            drawFooter(g);
        }
    }

    /**
     * Empties every direction bit at once, so when two directions are held, releasing either one
     * stops both.
     */
    public void clearKeys(int keyCode, int gameAction) {
        keyDirection = 0;
    }


    /**
     * At most one branch runs per call, so each press adds one direction bit, and bits pile up
     * across presses until clearKeys.
     */
    public void onKeyInput(int keyCode, int gameAction) {
        // While paused, the first key only unpauses and is consumed, so it neither moves the ship
        // nor toggles fire.
        if (IsPause) {
            IsPause = false;
            return;
        }


        if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
            keyDirection |= 8;
        else if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            keyDirection |= 4;
        } else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            keyDirection |= 1;
        } else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            keyDirection |= 2;
        } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
            // Fire toggles automatic shooting, except during the level intro.
            if (gameState != 0)
                autoShoot = !(autoShoot);
        }

    }


    /**
     * Replaces the canvas with a form holding one text field of at most five characters; its save
     * command, labelled with id 20, comes back through commandAction, which writes the name at
     * idx, so tryRecordScore must have set idx first.
     */
    public void showNameForm() {
        try {
            m_form = new Form("\u8F93\u5165\u540D\u5B57");
            m_textfield = new TextField("\u8F93\u5165\u540D\u5B57", null, 5, 0);
            m_form.append(m_textfield);
            m_form.addCommand(new Command(strings[20], Command.OK, 1));
            m_form.setCommandListener(this);
            m_display.setCurrent(m_form);
        } catch (Exception ex) {
            System.out.println("exampleuser");
        }

    }



    /**
     * Advances the game one tick: scroll, due spawns, level change, state timers, enemy updates,
     * ship movement and firing, then shots and collisions. Enemies update before the energy check
     * and the collision tests, so damage they deal this tick already counts.
     */
    public void updateGame() {
        if (IsPause)
            return;

        // scroll the background
        coord += moveSpeed;
        // Wrapping at m_height keeps coord in 0..m_height-1.
        if (coord >= m_height)
            coord = 0;

        // spawn enemies of the current wave once their delay has passed
        while (loopStart < loopEnd
                && GameCanvas.eventTable[waveTable[gameLevel][loopStart] + lineIdx][5] <= tick
                && gameState != 3 && gameState != 4) {
            // With tick back at 0, each further row is due in this same tick only if its delay is
            // 0 or less, so a run of zero-delay rows appears together.
            tick = 0;
            // A row from another group ends the wave: the cursor moves to the next wave and the
            // loop tests that wave's first row. At the very start currentGroup is -1, so the first
            // wave is adopted without moving the cursor.
            if (currentGroup != (GameCanvas.eventTable[waveTable[gameLevel][loopStart] + lineIdx][1] % 100))
            {
                lineIdx = 0;
                if (currentGroup != -1)
                    loopStart++;
                if (loopStart != loopEnd) {
                    currentGroup = GameCanvas.eventTable[waveTable[gameLevel][loopStart] + lineIdx][1] % 100;
                    continue;
                }
                // Every wave is used; startTick restarts, and the loop condition now fails.
                startTick = 0;
                continue;
            }
            int i = 0;
            // Takes the first free enemy slot; spawn receives the wave index and the row within
            // the wave, and lineIdx then moves to the next row.
            while (i < 20 && foe[i].type != -1)
                i++;


            foe[i].spawn(this, loopStart, lineIdx++);
        }

        // The next level starts only when every wave is spawned, the level is cleared, and
        // startTick has reached 100, which the fly-off forces once the ship is off screen.
        if (loopStart == loopEnd && gameState == 5 && gameLevel < LEVEL_COUNT) {
            if (startTick >= 100)
                gameState = 1;

            if (gameState == 1) {

                loopStart = 0;
                currentGroup = (GameCanvas.eventTable[waveTable[gameLevel][loopStart] + lineIdx][1] % 100);

                gameLevel++;

                // After the third level the game is won instead of loading a fourth.
                if (gameLevel == LEVEL_COUNT) {
                    gameState = 6;
                    m_midlet.handleNotice("tttt");
                } else {
                    // resetGame at a level above 0 keeps score, energy and weapon, and clears
                    // IsPause, so the new level places the ship fresh.
                    resetGame();
                    reloadLevel();
                    startLevel();
                }
            }
        }


        tick++;
        startTick++;


        if (gameState == 2 || gameState == 6) {
            if (gameState == 2) {
                // The out-of-lives sound plays once, on the first tick of state 2.
                if (startTick == 1) {

                    m_midlet.playSound(3);
                }
            }
        }


        if (gameState == 5 || gameState == 6) {
            tilt = 0;
            // Fly-off: after 10 ticks the ship climbs 4 pixels a tick, and once it is above -10,
            // startTick is held at 100.
            if (playerY > -10 && startTick > 10) {
                playerY -= 4;
            }
            if (playerY < -10) {
                startTick = 100;
            }

            if ((keyDirection & 2) != 0)
            {
                tilt--;
                if (tilt < 0)
                    tilt = 0;
            }

            if ((keyDirection & 1) != 0)
            {
                tilt++;
                if (tilt > 0)
                    tilt = 0;
            }
        } else if (gameState == 3)
        {
            // The explosion lasts 20 ticks, then respawn follows if a life remains; playerLife was
            // already lowered when the explosion began.
            if (startTick > 20) {

                if (playerLife > 0) {
                    gameState = 4;
                } else
                    gameState = 2;
                startTick = 0;
            } else if (startTick == 1) {

                // Sound 1 is skipped while sound 2 is still playing.
                if (m_midlet.isNotPlaying(2))
                    m_midlet.playSound(1);
                m_midlet.vibrate(1000);
            }
        } else if (gameState == 4)
        {
            // Respawn restores full energy and the base weapon on each tick, for 2 * tile size
            // ticks in all.
            playerBlood = 40;
            weaponLevel = 0;

            if (startTick >= (2 * m_midlet.getTileSize())) {
                gameState = 1;
                startTick = 0;
            }
        } else if (gameState == 0) {
            // Cancels the increment above so spawn delays do not run during the intro; play begins
            // when startTick reaches 20.
            tick--;
            if (startTick == 20) {
                gameState = 1;
            }
        }
        for (int i = 0; i < 20; i++)
        {
            foe[i].update(this);
        }
        // Enemy updates can push energy below zero; it is clamped to 0, and during play this costs
        // one life and starts the explosion.
        if (playerBlood < 0)
        {
            playerBlood = 0;
            if (gameState == 1) {
                playerLife--;
                gameState = 3;
                startTick = 0;
            }

        }
        if (gameState == 1 || gameState == 4)
        {
            boolean moved = false;
            if ((keyDirection & 1) != 0)
            {
                // Moves are 4 pixels a tick; left stops once playerX is at or below playerW - 5,
                // right once it reaches m_width - playerW + 5.
                if (playerX > playerW - 5) {
                    playerX -= 4;
                }
                // Tilt follows the held key one step a tick, clamped to -2..2; holding both keys
                // leaves it where it was.
                tilt--;
                if (tilt < -2) tilt = -2;
                moved = true;
            }

            if ((keyDirection & 2) != 0)
            {
                if (playerX < m_width - playerW + 5) {
                    playerX += 4;
                }
                tilt++;
                if (tilt > 2) tilt = 2;
                moved = true;
            }

            if ((keyDirection & 4) != 0)
            {
                // Up movement is limited to the lower half of the screen.
                if (playerY > m_height / 2)
                    playerY -= 4;
            }
            if ((keyDirection & 8) != 0)
            {
                if (playerY < m_height - playerH / 2 - 5)
                    playerY += 4;
            }

            // With no horizontal key, the ship levels out one step a tick.
            if (!moved)
            {
                if (tilt < 0)
                    tilt++;
                else if (tilt > 0)
                    tilt--;
            }
            animToggle = (animToggle + 1) % 2;


            if (gameState == 1) {
                if (autoShoot) {
                    int i = 0;
                    if (fireDelay == 0) {
                        // fire a new shot from the first free slot
                        while (i < 35) {
                            if (map[i].health == -1) {
                                map[i].health = weaponLevel;
                                map[i].speedY = GameCanvas.shotTable[weaponLevel][2];
                                map[i].speedX = 0;
                                map[i].posX = playerX;
                                // The shot starts one step behind the muzzle. The move loop below
                                // runs in this same tick and adds speedY once, so the shot first
                                // appears at the ship's top edge.
                                map[i].posY = playerY
                                        - playerH / 2 - map[i].speedY;
                                // shotTable columns used here: 0 is the frame count (must not be
                                // 0, since it is used as a divisor and a modulus), 1 is damage, 2
                                // is vertical speed, 3 is cooldown.
                                map[i].frameCount = GameCanvas.shotTable[weaponLevel][0];
                                map[i].damage = GameCanvas.shotTable[weaponLevel][1];
                                fireDelay = GameCanvas.shotTable[weaponLevel][3];
                                // Frame width is the row's combined width divided by the frame
                                // count; for example, a frame count of 2 on row {0, 8, 6} gives 4
                                // by 6 frames centred at (2, 3), the size paintGame and the hit
                                // tests use.
                                map[i].trueWidth = frameTable[weaponLevel][1] / map[i].frameCount;
                                map[i].trueHeight = frameTable[weaponLevel][2];
                                map[i].centreX = map[i].trueWidth / 2;
                                map[i].centreY = map[i].trueHeight / 2;
                                break;
                            }
                            i++;
                        }
                    }
                }
            }


            // It also counts down while respawning, so the cooldown keeps running then.
            if (fireDelay > 0)
                fireDelay--;
        }
        // An explosion advances one frame a tick and frees its slot on reaching 106, six ticks
        // after the hit.
        for (int i = 0; i < 35; i++) {
            if (map[i].health >= 100) {
                map[i].health++;
                if (map[i].health == 106) {
                    map[i].health = -1;
                }
            } else if (map[i].health != -1) {

                map[i].posY += map[i].speedY;
                map[i].posX += map[i].speedX;

                // frameIndex cycles through 0..frameCount-1.
                map[i].frameIndex = (map[i].frameIndex + 1) % map[i].frameCount;

                // A shot that leaves the screen at the top or bottom frees its slot.
                if (map[i].posY < 0 || map[i].posY > m_height) {
                    map[i].health = -1;
                }
                // Hits count only during play; in other states shots pass through.
                if (gameState == 1) {
                    // player shots against enemies
                    if (map[i].health >= 0 && map[i].health <= 3)
                    {
                        if (gameState != 1) {
                            break;
                        }
                        // The shot hits the first live enemy whose box overlaps its own, with
                        // touching edges counted; type 9 bonus items are never hit. A shot at x 60
                        // with centreX 2 meets a foe at x 66 with frameHalfWidth 4 at 62, which
                        // counts as overlapping.
                        for (int j = 0; j < 20; j++) {
                            if (foe[j].type >= 0 && foe[j].type < 100
                                    && map[i].posX - map[i].centreX <= foe[j].x + foe[j].frameHalfWidth
                                    && map[i].posX + map[i].centreX >= foe[j].x - foe[j].frameHalfWidth
                                    && map[i].posY - map[i].centreY <= foe[j].y + foe[j].frameHalfHeight
                                    && map[i].posY + map[i].centreY >= foe[j].y - foe[j].frameHalfHeight
                                    && foe[j].type != 9)
                            {
                                // The shot becomes an explosion on the spot, and each point of
                                // damage scores 10.
                                map[i].health = 100;
                                foe[j].hits -= map[i].damage;
                                score += map[i].damage * 10;
                                // An enemy is destroyed only when its hits drop below zero: a foe
                                // with 3 hits survives damage 2 at 1 and falls to -1 on the next
                                // such shot.
                                if (foe[j].hits < 0) {
                                    // Destroying type 0 ends the level; on the third level,
                                    // gameLevel 2, it wins the game at once.
                                    if (foe[j].type == 0) {
                                        startTick = 0;
                                        if (gameLevel != 2) {
                                            gameState = 5;
                                        } else {
                                            gameState = 6;
                                        }
                                        m_midlet.handleNotice("");
                                    }
                                    // Types other than 0 and 8 become 100 with sound 0; types 0
                                    // and 8 become 199 with sound 1.
                                    if (foe[j].type != 0 && foe[j].type != 8) {
                                        foe[j].type = 100;
                                        if (m_midlet.isNotPlaying(2))
                                            m_midlet.playSound(0);
                                        break;
                                    }
                                    foe[j].type = 199;
                                    if (m_midlet.isNotPlaying(2))
                                        m_midlet.playSound(1);
                                }
                                break;
                            }
                        }
                        // A player shot is never tested against the ship.
                        continue;
                    }
                    // enemy shots against the player
                    if (map[i].health >= 4 && map[i].health <= 13
                            && map[i].posX - map[i].centreX < playerX + playerW / 2 && map[i].posX + map[i].centreX > playerX - playerW / 2
                            && map[i].posY - map[i].centreY < playerY + playerH / 2 && map[i].posY + map[i].centreY > playerY - playerH / 2) {
                        // This overlap test is strict, unlike the player-shot test. Once energy is
                        // used up here, gameState is no longer 1, so later shots in the same tick
                        // cost no further life.
                        map[i].health = 100;
                        playerBlood -= map[i].damage;
                        if (playerBlood <= 0) {
                            playerLife--;
                            gameState = 3;
                            startTick = 0;
                        }
                    }
                }
            }
        }
        if (gameState == 1) {
            // The loop stops as soon as the ship dies, so one tick costs at most one life.
            for (int j = 0; j < 20 && gameState == 1; j++) {
                if (foe[j].type >= 0 && foe[j].type < 100) {
                    if (foe[j].x - foe[j].frameHalfWidth < playerX + playerW / 2 && foe[j].x + foe[j].frameHalfWidth > playerX - playerW / 2 && foe[j].y - foe[j].frameHalfHeight < playerY + playerH / 2 && foe[j].y + foe[j].frameHalfHeight > playerY - playerH / 2) {
                        if (foe[j].type != 9)
                        {
                            // A collision trades energy: the ship loses the enemy's remaining
                            // hits, the enemy loses the ship's energy from before the hit, and
                            // that energy times 20 is scored. Energy 40 against hits 15 leaves 25
                            // energy and hits -25, destroying the enemy and scoring 800.
                            int k = playerBlood;
                            playerBlood -= foe[j].hits;

                            if (playerBlood <= 0) {
                                playerLife--;

                                gameState = 3;
                                startTick = 0;
                            }
                            foe[j].hits -= k;
                            score += k * 20;
                            if (foe[j].hits < 0) {
                                if (foe[j].type == 0)
                                {
                                    startTick = 0;
                                    if (gameLevel != 2) {
                                        gameState = 5;

                                    } else {
                                        gameState = 6;
                                    }
                                    m_midlet.handleNotice("");
                                }
                                if (foe[j].type != 0 && foe[j].type != 8) {
                                    foe[j].type = 100;
                                    if (m_midlet.isNotPlaying(2))
                                        m_midlet.playSound(0);
                                } else {
                                    foe[j].type = 199;
                                    if (m_midlet.isNotPlaying(2))
                                        m_midlet.playSound(1);
                                }
                            }
                        } else
                        {
                            // bonus item: weapon upgrade or full energy
                            if (foe[j].frameIndex == 0)
                            {
                                if (weaponLevel < 3) {
                                    weaponLevel++;
                                } else if (fireDelay < GameCanvas.shotTable[weaponLevel][3] + 3)
                                    fireDelay++;
                            } else if (foe[j].frameIndex == 1) {
                                playerBlood = 40;
                            }

                            foe[j].type = -1;
                            // Other sounds are stopped so the pickup sound 2 plays.
                            m_midlet.stopAllSounds();
                            m_midlet.playSound(2);
                        }
                    }
                }
            }
            if (playerLife <= 0) {
                playerLife = 0;
            }
        }
    }


    /**
     * Loads the first logo and gives it four seconds from now, measured by paintSplash.
     */
    public void loadLogo() throws Exception {
        m_loopEnd = System.currentTimeMillis() + 4000;
        m_logo = null;
        m_logo = Image.createImage(IMG_PATH + "logo" + IMG_EXT);
    }

    /**
     * Paints the logo on white and, once its time is up, moves to m_state 1 with the second logo;
     * a failed load is only logged, leaving m_logo null.
     */
    public void paintSplash(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, m_width, m_height);

        g.drawImage(m_logo,
                halfScreenWidth,
                m_height / 2,
                Graphics.VCENTER | Graphics.HCENTER);


        if (m_loopEnd < System.currentTimeMillis()) {
            m_state = 1;
            try {
                loadLsdScreen();
            } catch (Exception e) {
                logMessage(e.toString());
            }
        }

    }


    /**
     * Loads the second logo and gives it two seconds.
     */
    public void loadLsdScreen() throws Exception {
        m_loopEnd = System.currentTimeMillis() + 2000;
        m_logo = null;
        m_logo = Image.createImage(IMG_PATH + "lsd" + IMG_EXT);
    }

    /**
     * Same layout as paintSplash; after the deadline it loads the title screen and plays sound 5,
     * which plays even if the title image failed.
     */
    public void paintLoading(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, m_width, m_height);
        g.drawImage(m_logo,
                halfScreenWidth,
                m_height / 2,
                Graphics.VCENTER | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        if (m_loopEnd < System.currentTimeMillis()) {
            m_state = 2;
            try {
                loadTitleScreen();
            } catch (Exception ex) {
                logMessage(ex.toString());
            }
            m_midlet.playSound(5);
        }

    }


    /**
     * Fills in the menu headings and options list, replaces every loaded image with the title
     * picture and shows the main menu. Because images are released here, returning to a game
     * always goes through reloadLevel.
     */
    public void loadTitleScreen() throws Exception {
        for (int i = 0; i < m_mainScreen.length; i++) {
            // Headings take the odd ids 1 to 11; paintTitle shows the even id just before each
            // one.
            m_mainScreen[i] = strings[(i * 2) + 1];
        }
        int idx = 0;
        // Sound takes slot 0 when isActive is true, and vibration takes the next slot when
        // supported.
        if (m_midlet.isActive()) {
            m_menuDesc[idx] = new String();
            m_menuItem[idx++] = 0;
        }
        if (m_midlet.isVibrationSupported()) {
            m_menuDesc[idx] = new String();
            m_menuItem[idx] = 1;
        }
        releaseImages();

        m_logo = null;
        m_logo = Image.createImage(IMG_PATH + "title" + IMG_EXT);

        showMainMenu();
    }


    /**
     * Reads one record of two bytes, sound then vibration, where 1 means on. An empty store is
     * seeded with the current values through saveSettings.
     */
    public void loadSettings() {
        RecordStoreHelper recordStore = new RecordStoreHelper();
        try {
            recordStore.open("OmegaSet");
            if (recordStore.getRecordCount() == 0) {
                recordStore.close();
                saveSettings();
                return;
            }
            recordStore.nextRecord();
            isVoiceOn = recordStore.readByte() == 1;
            on_VIBRATION = recordStore.readByte() == 1;
            recordStore.close();
        } catch (Exception ex) {
            logMessage(ex.toString());
        }
    }

    /**
     * Rewrites the store as a single record, then refreshes the option labels so the options
     * screen shows the new values.
     */
    public void saveSettings() {
        RecordStoreHelper recordStore = new RecordStoreHelper();
        byte[] data = new byte[]{
                isVoiceOn ? (byte) 1 : (byte) 0,
                on_VIBRATION ? (byte) 1 : (byte) 0
        };
        try {
            recordStore.open("OmegaSet");
            recordStore.clearStore();
            recordStore.writeBytes(data);
            recordStore.commitRecord();
            recordStore.close();
        } catch (Exception ex) {
            logMessage(ex.toString());
        }
        refreshOptionLabels();
    }

    /**
     * Each label is the option name, id 21 or 22, followed by id 23 when the option is on or id 24
     * when it is off.
     */
    public void refreshOptionLabels() {
        for (int i = 0; i < m_menuItem.length; i++) {
            switch (m_menuItem[i]) {
                case 0:
                    m_menuDesc[i] = strings[21] + (isVoiceOn ? strings[23] : strings[24]);
                    break;
                case 1:
                    m_menuDesc[i] = strings[22] + (on_VIBRATION ? strings[23] : strings[24]);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Preselects entry 1 when nothing can be resumed, matching moveSelection, which skips entry 0
     * then; the soft keys get ids 25 and 26.
     */
    public void showMainMenu() {
        menuIndex = canResume ? 0 : 1;
        strRightKey = strings[26];
        m_midlet.handleNotice(strRightKey);
        strLeftKey = strings[25];
        m_midlet.handleMessage(strLeftKey);
        m_state = 2;
    }

    /**
     * The options screen starts on its first item, with id 28 on the right soft key.
     */
    public void showOptionsMenu() {
        menuIndex = 0;
        strLeftKey = strings[25];
        m_midlet.handleMessage(strLeftKey);

        strRightKey = strings[28];
        m_midlet.handleNotice(strRightKey);
    }

    /**
     * Draws in white and returns the text's width in the current font.
     */
    public int drawPlainText(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(0xffffff);
        g.drawString(text, x, y, anchor);
        return g.getFont().stringWidth(text);
    }

    /**
     * Draws a one-pixel outline by stamping the text in rgb2 shifted left, right, up and down,
     * then the text in rgb on top; the returned width includes 2 for the outline.
     */
    public int drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int rgb, int rgb2) {
        g.setColor(rgb2);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(rgb);
        g.drawString(text, x, y, anchor);
        return g.getFont().stringWidth(text) + 2;
    }

    /**
     * White text outlined in black; the anchor alone decides where it sits.
     */
    public int drawCenteredText(Graphics g, String text, int x, int y, int anchor) {
        return drawOutlinedText(g, text, x, y, anchor, 0xffffff, 0);
    }

    /**
     * Soft-key labels sit in the bottom corners, right label flush to the right edge and left
     * label to the left.
     */
    public void drawFooter(Graphics g) {
        if (!MainScreen)
            return;
        paintY = (m_height - m_font2.getHeight());
        g.setFont(m_font2);
        drawCenteredText(g, strRightKey, m_width, paintY, Graphics.RIGHT | Graphics.TOP);
        drawCenteredText(g, strLeftKey, 0, paintY, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Reads one record of three score and name pairs, highest first. An empty store is seeded from
     * the current table, zeros and dashes on a first run.
     */
    public void loadHighScores() {
        RecordStoreHelper recordStore = new RecordStoreHelper();
        try {
            recordStore.open("HighScore");
            if (recordStore.getRecordCount() == 0) {
                recordStore.close();
                saveHighScores();
                return;
            }
            recordStore.nextRecord();
            for (int i = 0; i < playerName.length; i++) {
                highScore[i] = recordStore.readInt();
                playerName[i] = recordStore.readUTF();
            }
            recordStore.close();
        } catch (Exception ex) {
            logMessage(ex.toString());
        }
    }

    /**
     * Rewrites the whole table as one record, in rank order.
     */
    public void saveHighScores() {
        RecordStoreHelper recordStore = new RecordStoreHelper();
        try {
            recordStore.open("HighScore");
            recordStore.clearStore();
            for (int i = 0; i < playerName.length; i++) {
                recordStore.writeInt(highScore[i]);
                recordStore.writeUTF(playerName[i]);
            }
            recordStore.commitRecord();
            recordStore.close();
        } catch (Exception ex) {
            logMessage(ex.toString());
        }
    }

    /**
     * Finds the first rank the score beats, shifts lower ranks down and drops the last, stores the
     * score and opens the name form. Ties do not displace. With 500, 300 and 100 stored, a score
     * of 400 gives 500, 400, 300, and rank 2 keeps its old name until the form is saved. Returns
     * false when no rank is beaten.
     */
    public boolean tryRecordScore() {
        for (int i = 0; i < highScore.length; i++) {
            if (score > highScore[i]) {
                for (int j = highScore.length - 1; j > i; j--) {
                    playerName[j] = playerName[j - 1];
                    highScore[j] = highScore[j - 1];
                }
                idx = i;
                highScore[i] = score;
                showNameForm();
                return true;
            }
        }
        return false;
    }


    /**
     * Shows the title picture with the selected entry's even id centred at three quarters of the
     * height.
     */
    public void paintTitle(Graphics g) {
        g.drawImage(m_logo, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.setFont(m_font2);
        drawCenteredText(g, strings[menuIndex * 2], halfScreenWidth, m_height * 3 / 4 - 7, Graphics.HCENTER | Graphics.TOP);

        drawFooter(g);
    }


    /**
     * The heading sits just above the centre; items follow one font height plus 1 below it and
     * font height plus 5 apart. With a 12-pixel font the first item is 13 pixels below m_height /
     * 2 and each next one 17 further.
     */
    public void drawMenu(Graphics g, int strID, String[] items) {
        int y = (m_height / 2);
        int inc = m_font1.getHeight() + 1;
        g.setFont(m_font2);
        drawCenteredText(g, m_mainScreen[strID], halfScreenWidth, halfScreenHeight - 3, Graphics.HCENTER | Graphics.TOP);
        y = y + inc;
        g.setFont(m_font1);
        for (int i = 0; i < items.length; i++) {
            drawCenteredText(g, items[i], halfScreenWidth, y + (menuIndex == i ? blinkState : 0), Graphics.HCENTER | Graphics.TOP);
            y = y + inc + 4;
        }
        blinkState = (blinkState + 1) % 2;
    }

    public void paintMenu(Graphics g) {
        g.drawImage(m_logo, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawMenu(g, 2, m_menuDesc);
        drawFooter(g);
    }

    /**
     * Shows heading 3, then one row per rank: rank and name from x 7, score right-aligned 7 pixels
     * from the right edge.
     */
    public void paintHighScores(Graphics g) {
        g.drawImage(m_logo, 0, 0, Graphics.TOP | Graphics.LEFT);
        int y = (m_height / 2);
        int inc = m_font1.getHeight() + 1;

        g.setFont(m_font1);
        drawCenteredText(g, m_mainScreen[3], halfScreenWidth, y, Graphics.HCENTER | Graphics.TOP);
        y = y + inc;
        for (int i = 0; i < highScore.length; i++) {
            drawCenteredText(g, (i + 1) + ". " + playerName[i], 7, y, Graphics.LEFT | Graphics.TOP);
            drawCenteredText(g, String.valueOf(highScore[i]), m_width - 7, y, Graphics.RIGHT | Graphics.TOP);
            y = y + inc;
        }

        drawFooter(g);
    }

    /**
     * Cycles through the items, wrapping at both ends. With the second flag set, index 0 is passed
     * over while canResume is false, so another item must exist for the recursion to end.
     */
    public void moveSelection(boolean up, boolean skipResume, String[] items) {
        if (up) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = items.length - 1;
            }
        } else {
            menuIndex++;
            if (menuIndex >= items.length) {
                menuIndex = 0;
            }
        }
        // the "continue" entry is skipped while no game is in progress
        if ((skipResume) && (menuIndex == 0) && (!canResume)) {
            moveSelection(up, skipResume, items);
        }
    }

    /**
     * Title keys: up and down cycle through the six entries, skipping resume when it is not
     * available; OK opens the entry and cancel ends the MIDlet.
     */
    public void handleKeyAction(int keyCode, int gameAction) {
        switch (gameAction) {
            case Canvas.UP:
                moveSelection(true, true, m_mainScreen);
                return;
            case Canvas.DOWN:
                moveSelection(false, true, m_mainScreen);
                return;
            case Canvas.FIRE:
                keyCode = KEY_OK;
                break;
            default:
                break;
        }
        if (keyCode == KEY_OK) {
            activateMenuItem();
        }
        if (keyCode == KEY_CANCEL) {
            m_midlet.getMidlet().notifyDestroyed();
        }

    }

    /**
     * Options keys: up and down wrap over the items and cancel returns to the title; handleCommand
     * handles OK through toggleOption.
     */
    public void handleMenuKey(int keyCode, int gameAction, String[] items) {
        switch (gameAction) {
            case (Canvas.UP):
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = items.length - 1;
                }
                return;
            case (Canvas.DOWN):
                menuIndex++;
                if (menuIndex >= items.length) {
                    menuIndex = 0;
                }
                return;
            case Canvas.FIRE:
                keyCode = KEY_OK;
                break;
            default:
                break;
        }

        if (keyCode == KEY_CANCEL) {
            showMainMenu();
        }

    }

    /**
     * Draws the win picture on black with text id 18 below the centre, shimmering by one pixel
     * like the in-game messages.
     */
    public void paintWinScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, m_width, m_height);
        g.drawImage(img_win, halfScreenWidth, m_height / 2, Graphics.VCENTER | Graphics.HCENTER);

        g.setClip(0, 0, m_width, m_height);

        g.setFont(m_font1);
        drawPlainText(g, strings[18], m_width / 2, m_height / 2 + (startTick % 2 == 0 ? 1 : 0) + 5, (Graphics.HCENTER | Graphics.TOP));

    }

    /**
     * Switches to the game screen with id 27 on the right soft key; resetGame and reloadLevel must
     * already have set up the level.
     */
    public void startLevel() {
        m_state = 5;
        strLeftKey = "";
        m_midlet.handleMessage("");
        strRightKey = strings[27];

        m_midlet.handleNotice(strRightKey);
    }

    /**
     * Plays click sound 4, sets both soft-key labels and runs the selected title entry.
     */
    public void activateMenuItem() {
        m_midlet.stopAllSounds();
        m_midlet.playSound(4);
        strRightKey = "\u8FD4\u56DE";
        m_midlet.handleNotice("\u8FD4\u56DE");
        strLeftKey = "\u786E\u5B9A";
        m_midlet.handleMessage("\u786E\u5B9A");
        switch (menuIndex) {
            case (0):
                // IsPause is still true from leaving the game, so loadGameImages keeps the ship
                // where it was.
                reloadLevel();
                startLevel();
                break;
            case (1):
                // A new game first frees every pool slot; resetGame runs before reloadLevel so
                // IsPause is false when the images load and the ship is placed fresh.
                for (int i = 0; i < 20; i++) {
                    foe[i].type = -1;
                }

                for (int i = 0; i < 35; i++) {
                    map[i].health = -1;
                }

                gameLevel = 0;
                playerLife = 3;
                resetGame();
                reloadLevel();
                startLevel();
                break;
            case (2):
                m_state = 3;
                showOptionsMenu();
                refreshOptionLabels();
                break;
            case (3):
                // Scores are read from the store again before the screen shows them.
                m_state = 4;
                strLeftKey = "";
                m_midlet.handleMessage("");

                strRightKey = strings[28];
                m_midlet.handleNotice(strRightKey);
                loadHighScores();

                break;
            case (4):
                showControlsHelp();
                break;
            case (5):
                showAboutScreen();
                break;
            default:
                break;
        }
    }

    /**
     * OK on the options screen flips the selected setting and saves it at once; any index above 1
     * changes nothing.
     */
    public void toggleOption() {
        switch (menuIndex) {
            case 0:
                isVoiceOn = !isVoiceOn;
                saveSettings();
                break;
            case 1:
                on_VIBRATION = !on_VIBRATION;
                saveSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the built-in help text in a form titled with id 9; its back command returns to the
     * title through commandAction.
     */
    public void showControlsHelp() {
        String s =
                "\u90aa\u6076\u5e1d\u56fd\u5165\u4fb5\u94f6\u6cb3\u7cfb\uff0c\u4f60\u9a7e\u4e58\u7740\u661f\u6cb3\u6218\u8230\u53bb\u4e0e\u654c\u4eba\u8fdb\u884c\u751f\u6b7b\u51b3\u6218\uff01 "
                        + "\u6e38\u620f\u67093\u4e2a\u7b49\u7ea7\uff0c\u5728\u6e38\u620f\u4e2d\u4f60\u5c06\u53ef\u4ee5\u590d\u6d3b3\u6b21\u3002  "
                        + "\u6218\u6597\u4e2d\u4f60\u5c06\u5f97\u5230\u7279\u6b8a\u7684\u6b66\u5668\u3002  "
                        + "\u4f7f\u7528\u79fb\u52a8\u952e\u6216\u6570\u5b57\u952e2\u30014\u30016\u30018\u63a7\u5236\u4f60\u7684\u6218\u673a\uff0c\u5728\u6e38\u620f\u8fdb\u884c\u4e2d\u53ef\u4ee5\u4f7f\u7528\u5de6\u8f6f\u952e\u62165\u53f7\u952e\u8fd4\u56de\u4e3b\u83dc\u5355.....";

        m_form2 = new Form(strings[9]);
        m_form2.addCommand(new Command(strings[28], Command.BACK, 0));
        m_form2.append(s);
        m_form2.setCommandListener(this);
        m_display.setCurrent(m_form2);
    }

    /**
     * Shows text id 29 in a form titled with id 11, handled like the help form.
     */
    public void showAboutScreen() {

        m_form3 = null;
        System.gc();
        m_form3 = new Form(strings[11]);
        m_form3.addCommand(new Command(strings[28], Command.BACK, 0));
        m_form3.append(strings[29]);
        m_form3.setCommandListener(this);
        m_display.setCurrent(m_form3);
    }


    /**
     * Routes commands from the help and about forms, the name form and the game canvas.
     */
    public void commandAction(Command command, Displayable displayable) {
        System.out.println("aaa  " + command.getLabel());
        if ((displayable == m_form2) || (displayable == m_form3)) {
            m_display.setCurrent(m_midlet);
            showMainMenu();
        } else if (displayable == m_form) {
            if (command.getCommandType() == Command.OK) {

                // An empty name is ignored and the form stays up.
                if (!(m_textfield.getString().length() == 0)) {
                    playerName[idx] = m_textfield.getString();
                    saveHighScores();

                    m_display.setCurrent(m_midlet);
                    // After saving, the high-score screen is shown over the title picture.
                    m_state = 4;
                    try {
                        releaseImages();
                        m_logo = null;
                        m_logo = Image.createImage(IMG_PATH + "title" + IMG_EXT);
                    } catch (Exception e) {
                    }

                    strLeftKey = "";
                    m_midlet.handleMessage("");
                    strRightKey = strings[28];
                    m_midlet.handleNotice(strRightKey);
                }
            }
        } else if (displayable == m_midlet) {

            if (command.getCommandType() == Command.OK) {
                // 9 and 10 match none of the UP, DOWN or FIRE game actions these handlers test, so
                // the key code alone decides the outcome.
                handleCommand(KEY_OK, 9);
            }
            if (command.getCommandType() == Command.BACK) {
                handleCommand(KEY_CANCEL, 10);
            }
        }
    }

    /**
     * Dispatches a key or command according to the screen. FIRE is turned into KEY_OK first, so in
     * every screen fire acts as OK.
     */
    public void handleCommand(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE) keyCode = KEY_OK;

        switch (m_state) {
            // A key on either logo screen ends its wait; the next paint moves on.
            case 0:
            case 1:
                m_loopEnd = System.currentTimeMillis();
                break;
            case 2:
                handleKeyAction(keyCode, gameAction);
                break;
            case 3:
                handleMenuKey(keyCode, gameAction, m_menuDesc);
                if (keyCode == KEY_OK)
                    toggleOption();
                break;
            case 5:
                // Once the game has ended only OK or cancel act, and the game can no longer be
                // resumed.
                if (((gameState == 6) || (gameState == 2))) {
                    if ((keyCode != KEY_OK) && (keyCode != KEY_CANCEL)) {
                        return;
                    }
                    canResume = false;
                    // Winning frees the level images to make room for the win picture, shown in
                    // m_state 6.
                    if (gameState == 6) {
                        releaseImages();
                        try {
                            img_win = Image.createImage(IMG_PATH + "wingame" + IMG_EXT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        m_midlet.handleNotice(strRightKey = strings[27]);
                        strLeftKey = "";
                        m_midlet.handleMessage("");
                        m_state = 6;

                    } else if (gameState == 2) {
                        releaseImages();
                        // Out of lives: a ranking score opens the name form, otherwise the title
                        // is shown.
                        if (!tryRecordScore()) {
                            try {
                                loadTitleScreen();
                            } catch (Exception ex) {
                            }
                        }
                    }
                    return;
                }
                // OK during play leaves for the title with the game suspended, so the title then
                // offers resume.
                if (keyCode == KEY_OK) {
                    // Must be set before leaving. loadGameImages then resumes without moving the
                    // player, and the game stays frozen until a key is pressed.
                    IsPause = true;

                    suspendGame();
                    try {
                        loadTitleScreen();
                    } catch (Exception ex) {
                    }

                } else if (keyCode == KEY_OK) {


                    onKeyInput(keyCode, Canvas.FIRE);
                } else {
                    // Any other key goes to the in-game key handler.
                    onKeyInput(keyCode, gameAction);
                }
                return;
            case 6:
                // On the win picture, OK or cancel returns to the title and opens the name form
                // when the score ranks.
                if ((keyCode == KEY_CANCEL) || (keyCode == KEY_OK)) {
                    try {
                        loadTitleScreen();
                    } catch (Exception ex) {
                    }
                    img_win = null;
                    System.gc();
                    if (tryRecordScore());
                    else {
                        try {
                            loadTitleScreen();
                        } catch (Exception ex) {
                        }
                    }
                }
            default:
                break;
        }

        // On the options and high-score screens, cancel returns to the title.
        if (m_state > 2) {
            if ((keyCode == KEY_CANCEL)) {
                try {
                    loadTitleScreen();
                } catch (Exception ex) {
                }
            }
        }
    }


    /**
     * Passes the key to clearKeys only on the game screen.
     */
    public void onKeyEvent(int keyCode, int gameAction) {
        if (m_state == 5) {
            clearKeys(keyCode, gameAction);
        }
    }

    /**
     * Paints the current screen; on the game screen it also advances the game, so game speed
     * follows the repaint rate.
     */
    public void paintScreen(Graphics g) throws Exception {
        switch (m_state) {
            case 0:
                paintSplash(g);
                break;
            case 1:
                paintLoading(g);
                break;
            case 2:
                paintTitle(g);
                break;
            case 3:
                paintMenu(g);
                break;
            case 4:
                paintHighScores(g);
                break;
            case 5:

                updateGame();
                paintGame(g);

                // After the game ends the left soft-key label is cleared, and the length test
                // keeps this to a single notice.
                if (gameState == 2 || gameState == 6) {
                    if (strLeftKey.length() > 0) {
                        strLeftKey = "";
                        m_midlet.handleMessage("");
                    }
                }
                break;
            case 6:
                paintWinScreen(g);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the current level's images, draws its map into m_buffer once, sets the wave count and
     * restarts both timers. If one image fails to load, the exception is printed and the images
     * after it are not loaded.
     */
    public void loadGameImages() {
        releaseImages();
        try {
            img_bg = Image.createImage(IMG_PATH + "space-hero" + IMG_EXT);
            img_blood = Image.createImage(IMG_PATH + "guage" + IMG_EXT);
            img_boom = Image.createImage(IMG_PATH + "explode_1" + IMG_EXT);
            img_boom2 = Image.createImage(IMG_PATH + "explode_2" + IMG_EXT);
            img_inter = Image.createImage(IMG_PATH + "interface" + IMG_EXT);

            img_weapon[0] = Image.createImage(IMG_PATH + "gun" + IMG_EXT);
            img_weapon[1] = Image.createImage(IMG_PATH + "egun" + IMG_EXT);
            img_weapon[2] = Image.createImage(IMG_PATH + "bgun" + IMG_EXT);
            // Enemy sheets are named by column 0 of the level's ten levelSpawnTable rows.
            for (int i = 0; i < 10; i++) {
                img_enemy[i] = Image.createImage(IMG_PATH + Integer.toString(levelSpawnTable[gameLevel][i][0]) + IMG_EXT);
            }
            // The map name is map0 followed by the level index, so level 0 loads map00.
            img_map = Image.createImage(IMG_PATH + ("map0") + String.valueOf(gameLevel) + IMG_EXT);
            m_buffer = Image.createImage(m_width, m_height);

        } catch (Exception ex) {

            ex.printStackTrace();
        }
        m_buffer.getGraphics().drawImage(img_map, 0, 0, Graphics.TOP | Graphics.LEFT);
        // This gives 54, 59 or 63 waves for levels 0, 1 and 2.
        loopEnd = waveTable[gameLevel].length;
        tick = 0;
        startTick = 0;
        // Resuming from the menu keeps the player where it was, and skips only the level intro; an
        // explosion, respawn or fly-off carries on. A fresh start centres the player at the
        // bottom, with playerY ending at m_height - sheet height / 2 - 3.
        if (IsPause) {
            if (gameState == 0)
                gameState = 1;
        } else {
            gameState = 0;
            playerX = m_width / 2;
            playerY = m_height - img_bg.getHeight() / 2 - 5;
            playerY += 2;
            playerW = img_bg.getWidth() / 5;
            playerH = img_bg.getHeight();
        }
    }

    public static void logMessage(String s) {
        System.out.println(s);
    }


}
