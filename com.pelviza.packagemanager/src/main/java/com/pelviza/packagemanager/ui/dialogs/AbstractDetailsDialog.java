package com.pelviza.packagemanager.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Question dialog with an image, a message, OK/Cancel buttons and a Details
 * button that shows or hides a details area given by the subclass.
 * <code>open()</code> returns <code>IDialogConstants.OK_ID</code> or <code>CANCEL_ID</code>.
 */
public abstract class AbstractDetailsDialog extends Dialog
{
	private final String title;
	private final String message;
	private final Image image;
	private Button detailsButton;
	private Control detailsArea;

	/**
	 * Creates the dialog.
	 * @param parentShell The parent shell
	 * @param title The dialog title
	 * @param message The dialog message
	 * @param image The image shown next to the message, or null
	 */
	public AbstractDetailsDialog(Shell parentShell, String title, String message, Image image)
	{
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title = title;
		this.message = message;
		this.image = image;
	}

	/**
	 * Creates the details area shown by the Details button.
	 * @param parent The dialog contents composite
	 * @return The details area
	 */
	protected abstract Control createDetailsArea(Composite parent);

	/*
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		if (title != null)
			shell.setText(title);
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (image != null)
		{
			((GridLayout) composite.getLayout()).numColumns = 2;
			Label imageLabel = new Label(composite, SWT.NONE);
			imageLabel.setImage(image);
			imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, false, false));
		}
		Label messageLabel = new Label(composite, SWT.WRAP);
		if (message != null)
			messageLabel.setText(message);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		messageLabel.setLayoutData(data);
		return composite;
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		detailsButton = createButton(parent, IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL, false);
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == IDialogConstants.DETAILS_ID)
			toggleDetailsArea();
		else
			super.buttonPressed(buttonId);
	}

	/**
	 * Shows the details area when hidden, hides it when shown, and resizes the shell to fit.
	 */
	private void toggleDetailsArea()
	{
		Composite contents = (Composite) getContents();
		Point oldSize = contents.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if (detailsArea == null)
		{
			detailsArea = createDetailsArea(contents);
			detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
		}
		else
		{
			detailsArea.dispose();
			detailsArea = null;
			detailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
		}
		Point newSize = contents.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point shellSize = getShell().getSize();
		getShell().setSize(shellSize.x, shellSize.y + newSize.y - oldSize.y);
		contents.layout(true, true);
	}
}
