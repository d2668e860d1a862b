package Acme;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Acme utility class that WebList uses: enumerates connections to the pages
 * reachable from a URL without leaving its base (the URL up to its last '/'), each page once.
 * HTML pages (text/html) are read to find their href links; the other pages are left unread.
 * Pages that can't be opened are reported on err and skipped.
 */
public class Spider implements Enumeration<URLConnection>
{
	private static final Pattern HREF = Pattern.compile(
			"href\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);

	private final String base;
	private final PrintStream err;
	private final Deque<URL> todo = new ArrayDeque<>();
	private final Set<String> seen = new HashSet<>();
	private URLConnection next;

	public Spider(String url, PrintStream err) throws MalformedURLException
	{
		this.err = err;
		URL start = new URL(url);
		base = Utils.baseUrlStr(start.toExternalForm());
		seen.add(key(start));
		todo.add(start);
	}

	public boolean hasMoreElements()
	{
		while (next == null && !todo.isEmpty())
		{
			next = open(todo.poll());
		}
		return next != null;
	}

	public URLConnection nextElement()
	{
		if (!hasMoreElements())
		{
			throw new NoSuchElementException();
		}
		URLConnection uc = next;
		next = null;
		return uc;
	}

	/**
	 * Connects to url and queues the links of an HTML page; null if it is to be skipped.
	 */
	private URLConnection open(URL url)
	{
		try
		{
			URLConnection uc = url.openConnection();
			uc.connect();
			if (uc instanceof HttpURLConnection)
			{
				HttpURLConnection http = (HttpURLConnection) uc;
				int code = http.getResponseCode();
				if (code >= 400)
				{
					err.println(url + ": " + code + " " + http.getResponseMessage());
					http.disconnect();
					return null;
				}
			}
			// redirected: skip it if it left the base or led to a page already opened
			String here = key(uc.getURL());
			if (!here.equals(key(url)) && (!here.startsWith(base)
					|| (!seen.add(here) && !todo.removeIf(u -> key(u).equals(here)))))
			{
				uc.getInputStream().close();
				return null;
			}
			String type = uc.getContentType();
			if (type != null && type.toLowerCase(Locale.ROOT).startsWith("text/html"))
			{
				follow(uc.getURL(), read(uc));
			}
			return uc;
		}
		catch (IOException e)
		{
			err.println(url + ": " + e);
			return null;
		}
	}

	private static String read(URLConnection uc) throws IOException
	{
		try (InputStream in = uc.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	/**
	 * Queues the href links of the page that resolve under the base and are new.
	 */
	private void follow(URL page, String html)
	{
		Matcher m = HREF.matcher(html);
		while (m.find())
		{
			String href = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
			try
			{
				String link = key(new URL(page, href.trim().replace("&amp;", "&")));
				if (link.startsWith(base) && !link.contains("/../") && !link.endsWith("/..")
						&& seen.add(link))
				{
					todo.add(new URL(link));
				}
			}
			catch (MalformedURLException e)
			{
				// not a link we can follow (javascript:, an unknown scheme...)
			}
		}
	}

	/**
	 * The URL without its fragment, as compared for "already seen".
	 */
	private static String key(URL url)
	{
		String s = url.toExternalForm();
		int hash = s.indexOf('#');
		return hash < 0 ? s : s.substring(0, hash);
	}
}
