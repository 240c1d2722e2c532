// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a canvas in
// full-screen mode, so the soft keys reach keyPressed as key codes (-6 left, -7 right).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
