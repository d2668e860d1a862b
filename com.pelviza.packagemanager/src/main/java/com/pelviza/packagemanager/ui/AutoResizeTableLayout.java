package com.pelviza.packagemanager.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Table layout that sets itself on its table and sizes the columns by their
 * layout data every time the table is laid out, that is, whenever it is resized.
 */
public class AutoResizeTableLayout extends TableLayout
{
	/** Layout data of the columns, in column order. */
	private final List<ColumnLayoutData> columns = new ArrayList<ColumnLayoutData>();

	/**
	 * Creates the layout and sets it on the given table.
	 * @param table The table whose columns are sized
	 */
	public AutoResizeTableLayout(Table table)
	{
		table.setLayout(this);
	}

	/*
	 * @see TableLayout#addColumnData(ColumnLayoutData)
	 */
	@Override
	public void addColumnData(ColumnLayoutData data)
	{
		columns.add(data);
		super.addColumnData(data);
	}

	/**
	 * Gives the columns their minimum width plus a share, by weight, of the table
	 * width left over.
	 */
	@Override
	public void layout(Composite c, boolean flush)
	{
		Table table = (Table) c;
		TableColumn[] tableColumns = table.getColumns();
		int count = Math.min(columns.size(), tableColumns.length);
		int rest = table.getClientArea().width;
		if (rest <= 1)
			return;
		int totalWeight = 0;
		for (int i = 0; i < count; i++)
		{
			rest -= ((ColumnWeightData) columns.get(i)).minimumWidth;
			totalWeight += ((ColumnWeightData) columns.get(i)).weight;
		}
		for (int i = 0; i < count; i++)
		{
			ColumnWeightData data = (ColumnWeightData) columns.get(i);
			int width = data.minimumWidth + (totalWeight == 0 ? 0 : Math.max(rest, 0) * data.weight / totalWeight);
			if (tableColumns[i].getWidth() != width)
				tableColumns[i].setWidth(width);
		}
	}
}
