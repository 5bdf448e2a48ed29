/*
 * Prints a line only when its level is at most the one static threshold. All four public methods
 * share one printer, and enter and leave prefix the text with "> " and "< ".
 */
package app.log;

/**
 * Prints to standard output the lines whose level is at most the level set.
 */
public final class Log
{
	/**
	 * Starts at zero, so before setLevel only levels zero or below print.
	 */
	private static int				level;

	public static void setLevel(int pLevel)
	{
		level = pLevel;
	}

	public static void info(int pLevel, String pTag, String pText)
	{
		print(pLevel, pTag, pText);
	}

	public static void debug(int pLevel, String pTag, String pText)
	{
		print(pLevel, pTag, pText);
	}

	public static void enter(int pLevel, String pTag, String pText)
	{
		print(pLevel, pTag, "> " + pText);
	}

	public static void leave(int pLevel, String pTag, String pText)
	{
		print(pLevel, pTag, "< " + pText);
	}

	private static void print(int pLevel, String pTag, String pText)
	{
		if (pLevel <= level) System.out.println("[" + pTag + "] " + pText);
	}
}
