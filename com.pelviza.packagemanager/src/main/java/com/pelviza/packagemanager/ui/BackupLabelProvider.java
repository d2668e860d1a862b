/*
 * Supplies the icon and text for each node of the backup tree, handling two element kinds:
 * BackupPackage nodes show the package icon and their complete name, and BackupFile nodes show the
 * file icon and their file name.
 */
package com.pelviza.packagemanager.ui;

import com.pelviza.packagemanager.PackageManagerImages;
import com.pelviza.packagemanager.core.BackupFile;
import com.pelviza.packagemanager.core.BackupPackage;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the backup tree.
 *
 */
public class BackupLabelProvider extends LabelProvider implements IBaseLabelProvider {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		if (element instanceof BackupPackage)
			return PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_PACKAGE);
		if (element instanceof BackupFile)
			return PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_FILE);
		// Any other element gets no image.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		if (element instanceof BackupPackage) {
			BackupPackage tmpP = (BackupPackage) element;
			return tmpP.getCompleteName();
		}
		if (element instanceof BackupFile) {
			BackupFile tmp = (BackupFile) element;
			return tmp.getFileName();
		}
		// Elements of any other type get null text.
		return null;
	}

}
