/*
 * Checks package search and download against a repository server reached over plain HTTP and over
 * HTTPS with a self-signed certificate. Each UI test first points the plugin at one server URL
 * with site, then opens the main dialog and asserts on the names, statuses and installed files.
 * The HTTPS tests install a trust store holding only the server's certificate as the JVM-wide
 * default socket factory for HttpsURLConnection. They put the previous factory back in a finally
 * block, so later code again meets an untrusted server. The last test feeds an info file straight
 * to Updates.readInfoFile.
 */
package com.pelviza.packagemanager.core;

import static com.pelviza.packagemanager.RepositoryServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.RepositoryServer;
import com.pelviza.packagemanager.UI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** The search for packages on the repository server, with the key's login, over HTTP and HTTPS. */
public class UpdatesTest extends RepositoryServer
{
	/**
	 * Overwrites the single downloadpathPreference value with this URL, so the next listing or
	 * refresh reads packages from that server alone.
	 */
	private static void site(String url)
	{
		PackageManagerPlugin.getDefault().getPreferenceStore().setValue("downloadpathPreference", url);
	}

	@Test
	public void listsTheKeysFolderAndAWrongLoginSeesNothing()
	{
		site(http);
		Shell main = openMain("No");
		List<String> names = names(main);
		// The list itself is the failure message, so a missing name shows what was listed instead.
		assertTrue(names.toString(), names.containsAll(List.of("hello-tools", "hello-fix", "hello-docs")));
		// the product folder (del/) stays closed: the licence-key check refuses every key
		assertFalse(names.contains("hello-extra"));
		assertEquals("Not installed", status(main, "hello-tools"));

		// With a key the server does not accept, even the folder the registered key could read
		// must vanish from the list after Refresh, and the product folder stays hidden too.
		setKey("PMTST-99999-ZZZZZ");
		UI.press(main, "Refresh");
		UI.waitFor("the list of a wrong login", () -> !names(main).contains("hello-tools"));
		assertFalse(names(main).contains("hello-extra"));
		close(main);
		// Puts the registered key back so tests that run later log in as before.
		setKey(UI.KEY);
	}

	/**
	 * Trusts the server's self-signed certificate, fetched and imported as a user would with keytool;
	 * returns the factory to put back.
	 */
	private static SSLSocketFactory trustTheServer() throws Exception
	{
		URL url = new URL(https);
		// The JDK's own keytool, found under java.home, connects to host:port and prints the
		// served certificate chain as PEM; stderr is merged so a connection error lands in the
		// assertion message.
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-printcert", "-rfc", "-sslserver", url.getHost() + ":" + url.getPort()).redirectErrorStream(true).start();
		// The output is read to the end before waitFor, so keytool cannot stall on a full pipe
		// while the test waits for it.
		String out = new String(keytool.getInputStream().readAllBytes());
		assertEquals(out, 0, keytool.waitFor());
		// Cuts out the first PEM block, which is the server's own certificate; 25 is the length of
		// "-----END CERTIFICATE-----", so the end marker is kept whole.
		String pem = out.substring(out.indexOf("-----BEGIN CERTIFICATE-----"), out.indexOf("-----END CERTIFICATE-----") + 25);
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null creates an empty store; setCertificateEntry throws on a store that was
		// never loaded.
		store.load(null, null);
		store.setCertificateEntry("package server",
				CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem.getBytes())));
		// The trust managers are built from this one-entry store, so the resulting context trusts
		// this server but not the usual certificate authorities.
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		// Only connections opened after this call use the new factory, JVM-wide; the old one is
		// returned so the caller can restore it.
		SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		return before;
	}

	@Test
	public void searchesAndDownloadsOverHttps() throws Exception
	{
		site(https);
		// Trust is set before the dialog opens because listing the packages already connects over
		// HTTPS.
		SSLSocketFactory before = trustTheServer();
		try {
			Shell main = openMain("No");
			assertEquals("Not installed", status(main, "hello-docs"));
			request(main, "Request Install", "hello-docs");
			proceed(main);
			waitForResults("Installed");
			close(main);
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(before);
		}
		// The file lands in the environment folder only if the download over HTTPS succeeded.
		assertTrue(new File(env, "hello/doc/README.txt").isFile());
	}

	@Test
	public void connectsOnlyOnceTheServersCertificateIsTrusted() throws Exception
	{
		// The self-signed certificate fails the default trust check, so no connection is possible
		// yet.
		assertFalse(Updates.canConnect(https));
		SSLSocketFactory before = trustTheServer();
		try {
			assertTrue(Updates.canConnect(https));
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(before);
		}
		// Once the old factory is back, the same URL is refused again, showing that canConnect
		// goes through the default factory.
		assertFalse(Updates.canConnect(https));
	}

	@Test
	public void downloadsNothingFromAServerWhoseCertificateIsNotTrusted() throws Exception
	{
		site(https);
		Shell main;
		// Trust lasts only while the list is read and the request made; main is declared outside
		// the try because it is used after the finally.
		SSLSocketFactory before = trustTheServer();
		try {
			main = openMain("No");
			request(main, "Request Install", "hello-tools");
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(before);
		}
		// The download runs after trust was withdrawn, so it must fail with the secure-connection
		// error and leave no hello.txt behind.
		proceed(main);
		waitForResults("Error on process");
		assertTrue(details(), details().contains("ERROR: Problems on secure connection"));
		close(main);
		assertFalse(new File(env, "hello/hello.txt").exists());
	}

	@Test
	public void readsAnInfoFileWithABlankLine()
	{
		Package pack = new Package();
		// The blank line must not end the parse: Version, which follows it, is still read.
		Updates.readInfoFile(pack, new ByteArrayInputStream("Name: hello\n\nVersion: 1.0\n".getBytes()), null);
		assertEquals("hello", pack.getname());
		assertEquals("1.0", pack.getversion());
	}
}
