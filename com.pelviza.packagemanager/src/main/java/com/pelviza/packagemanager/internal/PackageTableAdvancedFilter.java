package com.pelviza.packagemanager.internal;

import com.pelviza.packagemanager.core.Package;
import com.pelviza.packagemanager.ui.dialogs.AdvancedSearch;
import com.pelviza.packagemanager.utils.DateUtils;

import org.eclipse.jface.viewers.Viewer;

/**
 * Filter of the packages table by the options of the advanced search dialog, read when the
 * filter is created (the filter outlives the dialog): the rules of {@link PackageTableFilter}
 * with the chosen match accuracy, plus the release date limits.
 */
public class PackageTableAdvancedFilter extends PackageTableFilter
{
	private final boolean before;
	private final boolean after;
	private final String dateBefore;
	private final String dateAfter;

	/**
	 * Creates a filter with the current options of the advanced search dialog.
	 * @param search The advanced search dialog
	 */
	public PackageTableAdvancedFilter(AdvancedSearch search)
	{
		onlyNew = search.getSearchNew();
		notCompatible = search.getSearchCompatible();
		installed = search.getSearchInstalled();
		uninstalled = search.getSearchUninstalled();
		upgradable = search.getSearchUpgradable();
		newContent = search.getSearchNewApplication();
		documentation = search.getSearchDocumentation();
		fixes = search.getSearchFixes();
		updates = search.getSearchUpdates();
		other = search.getSearchOther();
		template = search.getSearchTemplate();
		accuracy = search.getSearchAccuracy();
		before = search.getSearchBeforeDate();
		after = search.getSearchAfterDate();
		dateBefore = search.getDateBefore();
		dateAfter = search.getDateAfter();
	}

	/*
	 * @see PackageTableFilter#select(Viewer, Object, Object)
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if (!(element instanceof Package))
			return true;
		String date = ((Package) element).getdate();
		return super.select(viewer, parentElement, element) && (!before || DateUtils.checkbefore(dateBefore, date))
				&& (!after || DateUtils.checkafter(dateAfter, date));
	}
}
