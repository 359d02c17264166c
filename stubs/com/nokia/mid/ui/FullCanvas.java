/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui.FullCanvas), for running on MicroEmulator.
 * A Canvas that takes the whole screen, so that the game draws its own soft-key labels and the
 * soft keys reach keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * This stub accepts commands; Nokia's FullCanvas throws IllegalStateException on addCommand.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
