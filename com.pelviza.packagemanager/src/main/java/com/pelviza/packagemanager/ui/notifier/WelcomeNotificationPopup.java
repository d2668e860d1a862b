/*
 * Turns the notification popup into a welcome page through three overridden hooks: a title row
 * with a heading and a clickable Close label, an empty content composite matching its parent's
 * background, and shell bounds 400 pixels wide centered on the primary monitor.
 */
package com.pelviza.packagemanager.ui.notifier;

import com.pelviza.packagemanager.PackageManagerPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;

/**
 * Notifier popup welcome page.
 */
public class WelcomeNotificationPopup extends NotificationPopup {

	/**
	 * Creates a Welcome Page popup.
	 */
	public WelcomeNotificationPopup(Display display) {
		super(display);
	}

	/*
	 * @see NotificationPopup#createTitleArea(org.eclipse.swt.widgets.Composite)
	 */
	protected void createTitleArea(Composite titleArea) {

		((GridData) titleArea.getLayoutData()).heightHint = 24;

		Label lblTitle = new Label(titleArea, SWT.NONE);
		lblTitle.setText("Package Manager Welcome Page");
		lblTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		lblTitle.setCursor(titleArea.getDisplay().getSystemCursor(SWT.CURSOR_HAND));

		Label btnClose = new Label(titleArea, SWT.NONE);
		btnClose.setText("Close");
		btnClose.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		btnClose.setCursor(titleArea.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		// Closing happens on mouse release, so a click on the Close label closes the popup once.
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
	}

	/*
	 * @see NotificationPopup#initializeBounds()
	 */
	protected void initializeBounds() {
		// Takes the shell's preferred height at a width of 400 and adds 100 pixels; a preferred
		// height of 150 gives a 400x250 shell.
		int initialHeight = fShell.computeSize(400, SWT.DEFAULT).y;
		Point size = new Point(400, initialHeight + 100);
		fShell.setSize(size);

		Display display = PackageManagerPlugin.getDefault().getWorkbench().getDisplay();
		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = fShell.getBounds();

		// Centering reads the shell bounds after setSize; a 400x250 shell on a 1920x1080 monitor
		// at 0,0 lands at 760,415.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		fShell.setLocation(x, y);
	}

	/*
	 * @see NotificationPopup#createContentArea(org.eclipse.swt.widgets.Composite)
	 */
	protected void createContentArea(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setBackground(parent.getBackground());
	}

}
