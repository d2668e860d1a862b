package com.pelviza.packagemanager.internal;

import com.pelviza.packagemanager.PackageManagerImages;
import com.pelviza.packagemanager.core.Package;

import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the packages table, columns Id, Name, Status, Size, Type and Description.
 * New packages are shown in bold and packages not compatible with the installation in italic.
 * Text rows (placeholders such as "No packages available") show their text in the name column.
 */
public class PackageTableLabelProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider
{
	private final Font italicFont;
	private final Font boldFont;
	private final Font boldItalicFont;

	/**
	 * Creates the label provider with the fonts of the table rows.
	 * @param italicFont Font of the packages not compatible
	 * @param boldFont Font of the new packages
	 * @param boldItalicFont Font of the new packages not compatible
	 */
	public PackageTableLabelProvider(Font italicFont, Font boldFont, Font boldItalicFont)
	{
		this.italicFont = italicFont;
		this.boldFont = boldFont;
		this.boldItalicFont = boldItalicFont;
	}

	/*
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex)
	{
		// Rows that are not packages show their text only in the name column (1), all other
		// columns empty.
		if (!(element instanceof Package))
			return columnIndex == 1 ? String.valueOf(element) : "";
		Package pack = (Package) element;
		switch (columnIndex)
		{
		case 0:
			return String.valueOf(pack.getid());
		case 1:
			return pack.getname();
		case 2:
			return pack.getstatus();
		case 3:
			return pack.getsize();
		case 4:
			// Type codes 0 to 3 have fixed labels and any other code falls back to the package's
			// own type name; keep these codes in step with getColumnImage.
			switch (pack.gettype())
			{
			case 0:
				return "New Content";
			case 1:
				return "Patch/Fix";
			case 2:
				return "Update";
			case 3:
				return "Document";
			default:
				return pack.gettypename();
			}
		case 5:
			return pack.getminidesc();
		}
		// Column indexes outside 0 to 5 get empty text.
		return "";
	}

	/*
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex)
	{
		if (!(element instanceof Package))
			return null;
		Package pack = (Package) element;
		// Trimmed so padded status values still match; getstatus must not return null, as it is
		// read for every column.
		String status = pack.getstatus().trim();
		switch (columnIndex)
		{
		case 1:
			// Relevance matches ignore case, and CRITICAL is checked before RECOMMENDED.
			if ("CRITICAL".equalsIgnoreCase(pack.getRelevance()))
				return PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_CRITICAL_PACKAGE);
			if ("RECOMMENDED".equalsIgnoreCase(pack.getRelevance()))
				return PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_RECOMMENDED_PACKAGE);
			return null;
		case 2:
			if (status.equalsIgnoreCase("Installed"))
				return PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_INSTALLED);
			if (status.equalsIgnoreCase("Outdated"))
				return PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_BLUE_BALL);
			// Any other status, empty included, shows the not-installed icon.
			return PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NOT_INSTALLED);
		case 4:
			// Same type codes as getColumnText; unknown codes get the generic package icon.
			switch (pack.gettype())
			{
			case 0:
				return PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_NEW);
			case 1:
				return PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_FIXES);
			case 2:
				return PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_UPDATES);
			case 3:
				return PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_DOCUMENT);
			default:
				return PackageManagerImages.getImage(PackageManagerImages.IMG_OBJ_GEN_PACKAGE);
			}
		}
		return null;
	}

	/*
	 * @see org.eclipse.jface.viewers.ITableFontProvider#getFont(java.lang.Object, int)
	 */
	@Override
	public Font getFont(Object element, int columnIndex)
	{
		// Rows that are not packages are always italic.
		if (!(element instanceof Package))
			return italicFont;
		Package pack = (Package) element;
		// The combined case must come first, or the bold check alone would win for new packages
		// that are not compatible.
		if (pack.getNew() && !pack.getMatchs())
			return boldItalicFont;
		if (pack.getNew())
			return boldFont;
		if (!pack.getMatchs())
			return italicFont;
		// Null leaves the table's default font.
		return null;
	}
}
