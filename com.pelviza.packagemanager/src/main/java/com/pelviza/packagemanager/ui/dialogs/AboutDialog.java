/*
 * Shows an about window with a banner and, below it, a table of installed feature keys with their
 * short descriptions. The banner holds an image and a version text chosen by the current platform.
 * createDialogArea builds the banner, a separator and the bottom area, then fills the table
 * through filltable while a busy cursor is shown. configureShell sets the title and size, and
 * createButtonsForButtonBar creates only an OK button in place of the inherited buttons. The table
 * and the key map are fields so that filltable can reach the widget created earlier in
 * createDialogArea.
 */
package com.pelviza.packagemanager.ui.dialogs;

import com.pelviza.packagemanager.PackageManagerImages;
import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.utils.Key;
import com.pelviza.packagemanager.utils.KeysUtils;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Class that implements the Package Manager About Dialog.
 */
public class AboutDialog extends org.eclipse.ui.internal.dialogs.AboutDialog {
	
	/********************************************************************************************
	 * ATTRIBUTES
	 *******************************************************************************************/
	
	// Variables.
	private StyledText text; 
	/**
	 * Created in createDialogArea before filltable runs, and filltable then adds one row per key.
	 */
	private Table keystable;
	/**
	 * Replaced by whatever the key read returns, or by an empty table when that read gives null,
	 * so it is never null after filltable.
	 */
	private Hashtable installedKeys= new Hashtable();
	
	/********************************************************************************************
	 * METHODS
	 *******************************************************************************************/
	
	/**
	 * About dialog constructor.
	 * 
	 * @param parentShell - the Shell of the widget.
	 */
	public AboutDialog(Shell parentShell) {
		super(parentShell);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent){
		// This method is called when (OK) button of the dialog needs
		// to be created.

		// Spacer.
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The spacer label grabs the spare width, which pushes the OK button to the right edge of
		// the bar.
		Label l = new Label(parent, SWT.NONE);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Add a column to the button bar layout.
		GridLayout layout = (GridLayout) parent.getLayout();
		// This extra column is for the spacer; createButton adds its own column for the button, as
		// JFace dialogs do.
		layout.numColumns++;
		layout.makeColumnsEqualWidth = false;

		// Passing true makes OK the default button, so Enter triggers it, and focus is placed on
		// it.
		Button b = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		b.setFocus();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell){
		super.configureShell(newShell);
		newShell.setText("About Package Manager");
		newShell.setSize(450, 500);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent){

		Image aboutImage = PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_ABOUT);
		
		// The work area has no margins or spacing, so the banner background reaches the edges of
		// the dialog area.
		Composite workArea = new Composite(parent, SWT.NONE);
		GridLayout workLayout = new GridLayout();
		workLayout.marginHeight = 0;
		workLayout.marginWidth = 0;
		workLayout.verticalSpacing=0;
		workLayout.horizontalSpacing = 0;
		workArea.setLayout(workLayout);
		workArea.setLayoutData(new GridData(GridData.FILL_BOTH));

		// JFace supplies the banner colours for this display, and they are applied to the top
		// composites, the image label and the text so the banner reads as one block.
		Color background = JFaceColors.getBannerBackground(parent.getDisplay());
		Color foreground = JFaceColors.getBannerForeground(parent.getDisplay());

		// top info part
		Composite top = new Composite(workArea, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		top.setLayout(layout);
		top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		applyDialogFont(top);
		// This second layout replaces the one set just above, leaving the top area with zero
		// margins and spacing; the dialog font already applied stays in effect.
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing=0;
		layout.horizontalSpacing = 0;
		top.setLayout(layout);
		top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		top.setBackground(background);
		top.setForeground(foreground);

		Composite topContainer = new Composite(top, SWT.NONE);
		topContainer.setBackground(background);
		topContainer.setForeground(foreground);
		layout = new GridLayout();
		// Two columns: the image label in the first, and the text container in the second, where
		// it grabs the remaining width.
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing=0;
		layout.horizontalSpacing = 0;
		topContainer.setLayout(layout);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		topContainer.setLayoutData(data);

		Label imageLabel = new Label(topContainer, SWT.NONE);
		imageLabel.setBackground(background);
		imageLabel.setForeground(foreground);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.BEGINNING;
		data.grabExcessHorizontalSpace = false;
		imageLabel.setLayoutData(data);
		imageLabel.setImage(aboutImage);

		Composite textContainer = new Composite(topContainer, SWT.NONE);
		textContainer.setBackground(background);
		textContainer.setForeground(foreground);
		layout = new GridLayout();
		layout.numColumns = 1;
		textContainer.setLayout(layout);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.BEGINNING;
		data.grabExcessHorizontalSpace = true;
		textContainer.setLayoutData(data);

		// Read-only with the caret removed, so the version text acts like a label whose content
		// can still be selected.
		text = new StyledText(textContainer, SWT.MULTI | SWT.READ_ONLY);
		text.setCaret(null);
		text.setFont(parent.getFont());
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.BEGINNING;
		data.grabExcessHorizontalSpace = true;
		// All five values are turned into strings up front, even though some platform cases use
		// only the environment pair.
		String pluginVer	= String.valueOf(PackageManagerPlugin.getVersion());
		String espRev		= String.valueOf(PackageManagerPlugin.getDigiESPRevision());
		String envRev		= String.valueOf(PackageManagerPlugin.getEnvironmentRevision());
		String espVer		= String.valueOf(PackageManagerPlugin.getDigiESPVersion());
		String envVer		= String.valueOf(PackageManagerPlugin.getEnvironmentVersion());
		
		// The first two cases list both ESP and environment versions with revisions, while the
		// later cases list only the environment version and revision. A platform value not listed
		// hits default and leaves the text empty.
		switch(PackageManagerPlugin.getPlatform()) {
			case PackageManagerPlugin.PLAT_NET_OS_WIN: // NET+OS
				text.setText("Digi ESP Package Manager\nVersion: " + pluginVer +"\n\n" +
						"Using ESP of NET+OS " + espVer + " rev " + espRev + "\n" +
						"Using Environment of NET+OS " + envVer + " rev " + envRev + "\n\n" +
						"\u00a9 Copyright Acme Embedded 2008 - 2014");
				break;
			case PackageManagerPlugin.PLAT_DEL_UNIX: // Digi EL
				text.setText("Digi ESP Package Manager\nVersion: " + pluginVer +"\n\n" +
						"Using ESP of Digi EL " + espVer + " rev " + espRev + "\n" +
						"Using Toolchain of Digi EL " + envVer + " rev " + envRev + "\n\n" +
						"\u00a9 Copyright Acme Embedded 2008 - 2014");
				break;
			case PackageManagerPlugin.PLAT_DPD_WIN: // Python
			// Cases without a break share the text block that follows them.
			case PackageManagerPlugin.PLAT_DPD_UNIX:
			case PackageManagerPlugin.PLAT_DPD_MAC_OS:
				text.setText("Digi ESP Package Manager\nVersion: " + pluginVer +"\n\n" +
						"Using Digi ESP for Python " + envVer + " rev " + envRev + "\n\n" +
						"\u00a9 Copyright Acme Embedded 2008 - 2014");
				break;
			case PackageManagerPlugin.PLAT_XBEE_WIN: // XBee
				text.setText("Digi Package Manager\nVersion: " + pluginVer +"\n\n" +
						"Using XBee extensions " + envVer + " rev " + envRev + "\n\n" +
						"\u00a9 Copyright Acme Embedded 2008 - 2014");
				break;
			case PackageManagerPlugin.PLAT_ANDROID_WIN: // Android
			case PackageManagerPlugin.PLAT_ANDROID_UNIX:
			case PackageManagerPlugin.PLAT_ANDROID_MAC_OS:
				text.setText("Digi ESP Package Manager\nVersion: " + pluginVer +"\n\n" +
						"Using Digi ESP for Android " + envVer + " rev " + envRev + "\n\n" +
						"\u00a9 Copyright Acme Embedded 2008 - 2014");
				break;
			default:
				break;
		}

		text.setLayoutData(data);
		text.setCursor(null);
		text.setBackground(background);
		text.setForeground(foreground);

		// horizontal bar
		Label bar = new Label(workArea,SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		bar.setLayoutData(data);

		// bottom part
		Composite bottom = new Composite(workArea, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		bottom.setLayout(layout);
		bottom.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(bottom);

		// This default GridLayout replaces the DLU-based one set above, so the bottom area uses
		// the default margins and spacing.
		layout = new GridLayout();
		bottom.setLayout(layout);
		bottom.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label inst = new Label(bottom,SWT.NONE);
		inst.setText("Installed features keys:");
		
		// Single full-row selection with both scroll bars. The two columns total 150 + 350 = 500
		// pixels, wider than the 450-pixel window, so horizontal scrolling can appear.
		keystable = new Table(bottom , SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		keystable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1 ,1));

		TableColumn keys = new TableColumn (keystable, SWT.LEFT);
		keys.setText("Keys");
		keys.setWidth(150);
		TableColumn features = new TableColumn (keystable, SWT.LEFT);
		features.setText("Features");
		features.setWidth(350);
		keystable.setHeaderVisible(true);
		keystable.setLinesVisible(true);
		 
		// showWhile runs filltable at once on this thread under a busy cursor, so the table is
		// filled before the work area is returned.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				filltable();
			}
		});
		
		// bottom spacer
		bar = new Label(bottom,SWT.NONE);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		bar.setLayoutData(data);
		
		// The inherited createDialogArea is never called, so only the content built here appears
		// in the dialog area.
		return workArea;
	}
	
	/**
	 * Fills the features keys table.
	 */
	private void filltable(){
		// Each value in the returned map is cast to Key, and the map's keys are used only to look
		// those values up.
		installedKeys = KeysUtils.read_file_keys();
		if (installedKeys!= null){
			// Hashtable enumeration has no defined order, so the rows are not sorted by key.
			Enumeration en = installedKeys.keys();
			while(en.hasMoreElements()) {
				Key tmp=(Key) installedKeys.get(en.nextElement());
				TableItem ti = new TableItem(keystable, SWT.LEFT);	
				// Each row holds the key text in the first column and its short description in the
				// second.
				ti.setText(new String[] {tmp.getKey(), tmp.getMiniDescription()});
			}
		} else
			installedKeys = new Hashtable();
	}
}
