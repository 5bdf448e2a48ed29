package sk.minotra.event;

/**
 * An input event that the scene queues for the engine; its data tells what happened.
 */
public class GameEvent
{
	private final Object			data;

	public GameEvent(Object pData)
	{
		data = pData;
	}

	public Object getData()
	{
		return data;
	}
}
