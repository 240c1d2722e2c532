/*
 * Full-screen game canvas that sets up the static shot, event and pattern tables, loads six sound
 * slots and builds the SpaceHeroCanvas renderer, in that order, in its constructor. Key presses
 * and releases are forwarded to the renderer, with the two soft keys turned into its OK and cancel
 * command codes, and paint hands the Graphics to renderer.paintScreen. startGameThread starts a
 * thread on run, which loops forever and asks for a repaint roughly every 71 ms while the MIDlet's
 * paused flag is false. Sound and vibration are gated by static flags on SpaceHeroCanvas, and
 * hideNotify stops all sounds and sets its pause flag.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// Purpose of this class:
// The canvas handles input from keys and running the game ..
// when a key is pressed, the canvas invokes the renderer's method
// to handle the key. It also handles performing the main animation loop
public class GameCanvas extends FullCanvas implements Runnable {

  /**
   * Back-reference to the owning MIDlet; run reads its paused flag on every pass, and getMidlet
   * returns it typed as a plain MIDlet.
   */
  public GameMIDlet midlet;
  /**
   * Despite its name, lastRepaintTime holds the earliest moment the next repaint may be requested,
   * because run stores now plus repaintInterval after each request. Starting at 0 makes the first
   * unpaused pass of run repaint at once.
   */
  private long lastRepaintTime, repaintInterval;
  /**
   * Built last in the constructor, and receives every key press, key release and paint that
   * reaches this canvas.
   */
  public SpaceHeroCanvas renderer; // takes care of graphics
  /**
   * Holds six slots, 0 to 5, filled in the constructor; playSound, isNotPlaying, vibrate and
   * stopAllSounds all go through it.
   */
  public SoundPlayer soundPlayer;
  /**
   * Fixed at 14 and exposed only through getTileSize; it is a separate value from the 14 used to
   * derive repaintInterval.
   */
  private final int tileSize = 14;
  /**
   * The three tables are static, so they stay null until the first GameCanvas is constructed, and
   * every later construction replaces them with new arrays; nothing in this class reads them after
   * filling them in. eventTable rows hold six ints, except the one-element {0} rows, and the first
   * column rises in blocks from 1 to 8 before the closing rows that start with 9, 0 and 9.
   */
  public static int[][] eventTable = null;
  /**
   * Each row is an int array of its own length, with one-element {0} rows at some positions, so a
   * row's length has to be taken from the array itself.
   */
  public static int[][] patternTable = null;
  /**
   * Twelve rows, each four ints long.
   */
  public static int[][] shotTable = null;

  /**
   * Set by startGameThread; each call replaces it with the newest thread, and nothing in this
   * class joins or interrupts it.
   */
  public Thread gameThread;

  /**
   * Order matters: the screen size is copied into SpaceHeroCanvas statics and the tables and
   * sounds are set up before the renderer is created, so the renderer starts with all of them in
   * place. The constructor does not start the game thread; GameMIDlet.startApp does that through
   * startGameThread.
   */
  public GameCanvas(GameMIDlet p_midlet) {
    super();
    midlet = p_midlet;
    // 1000 / 14 truncates to 71 ms, giving roughly 14 repaints per second.
    repaintInterval = 1000 / 14;
    lastRepaintTime = 0;
    // FullCanvas covers the whole display, so these sizes include the area a normal Canvas keeps
    // for soft-key labels; they are read once here and not refreshed anywhere in this class.
    SpaceHeroCanvas.m_width = getWidth(); // from Canvas base class
    SpaceHeroCanvas.m_height = getHeight();

    // setup shotTable ..
    shotTable = new int[][]{
            {1, 2, -7, 3}, {1, 3, -6, 4}, {1, 4, -6, 5}, {1, 5, -5, 6},
            {1, 2, 6, 5}, {1, 3, 5, 5}, {1,4,5,5},
            {4, 5, 4, 5}, {2, 6, 4, 5},
            {1, 9, 4, 8}, {1, 12, 4, 8}, {4, 15, 4, 8}
    };

    // setup eventTable ..
    eventTable = new int[][]{
            {1, 4,0, 15, 0 , 9},
            {1, 4, -15,  20, 0, 0},
            {1, 4, 15 , 20, 0, 0},
            {1, 7, 0, 0, 0, 14},
            {1, 7, 0, 0, 0, 5},
            {1, 7, 0, 0, 0, 5},
            {1, 7, 0, 0, 0, 5},
            {1, 7, 0, 0, 0, 5},
            {1, 107, 0, 0, 0, 9},
            {1, 107, 0, 0, 0, 5},
            {1, 107, 0, 0, 9, 5},
            {1, 107, 0, 0, 0, 5},
            {1, 107, 0, 0, 0, 5},
            {1, 8, -10, 0, 0, 16},
            {1, 8, -25, 0, 0, 0},
            {1, 13, 0, 0, 0, 16},
            {1, 13, 0, 0, 0, 5},
            {1, 13, 0, 0, 0, 5},
            {1, 20, 0, 0, 0, 16},
            {1, 20, -20, 0, 0, 0},
            {1, 20, 20, 0, 0, 0},
            {1, 21, 0, 0, 0, 19},
            {1, 21, 0, 0, 0, 5},
            {1, 21, 0, 0, 9, 5},
            {1, 21, 0, 0, 0, 5},
            {1, 21, 0, 0, 0, 5},
            {1, 24, 0, 0, 0, 19},
            // unused slots
            {0},
            {0},
            {0},
            {0},
            {0},
            {2, 0, 0, 0,0, 19},
            {2, 0, 0, 0,0, 5},
            {2, 0, 0, 0,0, 5},
            {2, 0, 0, 0,0, 5},
           {2, 100, 0, 0, 0, 19},
           {2, 100, 0, 0, 9, 5},
           {2, 100, 0, 0, 0, 5},
            {2, 100, 0, 0, 0, 5},
            {2, 3, 0, 0, 0, 14},
            {2, 3, 0, 0, 0, 5},
            {2, 3, 0, 0, 0, 5},
            {2, 3, 0, 0, 0, 5},
            {2, 4, 40, 15, 0, 19},
            {2, 4, 20, 15, 0, 0},
            {2, 4, -40, 20, 0, 19},
            {2, 4, -20, 20, 0, 0},
            {2, 5, 0, 0, 0, 14},
            {2, 105, 0, 0, 9, 0},
            {2, 5, 0, 0, 0, 5},
            {2, 105, 0, 0, 0, 0},
            {2, 5, 0, 0, 0, 5},
            {2, 105, 0, 0, 0, 0},
            {2, 8, 15, 0, 0, 14},
            {2, 8, 35, 0, 0, 0},
            {2, 14, 0, 0, 0, 19},
            {2, 14, 0, 0, 0, 5},
            {2, 14, 0, 0, 0, 5},
            {2, 20, -25, 0, 0, 14},
            {2, 20, 25, 0, 0, 0},
            {2, 20, 0, 0, 0, 19},
            {3, 1, 0, 0, 0, 19},
            {3, 1, 0, 0, 0, 5},
            {3, 1, 0, 0, 0, 5},
            {3, 101, 0, 0, 0, 14},
            {3, 101, 0, 0, 0, 5},
            {3, 101, 0, 0, 0, 5},
            {3, 4, 0, 10, 0, 19},
            {3, 4, 19, 10, 0, 5},
            {3, 4, -19, 10, 0, 0},
            {3, 4, 38, 10, 9, 5},
            {3, 4, -38, 10, 0, 0},
            {3, 8, 9, 10, 0, 19},
            {3, 8, -9, 10, 0, 0},
            {3, 8, 27, 10, 0, 0},
            {3, 8, -27, 10, 0, 0},
            {3, 10, 0, 0, 0, 19},
            // unused slots
            {0},
            {0},
            {0},
            {0},
            {3, 10, 0, 0, 0, 5},
            {3, 20, 15, 0, 0, 19},
            {3, 20, 35, 0, 0, 0},
            {3, 22, 0, 0, 0, 19},
            {3, 122, 0, 0, 0, 0},
            {3, 22, 0, 0, 0, 5},
            {3, 122, 0, 0, 0, 0},
            {3, 22, 0, 0, 0, 5},
            {3, 122, 0, 0, 0, 0},
            {4, 2, 0, 0, 0, 19},
            {4, 102, 0, 0, 0, 3},
            {4, 2, 0, 0, 0, 3},
            {4, 102, 0, 0, 0, 3},
            {4, 2, 0, 0, 9, 3},
            {4, 102, 0, 0, 0, 3},
            {4, 8, -45, 0, 0, 14},
            {4, 8, -20, 0, 0, 9},
            {4, 8, 5, 0, 0, 9},
            {4, 9, 0, 0, 0, 19},
            {4, 9, 0, 0, 0, 6},
            {4, 9, 0, 0, 0, 6},
            {4, 9, 0, 0, 0, 6},
            {4, 8, -45, 0, 0, 19},
            {4, 8, -30, 0, 0, 0},
            {4, 8, -15, 0, 0, 0},
            {4, 8, 0, 0, 0, 0},
            {4, 8, 15, 0, 9, 0},
            {4, 14, 0, 0, 0, 14},
            {4, 14, 0, 0, 0, 6},
            {4, 14, 0, 0, 0, 6},
            {4, 15, 0, 0, 0, 19},
            {4, 15, 0, 0, 0, 10},
            {4, 15, 0, 0, 0, 10},
            {4, 20, 40, 0, 0, 19},
            {4, 20, 20, 0, 0, 6},
            {4, 20, 0, 0, 0, 6},
            {4, 20, -20, 0, 0, 6},
            {5, 3, 0, 0, 0, 19},
            {5, 3, 0, 0, 0, 6},
            {5, 3, 0, 0, 0, 6},
            {5, 3, 0, 0, 0, 6},
            {5, 4, 30, 20, 0, 19},
            {5, 4, 15, 20, 0, 9},
            {5, 4, 0, 20, 0, 9},
            {5, 4, -15, 20, 0, 9},
            {5, 8, 20, 0, 0, 14},
            {5, 8, -20, 0, 0, 0},
            {5, 17, 0, 0, 0, 19},
            {5, 17, 0, 0, 0, 7},
            {5, 8, -25, 0, 0, 14},
            {5, 8, 25, 0, 0, 0},
            {5, 8, 0, 0, 0, 12},
            {5, 8, -25, 0, 0, 12},
            {5, 8, 25, 0, 0, 0},
            {5, 18, 0, 0, 0, 14},
            {5, 18, 0, 0, 0, 6},
            {5, 18, 0, 0, 9, 6},
            {5, 118, 0, 0, 0, 19},
            {5, 118, 0, 0, 0, 6},
            {5, 118, 0, 0, 0, 6},
            {5, 20, -25, 0, 0, 14},
            {5, 20, 0, 0, 0, 9},
            {5, 20, 25, 0, 0, 9},
            {5, 21, 0, 0, 0, 19},
            {5, 21, 0, 0, 0, 6},
            {5, 21, 0, 0, 0, 6},
            {5, 21, 0, 0, 9, 6},
            {6, 0, 0, 0, 0, 14},
            {6, 100, 0, 0, 0, 0},
            {6, 0, 0, 0, 0, 6},
            {6, 100, 0, 0, 0, 0},
            {6, 2, 0, 0, 0, 14},
            {6, 102, 0, 0, 0, 0},
            {6, 2, 0, 0, 0, 6},
            {6, 102, 0, 0, 0, 0},
            {6, 2, 0, 0, 0, 6},
            {6, 102, 0, 0, 0, 0},
            {6, 8, 20, 10, 0, 14},
            {6, 8, -20, 10, 0, 0},
            {6, 8, 0, 10, 0, 19},
            {6, 8, 40, 10, 0, 0},
            {6, 8, -40, 10, 0, 0},
            {6, 8, 0, 10, 9, 19},
            {6, 5, 0, 0, 0, 14},
            {6, 105, 0, 0, 0, 0},
            {6, 5, 0, 0, 0, 6},
            {6, 105, 0, 0, 0, 0},
            {6, 5, 0, 0, 0, 6},
            {6, 105, 0, 0, 9, 0},
            {7, 8, 25, 0, 0, 14},
            {7, 8, -25, 0, 0, 4},
            {7, 4, 0, 0, 0, 19},
            {7, 8, -30, 0, 0, 14},
            {7, 8, 30, 0, 0, 0},
            {7, 8, 0, 0, 0, 12},
            {7, 8, -25, 0, 0, 15},
            {7, 8, 25, 0, 0, 0},
            {7, 4, 0, 0, 0, 19},
            {7, 8, -40, 0, 0, 14},
            {7, 8, 20, 0, 0, 5},
            {7, 8, -10, 0, 0, 16},
            {8, 23, 0, 10, 0, 19},
            {9, 99, 0, 0, 0, 0},
            {0, 23, 0, 15, 0, 29},
            {9, 99, 0, 0, 0, 0},
    };
    // setup patternTable ..
    patternTable = new int[][] {
            new int[] {368, 1, 134, 6, 134, 6, 135, 7, 134, 6, 134, 6, 134, 6, 134, 6, 134, 6, 134, 6, 134, 6, 134, 6,
                134, 6, 134, 6, 134, 6, 134, 6, 134, 6, 134, 6, 134, 6, 134, 6, 136, 8, 137, 9, 135, 7, 136, 8, 136, 8},
            new int[] {371, 12, 137, 3, 138, 3, 136, 2, 137, 3, 136, 3, 136, 3, 136, 4, 135, 5, 134, 5, 133, 6, 130, 7, 127,
                8, 125, 7, 122, 6, 122, 5, 121, 3, 120, 1, 118, -1, 119, -3, 119, -5, 120, -4, 120, -5},
            new int[] {429, -5, 128, 8, 128, 8, 128, 7, 128, 8, 128, 7, 640, 7, 128, 8, 128, 8, 128, 7, 128, 7, 640, 8, 120,
                0, 120, 0, 120, 0, 119, 0, 120, 0, 121, 0, 120, 0, 119, 0},
            new int[] {496, -18, 120, 5, 120, 5, 120, 5, 120, 4, 121, 5, 121, 4, 121, 4, 122, 4, 632, 4, 122, 4, 123, 5, 125,
                6, 128, 7, 131, 7, 134, 5, 137, 2, 136, -1, 648, -3, 137, -3, 136, -2, 136, 2, 133, 5, 131, 6, 128, 8,
                125, 6, 123, 6, 632, 7, 119, 5, 120, 4, 120, 4, 120, 3, 121, 4, 120, 4, 120, 4, 119, 4, 118, 5, 118, 6,
                117, 7},
            new int[] {443, -6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 1152, 6, 128, 6, 128, 6, 128, 6, 128,
                6, 128, 6, 128, 6, 128, 10, 128, 12, 128, 14, 128, 13, 128, 13, 128, 19, 128, 19},
            new int[] {425, -9, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128,
                6, 128, 6, 640, 8, 122, 10, 121, 10, 120, 12, 118, 15, 116, 17, 115, 18}, new int[] {0},
            new int[] {394, -11, 128, 7, 128, 7, 128, 7, 129, 7, 130, 6, 130, 6, 133, 5, 134, 4, 135, 3, 136, 3, 135, 3, 135,
                3, 135, 3, 134, 2, 134, 2, 134, 3, 134, 4, 134, 4, 134, 4, 132, 6, 131, 6, 130, 7, 129, 7, 128, 6, 128,
                6, 128, 6, 128, 7, 128, 8, 128, 9, 128, 9, 128, 8},
            new int[] {445, -11, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128,
                6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128,
                6, 128, 6, 128, 6},
            new int[] {445, -13, 128, 6, 128, 6, 128, 7, 128, 6, 128, 7, 640, 7, 136, 2, 135, 2, 134, 3, 133, 4, 134, 4, 133,
                5, 133, 6, 131, 6, 130, 6, 129, 6, 639, 8, 126, 8, 124, 6, 123, 6, 121, 5, 121, 3, 121, 3, 117, 0, 117,
                0, 118, 0, 119, -1, 120, -3, 121, -5, 123, -5, 124, -6, 126, -7, 639, -7, 128, -8, 130, -8, 132, -6,
                132, -6, 134, -5, 135, -4, 135, -3, 135, -1, 135, 0, 136, 0, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6,
                128, 8, 640, 8, 128, 7, 128, 6, 128, 7, 128, 7, 128, 6, 128, 7, 128, 7, 128, 7, 128, 7, 128, 11, 128,
                15}, new int[] {0}, new int[] {0}, new int[] {0},
            new int[] {428, -17, 128, 7, 128, 7, 128, 8, 128, 8, 128, 8, 128, 8, 640, 7, 134, 5, 134, 5, 133, 5, 133, 6, 130,
                7, 128, 8, 126, 8, 123, 6, 122, 4, 121, 3, 120, 1, 120, 0, 121, -3, 123, -4, 125, -6, 128, -7, 131, -7,
                134, -4, 137, -3, 136, 0, 135, 2, 646, 4, 133, 4, 133, 4, 135, 3, 134, 2, 135, 3, 136, 1, 135, 0, 134,
                -1, 134, -1, 134, -2, 138, -4, 139, -6, 136, -7},
            new int[] {370, 53, 135, 2, 135, 0, 136, 0, 647, 0, 136, 0, 135, 0, 135, 0, 136, -1, 135, -1, 135, -2, 135, -3,
                134, -3, 134, -7, 129, -10, 126, -7, 122, -5, 633, -2, 120, -1, 121, 1, 121, 3, 121, 4, 124, 6, 128, 6,
                130, 6, 132, 6, 133, 6, 134, 6, 134, 5, 134, 4, 134, 3, 135, 3, 646, 3, 135, 2, 136, 1, 135, -1, 135,
                -3, 133, -4, 130, -7, 128, -7, 127, -7, 123, -6, 123, -4, 120, -1, 121, 2, 121, 4, 122, 4, 122, 4, 122,
                4, 122, 5, 633, 6, 122, 5, 124, 6, 128, 7, 129, 7, 131, 6, 133, 6, 135, 6, 136, 5, 139, 7, 140, 9, 139,
                8, 139, 11, 138, 16},
            new int[] {363, 40, 139, -4, 140, -4, 140, -5, 141, -5, 141, -5, 655, -4, 138, 7, 137, 7, 137, 7, 136, 8, 136, 8,
                136, 7, 648, 9, 117, -3, 116, -3, 116, -3, 115, -4, 114, -4, 624, -5, 125, 12, 125, 12, 125, 11, 125,
                11, 125, 11, 125, 11, 142, 0, 142, 0, 142, 0, 141, 0, 141, 0, 141, 0, 142, 0, 113, -6, 115, -6, 115, -6,
                115, -6, 629, -4, 144, -2, 143, -2, 143, -2, 143, -1, 143, -2, 143, -2, 147, -2}, new int[] {0},
            new int[] {392, -15, 128, 9, 128, 8, 130, 10, 133, 9, 136, 9, 135, 7, 139, 4, 139, 3, 140, 1, 651, 5, 135, 9, 131,
                11, 123, 10, 119, 7, 114, 1, 116, -7, 122, -11, 642, -12, 133, -11, 139, -8, 140, -1, 140, 5, 137, 9,
                645, 10, 127, 14, 122, 10, 116, 9, 115, 4, 114, -2, 117, -7, 122, -10, 124, -12, 130, -12, 134, -11,
                138, -11, 653, -7, 142, 0, 141, 4, 139, 8, 139, 5, 141, 1, 142, -2, 143, -5},
            new int[] {409, -18, 128, 10, 128, 11, 132, 8, 137, 7, 140, 3, 140, 1, 141, 1, 141, 1, 138, 3, 137, 5, 128, 10,
                121, 3, 116, 2, 114, 1, 115, 0, 115, 2, 115, 2, 121, 6, 129, 8, 133, 6, 141, 3, 142, 2, 143, 0, 142, 1,
                138, 3, 134, 6, 128, 9, 122, 5, 119, 1, 115, 1, 115, 1, 114, 1, 115, 0, 118, 4, 122, 9, 127, 10, 128,
                10, 128, 13, 128, 12, 128, 15}, new int[] {0},
            new int[] {444, -14, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 128, 6, 1152,
                7, 128, 15, 128, 17, 128, 19, 128, 20, 128, 24, 128, 25},
            new int[] {397, -13, 128, 9, 128, 11, 128, 9, 128, 10, 128, 9, 128, 11, 128, 13, 131, 10, 135, 7, 136, 6, 135, 5,
                137, 5, 140, 3, 139, -3, 138, -4, 136, -6, 136, -7, 134, -6, 131, -9, 128, -13, 128, -12, 128, -10, 128,
                -10, 128, -8, 128, -11, 128, -9},
            new int[] {393, -13, 128, 9, 128, 9, 128, 9, 128, 9, 130, 8, 133, 7, 134, 6, 646, 5, 136, 4, 137, 4, 139, 3, 649,
                3, 136, 4, 138, 5, 135, 6, 134, 7, 133, 6, 133, 8, 131, 8, 128, 8, 128, 11, 128, 14, 128, 15, 128, 17},
            new int[] {448, -15, 128, 11, 640, 11, 128, 11, 128, 11, 115, 0, 115, 0, 115, 0, 1139, 0, 141, 0, 141, 0, 141, 0,
                1165, 0, 141, 0, 141, 0, 141, 0, 1165, 0, 115, 0, 115, 0, 115, 0, 1139, 0}
    };
    // Six slots are created and slots 0 to 5 are each loaded once; slots 0 and 1 receive the same
    // string.
    soundPlayer = new SoundPlayer(6);
    // If any loadSound throws, the remaining loads are skipped, the stack trace is printed and
    // construction carries on, so the renderer is still built with a partly filled player.
    try {
      soundPlayer.loadSound(0, "024a3a400400151c83343142f42d42b4294274254000");
      soundPlayer.loadSound(1, "024a3a400400151c83343142f42d42b4294274254000");
      soundPlayer.loadSound(2, "024a3a4004000f1c82352d5491a9688000");
      soundPlayer.loadSound(3, "024a3a4004006328a23449aa18a14a1aa18a14a11a288d126a86285286a86285284686a86285288354498a14a11a20d5126285288354494a11a14818814811820d40b40a40894000");
      soundPlayer.loadSound(4, "024a3a4004000f1cc51aa2cc508c0000");
      soundPlayer.loadSound(5, "024a3a400400c51a4688314491a14a20a5124686284688314491a14a11a20a50c5124685284688314491a14a20a5124686284688314491a14a18a1ba288d126e86284688314491a14a20a5124686284688314491a14a11a20a50c5124685284688314491a14a20a5124686284688314491a14a18a1ba288d126e8628450000");
    } catch (Exception e) {
      e.printStackTrace();
    }
    renderer = new SpaceHeroCanvas(this);
    // Set before the game thread exists, so the first frame run asks for already sees MainScreen
    // as true.
    renderer.MainScreen = true;
  }

  public MIDlet getMidlet() {
     return midlet;
  }

  public int getTileSize() {
    return tileSize;
  }

  /**
   * Synchronized on this canvas, unlike keyReleased and paint, so two key presses are never
   * handled at the same time. getGameAction is always taken from the raw keyCode, even when the
   * code passed on is swapped for a renderer command.
   */
  public synchronized void keyPressed(int keyCode) {
      // the soft keys are passed on as the renderer's own command codes
      if (keyCode == -6) {
         // Left soft key, -6, becomes renderer.KEY_OK, so handleCommand never receives -6 itself.
         renderer.handleCommand(renderer.KEY_OK, getGameAction(keyCode));
      } else if (keyCode == -7) {
         // Right soft key, -7, becomes renderer.KEY_CANCEL.
         renderer.handleCommand(renderer.KEY_CANCEL, getGameAction(keyCode));
      } else {
         // Every other key, game keys included, reaches handleCommand with its raw device code.
         renderer.handleCommand(keyCode, getGameAction(keyCode));
      }
  }
  /**
   * Releases go to onKeyEvent rather than handleCommand, and soft keys are not remapped here, so a
   * release of the left soft key arrives as -6.
   */
  public void keyReleased(int keyCode) {
     renderer.onKeyEvent(keyCode, getGameAction(keyCode));
  }
  public void paint(Graphics graphics) {
    // Any exception thrown by paintScreen is swallowed, so a failing frame leaves the canvas on
    // screen and the run loop carries on asking for the next one.
    try {
      // send the Graphics object to the level renderer
      renderer.paintScreen(graphics);
    } catch (Exception ex) {
    }
  }
  /**
   * Called when the canvas leaves the screen. Nothing in this class clears SpaceHeroCanvas.IsPause
   * again.
   */
  public void hideNotify() {
     // Sounds are stopped before the pause flag is raised.
     stopAllSounds();
     SpaceHeroCanvas.IsPause = true;
  }
  /**
   * Each call starts another thread on run, and gameThread is overwritten with the newest one.
   */
  public void startGameThread() {
      // setup main game thread ..
       gameThread = new Thread(this);
       gameThread.start();
  }
  /**
   * Fixed result: returns true whatever the game or screen state.
   */
  public boolean isActive() {
    return true;
  }
  /**
   * Always true: the target vibrates through DeviceControl.
   */
  public boolean isVibrationSupported() {
    return true;
  }
  /**
   * Reports true without asking the device through Canvas.isDoubleBuffered.
   */
  public boolean isDoubleBufferOn() {
    return true;
  }
  /**
   * Does nothing while SpaceHeroCanvas.isVoiceOn is false.
   */
  public void playSound(int snd) {
    if (SpaceHeroCanvas.isVoiceOn) {
      soundPlayer.playOnly(snd);
    }
  }

  /**
   * Reports soundPlayer.isNotPlaying for slot snd whether or not sound is switched on.
   */
  public boolean isNotPlaying(int snd) {
    return soundPlayer.isNotPlaying(snd);
  }

  /**
   * Gated on on_VIBRATION, not isVoiceOn, so switching sound off leaves this call working.
   */
  public void vibrate(int duration) {
    if (SpaceHeroCanvas.on_VIBRATION) {
      soundPlayer.vibrate(duration);
    }
  }

  /**
   * Also called by hideNotify before the pause flag is set.
   */
  public void stopAllSounds() {
    soundPlayer.stopAll();
  }

  /**
   * Both message handlers have empty bodies, so any text passed to them is dropped.
   */
  public void handleMessage(String txt) {
  }

  public void handleNotice(String txt) {
  }

  /**
   * Loops forever on the game thread with no exit condition and no sleep. Repaint timing, traced:
   * with lastRepaintTime 0, a pass at 1000 ms repaints and stores 1071; passes up to 1071 skip,
   * and the first pass at 1072 or later repaints and stores that time plus 71, so requests come at
   * least 72 ms apart, a little under 14 per second.
   */
  public void run() {
    while(true) {
      // Reset on every pass, so a repaint is requested only on a pass that moved the deadline.
      boolean shouldPaint = false;
      // With no sleep in the loop, this yield is the only place the thread offers the processor to
      // other threads; while paused the loop still spins through it.
      Thread.yield();
      // Only the MIDlet's paused flag stops repaints here; the SpaceHeroCanvas.IsPause flag set in
      // hideNotify is not checked by this loop.
      if (!midlet.paused) {
          long timeNow = System.currentTimeMillis();
          // Strictly less than: a pass landing exactly on the deadline waits for a later
          // millisecond.
          if (lastRepaintTime < timeNow) {
          lastRepaintTime = timeNow + repaintInterval;
          shouldPaint = true;
          }
          // repaint only queues a request; paint runs later on the UI thread, and MIDP may merge
          // requests that arrive before the previous paint has run.
          if (shouldPaint) repaint();
      }
    }
  }
}
