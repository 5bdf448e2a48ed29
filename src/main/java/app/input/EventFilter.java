/*
 * Tells whether a game event carries a PointerEvent as data.
 */
package app.input;

import sk.minotra.event.GameEvent;

public final class EventFilter
{
	public static boolean isPointerEvent(GameEvent pEvent)
	{
		return pEvent.getData() instanceof PointerEvent;
	}
}
