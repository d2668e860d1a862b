/*
 * Stand-in for the vendor's package repository server (a web server with per-key logins).
 *
 * Serves a folder on the loopback address: a file as it is; a folder as an HTML listing with one
 * <a href="name">name</a> line per entry, sub-folders marked [DIR] on their line (the plug-in
 * skips lines with DIR). "/" and "/keys_description" need no login; everything else needs an
 * HTTP Basic login matching a "KEY PASS" line of <folder>/userpasswords (the file the plug-in's
 * "Create User and Pass File" dialog writes), else 401. The userpasswords file is never served.
 * Each 200 answer carries Last-Modified, the served file's or folder's modification time.
 * With a second port it serves the same over HTTPS, with a self-signed certificate made at start
 * with the JDK's keytool.
 *
 *   java stubs/package-server/PackageServer.java <folder> <port> [<https-port>]
 *
 * In-process: start(folder, port) and startHttps(folder, port); port 0 takes a free port, read it
 * with getAddress().getPort(), stop with stop(0).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PackageServer implements HttpHandler
{
	private static final DateTimeFormatter HTTP_DATE =
			DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

	private final File folder;

	private PackageServer(File folder)
	{
		this.folder = folder;
	}

	public static HttpServer start(File folder, int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new PackageServer(folder));
		server.start();
		return server;
	}

	public static HttpsServer startHttps(File folder, int port) throws Exception
	{
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
		server.createContext("/", new PackageServer(folder));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("usage: java PackageServer.java <folder> <port> [<https-port>]");
			System.exit(2);
		}
		File folder = new File(args[0]);
		HttpServer http = start(folder, Integer.parseInt(args[1]));
		System.out.println("http://127.0.0.1:" + http.getAddress().getPort() + "/");
		if (args.length > 2)
		{
			HttpsServer https = startHttps(folder, Integer.parseInt(args[2]));
			System.out.println("https://127.0.0.1:" + https.getAddress().getPort() + "/");
		}
	}

	/** A TLS context with a fresh self-signed key, made by keytool in a temporary keystore. */
	private static SSLContext selfSigned() throws Exception
	{
		File store = File.createTempFile("packageserver", ".p12");
		store.delete();
		char[] pass = "changeit".toCharArray();
		try
		{
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
					"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", "changeit")
				.redirectErrorStream(true).start();
			byte[] out = p.getInputStream().readAllBytes();
			if (p.waitFor() != 0)
			{
				throw new IOException("keytool failed: " + new String(out));
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store))
			{
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			return ssl;
		}
		finally
		{
			store.delete();
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			File root = folder.getCanonicalFile();
			File file = new File(root, path).getCanonicalFile();
			boolean inside = file.equals(root) || file.getPath().startsWith(root.getPath() + File.separator);
			if (!ex.getRequestMethod().equals("GET"))
			{
				send(ex, 405, "text/plain", "GET only\n".getBytes());
			}
			else if (!file.equals(root) && !path.equals("/keys_description") && !loggedIn(ex))
			{
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"packages\"");
				send(ex, 401, "text/plain", "401 login required\n".getBytes());
			}
			else if (!inside || !file.exists() || file.getName().equals("userpasswords"))
			{
				send(ex, 404, "text/plain", "404 not found\n".getBytes());
			}
			else if (file.isDirectory())
			{
				lastModified(ex, file);
				send(ex, 200, "text/html", listing(file).getBytes(StandardCharsets.UTF_8));
			}
			else
			{
				lastModified(ex, file);
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				ex.sendResponseHeaders(200, file.length());
				try (OutputStream out = ex.getResponseBody())
				{
					Files.copy(file.toPath(), out);
				}
			}
		}
		finally
		{
			ex.close();
		}
	}

	/** True if the Basic login of the request matches a "KEY PASS" line of userpasswords. */
	private boolean loggedIn(HttpExchange ex) throws IOException
	{
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		File users = new File(folder, "userpasswords");
		if (auth == null || !auth.startsWith("Basic ") || !users.isFile())
		{
			return false;
		}
		String login;
		try
		{
			login = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
		for (String line : Files.readAllLines(users.toPath()))
		{
			String[] f = line.trim().split("\\s+");
			if (f.length == 2 && login.equals(f[0] + ":" + f[1]))
			{
				return true;
			}
		}
		return false;
	}

	private static String listing(File dir)
	{
		StringBuilder sb = new StringBuilder("<html><body><pre>\n");
		String[] names = dir.list();
		Arrays.sort(names);
		for (String name : names)
		{
			if (name.equals("userpasswords"))
			{
				continue;
			}
			if (new File(dir, name).isDirectory())
			{
				sb.append("<a href=\"").append(name).append("/\">").append(name).append("/</a> [DIR]\n");
			}
			else
			{
				sb.append("<a href=\"").append(name).append("\">").append(name).append("</a>\n");
			}
		}
		return sb.append("</pre></body></html>\n").toString();
	}

	/** Dates the answer by the served file's or folder's modification time. */
	private static void lastModified(HttpExchange ex, File file)
	{
		ex.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(file.lastModified())));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}
}
