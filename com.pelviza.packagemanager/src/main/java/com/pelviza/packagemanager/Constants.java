package com.pelviza.packagemanager;

public class Constants {

	// Separators.
	public static final String ERROR_SEPARATOR		= "---------------------------------------------------------------------";
	public static final String SUCCESS_SEPARATOR	= "*********************************************************************";
	public static final String COMMENT_SEPARATOR	= "#####################################################################";

	public static final String LINE_TERMINATOR		= "\r\n";

	// Folders.
	public static final String PKM_FOLDER			= "package_manager";	// Package Manager folder.
	public static final String TEMP_FOLDER			= "temp";				// Temporary files storage.
	public static final String DATA_FOLDER			= "data";				// Package Manager data and plugins.
	public static final String PATCHES_FOLDER		= "patches";			// Patches repository for ESP installation.
	public static final String ESP_FOLDER			= "esp";				// ESP distribution repository.
	public static final String CONTROL_FOLDER		= "control";			// Control folder in local package repository.
	public static final String BACKUPS_FOLDER		= "backups";			// Backups folder.
	public static final String ROOTFS_FOLDER		= "rootfs";				// Rootfs folder in packages local repository.
	public static final String ROOTFS_EXTRAS_FOLDER	= "rootfs_extras";		// Rootfs extras folder in packages local repository.
	public static final String BIN_FOLDER			= "bin";				// Bin directory in the current local package repository.
	public static final String BASH_FOLDER			= "bash";				// Bash folder in the current local installation.
	public static final String READMES_FOLDER 		= "readmes";			// Readmes repository.
	public static final String PLUGINS_FOLDER		= "plugins";			// Package Manager plugins
	public static final String STORE_FOLDER		    = "com.pelviza.packagemanager.store";		 // Folder used to store the initial Package Manager's esp concentrator data.

	// Documentation folders.
	public static final String DOC_EL_FOLDER		= "docs"; 			 // Doc folder in a DIA installation.
	public static final String DOC_NETOS_FOLDER = "Documentation";		// Documentation folder in a NetOS installation.
	public static final String DOC_DPDEV_FOLDER = "doc";				// Documentation folder in a Dataplus installation.
	public static final String DOC_ANDROID_FOLDER = "doc";				// Documentation folder in a Android-DEV installation.
	public static final String DOC_XBEE_FOLDER = "doc";					// Documentation folder in a XBEE installation.

	// Files and directory names.
	public static final String DIGIESP_FOLDER	= "digiesp";				// Digiesp folder.
	public static final String KCONFIG_FILE 	= "Kconfig";				// Kconfig file.
	public static final String LICENSE_FILE 	= "license.txt";			// License file.
	public static final String README_FILE 	= "readme.txt";				// Generic readme file.
	public static final String SERIES_FILE 	= "series";		 			// Series file for ESP's patches.
	public static final String VERSION_FILE 	= "version.txt"; 			// Version file in a DIA EL installation.
	public static final String ABOUT_MAPPINGS_FILE = "about.mappings";	// Mappings file for About.html template.
	public static final String PREINST_SCRIPT = "preinst";				// Preinst file.
	public static final String PREINST_MESSAGE = "preinstmessage";		// Preinst message.
	public static final String POSTINST_SCRIPT = "postinst";				// Postinst file.
	public static final String POSTINST_MESSAGE = "postinstmessage";		// Postinst message.
	public static final String PREUNINST_SCRIPT = "preuninst";			// Preuninst file.
	public static final String PREUNINST_MESSAGE = "preuninstmessage";	// Preuninst message.
	public static final String POSTUNINST_SCRIPT = "postuninst";			// Postuninst file.
	public static final String POSTUNINST_MESSAGE = "postuninstmessage";	// Postuninst message.
	public static final String PACKAGE_LIST 	= "packagelist";			// Package list file.
	public static final String TEMP_FILE 		= "tempfile";				// Temporary file.
	public static final String README_PREFIX 	= "readme_";				// Readme file prefix.

	public static final String DIGIESP_INI_FILE	= "digiesp.ini";			// Digi ESP INI file for the concentrator configuration.
	public static final String SERVER_KEYS_FILE	= "keys_description";		// Server keys descriptions file.
	public static final String LOCAL_KEYS_FILE	= "installedkeys";			// Local keys descriptions file.

	// Local timer file for controlling when the updates were last changed.
	public static final String LOCAL_TIMER_FILE	= "searchtimer";

	// MD5SUMS files for ESP.
	public static final String MD5FILE_TEMP 	= "MD5SUMS.temp";		// Temporary MD5SUMS file.
	public static final String MD5FILE_ESP 	= "MD5SUMS.esp";			// MD5SUMS file for ESP.
	public static final String MD5FILE_ENV 	= "MD5SUMS.env";			// MD5SUMS file for Environment.
	public static final String MD5FILE_CYG 	= "MD5SUMS.cyg";			// MD5SUMS file for Cygwin.
	public static final String MD5FILE_PYTHON  	= "MD5SUMS.pyt";		// MD5SUMS file for Python.

	// Package extensions.
	public static final String INFO_EXTENSION 		= "_info";			// File extension used for package information folders.
	public static final String EXE_EXTENSION		= ".exe";			// ESP/Windows executable file extension.
	public static final String TXT_EXTENSION	= ".txt";				// Text file extension.
	public static final String BACKUP_EXTENSION	= ".backup";			// Backup file extension.
	public static final String DIPK_EXTENSION = ".dipk";		// Downloaded package file extension.
	// References and matchings.
	public static final String SOURCE_ENTRY = "source";					// Source entry of a patch.
	public static final String DEV_NULL_ENTRY = "/dev/null";				// Dev null entry of a patch.
	public static final String HUNK_ENTRY = "Hunk";						// Hunk entry.
	public static final String PATCHING_ENTRY = "Patching";				// Patching entry.
	public static final String COMMENT_IDENTIFIER = "#";					// Comment identifier that goes at the beginning of certain tags.
	public static final String PATCH_IDENTIFIER = "---";					// Tag that goes at the beginning of a patch, after the path. 
	public static final String PATCH_IDENTIFIER2 = "+++";					// Tag that goes at the end of a patch, after the path. 
	public static final String MENU_ENTRY = "menu";						// Menu entry on a KCONFIG file.
	public static final String END_MENU_ENTRY = "endmenu";				// Endmenu entry on a KCONFIG file.
	public static final String PRE_BUILT_APPLICATIONS = "Pre-built applications";			// Pre built applications entry on a KCONFIG file.
	public static final String VERSION_ENTRY = "version";				// Version part entry on a license file.
	public static final String SSL_ENTRY = "SSL";						// SSL entry on a preinst or postinst file.
	public static final String CLEAN_TRUE_ENTRY = "-Dosgi.clean=true";	// Text that indicates cleaning of the ESP's eclipse plugins.
	public static final String BUILD_ENTRY = "Build";					// Build entry on a Dataplus version file. 
	public static final String NETOS_ENTRY = "NET+OS";					// NET+OS entry on a Dataplus version file. 
	public static final String DIGIEL_ENTRY = "DigiEL-";				// DIGIEL- entry on a Dataplus version file. 
	public static final String BACKUPS_PACKAGE_ENTRY = "package";			// Package entry on a backup.
	public static final String BACKUPS_FOLDER_ENTRY = "folder";			// Folder entry on a backup.
	public static final String BACKUPS_DATE_ENTRY = "date";				// Date entry on a backup.
	public static final String BACKUPS_NAME_ENTRY = "name";				// Name entry on a backup file.
	public static final String BACKUPS_TIME_ENTRY = "time";				// Time entry on a backup file.		
	public static final String BACKUPS_DESTINATION_ENTRY = "destination";	// Destination entry on a backup file.
	public static final String BACKUPS_DESCRIPTION_ENTRY = "description";	// Description entry on a backup file.
	public static final String BACKUPS_SEPARATOR = ":";					// Backups separator.
	public static final String KEY_FIELD = "key";							// Field key.
	public static final String KEY_SHORTCUT = "shortcut";					// Key shortcut.
	public static final String KEY_SHORT_DESCRIPTION = "minidescription";	// Key short description.
	public static final String KEY_DESCRIPTION = "description";			// key description.
	public static final String KEY_PATH = "path";							// Key path.
	public static final String KEY_SEPARATOR = "**";						// Key separator.
	public static final String HTML_LINK_START = "<a href=";				// Link start tag.
	public static final String HTML_LINK_END = "\">";						// Link end tag.
	public static final String HTML_CONTENT = "text/html";				// Accepted HTML content.
	public static final String HTML_ACCEPT	= "Accept";					// Accept request property key.
	public static final String HTML_AUTHORIZATION		= "Authorization";			// Authorization request property key.
	public static final String HTML_BASIC_AUTH = "Basic ";				// Basic authorization value.
	public static final String HTML_HREF = "href";						// HREF tag/element in HTML.
	public static final String HTML_HREF_CAPITAL = "HREF";				// Capital version of the HREF tag/element in HTML.
	public static final String HTML_DIR_LABEL = "DIR";					// Label of a directory in HTML listing.
	public static final String HTML_GET_REQUEST		= "GET";					// GET http request method.
	public static final String TIMER_START_DATE	= "datecreated";			// Start date value in the timer file.
	public static final String TIMER_FINAL_DATE	= "finaldate";			// Final date value in the timer file.
	public static final String TIMER_SEPARATOR 	= ":";					// Timer file separator.

	// Package attributes or fields.
	public static final String PACKAGE_ID 					= "id";
	public static final String PACKAGE_NAME 				= "name";
	public static final String PACKAGE_VERSION 				= "version";
	public static final String PACKAGE_SIZE 					= "size";
	public static final String PACKAGE_DATE 					= "date";
	public static final String PACKAGE_REVISION 				= "revision";
	public static final String PACKAGE_RELEVANCE 			= "relevance";
	public static final String PACKAGE_ROOTFS 				= "rootfs";
	public static final String PACKAGE_INSTALLED_SIZE 		= "installedsize";
	public static final String PACKAGE_NEEDED_FILES 			= "neededfiles";
	public static final String PACKAGE_FILE_NAME 			= "filename";
	public static final String PACKAGE_ROOT_DIR 				= "rootdir";
	public static final String PACKAGE_CATEGORY 				= "category";
	public static final String PACKAGE_CHECKSUM 				= "checksum";
	public static final String PACKAGE_SHORT_DESCRIPTION 	= "minidescription";
	public static final String PACKAGE_DESCRIPTION 			= "description";
	public static final String PACKAGE_TARGET 				= "target";
	public static final String PACKAGE_PLATFORM 				= "platform";
	public static final String PACKAGE_PLATFORM_VERSION 		= "platformversion";
	public static final String PACKAGE_TYPE_LABEL 			= "type";
	public static final String PACKAGE_TYPE_NEW_CONTENT 		= "new content";
	public static final String PACKAGE_TYPE_PATCH_FIX 		= "patch/fix";
	public static final String PACKAGE_TYPE_FIX 				= "fix";
	public static final String PACKAGE_TYPE_UPDATE 			= "update";
	public static final String PACKAGE_TYPE_DOCUMENTATION 	= "documentation";
	public static final String PACKAGE_TYPE_DOCUMENT 		= "document";
	public static final String PACKAGE_DEPENDENCES 			= "dependences";
	public static final String PACKAGE_SEPARATOR 			= ":";

	// Command line models for every supported platform.
	public static final String LOGIN_PARAMETER = "--login";							// Shell login parameter.
	public static final String VERBOSE_PARAMETER = "--verbose";						// Parameter for updating verbosity.
	public static final String COMMAND_PARAMETER = "-c";								// Parameter for executing a command with the shell.
	public static final String SYMBOLIC_PARAMETER = "-s";							// Parameter to indicate that is a symbolic link.
	public static final String FORMAT_PARAMETER = "--format=%a";						// Parameter for formatting the output of a stat call to retrieve permissions.
	public static final String FORMAT_PARAMETER_MAC = "-f %Lp";						// Parameter for formatting the output of a stat call in MacOs.
	public static final String SH_COMMAND = "sh";									// Unix command parameter for executing shell commands.
	public static final String UNLINK_COMMAND = "unlink ";							// Unix command for removing symbolic links.
	public static final String LINK_COMMAND = "ln ";									// Unix command for creating symbolic links.
	public static final String STAT_COMMAND = "stat ";								// Unix command for obtaining information.
	public static final String CHMOD_COMMAND = "chmod";								// Unix command for changing permissions.

	// Java proxy configuration parameters. 
	public static final String PROXY_SET = "proxySet";								// Proxy set parameter JVM.
	public static final String PROXY_HOST = "proxyHost";								// Proxy host parameter JVM.	
	public static final String PROXY_PORT = "proxyPort";							// Proxy port parameter JVM.
	public static final String PROXY_AUTH	= "Proxy-Authorization";					// Proxy authentication parameter value.

	// Local repository status.
	public static final String STATUS_INSTALLED = "Installed";					// Installed status value.
	public static final String STATUS_OUTDATED = "Outdated";						// Outdated status value.
	public static final String STATUS_NOT_INSTALLED = "Not installed";			// Not installed status value.
	public static final String STATUS_UPDATED = "Updated";						// Updated status value (for PKM).

	// Package remote requests.
	public static final String REQUEST_INSTALL = "Install";						// Install package request.
	public static final String REQUEST_UPDATE = "Update";						// Update package request.
	public static final String REQUEST_UNINSTALL = "Uninstall";					// Uninstall package request.

	// Package relevance.
	public static final String RELEVANCE_CRITICAL = "CRITICAL";					// Critical relevance.
	public static final String RELEVANCE_RECOMMENDED = "RECOMMENDED";				// Recommended relevance.

	// Incompatibilities attributes.
	public static final String INCOMPATIBILITY_FILES = "files";					// Incompatibility 'files' value.
	public static final String INCOMPATIBILITY_VERSION = "version";				// Incompatibility 'version' value.
	public static final String INCOMPATIBILITY_REVISION = "revision";				// Incompatibility 'revision' value.
	public static final String INCOMPATIBILITY_OS = "os";							// Incompatibility 'os' value.

	// Package targets.
	public static final String TARGET_ESP = "esp";								// ESP target.
	public static final String TARGET_EMBEDDED = "embedded";						// Embedded hardware target.
	public static final String TARGET_TOOLCHAIN = "toolchain";					// Toolchain target.
	public static final String TARGET_CYGWIN = "cygwin";							// Cygwin target.
	public static final String TARGET_ENVIRONMENT = "environment";				// Environment target.
	public static final String TARGET_PYTHON = "python";							// Python target.
	public static final String TARGET_MIX = "mix";								// Mix target (multi-platform/target).

	// Package platforms.
	public static final String PLATFORM_EL = "el";								// EL/ESP platform.
	public static final String PLATFORM_NETOS = "netos";							// NetOS platform.
	public static final String PLATFORM_DPDEV = "dpdev";							// Dataplus-DEV platform.
	public static final String PLATFORM_XBEE = "xbee";							// XBEE platform.
	public static final String PLATFORM_ANDROID  = "android";					// Android platform.

	// Miscellaneous.
	public static final String HTTP_LABEL = "http:";							// String used to detect if the reference is or not a URL.
	public static final String HTTPS_LABEL = "https:";							 // String used to detect if the reference is or not a URL.
}
