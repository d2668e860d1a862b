package com.pelviza.packagemanager.ui.dialogs;

import java.io.File;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Lets the user pick one of the backup folders of a package; the pick stays readable after close.
 */
public class BackupsList extends ElementListSelectionDialog {

	private static File selectedItem;

	public BackupsList(Shell parent, ILabelProvider renderer){
		super(parent, renderer);
	}

	protected void computeResult(){
		super.computeResult();
		Object[] result = getResult();
		selectedItem = (result != null && result.length > 0) ? (File) result[0] : null;
	}

	public static File getSelectedItem(){
		return selectedItem;
	}
}
