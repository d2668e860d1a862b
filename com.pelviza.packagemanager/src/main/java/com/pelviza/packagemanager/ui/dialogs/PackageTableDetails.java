/*
 * A JFace dialog that lists packages in a four-column table (a hidden ID, then name, formatted
 * date and short description) and offers only a Close button. Selecting a row reads the ID back
 * from the row's text, finds the package with that ID and stores it in showpackage, which enables
 * the details button. A double click or the button then opens a DescDialog for that package.
 * createDialogArea builds the widgets first and then calls fillTable, which needs the table and
 * its columns to already exist.
 */
package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.ui.AutoResizeTableLayout;
import com.pelviza.packagemanager.utils.DateUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PackageTableDetails extends Dialog {
	
	private Table packages_table;
	
	private Button details;
	
	private Button cancelButton;
	
	private String title;
	
	private ArrayList<com.pelviza.packagemanager.core.Package> packages;
	
	/**
	 * Set by the table's selection listener and cleared when nothing is selected; both the
	 * double-click handler and the details button only act when it is non-null.
	 */
	private com.pelviza.packagemanager.core.Package showpackage = null;
	
	/**
	 * Constructor for PackageTableDetails
	 * 
	 * @param parentShell - parent shell of the dialog
	 * @param dialogTitle - title of the dialog
	 * @param packages - ArrayList of Package objects to display.
	 */
	public PackageTableDetails(Shell parentShell, String dialogTitle, ArrayList<com.pelviza.packagemanager.core.Package> packages) {
		super(parentShell);
		this.title = dialogTitle;
		this.packages = packages;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if(title != null)
			shell.setText(title);
		// The same 550x300 size is used as the minimum, so the dialog can grow but never shrink
		// below its opening size.
		shell.setSize(550, 300);
		shell.setMinimumSize(550, 300);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Using CANCEL_ID lets the inherited buttonPressed close the dialog without custom
		// handling.
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		// Add the custom layout:
		GridLayout mainLayout = new GridLayout(1, true);
		composite.setLayout(mainLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Packages table
		packages_table = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		packages_table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		TableColumn column = new TableColumn(packages_table, SWT.LEFT);
		column.setResizable(false);
		// A zero width that cannot be resized keeps the ID column hidden, yet its cell text still
		// holds the ID that the selection listener reads back.
		column.setWidth(0);
		column.setText("ID");
		column = new TableColumn(packages_table, SWT.LEFT);
		column.setResizable(false);
		column.setWidth(180);
		column.setText("Name");
		
		column = new TableColumn(packages_table, SWT.LEFT);
		column.setResizable(false);
		column.setWidth(100);
		column.setText("Date");

		column = new TableColumn(packages_table, SWT.LEFT);
		column.setResizable(false);
		column.setWidth(300);
		column.setText("Description");
		
		packages_table.setHeaderVisible(true);
		packages_table.setLinesVisible(true);
		
		packages_table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String string = "";
				if(packages_table.getSelectionIndex() != -1){
					TableItem[] selection = packages_table.getSelection();
					// SWT item toString wraps the first column's text in braces, e.g. "TableItem
					// {12}"; splitting on "{" leaves "12}", and splitting that on "}" leaves "12",
					// the package ID.
					string = selection[0].toString();
					StringTokenizer st = new StringTokenizer(string, "{");
					st.nextToken();
					string = st.nextToken();
					st = new StringTokenizer(string, "}");
					string = st.nextToken();
					string.trim();
					if(string != null && string != ""){
						// If no package has the parsed ID, showpackage and the button keep
						// whatever state the previous selection left.
						for(int i = 0; i<packages.size(); i++)
							if(packages.get(i).getid()==Integer.valueOf(string))
							{
								showpackage = packages.get(i);
								details.setEnabled(true);
							}
					}else 
						details.setEnabled(false);
				}else{
					// With no row selected, both the button and the stored package are reset so
					// neither handler opens a dialog.
					details.setEnabled(false);
					showpackage = null;
				}
			}
		});
	
		// Relies on the selection event that precedes a double click having already set
		// showpackage.
		packages_table.addListener(SWT.MouseDoubleClick, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if(showpackage != null)
				{
					DescDialog mydescdialog = new DescDialog(getShell(), showpackage.getname()+" information", null, showpackage, true);
					mydescdialog.open();
				}
			}
		});
		
		details = new Button(composite, SWT.PUSH | SWT.LEFT);
		details.setText("Package details...");
		details.setEnabled(false);
		details.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		details.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(showpackage != null)
				{
					DescDialog mydescdialog = new DescDialog(getShell(), showpackage.getname()+" information", null, showpackage, true);
					mydescdialog.open();
				}
			}
		});
				
		// Rows are added only after all four columns exist, since each row sets text for every
		// column.
		fillTable();
		
		composite.layout();
		
		return composite;
	}

	protected Button getCancelButton() {
		return cancelButton;
	}
	//Fill the table of the packages
	private void fillTable()
	{
		for(int i = 0; i<packages.size(); i++)
		{
			com.pelviza.packagemanager.core.Package temp = packages.get(i);
			TableItem ti = new TableItem(packages_table, SWT.NONE);

			String date_long = temp.getdate();
			// Dates must be day/month/year with slashes, e.g. "5/3/2010" shows as "5", the name
			// for month 3, and "2010"; fewer than three parts throws NoSuchElementException and a
			// non-numeric month throws NumberFormatException.
			StringTokenizer st = new StringTokenizer(date_long, "/");
			String day = st.nextToken();
			String month = st.nextToken();
			String year = st.nextToken();
			
			month = DateUtils.getMonthName(Integer.valueOf(month));
			ti.setText(new String[] {String.valueOf(temp.getid()), temp.getname(), day+" "+month+" "+year, temp.getminidesc()});
		}
		AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(packages_table);
		// Packing the description column first makes the table's preferred width p.x include the
		// full description text.
		packages_table.getColumn(3).pack();
		Point p = packages_table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The description column is shrunk to 1 so the layout, not the packed width, decides its
		// final size.
		packages_table.getColumn(3).setWidth(1);
		// ColumnWeightData takes a weight, a minimum width and a resizable flag; e.g. with p.x of
		// 640 the description gets weight 3 and a minimum of 400, while the hidden ID column gets
		// weight 0 and width 0.
		tableLayout.addColumnData(new ColumnWeightData(0, 0, false));
		tableLayout.addColumnData(new ColumnWeightData(1, 180, true));
		tableLayout.addColumnData(new ColumnWeightData(1, 60, true));
		tableLayout.addColumnData(new ColumnWeightData(3, p.x-240, true));
		packages_table.layout();
	}
}
