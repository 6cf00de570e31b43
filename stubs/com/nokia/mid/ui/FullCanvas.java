/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a plain MIDP 2.0 Canvas
 * that puts itself in full-screen mode, so that the soft keys reach keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
