/*
 * Creates the GameCanvas once, shows it and starts its game thread in startApp, and keeps the
 * paused flag that the canvas's run loop reads: pauseApp sets it and startApp clears it, so
 * repaint requests stop while the MIDlet is paused.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {

  public Display display;
  public GameCanvas gameCanvas;
  public boolean paused; // flag for screen paused/visible

  public GameMIDlet() {
    display = Display.getDisplay(this);
    gameCanvas = new GameCanvas(this);
    paused = false;
  }
  public void startApp() throws MIDletStateChangeException
  {
    // show the GameCanvas and start its thread
    display.setCurrent(gameCanvas);
    gameCanvas.startGameThread();
    paused = false;
  }
  public void pauseApp() {
     paused = true;
  }
  public void destroyApp(boolean unc) throws
                                             MIDletStateChangeException {}
}
