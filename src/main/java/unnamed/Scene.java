/*
 * Base for full-screen scenes: paint is required, and update defaults to doing nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {

	public Rect bounds = new Rect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

	public void update() {
	}

	public abstract void paint(Graphics g);
}
