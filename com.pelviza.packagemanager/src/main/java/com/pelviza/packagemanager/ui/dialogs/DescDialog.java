package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.core.Package;
import com.pelviza.packagemanager.core.Updates;

import java.util.Hashtable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog with the details of a package. Opened from the main dialog, it also offers
 * to request the install, update or uninstall of the package in the main dialog's request list.
 */
public class DescDialog extends Dialog
{
	private static final int INSTALL_ID = IDialogConstants.CLIENT_ID;
	private static final int UNINSTALL_ID = IDialogConstants.CLIENT_ID + 1;

	private final String title;
	private final MainDialog owner;
	private final Package pack;
	private final boolean readOnly;

	/**
	 * Creates the dialog.
	 * @param parentShell The parent shell
	 * @param title The dialog title
	 * @param owner The main dialog that receives the requests, or null
	 * @param pack The package shown
	 * @param readOnly true to only show the package, without request buttons
	 */
	public DescDialog(Shell parentShell, String title, MainDialog owner, Package pack, boolean readOnly)
	{
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.MIN | SWT.MAX | SWT.RESIZE);
		this.title = title;
		this.owner = owner;
		this.pack = pack;
		this.readOnly = readOnly;
	}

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
		((GridLayout) composite.getLayout()).numColumns = 2;
		addField(composite, "Name:", pack.getname());
		addField(composite, "Version:", pack.getversion());
		addField(composite, "Date:", pack.getdate());
		addField(composite, "Size:", pack.getsize());
		addField(composite, "Type:", pack.gettypename());
		addField(composite, "Target:", pack.getTarget());
		addField(composite, "Status:", pack.getstatus());
		addField(composite, "Dependences:", getDependences());
		Label label = new Label(composite, SWT.NONE);
		label.setText("Description:");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		Text desc = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		desc.setText(pack.getdesc() == null ? "" : pack.getdesc());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.widthHint = 400;
		data.heightHint = 150;
		desc.setLayoutData(data);
		return composite;
	}

	/**
	 * Adds a read-only field with its name.
	 */
	private void addField(Composite parent, String name, String value)
	{
		new Label(parent, SWT.NONE).setText(name);
		Text text = new Text(parent, SWT.READ_ONLY);
		text.setText(value == null ? "" : value);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * Returns the names of the packages this one depends on, or "none".
	 */
	private String getDependences()
	{
		Integer[] ids = pack.getdependences();
		if (ids == null || ids.length == 0)
			return "none";
		Hashtable<Integer, Package> packages = Updates.getPackages();
		String names = "";
		for (int i = 0; i < ids.length; i++)
		{
			Package dependence = packages == null ? null : packages.get(ids[i]);
			names += (i == 0 ? "" : ", ") + (dependence != null ? dependence.getname() : String.valueOf(ids[i]));
		}
		return names;
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite)
	 * The request buttons are enabled as the main dialog's own ones.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		if (owner != null && !readOnly)
		{
			String status = pack.getstatus().trim();
			boolean outdated = status.equalsIgnoreCase("Outdated");
			boolean free = pack.getMatchs() && !pack.getintable();
			Button install = createButton(parent, INSTALL_ID, outdated ? "Request Update" : "Request Install", false);
			install.setEnabled(free && (outdated || status.equalsIgnoreCase("Not installed")));
			Button uninstall = createButton(parent, UNINSTALL_ID, "Request Uninstall", false);
			uninstall.setEnabled(free && (outdated || status.equalsIgnoreCase("Installed")));
		}
		createButton(parent, IDialogConstants.CANCEL_ID, "Close", true);
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 * A request is added to the owner's request list, then the dialog closes.
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == INSTALL_ID || buttonId == UNINSTALL_ID)
		{
			if (buttonId == UNINSTALL_ID)
				pack.setrequest("Uninstall");
			else
				pack.setrequest(pack.getstatus().trim().equalsIgnoreCase("Outdated") ? "Update" : "Install");
			owner.addaction(pack);
			owner.getContinueButton().setEnabled(!owner.getList().isEmpty());
			close();
		}
		else
			super.buttonPressed(buttonId);
	}
}
