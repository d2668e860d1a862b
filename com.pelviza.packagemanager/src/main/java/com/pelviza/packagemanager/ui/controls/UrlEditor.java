package com.pelviza.packagemanager.ui.controls;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.widgets.Composite;

public class UrlEditor extends ListEditor{
	private String lastUrl;

	/**
	 * Leaves the editor uninitialized, because unlike the public constructor it calls neither init
	 * nor createControl.
	 */
	protected UrlEditor() {
	}
	
	/**
	 * Creates a repository URL list field editor.  Use the method <code>setPage</code> to
	 * set this field editor's page.
	 * 
	 * @param name the name of the preference this field editor works on
	 * @param labelText the label text of the field editor
	 * @param parent the parent of the field editor's control
	 */
	public UrlEditor(String name, String labelText, Composite parent) {
		init(name, labelText);
		createControl(parent);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.ListEditor#createList(java.lang.String[])
	 */
	protected String createList(String[] items) {
		StringBuffer path = new StringBuffer("");//$NON-NLS-1$

		for (int i = 0; i < items.length; i++) {
			if (!items[i].endsWith("/")) //$NON-NLS-1$
				items[i] += "/"; //$NON-NLS-1$
			path.append(items[i]);
			path.append("*");//$NON-NLS-1$
		}
		return path.toString();
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.ListEditor#getNewInputObject()
	 */
	protected String getNewInputObject() {
		String url = null;
		// The dialog checks the untrimmed text against the validator, and the value is trimmed
		// only after OK. Cancel or an all-blank value returns null, so ListEditor adds no entry.
		InputDialog inputDialog = new InputDialog(getShell(), "New Repository", "Enter the url of the new repository", "", validator);
		int answer = inputDialog.open();
		if(answer == org.eclipse.jface.dialogs.Dialog.OK){
			url = inputDialog.getValue().trim();
			if (url.length() == 0)
				return null;
			else
				lastUrl = url;
		}
		else
			return null;
		return url;
	}
	
	/**
	 * Returning null accepts the text; any returned message is shown in the InputDialog, which
	 * keeps OK disabled while a message is present.
	 */
	IInputValidator validator = new IInputValidator() {
		public String isValid(String text) {
			if(text.length()<1)
				return "Url can not be blank.";
			if(text.startsWith("http://") || text.startsWith("https://"))
			{
				if(text.startsWith("http://")){
					if ((text.length() <= 7) || text.endsWith("."))
						return "Enter the ip or host name of the repository.";
				}
				else
					if ((text.length() <= 8) || text.endsWith("."))
						return "Enter the ip or host name of the repository.";
			}
			else
				return "Url is not valid. Valid url must start with http:// or https://";
			
			// Any of these characters anywhere in the text rejects it, even after the scheme and
			// host checks have passed.
			if (text.contains("\u00c3\u00a7") || text.contains(")") || text.contains("(") || text.contains("<") || text.contains(">") 
					|| text.contains("`") || text.contains("\u00c2\u00ac")  
					|| text.contains("|") || text.contains("\u00c2\u00ba") || text.contains("\u00c2\u00aa") || text.contains("%") || text.contains("$") 
					|| text.contains("#") || text.contains("&") || text.contains("\"") || text.contains("!") || text.contains("\u00c2\u00a1")
					|| text.contains("\u00c2\u00b7") || text.contains("=") || text.contains("\u00c2\u00bf") || text.contains("?") || text.contains(";") 
					|| text.contains("*") || text.contains(",") || text.contains("[") || text.contains("]") || text.contains("{") 
					|| text.contains("}") || text.contains("^") || text.contains("+"))
				return "Text contains invalid characters.";
			return null;

		}
	};
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.ListEditor#parseString(java.lang.String)
	 */
	protected String[] parseString(String stringList) {
		StringTokenizer st = new StringTokenizer(stringList, "*");//$NON-NLS-1$    
		ArrayList<String> v = new ArrayList<String>();
		while(st.hasMoreElements()) {
			String nextUrl = (String) st.nextElement();
			if (!nextUrl.endsWith("/")) { //$NON-NLS-1$
				nextUrl += "/"; //$NON-NLS-1$
			}
			v.add(nextUrl);
		}
		
		return v.toArray(new String[v.size()]);
	}

}
