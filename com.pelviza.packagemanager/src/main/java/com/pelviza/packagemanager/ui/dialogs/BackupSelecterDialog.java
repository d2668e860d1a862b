/*
 * Modal dialog that shows a message naming the package above a list inside a vertical sash, with a
 * single-line text field below. On OK the field's text becomes the value, on any other button the
 * value is null, and callers read it with getValue after the dialog closes. The backup list passed
 * in is stored and returned unchanged by getBackupFolders.
 */
package com.pelviza.packagemanager.ui.dialogs;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BackupSelecterDialog extends Dialog
{

	private String value;
	private String title;
	private String packageName;
	private Button okButton;
	private Text text;
	private ArrayList backupFolders; 

	public BackupSelecterDialog(Shell parent, ArrayList backupList, String title, String packageName)
	{
		super(parent);
		
		this.backupFolders = backupList;		
		this.title = title;
		this.packageName = packageName;
	}
	
	/**
	 * The value is captured before super.buttonPressed, which closes the dialog and disposes the
	 * text field.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			value = text.getText();
		} else {
			value = null;
		}
		super.buttonPressed(buttonId);
	}
	
    protected void configureShell(Shell shell) {
         super.configureShell(shell);
         if (title != null)
        	 shell.setText(title);
         // A fixed 300x400 size replaces the size computed from the contents.
         shell.setSize(300, 400);	         
    }
    
    protected void createButtonsForButtonBar(Composite parent) {
    	 this.okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    	 createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    	 // Dialog builds the dialog area before the button bar, so the text field already exists
    	 // here.
    	 text.setFocus();
    	 // The value is null on the first open, so the field starts empty; a non-null value is
    	 // restored and fully selected.
    	 if (value != null) {
    		 text.setText(value);
    		 text.selectAll();
    	 }
    }
       
    protected Control createDialogArea(Composite parent) {
    	 // create composite
    	 Composite composite = new Composite( parent, SWT.NONE ); 
         GridLayout layout = new GridLayout(1, true);
         composite.setLayout(layout);
         composite.setLayoutData(new GridData(GridData.FILL_BOTH));
         
         // The sash splits the message and the list vertically; the text field sits below the sash
         // in the single-column composite.
         SashForm sash = new SashForm(composite, SWT.VERTICAL);
         GridData data = new GridData(GridData.FILL_BOTH);
         sash.setLayoutData(data);
         
    	 // create message
    	 Label label = new Label(sash, SWT.WRAP);
    	 label.setText("More than one backup for the package " + packageName + " has been found in your system, please" +
    	 		" choose the backup that you want to restore.");
    	 data = new GridData(SWT.FILL, SWT.FILL, true, true);
    	 label.setLayoutData(data);
    	 
    	 List backupsList = new List (sash, SWT.FILL | SWT.V_SCROLL);
    	 backupsList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    	 text = new Text(composite, SWT.SINGLE | SWT.BORDER);
    	 text.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));
    	     	
    	 // Lays out the composite at once so the sash and the text field get their sizes before
    	 // the dialog is shown.
    	 composite.layout();
    	 return composite;
    }

    /**
     * Returns the OK button.
     * 
     * @return the OK button
     */
    protected Button getOkButton() {
    	 return okButton;
    }

    /**
     * Returns the string typed into this input dialog.
     * 
     * @return the input string
     */
    public String getValue() {
    	 return value;
    }
    
    public ArrayList getBackupFolders()
    {
    	return this.backupFolders;
    }
}
