package app.input;

/**
 * A pointer action on the scene at x, y. The type is 2 when pressed, 3 when released and 4 when
 * dragged.
 */
public final class PointerEvent
{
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
