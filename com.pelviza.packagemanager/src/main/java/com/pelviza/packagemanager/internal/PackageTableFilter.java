package com.pelviza.packagemanager.internal;

import com.pelviza.packagemanager.core.Package;
import com.pelviza.packagemanager.ui.dialogs.AdvancedSearch;
import com.pelviza.packagemanager.ui.dialogs.MainDialog;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter of the packages table by the search options of the main dialog, read when the
 * filter is created. A package passes when it is new (or not only new packages are searched),
 * compatible (or not-compatible packages are searched), of a searched status and type,
 * and its name contains the search text. Elements that are not packages always pass.
 */
public class PackageTableFilter extends ViewerFilter
{
	protected boolean onlyNew;
	protected boolean notCompatible;
	protected boolean installed;
	protected boolean uninstalled;
	protected boolean upgradable;
	protected boolean newContent;
	protected boolean documentation;
	protected boolean fixes;
	protected boolean updates;
	protected boolean other;
	protected String template;
	/** How the search text is matched, one of the <code>AdvancedSearch.SEARCH_ACCURANCY_</code> values. */
	protected int accuracy = AdvancedSearch.SEARCH_ACCURANCY_CONTAINS;

	/**
	 * Creates a filter with the current search options of the main dialog.
	 * @param dialog The main dialog
	 */
	public PackageTableFilter(MainDialog dialog)
	{
		onlyNew = dialog.getSearchNew();
		notCompatible = dialog.getSearchCompatible();
		installed = dialog.getSearchInstalled();
		uninstalled = dialog.getSearchUninstalled();
		upgradable = dialog.getSearchUpgradable();
		newContent = dialog.getSearchNewApplication();
		documentation = dialog.getSearchDocumentation();
		fixes = dialog.getSearchFixes();
		updates = dialog.getSearchUpdates();
		other = dialog.getSearchOther();
		template = dialog.getSearchTemplate();
	}

	/**
	 * Creates a filter whose options are set by the subclass.
	 */
	protected PackageTableFilter()
	{
	}

	/*
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(Viewer, Object, Object)
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if (!(element instanceof Package))
			return true;
		Package pack = (Package) element;
		String status = pack.getstatus().trim();
		int type = pack.gettype();
		return (pack.getNew() || !onlyNew) && (pack.getMatchs() || notCompatible)
				&& ((installed && status.equalsIgnoreCase("Installed")) || (uninstalled && status.equalsIgnoreCase("Not installed"))
						|| (upgradable && status.equalsIgnoreCase("Outdated")))
				&& ((newContent && type == 0) || (fixes && type == 1) || (updates && type == 2) || (documentation && type == 3) || (other && type == 4))
				&& matchesTemplate(pack);
	}

	/**
	 * Checks the search text against the package as the accuracy says.
	 * @param pack The package
	 * @return true when there is no search text or the package matches it
	 */
	private boolean matchesTemplate(Package pack)
	{
		if (template == null || template.trim().equals(""))
			return true;
		String text = template.toLowerCase().trim();
		switch (accuracy)
		{
		case AdvancedSearch.SEARCH_ACCURANCY_NAME:
			return pack.getname().toLowerCase().trim().equals(text);
		case AdvancedSearch.SEARCH_ACCURANCY_DESCRIPTION:
			return pack.getdesc() != null && pack.getdesc().toLowerCase().contains(text);
		default:
			return pack.getname().toLowerCase().contains(text);
		}
	}
}
