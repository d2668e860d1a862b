package com.pelviza.packagemanager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import com.pelviza.packagemanager.ui.actions.OpenPackageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import static org.junit.Assert.fail;

/** Drives the workbench from the test thread (tests do not run in the UI thread). */
public class UI
{
	/**
	 * The key that the fixture writes to the keys file and under whose folder the server keeps
	 * archives.
	 */
	public static final String KEY = "PMTST-12345-ABCDE";

	public static Display display()
	{
		return PackageManagerPlugin.getStandardDisplay();
	}

	/** Starts a runnable in the UI thread without waiting: for what opens a blocking dialog. */
	public static void async(Runnable r)
	{
		display().asyncExec(r);
	}

	public static void exec(Runnable r)
	{
		display().syncExec(r);
	}

	public static <T> T sync(Callable<T> c)
	{
		// A one-element array carries the result out, since the lambda cannot assign a local
		// variable.
		Object[] result = new Object[1];
		display().syncExec(() -> {
			try {
				result[0] = c.call();
			} catch (Exception e) {
				// Checked exceptions are wrapped because the Runnable passed to syncExec cannot
				// throw them.
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static void waitFor(String what, BooleanSupplier condition)
	{
		// Polls every 100 ms with a 60 s deadline. fail throws, which ends the loop on timeout.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				fail("interrupted");
			}
		}
	}

	/** Waits for an open shell whose title starts with the text, or whose window is of the class. */
	public static Shell shell(Object titleOrWindowClass)
	{
		Shell[] found = new Shell[1];
		waitFor("shell " + titleOrWindowClass, () -> (found[0] = sync(() -> {
			for (Shell s : display().getShells()) {
				// Matching by class relies on a JFace window storing itself as its shell's data.
				if (s.isVisible() && (titleOrWindowClass instanceof Class
						? ((Class<?>) titleOrWindowClass).isInstance(s.getData())
						: s.getText().startsWith((String) titleOrWindowClass)))
					return s;
			}
			return null;
		})) != null);
		return found[0];
	}

	/** Closes the open shell with that title, if there is one: for dialogs that show only once. */
	public static boolean dismiss(String title)
	{
		return sync(() -> {
			for (Shell s : display().getShells()) {
				if (s.isVisible() && s.getText().equals(title)) {
					s.close();
					return true;
				}
			}
			return false;
		});
	}

	/** The first control of the class under the composite. */
	public static <T> T find(Composite parent, Class<T> type)
	{
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Composite) {
				T t = find((Composite) c, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Waits for the button with that label (mnemonic and spaces aside) under the composite. */
	public static Button button(Composite parent, String label)
	{
		Button[] found = new Button[1];
		waitFor("button " + label, () -> (found[0] = sync(() -> buttonIn(parent, label))) != null);
		return found[0];
	}

	private static Button buttonIn(Composite parent, String label)
	{
		for (Control c : parent.getChildren()) {
			// The mnemonic "&" and surrounding spaces are dropped, so "&Close " matches "Close".
			if (c instanceof Button && ((Button) c).getText().replace("&", "").trim().equals(label))
				return (Button) c;
			Button b = c instanceof Composite ? buttonIn((Composite) c, label) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	/** Presses the button without waiting (what it starts may open blocking dialogs); a check box is toggled, a radio button chosen. */
	public static void press(Composite parent, String label)
	{
		Button b = button(parent, label);
		async(() -> {
			// A notified event does not change the button's state, so radio siblings are set here
			// and only b stays selected.
			if ((b.getStyle() & SWT.RADIO) != 0) {
				for (Control c : b.getParent().getChildren())
					if ((c.getStyle() & SWT.RADIO) != 0 && c instanceof Button)
						((Button) c).setSelection(c == b);
			} else if ((b.getStyle() & SWT.CHECK) != 0)
				b.setSelection(!b.getSelection());
			b.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** Answers the dialog with that title with one of its buttons. */
	public static void answer(String title, String label)
	{
		press(shell(title), label);
	}

	/** Selects a menu bar item of the shell by its path of labels, without waiting. */
	public static void menu(Shell shell, String... path)
	{
		async(() -> {
			Menu menu = shell.getMenuBar();
			MenuItem item = null;
			for (String label : path) {
				// When several items share a label, the last one found is used.
				for (MenuItem i : menu.getItems())
					if (i.getText().replace("&", "").equals(label))
						item = i;
				menu = item.getMenu();
			}
			item.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** The label, button or text field under the composite that shows the text, or null. */
	public static Control showing(Composite parent, String text)
	{
		return sync(() -> {
			for (Control c : parent.getChildren()) {
				String t = c instanceof Label ? ((Label) c).getText() : c instanceof Button ? ((Button) c).getText()
						: c instanceof Text ? ((Text) c).getText() : null;
				// The search is depth first and returns the first control showing exactly the
				// text.
				Control found = text.equals(t) ? c : c instanceof Composite ? showing((Composite) c, text) : null;
				if (found != null)
					return found;
			}
			return null;
		});
	}

	/** The texts of a column of the table, row by row. */
	public static List<String> column(Table table, int column)
	{
		return sync(() -> {
			List<String> texts = new ArrayList<>();
			for (TableItem item : table.getItems())
				texts.add(item.getText(column));
			return texts;
		});
	}

	/** Clicks the row whose column shows the text. */
	public static void select(Table table, int column, String text)
	{
		exec(() -> {
			for (TableItem item : table.getItems())
				if (item.getText(column).equals(text)) {
					table.setSelection(item);
					Event e = new Event();
					e.item = item;
					// Both MouseDown and Selection are sent, for listeners on either event.
					table.notifyListeners(SWT.MouseDown, e);
					table.notifyListeners(SWT.Selection, e);
				}
		});
	}

	/**
	 * Makes a local-folder repository and sets it as the only local folder. Each package is given as
	 * "id|name|type|date|relevance|dependences|description".
	 */
	public static void repository(String... packages) throws IOException
	{
		File repo = Files.createTempDirectory("localrepo").toFile();
		for (String p : packages) {
			// "|" is escaped because split takes a regex. For example, "7|hello|..." writes the
			// file hello_7_info.
			String[] f = p.split("\\|");
			Files.writeString(new File(repo, f[1] + "_" + f[0] + "_info").toPath(), String.join("\n", "ID: " + f[0],
					"Name: " + f[1], "Type: " + f[2], "Date: " + f[3], "Relevance: " + f[4], "Dependences: " + f[5],
					"Description: " + f[6], "Minidescription: " + f[6], "Version: 1.0", "Target: environment",
					"Platform: el", "Filename: " + f[1] + ".dipk", "Size: 12KB", "Revision: -1"));
		}
		// Replaces any earlier local folder, so only this repository is listed.
		PackageManagerPlugin.getDefault().getPreferenceStore().setValue("localFoldersPreference", repo.getPath());
	}

	/** Closes the dialogs a failed test left open, the newest first, and waits for the main dialog to be gone. */
	public static void closeDialogs()
	{
		exec(() -> {
			List<Shell> shells = new ArrayList<>(Arrays.asList(display().getShells()));
			// Workbench windows are left open, and only the dialogs are closed.
			for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows())
				shells.remove(w.getShell());
			// Shells are closed in reverse getShells order, so dialogs opened later close before
			// those beneath them.
			for (int i = shells.size() - 1; i >= 0; i--)
				if (!shells.get(i).isDisposed() && shells.get(i).isVisible())
					shells.get(i).close();
		});
		waitFor("the main dialog to close", () -> sync(() -> OpenPackageManager.mydialog == null));
	}
}
