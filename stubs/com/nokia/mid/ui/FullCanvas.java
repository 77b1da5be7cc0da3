// Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no registry serves: only what the game
// uses, a Canvas that fills the whole screen (MIDP 2.0 full-screen mode).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can still be added here, unlike Nokia's FullCanvas, whose addCommand throws
 * IllegalStateException.
 */
public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
