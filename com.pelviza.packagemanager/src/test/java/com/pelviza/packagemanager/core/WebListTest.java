package com.pelviza.packagemanager.core;

import static org.junit.Assert.assertEquals;

import com.pelviza.packagemanager.RepositoryServer;

import java.net.URL;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

/** WebList on the package server stand-in, which lists "/" and serves keys_description without a login. */
public class WebListTest extends RepositoryServer
{
	@Test
	public void listReturnsTheUrlsOfTheListingThatCanBeRead()
	{
		// the listing links PMTST-12345-ABCDE/, del/ (both need a login: skipped) and keys_description
		String http = RepositoryServer.http;
		assertEquals(Arrays.asList(http, http + "keys_description"),
				Arrays.stream(WebList.list(http)).map(URL::toExternalForm).collect(Collectors.toList()));
	}
}
