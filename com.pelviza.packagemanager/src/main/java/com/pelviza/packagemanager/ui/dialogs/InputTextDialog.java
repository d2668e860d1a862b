package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.PackageManagerPlugin;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal URL prompt. It returns the accepted URL, or null when cancelled.
 */
public class InputTextDialog extends Dialog {

	//Private variables
	private String url;
	private Button buttonOK;
	private Button buttonCancel;
	private Text text;

	/**
	 * Constructor of the dialog
	 * @param parent Parent shell
	 */
	public InputTextDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Constructor of the dialog
	 * @param parent Parent shell dialog
	 * @param style Style of the dialog
	 */
	public InputTextDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Opens the dialog and returns the input string
	 * @return String entered in the dialog
	 */
	public String open() {

		// Create the dialog window
		Shell shell = new Shell(getParent(), SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		shell.setText("Url Input Dialog");
		shell.setLayout(new GridLayout(2,true));

		// Show the message
		Label label = new Label(shell, SWT.NONE);
		label.setText("Please enter a valid URL:");

		// Setting the text field to receive the url
		text = new Text(shell, SWT.BORDER | SWT.SINGLE );
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		text.setLayoutData(gd);


		//Setting the buttons for the dialog
		buttonOK = new Button(shell, SWT.PUSH);
		buttonOK.setText("Ok");
		buttonOK.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// Disabled until the Modify listener sees non-empty text.
		buttonOK.setEnabled(false);
		buttonCancel = new Button(shell, SWT.PUSH);
		buttonCancel.setText("Cancel");

		//Adding listeners to the components

		//This changes the text of the text variable when the user writes
		text.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				try
				{
					// url mirrors the raw field text on every edit, so it must be reset explicitly
					// on cancel.
					url = new String(text.getText());
					if((url!=null)&&(!url.isEmpty())) buttonOK.setEnabled(true);
					else buttonOK.setEnabled(false);
				}
				catch(Exception e) {
					buttonOK.setEnabled(false);
				}
			}});

		//On success
		buttonOK.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if((url!=null)&&(!url.isEmpty())){
					url = url.trim();
					if(!url.endsWith("/")) url+="/";
					if(url.trim().toLowerCase().startsWith("http://"))
					{
						shell.dispose();
					}
					else if(url.trim().toLowerCase().startsWith("https://"))
					{
						shell.dispose();
					}
					else
					{
						// The dialog stays open. url keeps the trimmed form until the next edit.
						MessageDialog.openError(shell, "Error","The entered url is not valid");
					}
				}
				else{
					MessageDialog.openError(shell, "Error","The entered url is not valid");
				}
			}});

		//On cancel
		buttonCancel.addListener(SWT.Selection,new Listener() {
			public void handleEvent(Event event) {
				// null tells the caller the dialog was cancelled.
				url = null;
				shell.dispose();
			}});

		// Escape is swallowed and the shell has no close box, so only the two buttons end the
		// dialog.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				if(event.detail == SWT.TRAVERSE_ESCAPE)
					event.doit = false;
			}});


		text.setText("");
		shell.pack();
		shell.open();
		// Event loop
		Display display = getParent().getDisplay();
		// Blocks on the parent's display until a button disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		return url;
	}


	/**
	 * Main method of the class
	 * @param args Arguments (Not used)
	 */
	public static void main(String[] args){
		Shell shell  = new Shell();
		InputTextDialog xt = new InputTextDialog(shell);
		PackageManagerPlugin.debugPrintln(xt.open());
	}
}
