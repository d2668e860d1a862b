/*
 * Lists the pages reachable from http URLs, either from the command line or through the static
 * list method. newMain passes each argument to list, which walks a Spider over the URL and prints
 * the content type, length, last-modified date and path of each connection. list then returns the
 * URLs it visited. println writes to the plug-in's debug log while the Eclipse platform runs and
 * to standard output otherwise.
 */
package com.pelviza.packagemanager.core;

import Acme.Application;
import Acme.Fmt;
import Acme.Spider;
import Acme.Utils;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.ui.dialogs.UpdateComposite;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.core.runtime.Platform;

/**
* A little tool to list the contents of the links on an http server.
*
*/
public class WebList
    extends Application
    {
    static final String progName = "WebList";
    static UpdateComposite compos;

    /**
    * Standalone application.
    */
    public static void main( String[] args )
	{
	new WebList().compat( args );
	}


    /**
     * Returns -1 after the usage line when no URL is given, otherwise 0. With several URLs, each
     * listing is headed by its URL and a colon, with a blank line between listings.
     */
    public int newMain( String[] args )
	{
	int argc = args.length;
	int argn;

	if ( argc == 0 )
	    {
	    usage();
	    return -1;
}

	for ( argn = 0; argn < argc; ++argn )
	    {
	    if ( argc > 1 )
		{
		if ( argn > 0 )
		    out.println( "" );
		out.println( args[argn]+":" );
		}
	    list( args[argn] );
	    }
	return 0;
	}


    private void usage()
	{
	err.println( "usage:  "+progName+" URL ..." );
	}


    /**
    * Returns a URL array containing the URLs to the html/web pages on the specified directory
    */
    public static URL[] list( String urlStr)
		{
		URL[] urltosend;
		String base = Utils.baseUrlStr(urlStr);

		// Starts with room for 1000 URLs and doubles when full, so the 1001st URL grows it to
		// 2000; the unused tail is cut off before returning.
		URL myUrls[] = new URL[1000];
		int i = 0;
		Spider spider;
		try{
			spider = new Spider( urlStr, System.out );
			}
		catch ( MalformedURLException e )
			{
			println( e.toString() );
			return null;
			}

		while (spider.hasMoreElements()){
		URLConnection uc = null;
		uc =(URLConnection) spider.nextElement();
		// A null connection ends the walk with a null result, dropping the URLs gathered so far.
		if(uc == null)
			return null;

		if ( i == myUrls.length )
			myUrls = Arrays.copyOf( myUrls, i * 2 );
		myUrls[i++] = uc.getURL();
		if ( uc != null )
		    {
		    URL thisUrl;
		    String thisUrlStr;
		    String mimeType;
		    int len;
		    long mod;
		    Date modDate;
		    String modDateStr;

		    thisUrl = uc.getURL();
		    thisUrlStr = thisUrl.toExternalForm();
		    // Paths under the starting URL's base are shown relative to it, and the base itself
		    // shows as ".".
		    if ( thisUrlStr.startsWith( base ) )
			{
			thisUrlStr = thisUrlStr.substring( base.length() );
			if ( thisUrlStr.length() == 0 )
			    thisUrlStr = ".";
			}

		    mimeType = uc.getContentType();
		    len = uc.getContentLength();
		    mod = uc.getLastModified();
		    modDate = new Date( mod );
		    modDateStr = Utils.lsDateStr( modDate );
			println(
		    Fmt.fmt( mimeType, 14, 2 )+" "+
		    Fmt.fmt( len, 8 )+" "+
		    modDateStr+" "+
		    thisUrlStr);

		    // The stream is opened and closed unread; an IOException is ignored so the walk
		    // continues with the next link.
		    try
			{
			InputStream in = uc.getInputStream();
			in.close();
			}
		    catch ( IOException e )
			{
			}
		    }
		}

		urltosend = new URL[i];
		for(int j=0;j<urltosend.length;j++)
			urltosend[j] = myUrls[j];

		return urltosend;
		}


    /**
    * Listing lines: the plug-in's debug output in the workbench, standard output on the command line.
    */
    private static void println( String line )
	{
	if ( Platform.isRunning() )
	    PackageManagerPlugin.debugPrintln( line );
	else
	    System.out.println( line );
	}
}
