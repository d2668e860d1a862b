/*
 * Asks the user how many minutes to wait before being reminded about new packages and returns that
 * number. open builds its own application-modal shell instead of using the JFace dialog area, then
 * runs an event loop until a button listener disposes the shell. The OK and Cancel listeners write
 * retvalue, which open returns after the loop: 15, 60 or 120 for the fixed choices, the typed
 * number for Other, and 0 for Cancel.
 */
package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.PackageManagerPlugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.widgets.Text;

public class RemindDialog extends Dialog{
	
	/**
	 * Radio choices in a fixed order: 0 is 15 minutes, 1 one hour, 2 two hours, and 3 the custom
	 * entry; the OK listener relies on this order.
	 */
	private Button time[] = new Button[4];
	private int retvalue = 0;
	private Text custom;
	/**
	 * Whole-text match of one to three digits, so "45" passes while "", "4a" and " 5" fail; with
	 * the three-character text limit the accepted range is 0 to 999.
	 */
	private final String time_format = "(?:(\\d){1,3}+)";

	public RemindDialog(Shell shell) {
		super(shell);
	}
	
	@Override
	public int open() {
		Shell parent = getParentShell();
		final Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
		shell.setText("Remind later...");
		shell.setLayout(new GridLayout(1, false));
		shell.setSize(345, 200);
		
		//Create the background composite
		Composite comp = new Composite(shell, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		comp.setLayout(new GridLayout(3, false));
		
		//Create the label with the icon
		Label img = new Label(comp, SWT.NONE);
		ImageDescriptor descriptor = PackageManagerPlugin.getImageDescriptor("icons/remind.png");
        Image icon = descriptor.createImage();
		img.setImage(icon);
		
		//Create the label with the reminder question
		Label packagesfound = new Label(comp, SWT.WRAP);
		packagesfound.setText("Choose when do you want to be informed about the new packages found:");
		packagesfound.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		
		//Create the background composite
		Composite radButtons = new Composite(shell, SWT.NONE);
		radButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		radButtons.setLayout(new GridLayout(6, false));

		//Create the composite to allocate the radio buttons
		Composite rad = new Composite(radButtons, SWT.NONE);
		rad.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		rad.setLayout(new GridLayout(4, false));
		
		//Create the radio button to 15 minutes
		time[0] = new Button(rad, SWT.RADIO);
		time[0].setText("In 15 minutes");
		time[0].setSelection(true);
		
		//Create the radio button to one hour.
		time[1] = new Button(rad, SWT.RADIO);
		time[1].setText("In one hour");
		// Spanning three of rad's four columns fills the first row, so the two-hour radio, Other,
		// the text field and the minutes label share the second row.
		time[1].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		
		//Create the radio button to two hours.
		time[2] = new Button(rad, SWT.RADIO);
		time[2].setText("In two hours");
		
		//Create the radio button to custom time
		time[3] = new Button(rad, SWT.RADIO);
		time[3].setText("Other:");
		// SWT also notifies the radio that loses its selection, so choosing any other option
		// disables the text field again.
		time[3].addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(time[3].getSelection())
					custom.setEnabled(true);
				else
					custom.setEnabled(false);
			}
		});
		
		custom = new Text(rad, SWT.BORDER);
		custom.setEnabled(false);
		custom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		custom.setTextLimit(3);
		custom.setText("");
		
		Label minutes = new Label(rad, SWT.NONE);
		minutes.setText("minutes");
		
		//Create the empty label for the space
		Label empty = new Label(radButtons, SWT.NONE);
		empty.setText("");
		// Takes four of the six columns so OK and Cancel sit at the right end of the row below the
		// radio buttons.
		empty.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		//Create the buttons: OK, Cancel
		Button ok = new Button(radButtons, SWT.PUSH);
		ok.setText("Ok");
		ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(time[0].getSelection()){
					retvalue = 15;
					shell.dispose();
				}else if(time[1].getSelection()){
					retvalue = 60;
					shell.dispose();
				}else if(time[2].getSelection()){
					retvalue = 120;
					shell.dispose();
				}else if(time[3].getSelection()){
					// With Other chosen, the shell closes only when checkValue accepts the text;
					// otherwise an error is shown and the dialog stays open for correction. Once
					// the text is accepted, parseInt cannot fail, because it holds one to three
					// ASCII digits.
					boolean valid = checkValue();
					if(valid)
					{
						retvalue = Integer.parseInt(custom.getText());
						shell.dispose();
					}else
						MessageDialog.openError(shell, "Error", "The time you entered is not valid, please fix it.");
				}
			}
		});
		
		Button cancel = new Button(radButtons, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				retvalue = 0;
				shell.dispose();
			}
		});
		
		shell.open();
		Display display = parent.getDisplay();
		// Blocks here, dispatching events, until the OK or Cancel listener disposes the shell; the
		// image made from the descriptor is then released, because SWT images are not freed
		// automatically.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		icon.dispose();
		return retvalue;
	}
	
	private boolean checkValue()
	{
		boolean valid = true;
		Pattern p = Pattern.compile(time_format);
		Matcher m = p.matcher(custom.getText());
		if(!m.matches())
			valid = false;
		
		return valid;
	}
	
	/**
	 * Creates a shell and the dialog without calling open, so no window appears.
	 */
	public static void main(String[] args) {
		Shell shell = new Shell();
		RemindDialog rem = new RemindDialog(shell);
	}
}
