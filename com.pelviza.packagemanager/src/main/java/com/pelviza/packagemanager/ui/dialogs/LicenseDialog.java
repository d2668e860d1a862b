/*
 * Shows a license file in a JFace dialog and records whether the user accepts it. The text is
 * loaded into a multi-line box when the dialog area is built, and the Accept button stays disabled
 * until the agreement checkbox is ticked. Accept sets the class-wide accepted flag and closes.
 * Cancel asks for confirmation first and, on Yes, closes with the flag false. Callers read the
 * outcome through the static licenseHasBeenAccepted after the dialog closes, so only one dialog's
 * result is held at a time.
 */
package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.PackageManagerPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class LicenseDialog extends Dialog {

	//Private variables
	private Button 	okButton;
	private Button 	cancelButton;
	private String 	title;
	private Text 	license_box;
	private Button  agree;
	/**
	 * Static, so it holds the result of the most recently constructed dialog; the constructor
	 * resets it to false so a dialog closed without accepting reports false.
	 */
	static boolean 	licenseAccepted = false;
	private File 	licenseFile;


	public LicenseDialog(Shell parentShell, String dialogTitle, File licenseFile) {
		super(parentShell);
		super.setShellStyle(SWT.RESIZE|SWT.MAX);
		title = dialogTitle;
		this.licenseFile = licenseFile;
		licenseAccepted = false;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if(title != null) shell.setText(title);
		shell.setSize(500,600);
		shell.setMinimumSize(500,600);
		//Obtaining the monitor for the dialog position
		Display display = PackageManagerPlugin.getDefault().getWorkbench().getDisplay();

		//Positioning the Dialog window in the display
		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();

		// Centers the shell on the primary monitor using the size just set: for a 1920 by 1080
		// monitor at the origin and a 500 by 600 shell, x = (1920 - 500) / 2 = 710 and y = (1080 -
		// 600) / 2 = 240.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		shell.setLocation(x, y);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Accept is the only OK-id button, and it can be pressed only while the checkbox is
		// ticked.
		if (buttonId == IDialogConstants.OK_ID) {
			licenseAccepted = true;
			close();
		}
		else {
			MessageDialog warning = new MessageDialog(getShell(),"Warning",null,"Canceling this dialog means that you decline " +
					"the preceding License Agreement and the installation of this package will be aborted, " +
					"are you sure you want to continue?", MessageDialog.WARNING, new String[] {"Yes", "No" }, 0);
			// Yes is label index 0, so 0 means the user confirmed declining; any other result
			// leaves the license dialog open.
			int retCode = warning.open();
			if (retCode == 0) {
				licenseAccepted = false;
				close();
			}
		}

	}

	protected void createButtonsForButtonBar(Composite parent) {
		okButton =      createButton(parent, IDialogConstants.OK_ID, "Accept", true);
		cancelButton =  createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		// super.createContents builds the button bar, so okButton exists only after that call;
		// disabling it here forces the user to tick the checkbox before accepting.
		okButton.setEnabled(false);
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		//Setting the license text
		license_box = new Text(composite,SWT.BORDER|SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL);
		license_box.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		license_box.getVerticalBar().setVisible(true);

		//Adding the button agreement
		agree = new Button(composite,SWT.CHECK);
		agree.setText("I have read and accept the terms of the preceding License Agreement.");
		agree.setSelection(false);
		agree.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Keeps Accept enabled exactly while the checkbox is selected, including when it
				// is unticked again.
				if(agree.getSelection()) okButton.setEnabled(true);
				else okButton.setEnabled(false);
			}
		});


		//Writing text property
		writeLicense(licenseFile);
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
	 * Returns false until Accept is pressed in the most recently constructed dialog; the value is
	 * not tied to any one instance.
	 */
	public static boolean licenseHasBeenAccepted() {
		return licenseAccepted ;
	}

	// method that shows content of the license file
	private void writeLicense(File licenseFile) {
		// Appends each line followed by the Text widget's own line delimiter. A null from readLine
		// marks the end of the file and closes both readers.
		try {
			//Setting up the file reader
			FileReader frStore = new FileReader(licenseFile);
			BufferedReader brStore = new BufferedReader(frStore);
			String incomming = "";
			boolean bSearch = true;

			//Reading the file and writing into the text field
			while (bSearch == true)  {
				try {
					incomming = brStore.readLine();
					if (incomming == null)	{
						brStore.close ();
						frStore.close();
						bSearch = false;
					}
					else license_box.setText(license_box.getText()+incomming+license_box.getLineDelimiter());
				}
				catch(IOException e) {
					PackageManagerPlugin.debugPrintStackTrace(e);
					// A read error replaces whatever was loaded so far with an error message and
					// stops the loop.
					license_box.setText("Error reading the LICENSE file:\n"+e.getMessage());
					bSearch = false;
					brStore.close();
				}
			}
		}
		catch(IOException e){
			// Reached when the file cannot be opened, for example when it does not exist, and
			// shows the error in the box instead of the license.
			PackageManagerPlugin.debugPrintStackTrace(e);
			license_box.setText("Error reading the LICENSE file:\n"+e.getMessage());
		}
	}

}
