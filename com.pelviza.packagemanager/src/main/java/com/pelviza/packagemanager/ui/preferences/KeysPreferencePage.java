/*
 * Shows the license keys stored through KeysUtils in a two-column table, and lets the user remove
 * them or register new ones typed into three five-character fields. When the contents are built,
 * the page fills installedKeys and the table together. Every later removal, addition or reset to
 * the product key updates both. Nothing is written to disk until performApply or performOk, which
 * rewrite the keys file from installedKeys. The valid flag carries the outcome of an apply into
 * performOk, so a failed save keeps the dialog open.
 */
package com.pelviza.packagemanager.ui.preferences;

import com.pelviza.packagemanager.IPkMContextIds;
import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.core.Keyverify;
import com.pelviza.packagemanager.ui.AutoResizeTableLayout;
import com.pelviza.packagemanager.utils.Key;
import com.pelviza.packagemanager.utils.KeysUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * The Keys Preference Page GUI component.
 * </p>
 * 
 */
public class KeysPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Set by performApply and save_keys and read by performOk; false means the last save failed
	 * and the dialog must stay open.
	 */
	private boolean valid = true;
	private Text key_descr;
	private Text key1, key2, key3;
	private Button removekey, validate;
	private Table keystable;
	/**
	 * In-memory copy of the keys that save_keys writes out. removekey finds an entry by the text
	 * shown in the first table column.
	 */
	private Hashtable<String, Key> installedKeys;
	/**
	 * Composite holding the keys table.
	 */
	private Composite tablecomp;

	/**
	 * Constructor.
	 */
	public KeysPreferencePage() {
		// Starts empty so the handlers always have a map, even before initSavedValues replaces it
		// with the stored keys.
		installedKeys = new Hashtable<String, Key>();
	}

	public void dispose() {
		super.dispose();
	}

	protected Control createContents(Composite parent) {

		/*
		 * Main general page composite (control)
		 */
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);

		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);

		/*
		 * Headers Composite
		 */
		Composite headers = new Composite(composite, SWT.NONE);
		headers.setLayout(new GridLayout(3, false));
		headers.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		ImageDescriptor descriptor = PackageManagerPlugin.getImageDescriptor("icons/keys_image.png");
		// The image created here is not owned by the descriptor, so the dispose listener below
		// frees it when the label goes away.
		Image icon = descriptor.createImage();
		Label image = new Label(headers, SWT.NONE);
		image.setImage(icon);
		image.addDisposeListener(e -> icon.dispose());
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		image.setLayoutData(gridData);

		Label la_descr = new Label(headers, SWT.WRAP);
		la_descr.setText("Here you can see your currently installed License Keys. These keys enable the availability of additional features.\n"
				+ "You may add more keys by using the form below.");
		GridData dat = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		la_descr.setLayoutData(dat);

		/*
		 * Table Composite
		 */
		tablecomp = new Composite(composite, SWT.NONE);
		tablecomp.setLayout(new GridLayout(1, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		tablecomp.setLayoutData(gridData);

		Label currentkeys = new Label(tablecomp, SWT.LEFT);
		currentkeys.setText("Current keys and features:");
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		currentkeys.setLayoutData(gridData);

		// SINGLE selection means getSelectionIndex names exactly the one row that the remove
		// button acts on.
		keystable = new Table(tablecomp, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		keystable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		TableColumn keys = new TableColumn(keystable, SWT.LEFT);
		keys.setText("Keys");
		TableColumn features = new TableColumn(keystable, SWT.LEFT);
		features.setText("Features");
		keystable.setHeaderVisible(true);
		keystable.setLinesVisible(true);

		keystable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (keystable.getSelectionIndex() != -1) {
					// The product's default key, upper-cased, is compared with the selected row
					// below so that this key can never be removed.
					String key = PackageManagerPlugin.getDefault().getPreferenceStore()
							.getDefaultString("PRODUCT_KEY").toUpperCase();
					Key tmp = installedKeys.get(keystable
							.getItem(keystable.getSelectionIndex()).getText(0));
					String shortcut = tmp.getShortCut();
					boolean is_basic = false;
					// Keys whose shortcut matches one of these installed plugins count as basic
					// and are also protected from removal.
					if ((PackageManagerPlugin.isDELInstalled() && shortcut.equals("DgEmLnx"))
							|| (PackageManagerPlugin.isNETOSInstalled() && shortcut.equals("DgNetOs"))
							|| (PackageManagerPlugin.isDPDInstalled() && shortcut.equals("DgPyDFM"))) {
						is_basic = true;
					}
					// The row text is trimmed and upper-cased before the comparison, so stray
					// spaces or lower case in the stored key still match the product key.
					if (key.equals(keystable.getItem(keystable.getSelectionIndex()).getText(0).trim().toUpperCase()) || is_basic) {
						removekey.setEnabled(false);
					} else {
						removekey.setEnabled(true);
					}
					if (tmp != null) {
						// A description of exactly "none" is treated as missing and replaced by a
						// fixed message.
						if (!tmp.getDescription().equals("none"))
							key_descr.setText(tmp.getDescription());
						else
							key_descr.setText("There is not any description available for this key");
					} else {
						key_descr.setText("There is not any description available for this key");
					}
				} else {
					removekey.setEnabled(false);
				}
			}
		});

		/*
		 * Description Composite
		 */
		Composite description_comp = new Composite(composite, SWT.NONE);
		description_comp.setLayout(new GridLayout(1, false));
		description_comp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		Label description = new Label(description_comp, SWT.NONE);
		description.setText("Key description:");
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		description.setLayoutData(gridData);

		key_descr = new Text(description_comp, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// The two line breaks give the read-only box three lines of height when it is first laid
		// out.
		key_descr.setText("\n\n");
		key_descr.setLayoutData(gridData);

		removekey = new Button(composite, SWT.PUSH);
		removekey.setText("Remove key");
		removekey.setToolTipText("Remove/unregister the selected license key");
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1);
		removekey.setLayoutData(gridData);
		removekey.setEnabled(false);

		removekey.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Guard against a click with no row selected; the confirmation dialog is shown
				// only for a real selection.
				if (keystable.getSelectionIndex() != -1) {
					boolean confirm = MessageDialog.openConfirm(getShell(), "Confirm", "Are you sure you want to remove the selected key?");
					if (confirm)
						removekey();
				}
			}
		});

		Label separator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		separator.setLayoutData(gridData);

		Label new_key = new Label(composite, SWT.LEFT);
		new_key.setText("New Key registration:");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		new_key.setLayoutData(gridData);

		Composite key_comp = new Composite(composite, SWT.NONE);
		key_comp.setLayout(new GridLayout(7, false));
		key_comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

		key1 = new Text(key_comp, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		key1.setLayoutData(gridData);
		// Each group holds five characters, so a full key reads XXXXX-XXXXX-XXXXX.
		key1.setTextLimit(5);

		key1.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Once the first group is full, focus jumps to the next one, so a key can be typed
				// without tabbing.
				if (key1.getText().length() == 5) {
					key2.setFocus();
				}
				check_key_camps();
			}
		});

		Label sp1 = new Label(key_comp, SWT.NONE);
		sp1.setText("-");
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		sp1.setLayoutData(gridData);

		key2 = new Text(key_comp, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		key2.setLayoutData(gridData);
		key2.setTextLimit(5);

		key2.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (key2.getText().length() == 5) {
					key3.setFocus();
				} else if (key2.getText().length() == 0) {
					key1.setFocus();
				}
				check_key_camps();
			}
		});

		Label sp2 = new Label(key_comp, SWT.NONE);
		sp2.setText("-");
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		sp2.setLayoutData(gridData);

		key3 = new Text(key_comp, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		key3.setLayoutData(gridData);
		key3.setTextLimit(5);

		key3.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (key3.getText().length() == 5)
					validate.setFocus();
				else if (key3.getText().length() == 0)
					key2.setFocus();
				// Re-checked on every edit so that Add is enabled only while all three groups are
				// full.
				check_key_camps();
			}
		});

		Label empty1 = new Label(key_comp, SWT.NONE);
		empty1.setText("   ");
		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		empty1.setLayoutData(gridData);

		validate = new Button(key_comp, SWT.PUSH);
		validate.setText("Add key");
		validate.setToolTipText("Add/register this key.");
		gridData = new GridData(SWT.RIGHT, SWT.FILL, false, true, 1, 1);
		validate.setLayoutData(gridData);
		validate.setEnabled(false);

		validate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Joins the groups with dashes into a 17-character upper-case string, the same
				// form that the table and validatekey compare against.
				String entered_key = new String(key1.getText().toUpperCase() + "-" + key2.getText().toUpperCase() + "-" + key3.getText().toUpperCase());
				validatekey(entered_key);
			}
		});

		// Runs only after every widget exists, because initSavedValues fills keystable and
		// key_descr.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				initSavedValues();
				loadPageValues();
			}
		});

		composite.pack();
		composite.layout();

		// Context help
		PackageManagerPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(composite, IPkMContextIds.KEYS_PREFERENCES);
		// Help is set on both the page composite and its parent, so the context help resolves from
		// either.
		PackageManagerPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent, IPkMContextIds.KEYS_PREFERENCES);
		return composite;
	}

	public boolean performOk() {
		// Apply runs first because it decides valid, including a save failure or a pending key the
		// user is asked about.
		performApply();
		if (valid)
			return super.performOk();
		else {
			((PreferenceDialog) getContainer()).updateButtons();
			return false;
		}
	}

	protected void performApply() {
		// All three fields are null only when createContents never ran, so there is nothing to
		// apply.
		if (key1 == null && key2 == null && key3 == null)
			return;
		// check_empty returns false only when all three fields hold five characters, meaning a
		// typed key has not been added yet.
		valid = check_empty();
		if (valid) {
			save_keys();
		} else {
			boolean confirm = MessageDialog.openConfirm(getShell(), "Warning", "There is a key in the key field, do you want to try validate that key?");
			if (confirm) {
				String enteredkey = new String(key1.getText().toUpperCase() + "-" + key2.getText().toUpperCase() + "-" + key3.getText().toUpperCase());
				validatekey(enteredkey);
				// The keys are saved whether or not the pending key was accepted, and valid is
				// then forced to true.
				save_keys();
				valid = true;
			} else {
				save_keys();
				valid = true;
			}
		}
	}

	protected void initSavedValues() {
		IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Retrieving keys information...", IProgressMonitor.UNKNOWN);
				// Runs inside the workbench progress service through runWithProgress; read_keys
				// replaces the map built in the constructor.
				installedKeys = KeysUtils.read_keys();
				monitor.done();
			}
		};

		runWithProgress(runnableWithProgress);

		// A null result is replaced by an empty map so that the selection, removal and save code
		// can use it without checks.
		if (installedKeys != null) {
			// Hashtable iteration order is unspecified, so the row order need not follow the order
			// in the keys file.
			Iterator<String> it = installedKeys.keySet().iterator();
			while (it.hasNext()) {
				Key tmp = installedKeys.get(it.next());
				TableItem ti = new TableItem(keystable, SWT.LEFT);
				ti.setText(new String[] { tmp.getKey(), tmp.getMiniDescription() });
			}
		} else {
			installedKeys = new Hashtable<String, Key>();
		}

		if (keystable.getItemCount() != 0)
			key_descr.setText("Select a key from the table to see its description.\n\n");
		else
			key_descr.setText("There is not any installed key.\n\n");

		// Recomputes the column widths now that the rows exist.
		refreshScrolls();
	}

	protected void loadPageValues() {

	}

	protected void performDefaults() {
		MessageDialog msgbox = new MessageDialog(getShell(), "Warning!", null,
				"This action will remove all the registered license keys except the product's original. Are you sure you want to continue?",
				MessageDialog.WARNING, new String[] { "Yes", "No" }, 0);
		int answer = msgbox.open();
		// Index 0 is the "Yes" button; any other answer, or closing the dialog, leaves the keys
		// untouched.
		if (answer == 0) {
			initDefaults();
			loadPageValues();
			removekey.setEnabled(false);
			if (keystable.getItemCount() != 0)
				key_descr.setText("Select a key from the table to see its description.\n\n");
			else
				key_descr.setText("There is not any installed key.\n\n");
			// The base class defaults run only after the user has confirmed.
			super.performDefaults();
		}
	}

	protected void initDefaults() {
		// Remove all the items from the table, reset the data structures and add
		// the basic key again
		keystable.removeAll();
		installedKeys.clear();
		// If no default product key is set, the page ends with an empty table and map.
		if (!PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultString("PRODUCT_KEY").equals("")) {
			String key = PackageManagerPlugin.getDefault().getPreferenceStore().getDefaultString("PRODUCT_KEY").toUpperCase();
			// The preference holds site addresses separated by "*"; for example "a*b" yields two
			// sites, which are tried in that order.
			String http = PackageManagerPlugin.getDefault().getPreferenceStore().getString("downloadpathPreference");
			if (!http.equals("")) {
				StringTokenizer lt = new StringTokenizer(http, "*");
				int numberofsites = lt.countTokens();
				String[] httpSites = new String[numberofsites];
				for (int l = 0; l < numberofsites; l++) {
					httpSites[l] = lt.nextToken();
				}
				Key basic_key = null;
				int index = 0;
				// Stops at the first site that returns a Key; index advances only when a site
				// returns null.
				while (basic_key == null && index < httpSites.length) {
					basic_key = KeysUtils.get_server_key(key, httpSites[index]);
					if (basic_key != null) {
						installedKeys.put(basic_key.getKey(), basic_key);
						addKeyToTable(key, basic_key.getMiniDescription());
					} else {
						index++;
					}
				}
				// If no site answered, a Key built locally from the key text alone is used, so the
				// product key is always restored.
				if (basic_key == null) {
					basic_key = new Key(key);
					installedKeys.put(basic_key.getKey(), basic_key);
					addKeyToTable(key, basic_key.getMiniDescription());
				}
			} else {
				Key basic_key = new Key(key);
				installedKeys.put(basic_key.getKey(), basic_key);
				addKeyToTable(key, basic_key.getMiniDescription());
			}
		}
	}

	public void init(IWorkbench workbench) {

	}

	/**
	 * Returns true if any field is shorter than five characters; for example, lengths 5, 5 and 4
	 * give true, meaning no complete key is pending.
	 */
	private boolean check_empty() {
		boolean valid = true;
		if (key1 != null && key1.getText().length() == 5 && key2 != null && key2.getText().length() == 5
				&& key3 != null && key3.getText().length() == 5) {
			valid = false;
		} else {
			valid = true;
		}
		return valid;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	/**
	 * Refresh the columns of the table
	 */
	public void refreshScrolls() {
		// A new layout is built on each call. Column 1 is packed to its content, and the table's
		// preferred width p.x becomes the minimum width of the weight-3 column. Column 0 has
		// weight 1 and a minimum of 150.
		AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(keystable);

		keystable.getColumn(1).pack();
		Point p = keystable.computeSize(SWT.DEFAULT, SWT.DEFAULT);

		tableLayout.addColumnData(new ColumnWeightData(1, 150, true));
		tableLayout.addColumnData(new ColumnWeightData(3, p.x, true));

		keystable.layout();
	}

	/**
	 * Remove the selected key from the table and from the hastable
	 */
	private void removekey() {
		if (keystable.getSelectionIndex() != -1) {
			// The map entry is removed first, while the selected row still exists to supply its
			// key text; the row is then removed by the same index.
			installedKeys.remove(keystable.getItem(keystable.getSelectionIndex()).getText(0));
			keystable.remove(keystable.getSelectionIndex());
			refreshScrolls();

			// Uses the map size, so the message matches the remaining keys even before the table
			// is repainted.
			if (installedKeys.size() != 0)
				key_descr.setText("Select a key from the table to see its description.\n\n");
			else
				key_descr.setText("There is not any installed key.");
		}

		// Disabled in every case, since the selection no longer points at a key.
		removekey.setEnabled(false);
	}

	/**
	 * Check if the entered key is valid
	 * 
	 * @param enteredkey The key to check
	 * 
	 */
	private void validatekey(String enteredkey) {
		String key = enteredkey;
		Boolean isvalid = true;

		// First check if the entered key is already registered
		for (int i = 0; i < keystable.getItemCount(); i++) {
			// Exact string match against the first column. A duplicate clears the fields and sets
			// isvalid to false, which skips verification below.
			if (enteredkey.equals(keystable.getItem(i).getText(0))) {
				isvalid = false;
				MessageDialog.openError(getShell(), "Error", "The entered key is already registered.");
				key1.setText("");
				key2.setText("");
				key3.setText("");
			}
		}

		// Check the key length
		if (enteredkey.length() < 17) {
			isvalid = false;
			MessageDialog.openError(getShell(), "Error", "The Key entered is invalid. Please try again.\u201d");
		}

		if (isvalid) {
			// The entered key is not already registered and its length is correct
			int h = 0;
			int k = 0;
			// Tries type indices 0 to 16 until verify returns non-zero. For example, if index 3
			// returns 1, k has already been incremented to 4, so k - 1 = 3 is the matching index
			// used below.
			while (k < 17 && h == 0) {
				h = Keyverify.verify(4, new String[] { "-t", Integer.toString(k), "-s", enteredkey });
				k++;
			}
			// It might be a valid key
			if (h == 1) {
				String feature = Keyverify.get_feature(k - 1);
				String shortcut = Keyverify.get_shortcut(k - 1);
				boolean isvalid2 = true;
				// A key whose shortcut equals that of an installed key is refused, so each feature
				// is held by at most one key.
				Iterator<String> it = installedKeys.keySet().iterator();
				while (it.hasNext()) {
					Key tmp = installedKeys.get(it.next());
					if (tmp.getShortCut().equals(shortcut)) {
						isvalid2 = false;
					}
				}

				// It is a valid and a new key, so register it
				if (isvalid2) {
					// Check if the key is valid for this platform
					if (PackageManagerPlugin.isLinux()) {
						if (!feature.equals("NET+OS"))
							addKey(key, feature);
						else
							MessageDialog.openError(getShell(), "Error", "The Key entered is invalid for your operating system. Please try again.\u201d");
					} else if (PackageManagerPlugin.isWindows()) {
						if (!feature.equals("JSK Digi EL"))
							addKey(key, feature);
						else
							MessageDialog.openError(getShell(), "Error", "The Key entered is invalid for your operating system. Please try again.\u201d");
					} else {
						// Other operating systems
						addKey(key, feature);
					}
				} else {
					// It isn't a new key, it's already registered
					MessageDialog.openError(getShell(), "Error", "There already exists a registered key with the same feature.");
				}
			} else {
				// Score is not 1, then the key is not valid
				MessageDialog.openError(getShell(), "Error", "The Key entered is invalid. Please try again.\u201d");
			}
		}
	}

	/**
	 * Add the entered key to the hashtable and to the table
	 * 
	 * @param key
	 * @param feature
	 */
	private void addKey(String key, String feature) {
		// Same site lookup as in initDefaults: the first site that returns a Key supplies the
		// stored entry and its mini description.
		String http = PackageManagerPlugin.getDefault().getPreferenceStore().getString("downloadpathPreference");
		if (!http.equals("")) {
			StringTokenizer lt = new StringTokenizer(http, "*");
			int numberofsites = lt.countTokens();
			String[] httpSites = new String[numberofsites];
			for (int l = 0; l < numberofsites; l++) {
				httpSites[l] = lt.nextToken();
			}
			int index = 0;
			Key tmp = null;
			while (tmp == null && index < httpSites.length) {
				tmp = KeysUtils.get_server_key(key, httpSites[index]);
				if (tmp != null) {
					installedKeys.put(tmp.getKey(), tmp);
					addKeyToTable(key, tmp.getMiniDescription());
				} else {
					index++;
				}
			}
			// If no site answered, a local Key is built and the verified feature is used as its
			// mini description.
			if (tmp == null) {
				tmp = new Key(key);
				tmp.setMiniDescription(feature);
				installedKeys.put(tmp.getKey(), tmp);
				addKeyToTable(key, feature);
			}
		} else {
			Key tmp = new Key(key);
			tmp.setMiniDescription(feature);
			installedKeys.put(tmp.getKey(), tmp);
			addKeyToTable(key, feature);
		}
		// Clearing the fields fires their modify listeners, which disable Add again.
		key1.setText("");
		key2.setText("");
		key3.setText("");
	}

	/**
	 * Add a key with its feature to the table
	 * 
	 * @param key
	 * @param feature
	 */
	public void addKeyToTable(String key, String feature) {
		// Only touches the table; every caller puts the matching Key into installedKeys itself.
		TableItem ti = new TableItem(keystable, SWT.LEFT);
		ti.setText(new String[] { key, feature });
		refreshScrolls();
	}

	/**
	 * Check the three text camps related with the key and enable the button if the
	 * three text camps have the correct length (5).
	 */
	public void check_key_camps() {
		// The button is enabled only when all three groups hold exactly five characters; any
		// shorter group disables it.
		if (key1.getText().length() == 5 && key2.getText().length() == 5 && key3.getText().length() == 5)
			validate.setEnabled(true);
		else
			validate.setEnabled(false);
	}

	/**
	 * Save the installed keys to the keys file
	 */
	public void save_keys() {
		// The keys file is created first, and then every Key in the map is written to it; nothing
		// is written if creation fails.
		boolean suceed = KeysUtils.create_keys_file();
		if (suceed) {
			Iterator<String> it = installedKeys.keySet().iterator();
			while (it.hasNext()) {
				Key tmp = installedKeys.get(it.next());
				KeysUtils.write_key(tmp);
			}
		} else {
			MessageDialog.openError(getShell(), "Error creating file", "Couldn't save keys information, please check your environment folder permissions.");
			// Marks the apply as failed so that performOk keeps the dialog open.
			valid = false;
		}
	}

	/**
	 * Runs a given operation using progress monitor dialog
	 * 
	 * @param op The operation to run
	 */
	private void runWithProgress(final IRunnableWithProgress op) {
		// syncExec runs the call on the UI thread and waits for it. The progress service forks op
		// into another thread, and the operation cannot be cancelled. Exceptions are only printed,
		// so if read_keys throws, installedKeys is left as it was.
		PackageManagerPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					PlatformUI.getWorkbench().getProgressService().run(true, false, op);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
