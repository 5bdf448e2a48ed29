package app.graphics;

/**
 * Hands the surface to draw on to the application's paint.
 */
public final class PaintEvent
{
	private final Surface			surface;

	public PaintEvent(Surface pSurface)
	{
		surface = pSurface;
	}

	public Surface getSurface()
	{
		return surface;
	}
}
