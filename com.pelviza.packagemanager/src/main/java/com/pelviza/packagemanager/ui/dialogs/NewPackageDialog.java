/*
 * Asks the user, in a modal window, whether to act on newly found packages, and returns the choice
 * as an int. The open override builds its own SWT shell instead of the JFace dialog contents. It
 * runs an event loop until a button disposes the shell, then frees the icon and returns
 * returnValue. Yes yields -1 and No yields 0. Remind me later yields whatever the reminder dialog
 * returns, when that is not SWT.NONE. Details opens a table of the packages over this window
 * without closing it.
 */
package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.core.Package;

import java.awt.Toolkit;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class NewPackageDialog extends Dialog {
	/**
	 * Stays 0 unless a button sets it; getReturnValue reads the same field after open returns.
	 */
	private int returnValue = 0;
	private ArrayList<Package> packages = new ArrayList<Package>();
	private String message = "";

	/**
	 * Class constructor, it creates a new packages dialog using the parameters
	 * @param shell	Shell which launches this dialog
	 * @param packages List of packages to check
	 * @param message Message to be shown
	 */
	public NewPackageDialog(Shell shell, ArrayList<Package> packages,String message) {
		super(shell);
		this.packages = packages;
		this.message = message;
	}

	public int open(){
		//SWT shell for the application modal dialog
		Shell parent = getParentShell();
		final Shell shell = new Shell(parent, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		shell.setText("New packages found");
		shell.setLayout(new GridLayout(1,false));
		shell.setSize(425,135);

		//Composite for showing icon and label
		Composite comp = new Composite(shell, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		comp.setLayout(new GridLayout(3,false));

		//A new image and label for it
		Label img = new Label(comp, SWT.NONE);
		ImageDescriptor descriptor;
		// The check is case-sensitive: only messages containing the exact text CRITICAL get the
		// critical icon.
		if(!message.contains("CRITICAL"))
			descriptor = PackageManagerPlugin.getImageDescriptor("icons/new_packages.png");
		else
			descriptor = PackageManagerPlugin.getImageDescriptor("icons/new_critical_packages.png");
		// The image is created here and owned by this method, which disposes it after the event
		// loop ends.
		Image icon = descriptor.createImage();
		img.setImage(icon);

		//Text to be shown with the warning
		Label packagesfound = new Label(comp, SWT.WRAP);
		packagesfound.setText(message);
		packagesfound.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2,1));

		// Create the "buttons" composite
		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Six columns: Details, a spacer spanning two, then Yes, No and Remind me later in the
		// remaining three.
		buttons.setLayout(new GridLayout(6,false));

		Button details = new Button(buttons, SWT.PUSH);
		details.setText("Details...");
		details.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1,1));
		details.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opened with this window as parent; closing it returns to this dialog without
				// changing returnValue.
				PackageTableDetails packTable = new PackageTableDetails(shell,"New Packages details",packages);
				packTable.open();
			}});


		Label empty = new Label(buttons,SWT.NONE);
		empty.setText("");
		empty.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2,1));

		Button yes = new Button(buttons, SWT.PUSH);
		yes.setText("Yes");
		yes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1,1));
		yes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				returnValue = -1;
				shell.dispose();
			}});

		Button no = new Button(buttons, SWT.PUSH);
		no.setText("No");
		no.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1,1));
		no.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				returnValue = 0;
				shell.dispose();
			}});

		Button remindLater = new Button(buttons, SWT.PUSH);
		remindLater.setText("Remind me later...");
		remindLater.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1,1));
		remindLater.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				RemindDialog remDiag = new RemindDialog(shell);
				returnValue = remDiag.open();
				// SWT.NONE is 0, so a zero reminder result keeps this window open with returnValue
				// left at 0, the same value No produces.
				if(returnValue != SWT.NONE)
				{
					shell.dispose();
				}
			}});

		shell.open();
		// Audible alert through the AWT toolkit once the window is shown.
		java.awt.Toolkit.getDefaultToolkit().beep();

		// Event loop
		Display display = parent.getDisplay();
		// Blocks until Yes, No or an accepted reminder choice disposes the shell, dispatching UI
		// events meanwhile.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Disposed only after the loop, since the label shows the image until the shell is gone.
		icon.dispose();
		return returnValue;
	}

	public int getReturnValue() {
		return returnValue;
	}

}
