package com.pelviza.packagemanager;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import static org.junit.Assert.fail;

/** Drives the workbench from the test thread (tests do not run in the UI thread). */
public class UI
{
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
		Object[] result = new Object[1];
		display().syncExec(() -> {
			try {
				result[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static void waitFor(String what, BooleanSupplier condition)
	{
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
}
