/*
 * Wraps the Graphics handed to one paint with the scene's width and height, so drawing code can
 * clear the whole area or clip without asking the canvas. Scene builds a new one for each paint
 * call.
 */
package app.graphics;

import javax.microedition.lcdui.Graphics;

/**
 * The scene's Graphics during one paint, with the scene's size.
 */
public final class Surface
{
	private final Graphics			graphics;
	private final int				width;
	private final int				height;

	public Surface(Graphics pGraphics, int pWidth, int pHeight)
	{
		graphics = pGraphics;
		width = pWidth;
		height = pHeight;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public Graphics getGraphics()
	{
		return graphics;
	}

	/**
	 * The colour is set first and stays set on the Graphics after the fill.
	 */
	public void clear(int pColor)
	{
		graphics.setColor(pColor);
		graphics.fillRect(0, 0, width, height);
	}

	public void setClip(int pX, int pY, int pWidth, int pHeight)
	{
		graphics.setClip(pX, pY, pWidth, pHeight);
	}
}
