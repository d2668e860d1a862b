package Acme;

/**
 * Stand-in for the Acme utility class that WebList uses: pads values to a minimum width.
 */
public final class Fmt
{
	/** Flag bit: pad on the right (left-justify) instead of on the left. */
	private static final int LJ = 2;

	private Fmt()
	{
	}

	/**
	 * Returns s padded with spaces to at least minWidth characters: on the left (right-justified)
	 * unless flags has the left-justify bit (2). A longer s is returned whole.
	 */
	public static String fmt(String s, int minWidth, int flags)
	{
		String str = String.valueOf(s);
		int pad = minWidth - str.length();
		if (pad <= 0)
		{
			return str;
		}
		return (flags & LJ) != 0 ? str + " ".repeat(pad) : " ".repeat(pad) + str;
	}

	/**
	 * Returns i in decimal, right-justified in at least minWidth characters.
	 */
	public static String fmt(int i, int minWidth)
	{
		return fmt(Integer.toString(i), minWidth, 0);
	}
}
