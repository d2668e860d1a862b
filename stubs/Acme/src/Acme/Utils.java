package Acme;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Acme utility class that WebList uses: URL and date helpers.
 */
public final class Utils
{
	private static final long HALF_YEAR = 182L * 24 * 60 * 60 * 1000;

	private Utils()
	{
	}

	/**
	 * Returns the URL up to and including the last '/' of its path (query and fragment are
	 * dropped first); a URL with no path, such as "http://host", gets "/" appended.
	 */
	public static String baseUrlStr(String url)
	{
		String s = url;
		int cut = s.indexOf('#');
		if (cut >= 0)
		{
			s = s.substring(0, cut);
		}
		cut = s.indexOf('?');
		if (cut >= 0)
		{
			s = s.substring(0, cut);
		}
		int scheme = s.indexOf("://");
		if (scheme >= 0 && s.indexOf('/', scheme + 3) < 0)
		{
			return s + "/";
		}
		return s.substring(0, s.lastIndexOf('/') + 1);
	}

	/**
	 * Returns the date as ls shows it: "MMM dd HH:mm" within about six months of now,
	 * else "MMM dd  yyyy".
	 */
	public static String lsDateStr(Date date)
	{
		long distance = Math.abs(System.currentTimeMillis() - date.getTime());
		String pattern = distance < HALF_YEAR ? "MMM dd HH:mm" : "MMM dd  yyyy";
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
	}
}
