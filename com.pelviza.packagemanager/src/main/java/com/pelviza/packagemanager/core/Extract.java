/*
 * Unpacks package archives into a destination directory, choosing how to read each one from its
 * file name. extractFile asks getArchiveType for a numeric code, wraps the file in a gzip, bzip2,
 * zip or plain tar reader, and hands it to gunzip, untar, unzip or untarzip. Each tar or zip entry
 * path passes through checkedDestination before anything is written. untar also strips the first
 * path component, resolves GNU long names through an "@LongLink" file left in the destination, and
 * records octal permissions and symlink targets in UpdateComposite tables. Failures are reported
 * through UpdateComposite.writeDetails and the shared UpdateComposite.installerror flag rather
 * than thrown.
 */
package com.pelviza.packagemanager.core;

import com.pelviza.packagemanager.PackageManagerPlugin;
import com.pelviza.packagemanager.ui.controls.UpdateComposite;
import com.ice.tar.TarArchive;
import com.ice.tar.TarEntry;
import com.ice.tar.TarHeader;
import com.ice.tar.TarInputStream;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * Extracts the files of package archives.
 * 
 */

public class Extract {
	
	/**
	 * Gets the archive type, based on it's extension.
	 * 
	 * @param tarFileName The archive file name. 
	 * 
	 * @return The archive type.
	 */
	public static int getArchiveType(String tarFileName){
		
		// A missing file gets code 10, the same as an unsupported one, so extractFile handles both
		// in its default branch.
		if (!new File(tarFileName).exists()){

			UpdateComposite.writeDetails("File doesn't exist.");
			return 10;
		}

		// The type is read from the characters after the last dot, and for "gz" only two of them
		// are compared. For "pkg.tar.gz" the last dot comes before "gz" and the three characters
		// before that dot are "tar", so the result is 0; "data.gz" gives 1.
		if(tarFileName.substring(tarFileName.lastIndexOf(".") + 1, tarFileName.lastIndexOf(".") + 3).equalsIgnoreCase("gz")){
		
			if(tarFileName.substring(tarFileName.lastIndexOf(".") - 3, tarFileName.lastIndexOf(".")).equalsIgnoreCase("tar")){
			
				UpdateComposite.writeDetails("It is a .tar.gz archive.");
			    UpdateComposite.writeDetails("Creating a GZIPInputStream for the file...");
			    
			    return 0;
			}
			else{

				UpdateComposite.writeDetails("It is a .gz archive.");
				UpdateComposite.writeDetails("Creating a GZIPInputStream for the file...");
				
				return 1;
			}
		}
		else if(tarFileName.substring(tarFileName.lastIndexOf(".") + 1, tarFileName.lastIndexOf(".") + 4).equalsIgnoreCase("zip")){

			if(tarFileName.substring(tarFileName.lastIndexOf(".") - 3, tarFileName.lastIndexOf(".")).equalsIgnoreCase("tar")){

				UpdateComposite.writeDetails("It is a .tar.zip archive.");
				UpdateComposite.writeDetails("Creating an InputStream for the file...");
				
				return 2;
			}
			else{

				UpdateComposite.writeDetails("It is a .zip archive.");
				UpdateComposite.writeDetails("Creating an InputStream for the file...");
				
				return 3;
			}
		}
		else if(tarFileName.substring(tarFileName.lastIndexOf(".") + 1, tarFileName.lastIndexOf(".") + 4).equalsIgnoreCase("tar")){
			
			UpdateComposite.writeDetails("It is a .tar archive.");
			UpdateComposite.writeDetails("Creating a TarFileInputStream for the file...");
			
			return 4;
		}
		else if(tarFileName.substring(tarFileName.lastIndexOf(".") + 1, tarFileName.lastIndexOf(".") + 4).equalsIgnoreCase("tgz")){

				UpdateComposite.writeDetails("It is a .tgz archive.");
				UpdateComposite.writeDetails("Creating a TarFileInputStream for the file...");
				
				return 5;
			
		}
		else if(tarFileName.substring(tarFileName.lastIndexOf(".") + 1, tarFileName.lastIndexOf(".") + 4).equalsIgnoreCase("bz2")){

			// Code 7 has no case in extractFile, so a plain .bz2 file ends in the default branch
			// there and sets installerror.
			if(tarFileName.substring(tarFileName.lastIndexOf(".") - 3, tarFileName.lastIndexOf(".")).equalsIgnoreCase("tar")){

				UpdateComposite.writeDetails("It is a .tar.bz2 archive.");
				UpdateComposite.writeDetails("Creating a ??InputStream for the file...");
				
				return 6;
			}
			else{

				UpdateComposite.writeDetails("It is a .bz2 archive.");
				UpdateComposite.writeDetails("Creating a ??InputStream for the file...");
				
				return 7;
			}
		}
		else if(tarFileName.substring(tarFileName.lastIndexOf(".") + 1, tarFileName.lastIndexOf(".") + 4).equalsIgnoreCase("ipk")){

			UpdateComposite.writeDetails("It is a .ipk archive.");
			UpdateComposite.writeDetails("Creating a IPKFileInputStream for the file...");
			
			return 8;
		}
		else if(tarFileName.substring(tarFileName.lastIndexOf(".") + 1, tarFileName.lastIndexOf(".") + 5).equalsIgnoreCase("dipk")){

			UpdateComposite.writeDetails("It is a .dipk archive.");
			UpdateComposite.writeDetails("Creating a DIPKFileInputStream for the file...");
			
			return 9;
		}
		else{
			
			UpdateComposite.writeDetails("Not supported file");
			
			return 10;
		}
	}
	
	/**
	 * Starts the extraction process corresponding to the given archive type.
	 * 
	 * @param filename The archive file name.
	 * @param path The path to be extracted.
	 * 
	 * @throws Exception -
	 */
	public static void extractFile(String filename, String path) throws IOException, Exception {
		
	  // Codes: 0 .tar.gz, 1 .gz, 2 .tar.zip, 3 .zip, 4 .tar, 5 .tgz, 6 .tar.bz2, 7 .bz2, 8 .ipk, 9
	  // .dipk, 10 missing or unsupported.
	  int type = getArchiveType(filename);
	  
	  // Codes 0, 5, 8 and 9 are all read as gzip-compressed tar, 6 as bzip2-compressed tar and 4
	  // as plain tar. The stream and ZipFile constructors sit outside any try, so an unreadable
	  // file throws to the caller; errors during extraction are caught inside the called method.
	  switch (type) {
	  
	  // .tar.gz
	  case 0:
		  TarInputStream tarIn;
		  
	      tarIn = new TarInputStream(new GZIPInputStream(new FileInputStream(new File(filename))));
	      Extract.untar(tarIn,filename,path);
	      break;
		  
	  // .gz
	  case 1:
		  GZIPInputStream gzin;
		 
	      gzin = new GZIPInputStream(new FileInputStream(new File(filename)));
	      Extract.gunzip(gzin,filename,path);
	      break;
	      
	  // .tar.zip
	  case 2:
      
	      // unzip closes this ZipFile once all of its entries have been written.
	      ZipFile tarZip = new ZipFile(new File(filename));
	      Extract.untarzip(tarZip,filename,path);
          break;
	      
	  // .zip
	  case 3:
      
	      ZipFile zip = new ZipFile(new File(filename));
	      Extract.unzip(zip,filename,path);
	      break;
	      
	  // .tar
	  case 4:
		  TarInputStream tarIn_2;
	 
	      tarIn_2 = new TarInputStream(new FileInputStream(new File(filename)));
	      Extract.untar(tarIn_2,filename,path);
          break;
	      
	  // .tgz
	  case 5:
		  TarInputStream tarIn_3;
	 
	      tarIn_3 = new TarInputStream(new GZIPInputStream(new FileInputStream(new File(filename))));
	      Extract.untar(tarIn_3,filename,path);
          break;

	  // .tar.bz2
	  case 6:
		  TarInputStream tarIn_4;
	   
	      tarIn_4 = new TarInputStream(new BZip2CompressorInputStream(new FileInputStream(new File(filename))));
	      Extract.untar(tarIn_4,filename,path);
	      break;
		  
	  // .ipk
	  case 8:
		  TarInputStream tarIn_5;
		   
		  tarIn_5 = new TarInputStream(new GZIPInputStream(new FileInputStream(new File(filename))));
		  Extract.untar(tarIn_5,filename,path);
	      break;	  
		  
	  // .dipk
	  case 9:
		  TarInputStream tarIn_6;
		   
		  tarIn_6 = new TarInputStream(new GZIPInputStream(new FileInputStream(new File(filename))));
		  Extract.untar(tarIn_6,filename,path);
	      break;	  
	      
	  // .bz2, missing or not supported file
	  default:
		  // No exception is thrown for these codes, so callers learn of the failure only by
		  // checking UpdateComposite.installerror.
		  UpdateComposite.installerror = true;
	  }
	}
	
    /**
     * 
	 * Un-GZips the given file into the given path.
	 * 
	 * @param gzipStream the GZIPInputStream
	 * @param filename the name for the .tar file
	 * @param path the destination where the file will be extracted
	 *
	 */
	public static void gunzip(GZIPInputStream gzipStream, String filename, String path) {
	
		try {
			UpdateComposite.writeDetails("Reading GZIPInputStream...");
			 
			GZIPInputStream in = gzipStream;
			
			// Creating base directory
	    	File destDir = new File(path);

	    	// mkdirs also creates any missing parents; if that fails, opening the output file
	    	// below throws and ends in the catch.
	    	if(!destDir.exists()){
	    		UpdateComposite.writeDetails("Creating destination directory " + destDir);
	    		
	    		destDir.mkdirs();
	    	}
	    	
			// The output name is the last "/" segment of filename with its final extension
			// removed: "/tmp/data.txt.gz" becomes destDir + "/data.txt".
			String outFilename = destDir + "/" + filename.substring(filename.lastIndexOf("/") + 1, filename.lastIndexOf("."));
    		
			OutputStream out = new FileOutputStream(outFilename);
			
			UpdateComposite.writeDetails("Extracting " + outFilename + " ...");
			 
			// Transfer bytes from the gzip file to the output file
	    	byte[] buf = new byte[1024];
	    	int len;
	    	
	    	while ((len = in.read(buf)) > 0) out.write(buf, 0, len); 

	    	UpdateComposite.writeDetails("File succesfully extracted.");
	    	
			in.close();
			out.close();
			return;
		
		} 
		catch (IOException e) {
			
			// The failure is flagged on installerror instead of thrown, so extractFile returns
			// normally.
			UpdateComposite.writeDetails("Error on GUnzip extraction.");
			UpdateComposite.installerror = true;
			
			PackageManagerPlugin.debugPrintStackTrace(e);
			return;
		}
	}

	/**
	 * Un-tars the given file into the given path
	 * 
	 * @param tarStream The TarInputStream
	 * @param filename the name for the .tar file
	 * @param path the destination where the file will be extracted
	 * 
	 */	
	public static void untar(TarInputStream tarStream, String filename, String path) {
		UpdateComposite.writeDetails("Reading TarInputStream...");
		
        TarInputStream tin = tarStream;
    
		File untarDir = new File(path);
  	  
    	TarEntry tarEntry = null;

    	try{
    		// The first entry is read before the destination is made, so an empty archive still
    		// leaves an empty destination directory.
    		tarEntry = tin.getNextEntry();
    		
	    	if(!untarDir.exists()){
	    		UpdateComposite.writeDetails("Creating destination directory " + untarDir);
	    		untarDir.mkdirs();
	    	}
	    	
	    	while (tarEntry != null) {
	    		
	    		// The mode is written as an octal string, so a mode of 493 is stored as "755".
	    		String permissions = Integer.toString(tarEntry.getHeader().mode, 8);
	    		
	    		// Drops everything before the first "/" but keeps the slash: "pkg/usr/bin/tool"
	    		// becomes "/usr/bin/tool", which also serves as the key in the links and
	    		// permissions tables.
	    		String truncatedPath = tarEntry.getName().toString().trim().substring(tarEntry.getName().toString().indexOf("/"));
	    		
	    		String linkTarget = "";
	    		
	    		// Only symbolic-link entries get a target; every other entry keeps an empty
	    		// linkTarget, so nothing is recorded in linksTable for it.
	    		if (tarEntry.getHeader().linkFlag == TarHeader.LF_SYMLINK) {
		    		linkTarget = tarEntry.getHeader().linkName.toString().trim();
		    	}
	    		
	    		// An entry that resolves outside untarDir, such as "pkg/../../etc/x", makes
	    		// checkedDestination throw, which stops the whole extraction in the catch below.
	    		File destPath = checkedDestination(untarDir, new File(untarDir.toString() + File.separatorChar + truncatedPath));
	    		UpdateComposite.writeDetails("Processing " + destPath);
	    		
	    		  // Only directory entries without data take this branch; every other entry,
	    		  // symlinks included, is written out as a file.
	    		  if(tarEntry.isDirectory() && tarEntry.getSize()<=0){
	    			  
	    			  boolean processLongLink = false;
	    			  // path is joined to "@LongLink" with no separator, so this names a file
	    			  // inside the destination only when path ends with one. An earlier entry
	    			  // whose name ends in @LongLink is written there as an ordinary file, and its
	    			  // presence means the current entry's real name is stored inside it.
	    			  File linkFile = new File(path+"@LongLink");
		    		  
	    			  // The name check keeps the marker entry itself from being treated as a
	    			  // long-named directory.
	    			  if(linkFile.exists() && (!destPath.toString().endsWith("@LongLink"))){
		    			  processLongLink = true;
		    		  }
	    			  
	    			  if(processLongLink){
	    				  processLongLinkFolder(path);
	    			  }
	    			  else{
	    				// mkdir creates one level only, so a directory's parent must already
	    				// exist, as when parents come first in the archive. Links and permissions
	    				// are recorded only for directories created here.
	    				if(!destPath.exists()) {
	    					
	    					UpdateComposite.writeDetails("Creating directory " + destPath + " ...");
			    			destPath.mkdir();
			    			// Add the folder link
			    			if (!linkTarget.equals("")) { 
			    				UpdateComposite.linksTable.put(truncatedPath, tarEntry.getHeader().linkName.toString().trim());
			    			}
			    			// Add the permissions
			    			UpdateComposite.permissionsTable.put(truncatedPath, permissions);
			    		}
	    			  }
            	}
	    		else {        		
            		
	    			String pathStr = destPath.getPath();
	    			
	    			// Parent directories are made from everything before the last separator, so a
	    			// file entry works even when its directory entry is absent.
	    			int idx = pathStr.lastIndexOf(File.separatorChar);
	    			if(idx > 0) {
	    				File destDir = new File(pathStr.substring(0, idx));
	    				
	    				if(!destDir.exists()) {
	    					UpdateComposite.writeDetails("Creating directory " + destDir + " ...");
	    					destDir.mkdirs();
		    			}
	    			}
	    			
	    			boolean processLongLink = false;
	    			File linkFile = new File(path+"@LongLink");
	    			
	    			if(linkFile.exists()){
	    				processLongLink = true;
	    			}
	    			
	    			if(processLongLink){
	    				
	    				// The data first goes to path + "myTempFolder/temp" because the real name
	    				// is known only once processLongLinkFile reads the marker; that method
	    				// moves the data and deletes the marker, then the temporary file and
	    				// folder are removed.
	    				File tempFolder = new File (path+"myTempFolder");
	    				
	    				if(!tempFolder.exists()){ 
	    					tempFolder.mkdir();
	    				}
	    				
	    				destPath = new File(tempFolder + File.separator + "temp");
	    				
	    				FileOutputStream fout = new FileOutputStream(destPath);
    	    			// copyEntryContents writes the current entry's data, so it must run before
    	    			// the next getNextEntry call.
    	    			tin.copyEntryContents(fout);
    	    			fout.close();
    	    			
	    				processLongLinkFile(path, destPath, permissions, truncatedPath, linkTarget); 
	    				
	    				destPath.delete();
	    				tempFolder.delete();
	    			}
	    			else{
	    				
	    				FileOutputStream fout = new FileOutputStream(destPath);
    	    			tin.copyEntryContents(fout);
    	    			fout.close();
    	    			
	    				// Add the file links
	    				if (!linkTarget.equals("")) {
		    				UpdateComposite.linksTable.put(truncatedPath, tarEntry.getHeader().linkName.toString().trim());
		    			}
	    				// Add the permissions
		    			UpdateComposite.permissionsTable.put(truncatedPath, permissions);
	    			}
	    		}
            
            	// getNextEntry returns null after the last entry, which ends the loop.
            	tarEntry = tin.getNextEntry();
            }
	    	
	    	UpdateComposite.writeDetails("All files succesfully extracted");
	    	
	    	// Close the stream
	    	tin.close();
			return;
	    		
        }
    	catch (IOException e) {
			
    			// Any IOException, including a rejected destination, stops the loop; entries
    			// already written stay on disk and the failure shows only through installerror.
    			UpdateComposite.writeDetails("Error on Untar process.");
    			
    			UpdateComposite.installerror = true;
    			
    			PackageManagerPlugin.debugPrintStackTrace(e);
    		}
	}

	
	/**
	 * Un-zips the given file into the given path
	 * 
	 * @param archive The ZipFile to extract
	 * @param path The path to be extracted
	 * 
	 * @throws IOException -
	 */
	
	public static void unzip(ZipFile archive, String filename, String path) throws IOException {
		UpdateComposite.writeDetails("Reading ZipFile...");
	  
		File unzipDir = new File(path);
		
    	if(!unzipDir.exists()){
    		
    		UpdateComposite.writeDetails("Creating destination directory " + unzipDir);
    		unzipDir.mkdirs();
    	}
    	
		try {  
			
			ZipFile zipFile = archive;
	        
	        // Unzip the files into the directory
	        Enumeration<? extends ZipEntry> entries = zipFile.entries();
	        
	        while (entries.hasMoreElements()) {
	            ZipEntry entry = entries.nextElement();
	            
	            if (entry.isDirectory()) {
	            	UpdateComposite.writeDetails("Extracting directory: " + entry.getName());
	            	
	            	// Assume directories are stored parents first then children.
	                checkedDestination(unzipDir, new File(unzipDir + "/" + entry.getName())).mkdir();
	                continue;
	            }
	            
	            UpdateComposite.writeDetails("Extracting file: " + entry.getName());
	            
	            File entryFile = checkedDestination(unzipDir, new File(unzipDir + "/" + entry.getName()));
	            // A file creates its whole parent chain, so it does not depend on directory entry
	            // order.
	            entryFile.getParentFile().mkdirs();
	            
	            // copyInputStream closes both the entry stream and the file stream.
	            copyInputStream(zipFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(entryFile)));
	        }
	        
	        UpdateComposite.writeDetails("All files succesfully extracted");
	        
	        zipFile.close();
		    return;
		}
		catch(IOException ioe) {
			
			// Errors are logged and flagged rather than rethrown, so untarzip carries on after a
			// failed unzip and then fails when it opens the inner tar.
			UpdateComposite.installerror = true;
			UpdateComposite.writeDetails("Error on Unzip process");
			
			PackageManagerPlugin.debugPrintStackTrace(ioe);
			return;
		}
	}

	/**
	 * Method used to extract files from InputStreams to OutputStreams
	 * 
	 * @param in The source InputStream
	 * @param out The destination OutputStream
	 * 
	 * @throws IOException -
	 */
	public static void copyInputStream(InputStream in, OutputStream out) throws IOException {
		
		// Both streams are closed at the end, so callers hand ownership of them to this method.
		byte[] buffer = new byte[1024];
        int len;

        // read returns -1 at the end of the stream, which stops the loop.
        while((len = in.read(buffer)) >= 0)
          out.write(buffer, 0, len);

      in.close();
      out.close();
	}
	
	/**
	 * Un-Tar (un-zipped.tar) the given file into the given path
	 * 
	 * @param archive The ZipFile to be unzipped
	 * @param filename The filename of the ZipFile
	 * @param path The destination path
	 */
	
    public static void untarzip(ZipFile archive, String filename, String path){
	
	try{
		// The zip is expected to hold a tar named after the zip minus its last extension:
		// "pkg.tar.zip" gives path + "/pkg.tar".
		unzip(archive,filename,path);
		
		TarInputStream tin = new TarInputStream(new FileInputStream(new File(path + '/' + filename.substring(filename.lastIndexOf("/") + 1, filename.lastIndexOf(".")))));
	    
		UpdateComposite.writeDetails("Reading tar archive " + path + "/" + filename.substring(filename.lastIndexOf("/") + 1, filename.lastIndexOf(".")));
		
		File untarDir = new File(path);
  	  
    	TarEntry tarEntry = tin.getNextEntry();
    	
    	while (tarEntry != null) {
    		
    		// Unlike untar, the full entry name is kept, and no long-name, link or permission
    		// handling is done.
    		File destPath = checkedDestination(untarDir, new File(untarDir.toString() + File.separatorChar + tarEntry.getName()));

    		UpdateComposite.writeDetails("Processing " + destPath.getAbsoluteFile());
    		
            if(!tarEntry.isDirectory()){
            	String pathStr = destPath.getPath();
            	
            	int idx = pathStr.lastIndexOf(File.separatorChar);
            	if(idx > 0){
            		File destDir = new File(pathStr.substring(0, idx));
            		UpdateComposite.writeDetails("Creating directory " + destDir + " ...");
            		destDir.mkdirs();
            	}
            	
            	FileOutputStream fout = new FileOutputStream(destPath);
    			tin.copyEntryContents(fout);
    			fout.close();
    		}
            else{
            	destPath.mkdir();
            }
            
            tarEntry = tin.getNextEntry();
        }
    	
    	
    	UpdateComposite.writeDetails("All files succesfully extracted");

	    tin.close();
	    
	    // The inner tar is removed after extraction. A failed delete throws
	    // IllegalArgumentException, which the IOException handler does not catch, so it reaches
	    // the caller of extractFile.
	    boolean success = (new File(path + "/" + filename.substring(filename.lastIndexOf("/") + 1, filename.lastIndexOf(".")))).delete();
	    
    	if (!success) {
    		throw new IllegalArgumentException("Delete: deletion failed");
    	}
    	
	}
    catch(IOException e){
    	UpdateComposite.installerror = true;
    	UpdateComposite.writeDetails("Error on UnTarZip process.");
        PackageManagerPlugin.debugPrintStackTrace(e);
    }
  }
    
    /**
     * Writes a tar archive in the given target.
     * 
     * @param tarFileName The archive name.
     * @param srcdir The directory which files will be written to the archive.
     */
    public static void writeTarArchive(String tarFileName, String srcdir){
    	
    	TarEntry te = null;
    	TarArchive ta = null;
    	
    	try {
    		
    		// Writes srcdir as a single entry named after its last path component. A missing
    		// srcdir returns before any file is created, and errors go only to debugPrintln
    		// without setting installerror.
    		File srcFile = new File(srcdir);
    		
    		if (!srcFile.exists()) {
    			PackageManagerPlugin.debugPrintln("srcdir not exist ");
    			return;
    		}
    		
    		ta = new TarArchive(new FileOutputStream(new File(tarFileName)));
    		
    		te = new TarEntry(srcFile);
    		te.setSize(srcFile.length());
    		te.setName(srcFile.getName());
    		ta.writeEntry(te, true);
    	}    	
    	catch (Exception e) {
    		PackageManagerPlugin.debugPrintln("Exception in writeInToTar() is " + e);
    	} 
    	finally { 
    		try {
    			if (ta != null) {
    				// Closing in finally finishes the archive even when writing the entry failed;
    				// errors while closing are only logged.
    				ta.closeArchive();
    			} 
    		} 
    		catch (Exception e) {
    			PackageManagerPlugin.debugPrintln("Exception in finally of writeTarArchive is " + e);
    		} 
    	}
    }
    
    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
     * destination may be the base itself or any path under base plus a separator; otherwise an
     * IOException is thrown.
     */
    private static File checkedDestination(File baseDir, File destination) throws IOException {
    	String basePath = baseDir.getCanonicalPath();
    	String destinationPath = destination.getCanonicalPath();
    	// Appending the separator keeps a sibling like "/opt/x2" from matching base "/opt/x" by
    	// plain prefix.
    	String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    	if (!destinationPath.equals(basePath) && !destinationPath.startsWith(basePrefix)) {
    		throw new IOException("Archive entry outside of destination directory: " + destination);
    	}
    	return destination;
    }
    
    private static void processLongLinkFile(String path, File extractedPath, String permissions, String truncatedPath, String linkTarget){
		
		File longLinkFile = new File(path+"@LongLink");
		
		if(longLinkFile.exists()){
			
			try {
				
				//Get data from LongLinkFile
				FileReader frStore = new FileReader(longLinkFile);
			    BufferedReader brStore = new BufferedReader(frStore);
			    String realPath = null;
			    String incomming = "";
			    boolean bSearch = true;
			    
			    while(bSearch) {
			        try {
						incomming = brStore.readLine();
				    	if(incomming == null) {
				            brStore.close();
				            frStore.close();
				            bSearch = false;
				            continue;
				    	}
				    	else if(incomming.trim().length() > 0) {
				    		
				    		realPath = incomming.substring(incomming.indexOf("/")).trim();
				    	}
					} 
			        catch (IOException e) {
						PackageManagerPlugin.debugPrintStackTrace(e);
						bSearch = false;
					}
			    }
			    
			    // With path "/opt/x/", the part compared is "/myTempFolder/temp", so the move is
			    // skipped only when the marker names that temporary file itself.
			    if(realPath != null && !realPath.toString().equals(extractedPath.toString().substring(path.length()-1))){
					
				    UpdateComposite.writeDetails("Truncated file found: " + path.substring(0, path.length()-1) + realPath);
					
					// The target is path without its trailing separator plus realPath, so "/opt/x"
					// + "/usr/bin/tool", and it must still lie inside path.
					File realFile = checkedDestination(new File(path), new File(path.substring(0, path.length()-1) + realPath));
					
					// Add the file link
    				if (!linkTarget.equals("")) {
	    				UpdateComposite.linksTable.put(realPath, linkTarget);
	    			}
					
					UpdateComposite.writeDetails("Moving "+ extractedPath + " to "+ realFile+"\n");
					
					// The data is copied to the real location, the temporary copy is deleted, and
					// the link and permissions are recorded under realPath.
					FilesManager.makeSingleCopy(extractedPath, realFile);
					
					//File deleting
					extractedPath.delete();
					
					// Add file permissions
	    			UpdateComposite.permissionsTable.put(realPath, permissions);
				}
			}
			catch (IOException e) {
				PackageManagerPlugin.debugPrintStackTrace(e);
			}
			finally{
				// The marker is deleted in finally, so it applies only to the entry that follows
				// it, even when reading or moving fails.
				longLinkFile.delete();
			}
		}
	}
	
	/**
	 * Reads the marker as processLongLinkFile does, but without trimming, and only creates the
	 * named directory with mkdir. No link or permission entries are recorded for it.
	 */
	private static void processLongLinkFolder(String path){
		
		File longLinkFile = new File(path+"@LongLink");
		
		if(longLinkFile.exists()){
			
			try {
				
				//Get data from LongLinkFile
				FileReader frStore = new FileReader(longLinkFile);
				BufferedReader brStore = new BufferedReader(frStore);
			    String realPath = null;
			    String incomming = "";
			    boolean bSearch = true;
			    
			    while(bSearch) {
			        try {
						incomming = brStore.readLine();
				    	if(incomming == null) {
				            brStore.close();
				            frStore.close();
				            bSearch = false;
				            continue;
				    	}
				    	else if(incomming.trim().length() > 0) {
				    		realPath = incomming.substring(incomming.indexOf("/"));
				    	}
					} 
			        catch (IOException e) {
						PackageManagerPlugin.debugPrintStackTrace(e);
						bSearch = false;
					}
			    }
			    
			    if(realPath != null){
					
				    UpdateComposite.writeDetails("Truncated folder found: " + path.substring(0, path.length()-1) + realPath);
					
					File realFolder = checkedDestination(new File(path), new File(path.substring(0, path.length()-1) + realPath));
					
					if(!realFolder.exists()){
						UpdateComposite.writeDetails("Creating directory " + realFolder + " ...");
						realFolder.mkdir();
					}
				}
			}
			catch (IOException e) {
				PackageManagerPlugin.debugPrintStackTrace(e);
			}
			finally{
				longLinkFile.delete();
			}
		}
	}
}
