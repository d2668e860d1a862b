/*
 * Runs install, critical-package, uninstall and backups-manager scenarios through the main dialog
 * against the shared server fixture. It then calls the Installation, Extract and FilesManager
 * helpers directly. Tests run in name order on one environment folder, and each scenario starts
 * from the state the earlier ones left. For example, b backs up what a installed, and d restores
 * and removes the one backup that b made. Results are checked on disk under the environment
 * folder: files, package list, MD5SUMS, readmes and backups.
 */
package com.pelviza.packagemanager.core;

import static com.pelviza.packagemanager.RepositoryServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.RepositoryServer;
import com.pelviza.packagemanager.UI;
import com.pelviza.packagemanager.ui.BackupListLabelProvider;
import com.pelviza.packagemanager.ui.dialogs.BackupManager;
import com.ice.tar.TarOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Install, fix, uninstall and the backups manager, one after the other on one environment. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InstallationTest extends RepositoryServer
{
	/**
	 * Resolves a path inside the environment folder, which exists only after the fixture's start
	 * has run.
	 */
	private static File file(String path)
	{
		return new File(env, path);
	}

	/**
	 * Rethrows I/O failures unchecked so the method can be called inside waitFor's BooleanSupplier
	 * lambdas.
	 */
	private static String read(String path)
	{
		try {
			return Files.readString(file(path).toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Test
	public void a_installsNewContent()
	{
		Shell main = openMain("No");
		request(main, "Request Install", "hello-tools");
		proceed(main);
		// Press is asynchronous, but the check-box press and the Accept press are queued on the UI
		// thread in this order, so the box is ticked before Accept runs.
		Shell licence = UI.shell("License Agreement");
		UI.press(licence, "I have read and accept the terms of the preceding License Agreement.");
		UI.press(licence, "Accept");
		Shell readme = UI.shell("Readme");
		assertTrue(UI.sync(() -> UI.find(readme, Text.class).getText()).contains("Thanks for installing hello-tools."));
		UI.press(readme, "Close");
		// waitForResults also waits for the Continue button to be enabled, so the install has
		// ended before the status and files are read.
		waitForResults("Installed");
		assertEquals("Installed", status(main, "hello-tools"));
		close(main);
		assertEquals("Hello 1.0\n", read("hello/hello.txt"));
		// Both scripts are expected to write the ESP path without its trailing slash, then a
		// newline. For "/opt/esp/" that is "/opt/esp\n".
		String esp = PackageManagerPlugin.getDigiESPPath().replaceAll("/$", "") + "\n";
		assertEquals(esp, read("hello-tools.preinst"));
		assertEquals(esp, read("hello-tools.postinst"));
		// The two spaces on each side make the check match an entry for exactly this path, not a
		// longer path that contains it.
		assertTrue(read("package_manager/MD5SUMS.env").contains("  ./hello/hello.txt  "));
		assertTrue(read("package_manager/packagelist").contains("hello-tools 101 hello-tools-1.0.dipk"));
		// The readme is stored under the same number that the package list row carries.
		assertTrue(file("package_manager/readmes/readme_101.txt").isFile());
	}

	@Test
	public void b_installsTheCriticalFixWithABackup() throws IOException
	{
		// Answering Yes to the critical-packages question is the only request made, and proceed
		// follows with nothing requested by hand.
		Shell main = openMain("Yes");
		proceed(main);
		// Answering Yes here leads to the Description dialog. Its text becomes the backup's
		// description, which is checked in the _info file below.
		UI.answer("Information", "Yes");
		Shell description = UI.shell("Description");
		UI.exec(() -> UI.find(description, Text.class).setText("before hello-fix"));
		UI.press(description, "OK");
		waitForResults("Installed");
		close(main);
		assertEquals("Hello 1.1\n", read("hello/hello.txt"));
		assertTrue(file("hello/NEWS").isFile());
		// Only directories are counted, because each backup has a file beside it with the same
		// name plus an _info suffix.
		File[] backups = file("package_manager/backups").listFiles(File::isDirectory);
		assertEquals(1, backups.length);
		assertEquals("Hello 1.0\n", Files.readString(new File(backups[0], "hello/hello.txt").toPath()));
		assertTrue(Files.readString(new File(backups[0] + "_info").toPath()).contains("description: before hello-fix"));
	}

	@Test
	public void c_uninstallsAndRestoresTheBackup()
	{
		Shell main = openMain(null);
		assertEquals("Installed", status(main, "hello-fix"));
		// hello-fix and hello-tools are requested in this order, and waitForResults below expects
		// one result per request in the same order.
		request(main, "Request Uninstall", "hello-fix", "hello-tools");
		proceed(main);
		UI.answer("Backup restoration", "Yes");
		waitForResults("Uninstalled", "Uninstalled");
		// The details text is passed as the assertion message, so a failure shows the whole
		// output.
		assertTrue(details(), details().contains("hello/hello.txt succeed."));
		close(main);
		assertFalse(file("hello").exists());
		assertTrue(file("hello-tools.preuninst").isFile() && file("hello-tools.postuninst").isFile());
		// No package-list row beginning with hello- may remain after both uninstalls.
		assertFalse(read("package_manager/packagelist").contains("hello-"));
	}

	@Test
	public void d_backupsManagerRestoresAndRemovesABackup()
	{
		Shell main = openMain("No");
		// Menu labels are matched with mnemonic ampersands removed.
		UI.menu(main, "Edit", "Backups Manager");
		Shell manager = UI.shell("Backups Manager");
		checkFirst(manager);
		UI.press(manager, "Restore selected");
		UI.answer("Restoring information", "OK");
		// isFile is checked first so that read does not throw while the restored file is still
		// missing.
		UI.waitFor("the restored file", () -> file("hello/hello.txt").isFile() && read("hello/hello.txt").equals("Hello 1.0\n"));
		Button restore = UI.button(manager, "Restore selected");
		// After the restore, the backup is unchecked and the restore button is disabled, so it
		// must be checked again before removing.
		UI.waitFor("the backup unchecked", () -> !UI.sync(() -> restore.isEnabled()));
		checkFirst(manager);
		UI.press(manager, "Remove selected");
		UI.answer("Removing information", "OK");
		// The folder is empty after this single removal, so only one backup existed.
		UI.waitFor("the removed backup", () -> file("package_manager/backups").list().length == 0);
		UI.press(manager, "Close");
		close(main);
	}

	/**
	 * setChecked alone notifies no listener, so a Selection event with detail CHECK is sent as a
	 * click would send it. The remove button being enabled afterwards shows that the listener saw
	 * the check.
	 */
	private static void checkFirst(Shell manager)
	{
		UI.exec(() -> {
			Tree tree = UI.find(manager, Tree.class);
			TreeItem item = tree.getItem(0);
			item.setChecked(true);
			Event e = new Event();
			e.item = item;
			e.detail = SWT.CHECK;
			tree.notifyListeners(SWT.Selection, e);
		});
		Button remove = UI.button(manager, "Remove selected");
		assertTrue(UI.sync(() -> remove.isEnabled()));
	}

	@Test
	public void e_cachedArchiveWithAWrongMd5MissingOnTheServerEndsInError() throws IOException
	{
		// The archive is moved out of the served key folder, so the server cannot supply it, and a
		// five-byte copy is put in the download cache.
		File cached = file("package_manager/temp/hello-docs-1.0.dipk");
		File good = new File(root, "hello-docs-1.0.dipk");
		Files.move(new File(repo, UI.KEY + "/hello-docs-1.0.dipk").toPath(), good.toPath());
		cached.getParentFile().mkdirs();
		Files.writeString(cached.toPath(), "stale");
		Shell main = openMain("No");
		request(main, "Request Install", "hello-docs");
		proceed(main);
		waitForResults("Error on process");
		// The cached copy's MD5 does not match, so a download from the key folder's URL is tried,
		// and it fails.
		assertTrue(details(), details().contains("ERROR: Couldn't open conection with " + http + UI.KEY + "/"));
		assertFalse(file("hello/doc/README.txt").exists());

		// a cached archive with the right MD5 is used without downloading
		Files.copy(good.toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Proceed is pressed again on the same requests page. The cached copy now matches, so the
		// install succeeds although the server still lacks the archive.
		UI.press(main, "Proceed");
		waitForResults("Installed");
		close(main);
		assertTrue(file("hello/doc/README.txt").isFile());
	}

	@Test
	public void f_backupListRowsShareOneImage()
	{
		BackupListLabelProvider labels = new BackupListLabelProvider();
		// No backup folder by this name exists at this point. The test checks only that two calls
		// return the same image object.
		File backup = file("package_manager/backups/hello-fix;01-02-2010+10.20.30");
		assertSame(UI.sync(() -> labels.getImage(backup)), UI.sync(() -> labels.getImage(backup)));
	}

	@Test
	public void g_selectAndDeselectAllAfterTheLastBackupIsRemoved() throws IOException
	{
		File backup = file("package_manager/backups/hello-fix;01-02-2010+10.20.30/hello");
		backup.mkdirs();
		Files.writeString(new File(backup, "hello.txt").toPath(), "Hello 1.0\n");
		// Opened through async because open does not return until the dialog closes.
		UI.async(() -> new BackupManager(null, SWT.CLOSE | SWT.RESIZE).open());
		Shell manager = UI.shell("Backups Manager");
		checkFirst(manager);
		UI.press(manager, "Remove selected");
		UI.answer("Removing information", "OK");
		Tree tree = UI.sync(() -> UI.find(manager, Tree.class));
		// Removal completes on the UI side, so the test polls until the tree has no items before
		// pressing the two buttons.
		UI.waitFor("the emptied tree", () -> UI.sync(() -> tree.getItemCount() == 0));
		List<Throwable> errors = new ArrayList<>();
		// Collects runtime exceptions that are logged to the platform while the two buttons are
		// pressed. The list must stay empty.
		ILogListener log = (status, plugin) -> {
			if (status.getException() instanceof RuntimeException)
				errors.add(status.getException());
		};
		Platform.addLogListener(log);
		for (String label : new String[] { "Select All", "Deselect All" }) {
			Button button = UI.button(manager, label);
			// exec runs each listener to completion before the loop goes on, so anything they log
			// is seen before the log listener is removed.
			UI.exec(() -> button.notifyListeners(SWT.Selection, new Event()));
		}
		Platform.removeLogListener(log);
		assertEquals(List.of(), errors);
		UI.press(manager, "Close");
	}

	@Test
	public void h_aLicenceClosedWithoutAcceptingIsDeclinedAfterOneAccepted() throws IOException
	{
		File licence = file("LICENSE");
		Files.writeString(licence.toPath(), "Terms\n");
		// Boolean rather than boolean, so null means showLicense has not returned yet.
		Boolean[] accepted = new Boolean[2];
		for (int i = 0; i < 2; i++) {
			int n = i;
			UI.async(() -> accepted[n] = Installation.showLicense(licence));
			Shell dialog = UI.shell("License Agreement");
			if (n == 0) {
				UI.press(dialog, "I have read and accept the terms of the preceding License Agreement.");
				UI.press(dialog, "Accept");
			} else
				UI.dismiss("License Agreement");
			UI.waitFor("the licence answer", () -> accepted[n] != null);
		}
		assertTrue(accepted[0]);
		assertFalse(accepted[1]);
	}

	/**
	 * The timeout bounds the whole test at two minutes. It reads from /proc, so it needs a Linux
	 * file system.
	 */
	@Test(timeout = 120000)
	public void i_licenceAndReadmeThatFailToReadShowTheError()
	{
		File failing = new File("/proc/self/mem"); // opens, but each read fails with an I/O error
		UI.async(() -> Installation.showReadmeFile(failing));
		Shell readme = UI.shell("Readme");
		assertTrue(UI.sync(() -> UI.find(readme, Text.class).getText()).startsWith("Error reading the README file:"));
		UI.press(readme, "Close");
		UI.async(() -> Installation.showLicense(failing));
		Shell licence = UI.shell("License Agreement");
		assertTrue(UI.sync(() -> UI.find(licence, Text.class).getText()).startsWith("Error reading the LICENSE file:"));
		// The dialog is dismissed; the value showLicense returns is not checked in this test.
		UI.dismiss("License Agreement");
	}

	@Test
	public void j_unzipsNestedFilesWithoutFolderEntries() throws Exception
	{
		File zip = new File(root, "nested.zip");
		// Only a file entry is written, with no entries for hello/ or hello/doc/, so extractFile
		// must create the parent folders itself.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("hello/doc/intro.txt"));
			out.write("intro\n".getBytes());
			out.closeEntry();
		}
		File dest = new File(root, "unzipped");
		Extract.extractFile(zip.getPath(), dest.getPath());
		assertEquals("intro\n", Files.readString(new File(dest, "hello/doc/intro.txt").toPath()));
	}

	@Test
	public void ja_untarsATarBz2Archive() throws Exception
	{
		File archive = new File(root, "hello.tar.bz2");
		// A bzip2-compressed tar whose single entry comes from the fixture's put, with mode 0644.
		try (TarOutputStream tar = new TarOutputStream(new BZip2CompressorOutputStream(new FileOutputStream(archive)))) {
			put(tar, "./doc/intro.txt", "intro\n".getBytes());
		}
		File dest = new File(root, "untarred");
		Extract.extractFile(archive.getPath(), dest.getPath());
		assertEquals("intro\n", Files.readString(new File(dest, "doc/intro.txt").toPath()));
	}

	@Test
	public void k_backsUpALinkToAFileWhoseNameItBegins() throws IOException
	{
		File links = file("links");
		links.mkdirs();
		Files.writeString(new File(links, "libhello.so.1").toPath(), "lib\n");
		// A relative link, libhello.so, whose target libhello.so.1 begins with the link's own
		// name.
		Files.createSymbolicLink(new File(links, "libhello.so").toPath(), Path.of("libhello.so.1"));
		String backup = new File(root, "linkbackup").getPath();
		// The target is backed up first, then the link. The backup must keep the link pointing at
		// the same relative name, and reading through it must give the target's content.
		FilesManager.backupFile(new File(links, "libhello.so.1"), backup, env.getPath() + "/");
		FilesManager.backupFile(new File(links, "libhello.so"), backup, env.getPath() + "/");
		assertEquals("libhello.so.1", Files.readSymbolicLink(Path.of(backup, "libhello.so")).toString());
		assertEquals("lib\n", Files.readString(Path.of(backup, "libhello.so")));
	}

	@Test
	public void l_uninstallKeepsThePackagesWhoseNamesItBegins() throws IOException
	{
		// hello-demo is listed first and its name begins with hello, so removing hello must drop
		// only the exact hello row.
		Installation.addPackageToList("hello-demo", "environment", "104", "hello-demo-1.0.dipk");
		Installation.addPackageToList("hello", "environment", "100", "hello-1.0.dipk");
		Installation.removePackageFromList("hello", "environment");
		assertFalse(read("package_manager/packagelist").contains("hello 100"));
		assertTrue(read("package_manager/packagelist").contains("hello-demo 104 hello-demo-1.0.dipk"));
	}

	@Test
	public void m_preInstallScriptThatPrintsMuchEnds() throws Exception
	{
		File control = file("package_manager/temp/hello-loud/control");
		control.mkdirs();
		// A million characters on standard output are more than a pipe buffer holds, so the script
		// can end only if its output is read while it runs.
		Files.writeString(new File(control, "preinst").toPath(), "head -c 1000000 /dev/zero | tr '\\0' x\n");
		// Run on a daemon thread, so a wait that never returns cannot keep the JVM alive. join
		// gives up after 30 seconds.
		Thread script = new Thread(() -> Installation.checkPreinst("hello-loud", "environment"));
		script.setDaemon(true);
		script.start();
		script.join(30000);
		assertFalse("the pre-install script is still waited for", script.isAlive());
	}
}
