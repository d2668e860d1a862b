/*
 * Shows, in a modal JFace dialog, the files a package needs and whether each one exists on disk.
 * The constructor takes the file list from the package. When JFace builds the dialog area, the
 * table is created and then filled by resolving each entry against the base path of the package's
 * target and checking File.exists. A green or red icon in the first column marks the result, and a
 * two-row legend under the table explains the colours. The only button closes the dialog with the
 * cancel code.
 */
package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.PackageManagerImages;
import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.core.Package;

import java.io.File;
import java.util.ArrayList;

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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FileListDialog extends Dialog {

    private ArrayList<String> 	files;
    private Button 		cancelButton;
    private Table		fileList;
    private Package 	pack;
    private String		title;

    public FileListDialog(Shell shell, Package pack, String title) {
        super(shell);
        this.pack = pack;
        this.title = title;
        // fillTable iterates this list, so it must not be null; an empty list yields an empty
        // table.
        files = this.pack.getNecessaryFiles();
    }
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if(title != null) shell.setText(title);
        // The minimum equals the initial size, so the dialog never opens or shrinks smaller than
        // 450 by 330.
        shell.setSize(450,330);
        shell.setMinimumSize(450,330);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        super.buttonPressed(buttonId);
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // Only a cancel-id button is added, labelled Close; the inherited buttonPressed routes it
        // to cancelPressed, which closes the dialog with the cancel return code.
        cancelButton = 		createButton(parent,IDialogConstants.CANCEL_ID,"Close",false);
    }

    @Override
    protected Control createContents(Composite parent) {
        Control control = super.createContents(parent);

        return control;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns: full-width rows span both, while each legend row puts an icon in the first
        // column and its text in the second.
        GridLayout layout = new GridLayout(2, false);
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        //Description
        Label description = new Label(composite, SWT.WRAP);
        description.setText("This is the list of required files to install this package:\n");
        description.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        //Files
        fileList = new Table(composite,SWT.BORDER|SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL );
        fileList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        fileList.getVerticalBar().setVisible(true);
        // Column 0 is an unlabeled 20-pixel icon column and column 1 holds the path; fillTable
        // writes to exactly these indexes.
        TableColumn icons_column = new TableColumn(fileList, SWT.LEFT);
        icons_column.setWidth(20);
        TableColumn name_column = new TableColumn(fileList, SWT.LEFT);
        name_column.setText("Path");
        name_column.setWidth(200);
        fileList.setHeaderVisible(true);

        // Empty label spanning both columns, used as a spacer between the table and the legend.
        Label bottom = new Label(composite, SWT.NONE);
        bottom.setText("");
        bottom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        Label bottom1_image = new Label(composite, SWT.NONE);
        bottom1_image.setImage(PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLED));
        bottom1_image.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        Label bottom1 = new Label(composite, SWT.WRAP);
        bottom1.setText("Green marked files are present in your system.");
        bottom1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Label bottom2_image = new Label(composite, SWT.NONE);
        bottom2_image.setImage(PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED));
        bottom2_image.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        Label bottom2 = new Label(composite, SWT.WRAP);
        bottom2.setText("Red marked files are not present in your system.");
        bottom2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        //Setting the information to the table
        fillTable();


        composite.layout();
        return composite;
    }

    /**
     * Returns null until JFace has called createButtonsForButtonBar.
     */
    protected Button getCancelButton() {
        return cancelButton;
    }

    /**
     * Must run after createDialogArea has created fileList. Each path is the base path plus the
     * entry by plain string concatenation, with no separator added: base "/opt/tools/" and entry
     * "bin/tool" give "/opt/tools/bin/tool". Existence is checked once, when the dialog area is
     * built, so files created or deleted while the dialog is open keep their first icon.
     */
    private void fillTable(){
        String baseDir = PackageManagerPlugin.getBasePath(pack.getTarget());
        //Iterating through the file array and setting the text
        for(int i = 0; i<files.size();i++) {
            File tmp = new File(baseDir+files.get(i));
            TableItem ti = new TableItem(fileList, SWT.LEFT);
            ti.setText(1, tmp.toString());
            // Missing files get the not-installed icon and present ones the installed icon,
            // matching the legend's red and green.
            if(!tmp.exists()) ti.setImage(0, PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED));
            else ti.setImage(0, PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLED));
        }
    }
}
