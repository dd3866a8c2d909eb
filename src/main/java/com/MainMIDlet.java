/*
 * Sets up the MIDlet entry point: construction puts the Input canvas on screen and stores the
 * MIDlet in GameData, and pausing is passed on to Input.
 */
package com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameData;
import unnamed.Input;

public final class MainMIDlet extends MIDlet
{
	public static Canvas sendCanvas;
	public static boolean isWibu = false;
	
	public MainMIDlet() {
		super();
		Display.getDisplay(this).setCurrent(new Input());
		GameData.midlet = this;
	}
	
	public final void destroyApp(final boolean unconditional) {
	}
	
	public final void pauseApp() {
		// Pausing is passed to Input, while startApp and destroyApp do nothing, so the game loop's
		// pause handling lives in Input.
		Input.pause();
	}
	
	public final void startApp() {
	}
}
