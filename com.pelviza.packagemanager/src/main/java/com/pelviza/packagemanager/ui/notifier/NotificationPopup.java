package com.pelviza.packagemanager.ui.notifier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Small popup without trim, shown by default in the bottom-right corner of the display.
 * Subclasses fill its title and content areas.
 */
public abstract class NotificationPopup
{
	/** Width of the popup by default. */
	private static final int WIDTH = 300;

	/** Distance to the display border by default. */
	private static final int MARGIN = 10;

	private final Display display;

	/** The popup shell, created by {@link #open()}. */
	protected Shell fShell;

	/**
	 * Creates a popup for the given display.
	 * @param display The display of the popup
	 */
	public NotificationPopup(Display display)
	{
		this.display = display;
	}

	/**
	 * Creates the popup, if not yet done, and shows it.
	 */
	public void open()
	{
		if (fShell == null || fShell.isDisposed())
		{
			fShell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
			fShell.setLayout(new GridLayout(1, false));
			Composite titleArea = new Composite(fShell, SWT.NONE);
			titleArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			titleArea.setLayout(new GridLayout(2, false));
			createTitleArea(titleArea);
			Composite contentArea = new Composite(fShell, SWT.NONE);
			contentArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			contentArea.setLayout(new GridLayout(1, false));
			createContentArea(contentArea);
			initializeBounds();
		}
		fShell.open();
	}

	/**
	 * Closes the popup.
	 */
	public void close()
	{
		if (fShell != null && !fShell.isDisposed())
			fShell.dispose();
	}

	/**
	 * Fills the title area, a two-column grid whose children take <code>GridData</code>.
	 * @param parent The title area, with a <code>GridData</code> layout data
	 */
	protected abstract void createTitleArea(Composite parent);

	/**
	 * Fills the content area, a one-column grid.
	 * @param parent The content area
	 */
	protected abstract void createContentArea(Composite parent);

	/**
	 * Sizes the popup and places it in the bottom-right corner of the primary monitor.
	 */
	protected void initializeBounds()
	{
		Rectangle area = display.getPrimaryMonitor().getClientArea();
		Point size = fShell.computeSize(WIDTH, SWT.DEFAULT);
		fShell.setBounds(area.x + area.width - size.x - MARGIN, area.y + area.height - size.y - MARGIN, size.x, size.y);
	}
}
