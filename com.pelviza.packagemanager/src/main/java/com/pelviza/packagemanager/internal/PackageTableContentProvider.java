package com.pelviza.packagemanager.internal;

import java.util.Hashtable;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider of the packages table: the input is the package list
 * (<code>Hashtable&lt;Integer,Package&gt;</code>) and the elements are its packages.
 */
public class PackageTableContentProvider implements IStructuredContentProvider
{
	/*
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof Hashtable)
			return ((Hashtable<?, ?>) inputElement).values().toArray();
		return new Object[0];
	}
}
