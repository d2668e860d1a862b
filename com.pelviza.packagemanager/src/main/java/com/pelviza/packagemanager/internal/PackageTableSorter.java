package com.pelviza.packagemanager.internal;

import com.pelviza.packagemanager.core.Package;

import java.util.Comparator;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorter of the packages table: a click on a column header sorts the packages with that
 * column's comparator, a second click on the same column reverses the order.
 * Until a column is clicked the packages keep the order of the package list.
 */
public class PackageTableSorter extends ViewerSorter
{
	private final TableViewer viewer;
	private final TableColumn[] columns;
	private final Comparator<Object>[] comparators;
	private int column = -1;
	private boolean ascending = true;

	/**
	 * Creates the sorter and listens to clicks on the column headers.
	 * @param viewer The packages table viewer
	 * @param columns The table columns
	 * @param comparators The comparator of each column, in column order
	 */
	public PackageTableSorter(TableViewer viewer, TableColumn[] columns, Comparator<Object>[] comparators)
	{
		this.viewer = viewer;
		this.columns = columns;
		this.comparators = comparators;
		for (int i = 0; i < columns.length; i++)
		{
			final int index = i;
			columns[i].addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					sortBy(index);
				}
			});
		}
	}

	/**
	 * Sorts by the given column, reversing the order when it is already the sort column.
	 * @param index The column index
	 */
	private void sortBy(int index)
	{
		ascending = index != column || !ascending;
		column = index;
		viewer.getTable().setSortColumn(columns[index]);
		viewer.getTable().setSortDirection(ascending ? SWT.UP : SWT.DOWN);
		viewer.refresh();
	}

	/*
	 * @see org.eclipse.jface.viewers.ViewerComparator#compare(Viewer, Object, Object)
	 */
	@Override
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		if (column < 0 || !(e1 instanceof Package) || !(e2 instanceof Package))
			return 0;
		int result = comparators[column].compare(e1, e2);
		return ascending ? result : -result;
	}
}
