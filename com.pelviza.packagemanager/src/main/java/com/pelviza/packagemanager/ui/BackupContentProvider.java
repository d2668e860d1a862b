/*
 * Feeds a JFace tree viewer a two-level tree. A BackupPackage yields its BackupFile entries as
 * children, and each file reports its package as parent. No other element type has children.
 * getElements delegates to getChildren, so the top level of the tree is the file list of the input
 * package, and any other input gives null.
 */
package com.pelviza.packagemanager.ui;

import com.pelviza.packagemanager.core.BackupFile;
import com.pelviza.packagemanager.core.BackupPackage;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the backup tree.
 *
 */
public class BackupContentProvider extends ArrayContentProvider implements ITreeContentProvider {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof BackupPackage) {
			BackupPackage tmp = (BackupPackage) parentElement;
			BackupFile[] children = tmp.getFiles();
			// An empty file array becomes null, so callers get null both for empty packages and
			// for elements that are not packages.
			if (children.length == 0)
				return null;
			return children;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object element) {
		// Only files have a parent; packages are roots, so getParent returns null for them.
		if (element instanceof BackupFile) {
			BackupFile tmp = (BackupFile) element;
			return tmp.getParent();
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof BackupPackage) {
			BackupPackage tmp = (BackupPackage) element;
			if (tmp.getFiles().length > 0)
				return true;
			else
				return false;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ArrayContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// This replaces ArrayContentProvider's handling of arrays and collections: such inputs are
		// not expanded here, and only a BackupPackage input yields elements.
		return getChildren(inputElement);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ArrayContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ArrayContentProvider#dispose()
	 */
	@Override
	public void dispose() { }

}
