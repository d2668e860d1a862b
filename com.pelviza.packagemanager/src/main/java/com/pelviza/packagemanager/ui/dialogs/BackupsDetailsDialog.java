package com.pelviza.packagemanager.ui.dialogs;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BackupsDetailsDialog extends AbstractDetailsDialog {

	private final ArrayList files;
	
	/**
	 * Creates a details dialog listing the given files.
	 * 
	 * @param parentShell
	 *            The parent shell.
	 * @param dialogTitle
	 *            The dialog title.
	 * @param message
	 *            The dialog top message.
	 * @param image
	 *            The dialog image.
	 * @param files
	 *            The files shown in the details area, one per line.
	 */
	public BackupsDetailsDialog(Shell parentShell, String dialogTitle, String message, Image image, ArrayList files) {
		super(parentShell, dialogTitle, message, image);
		
		this.files = files;
	}
	
	protected Control createDetailsArea(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);
		createDetailsViewer(panel);
		return panel;
	}
	
	protected Control createDetailsViewer(Composite parent)
	{
		if (files == null)
    		return null;
    	
    	Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
    	text.setLayoutData(new GridData(GridData.FILL_BOTH));     	
    	
    	for (int i=0; i<files.size(); i++)
    		text.setText(text.getText() + files.get(i) + text.getLineDelimiter());
    	
    	return text;
	}
}
