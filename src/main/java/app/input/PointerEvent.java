package app.input;

/**
 * A pointer action on the scene at x, y, of type PRESSED, RELEASED or DRAGGED.
 */
public final class PointerEvent
{
	public static final int			PRESSED			= 2;
	public static final int			RELEASED		= 3;
	public static final int			DRAGGED			= 4;

	public final int				type;
	public final int				x;
	public final int				y;

	public PointerEvent(int pType, int pX, int pY)
	{
		type = pType;
		x = pX;
		y = pY;
	}
}
