/*
 * Shows the text of one file in a resizable, centred JFace dialog whose only button is Close. The
 * constructor stores the title and file, and JFace then calls configureShell to size and centre
 * the window and createDialogArea to build a multi-line text box. writeReadme fills that box line
 * by line before the dialog is shown, and a read error replaces the text with a message instead of
 * propagating.
 */
package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.PackageManagerPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ReadmeDialog extends Dialog {
	
	private Text readme_box;
	
	private File readmeFile;
	
	private Button okButton;
	
	private Button cancelButton;
	
	private String title;
	
	/**
	 * 
	 * @param parentShell
	 * @param dialogTitle
	 * @param readmeFile
	 */
	public ReadmeDialog(Shell parentShell, String dialogTitle, File readmeFile) {
		super(parentShell);
		// Replaces the dialog's shell style so the window gets maximise and resize controls.
		super.setShellStyle(SWT.MAX | SWT.RESIZE);
		title = dialogTitle;
		this.readmeFile = readmeFile;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if(title != null)
			shell.setText(title);
		// The same 500 by 600 size is also the minimum, so the user can enlarge the window but not
		// shrink it below this.
		shell.setSize(500, 600);
		shell.setMinimumSize(500, 600);
		
		Display d = PackageManagerPlugin.getDefault().getWorkbench().getDisplay();
		Monitor primary = d.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centres the shell on the primary monitor using the size just set; for a 1920 by 1080
		// monitor at 0,0 this gives x = (1920 - 500) / 2 = 710 and y = (1080 - 600) / 2 = 240.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		
		shell.setLocation(x, y);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only a Close button is created, and it carries the cancel id, so JFace treats pressing
		// it as a cancel and closes the dialog.
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		// Add the custom layout:
		GridLayout mainLayout = new GridLayout(1, true);
		composite.setLayout(mainLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		readme_box = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		readme_box.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		readme_box.getVerticalBar().setVisible(true);
		// Must run after readme_box is created, since writeReadme appends to it.
		writeReadme(readmeFile);
		composite.layout();
		return composite;
	}

	protected Button getOkButton() {
		return okButton;
	}

	protected Button getCancelButton() {
		return cancelButton;
	}
	
	/**
	 * Appends each line read, followed by the platform line separator, to the box; if opening or
	 * reading fails, the box shows an error message with the exception text, replacing any lines
	 * already shown.
	 */
	private void writeReadme(File readmeFile) {
		FileReader frStore;
		try {
			frStore = new FileReader(readmeFile);
			BufferedReader brStore = new BufferedReader(frStore);
			String incomming = "";
			boolean bSearch = true;
			while(bSearch)
				try{
					incomming = brStore.readLine();
					if(incomming == null)
					{
						brStore.close();
						frStore.close();
						bSearch = false;
					}else
						readme_box.setText(readme_box.getText() + incomming + System.getProperty("line.separator"));
				}catch(IOException e)
				{
					PackageManagerPlugin.debugPrintStackTrace(e);
					readme_box.setText("Error reading the README file:\n" + e.getMessage());
					bSearch = false;
					brStore.close();
				}
		} catch (IOException e) {
			PackageManagerPlugin.debugPrintStackTrace(e);
			readme_box.setText("Error reading the README file:\n" + e.getMessage());
		}
	}
}
