package com.pelviza.packagemanager;

import static org.junit.Assert.assertNotNull;

import com.ice.tar.TarEntry;
import com.ice.tar.TarOutputStream;
import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.packagemanager.ui.actions.OpenPackageManager;
import com.pelviza.packagemanager.ui.controls.UpdateComposite;
import com.pelviza.packagemanager.ui.dialogs.MainDialog;
import com.pelviza.packagemanager.utils.Key;
import com.pelviza.packagemanager.utils.KeysUtils;
import com.pelviza.packagemanager.utils.MD5Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Test fixture: the test repository (src/test/resources/repository) with its .dipk archives packed,
 * served by the package repository server stand-in on a free loopback port (HTTP and HTTPS), an
 * environment folder with its version file, and the test key in the keys file. Also drives the
 * Package Manager's main dialog against it. Test classes that extend it get the server for their run.
 */
public class RepositoryServer
{
	/**
	 * These are static so that every subclass test shares one server and environment per class
	 * run.
	 */
	public static File root, repo, env;
	public static String http, https;
	private static Process server;

	@BeforeClass
	public static void start() throws Exception
	{
		File base = new File(System.getProperty("packagemanager.basedir"));
		root = Files.createTempDirectory("pmtest").toFile();
		repo = new File(root, "repository");
		env = new File(root, "environment");
		// Paths sort by their string, so the first one is the source root itself. Parents come
		// before their children, so each folder is copied before the files in it.
		List<Path> files = walk(new File(base, "src/test/resources/repository").toPath());
		for (Path p : files)
			Files.copy(p, repo.toPath().resolve(files.get(0).relativize(p).toString()));
		// Only the temporary copy is packed, so the Checksum lines are never appended to the
		// source resources.
		for (Path p : walk(repo.toPath()))
			if (p.toString().endsWith("_info"))
				pack(p.toFile());
		// Port "0" asks for a free port. The server prints its HTTP URL and then its HTTPS URL,
		// one per line.
		server = serve(repo, "0", "0");
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		http = out.readLine();
		https = out.readLine();
		// A null second line means the server's output ended before both URLs were printed.
		assertNotNull("the package server's URLs", https);
		new File(env, "docs").mkdirs();
		Files.writeString(new File(env, "docs/version.txt").toPath(), "toolchain=5.9\n");
		// The environment folder is set before refreshVersions so that the versions are read from
		// its docs/version.txt.
		LxnetesPlugin.getDefault().getPreferenceStore().setValue("lxnetesDir", env.getPath());
		PackageManagerPlugin.refreshVersions();
		IPreferenceStore store = PackageManagerPlugin.getDefault().getPreferenceStore();
		store.setValue("downloadpathPreference", http);
		// An empty local folder list leaves the served repository as the only source of packages.
		store.setValue("localFoldersPreference", "");
		setKey(UI.KEY);
	}

	@AfterClass
	public static void stop() throws IOException
	{
		server.destroy();
		PackageManagerPlugin.getDefault().getPreferenceStore().setToDefault("downloadpathPreference");
		LxnetesPlugin.getDefault().getPreferenceStore().setToDefault("lxnetesDir");
		PackageManagerPlugin.refreshVersions();
		// The test key is written again because tests may leave a different keys file behind.
		setKey(UI.KEY);
		List<Path> files = walk(root.toPath());
		// Deleting in reverse sorted order removes children before the folders holding them.
		for (int i = files.size() - 1; i >= 0; i--)
			Files.delete(files.get(i));
	}

	/** Starts the package server stand-in on a folder and ports ("0": a free one); it prints its URLs. */
	public static Process serve(File folder, String... ports) throws IOException
	{
		List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				new File(System.getProperty("packagemanager.basedir"), "../stubs/package-server/PackageServer.java").getPath(),
				folder.getPath()));
		command.addAll(List.of(ports));
		// Errors go to the test's own stderr, while stdout stays piped so the URLs can be read.
		return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
	}

	/** Writes a keys file holding only that key. */
	public static void setKey(String key)
	{
		KeysUtils.create_keys_file();
		KeysUtils.write_key(new Key(key));
	}

	/** Packs the folder named by the info file's Filename into that .dipk beside it, and adds its Checksum. */
	private static void pack(File info) throws IOException
	{
		// 9 is the length of "Filename:". An info file with no Filename line throws here.
		String name = Files.readAllLines(info.toPath()).stream().filter(l -> l.startsWith("Filename:"))
				.findFirst().get().substring(9).trim();
		// The source folder is the archive name without ".dipk", so "hello-tools-1.0.dipk" is
		// packed from "hello-tools-1.0".
		File dir = new File(info.getParentFile(), name.replace(".dipk", ""));
		File dipk = new File(info.getParentFile(), name);
		// The .dipk is a gzipped tar of inner data, control and patches .tar.gz archives. Each
		// inner archive is added only when its folder exists.
		try (TarOutputStream tar = new TarOutputStream(new GZIPOutputStream(new FileOutputStream(dipk)))) {
			for (String part : new String[] { "data", "control", "patches" })
				if (new File(dir, part).isDirectory())
					put(tar, "./" + part + ".tar.gz", tgz(new File(dir, part).toPath()));
		}
		// The checksum is taken after the try block has closed the archive, so it covers the whole
		// file. The source folder is then deleted, leaving only the archive to be served.
		Files.writeString(info.toPath(), "Checksum: " + MD5Utils.getMd5Sum(dipk) + "\n", StandardOpenOption.APPEND);
		List<Path> files = walk(dir.toPath());
		for (int i = files.size() - 1; i >= 0; i--)
			Files.delete(files.get(i));
	}

	private static byte[] tgz(Path dir) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (TarOutputStream tar = new TarOutputStream(new GZIPOutputStream(bytes))) {
			for (Path p : walk(dir))
				if (Files.isRegularFile(p))
					put(tar, "./" + dir.relativize(p), Files.readAllBytes(p));
		}
		return bytes.toByteArray();
	}

	/** A ustar entry by name, with plain permissions (javatar's defaults carry the file type bits). */
	protected static void put(TarOutputStream tar, String name, byte[] content) throws IOException
	{
		TarEntry entry = new TarEntry(name);
		// Setting the mode replaces the default header mode and its type bits with plain 0644.
		entry.getHeader().mode = 0644;
		entry.setSize(content.length);
		entry.setModTime(new Date());
		tar.putNextEntry(entry);
		tar.write(content);
		tar.closeEntry();
	}

	private static List<Path> walk(Path dir) throws IOException
	{
		try (Stream<Path> s = Files.walk(dir)) {
			return s.sorted(Comparator.comparing(Path::toString)).collect(Collectors.toList());
		}
	}

	// The main dialog

	/** Opens the Package Manager (the action) and answers the question on critical packages if asked. */
	public static Shell openMain(String critical)
	{
		// The action opens a blocking dialog, so it is started without waiting.
		UI.async(() -> new OpenPackageManager().run(null));
		UI.waitFor("the main dialog", () -> {
			// The "File database missing." dialog is closed on every poll whenever it shows up.
			UI.dismiss("File database missing.");
			return UI.sync(() -> OpenPackageManager.mydialog != null);
		});
		if (critical != null)
			UI.answer("New Critical Packages", critical);
		return UI.shell(MainDialog.class);
	}

	public static void close(Shell main)
	{
		UI.press(main, "Close");
		UI.waitFor("the main dialog to close", () -> UI.sync(() -> OpenPackageManager.mydialog == null));
	}

	/** The package names listed in the main dialog. */
	public static List<String> names(Shell main)
	{
		// Column 1 holds the package name and column 2 its status.
		return UI.sync(() -> Arrays.stream(UI.find(main, Table.class).getItems()).map(i -> i.getText(1))
				.collect(Collectors.toList()));
	}

	public static String status(Shell main, String name)
	{
		return UI.sync(() -> {
			for (TableItem item : UI.find(main, Table.class).getItems())
				if (item.getText(1).equals(name))
					return item.getText(2);
			return null;
		});
	}

	/** Selects each package in the list and presses the request button. */
	public static void request(Shell main, String button, String... names)
	{
		for (String name : names) {
			UI.exec(() -> {
				Table table = UI.find(main, Table.class);
				for (TableItem item : table.getItems())
					if (item.getText(1).equals(name)) {
						table.setSelection(item);
						Event e = new Event();
						e.item = item;
						// setSelection fires no event, so the selection listeners are notified by
						// hand.
						table.notifyListeners(SWT.Selection, e);
					}
			});
			UI.press(main, button);
		}
	}

	/** Goes on to the requests page and presses Proceed. */
	public static void proceed(Shell main)
	{
		UI.press(main, "Continue");
		UI.press(main, "Proceed");
	}

	/** Waits until the requests end with these results (Installed, Uninstalled, Error on process...). */
	public static void waitForResults(String... results)
	{
		UI.waitFor(Arrays.toString(results), () -> UI.sync(() -> {
			if (UpdateComposite.downloadtable == null || UpdateComposite.downloadtable.isDisposed())
				return false;
			List<String> now = new ArrayList<>();
			for (TableItem item : UpdateComposite.downloadtable.getItems())
				now.add(item.getText(3));
			// Column 3 holds each request's result. The enabled Continue button marks the end of
			// the run.
			return now.equals(Arrays.asList(results)) && OpenPackageManager.mydialog.getContinueButton().isEnabled();
		}));
	}

	/** The output of the requests page. */
	public static String details()
	{
		// Falls back to UpdateComposite.temp once the text control is gone.
		return UI.sync(() -> UpdateComposite.text != null && !UpdateComposite.text.isDisposed()
				? UpdateComposite.text.getText() : UpdateComposite.temp);
	}
}
