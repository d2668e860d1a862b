package com.pelviza.packagemanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.RepositoryServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Test;

/** WebList on the package server stand-in, which lists "/" and serves keys_description without a login. */
public class WebListTest extends RepositoryServer
{
	@Test
	public void listReturnsTheUrlsOfTheListingThatCanBeRead()
	{
		// the listing links PMTST-12345-ABCDE/, del/ (both need a login: skipped) and keys_description
		File served = new File(RepositoryServer.repo, "keys_description");
		served.setLastModified(1583323567000L); // 4 March 2020
		String http = RepositoryServer.http;
		PackageManagerPlugin plugin = PackageManagerPlugin.getDefault();
		boolean debugging = plugin.isDebugging();
		PrintStream stdout = System.out;
		ByteArrayOutputStream lines = new ByteArrayOutputStream();
		plugin.setDebugging(true);
		System.setOut(new PrintStream(lines, true));
		URL[] urls;
		try {
			urls = WebList.list(http);
		} finally {
			System.setOut(stdout);
			plugin.setDebugging(debugging);
		}
		assertEquals(Arrays.asList(http, http + "keys_description"),
				Arrays.stream(urls).map(URL::toExternalForm).collect(Collectors.toList()));
		// the listing line carries the served file's modification day, as ls shows it
		String day = new SimpleDateFormat("MMM dd  yyyy", Locale.ENGLISH).format(new Date(served.lastModified()));
		assertTrue(lines.toString(), lines.toString().contains(day + " keys_description"));
	}

	@Test
	public void listReturnsMoreThanAThousandPages() throws IOException
	{
		// a site of its own (the login it needs is cached per server), with a folder of 1001 files
		File site = new File(RepositoryServer.root, "site");
		File many = new File(site, "many");
		many.mkdirs();
		Files.writeString(new File(site, "userpasswords").toPath(), "user pass\n");
		for (int i = 0; i < 1001; i++)
			Files.writeString(new File(many, "page" + i).toPath(), "page\n");
		Process server = serve(site, "0");
		Authenticator login = Authenticator.getDefault();
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication("user", "pass".toCharArray());
			}
		});
		URL[] urls;
		try {
			String http = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			urls = WebList.list(http + "many/");
		} finally {
			Authenticator.setDefault(login);
			server.destroy();
		}
		assertEquals(1002, urls.length);
	}
}
