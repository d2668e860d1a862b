/*
 * Builds one clickable entry. A push button with an icon spans two rows on the left, with a bold
 * title above a wrapping message on the right, and button presses are routed to executeAction.
 */
package com.pelviza.packagemanager.ui.controls;

import com.pelviza.packagemanager.PackageManagerPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WelcomeElement {

	public WelcomeElement(Composite parent, String title, String message, Image icon){
		this(parent, title, message, 1, icon);
	}
	
	public WelcomeElement(Composite parent, String title, String message, int numColumns, Image icon){
		// The bold font is derived from the first FontData of the parent's font and is owned by
		// this element. The dispose listener frees it together with the composite.
		FontData fd = parent.getFont().getFontData()[0];
		fd.setStyle(SWT.BOLD);
		Font boldFont = new Font(PackageManagerPlugin.getStandardDisplay(), fd);
		Composite main = new Composite(parent, SWT.NONE);
		main.addDisposeListener(e -> boldFont.dispose());
		main.setLayout(new GridLayout(2, false));
		// numColumns is how many columns of the parent's grid this entry spans, and the shorter
		// constructor passes 1. The row height hint is 55 pixels.
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, false, numColumns, 1);
		data.heightHint=55;
		main.setLayoutData(data);

		Button imageButton = new Button(main, SWT.PUSH);
		imageButton.setImage(icon);
		imageButton.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		data = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 2);
		imageButton.setLayoutData(data);
		imageButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				executeAction();
			}
		});


		Label titleLabel  = new Label(main, SWT.NONE);
		titleLabel.setText(title);
		titleLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));	
		titleLabel.setFont(boldFont);

		Label messageLabel  = new Label(main, SWT.WRAP);
		messageLabel.setText(message);
		messageLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));

	}

	/**
	 * Does nothing here, yet it runs on each button press, so any behaviour has to come from a
	 * subclass that overrides it.
	 */
	public void executeAction(){

	}
}
