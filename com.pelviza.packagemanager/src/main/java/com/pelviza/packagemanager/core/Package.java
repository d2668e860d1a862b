/*
 * Holds one repository package: the fields read from its info file plus its state in this
 * installation, all through plain setters and getters without checks. Several fields start
 * non-null (status "Not installed", Revision -1, RootDir, Checksum and LocalFolder empty,
 * NecessaryFiles an empty list), so a package can be shown before all fields are set. The table
 * filters and the details dialog read status, type, New, Matchs and intable to decide visibility
 * and which requests are allowed, and the details dialog writes request.
 */
package com.pelviza.packagemanager.core;

import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import com.pelviza.packagemanager.Constants;

/**
 * A package of a repository: the fields of its info file and its state in this installation.
 */
public class Package {

	/** Dependences counted while the requests are checked. */
	public int depends;

	/**
	 * Other packages refer to packages through dependences, whose entries DescDialog looks up as
	 * keys of Updates.getPackages().
	 */
	private int id;
	private String name;
	private String version;
	private String size;
	private String installedsize;
	private String date;
	/**
	 * Boxed, so setRevision(null) is accepted and getRevision then returns null; it stays -1 until
	 * a revision is set.
	 */
	private Integer Revision = -1;
	private String Platform;
	private String Relevance;
	private String rootfs;
	private String desc;
	private String minidesc;
	private String filename;
	private String RootDir = "";
	private String category;
	private String Checksum = "";
	private String Target;
	private Float[] Versions;
	/**
	 * PackageTableFilter treats 0 as new content, 1 fixes, 2 updates, 3 documentation and 4 other;
	 * any other value is filtered out.
	 */
	private int type;
	private String typename;
	/**
	 * Null or empty shows as "none" in DescDialog; an id missing from the package list shows as
	 * the number itself.
	 */
	private Integer[] dependences;
	private URL url;
	private String encoding;
	private String LocalFolder = "";
	/**
	 * Compared trimmed and case-insensitively with "Installed", "Not installed" and "Outdated";
	 * any other text matches no status option, and null makes those callers throw on trim.
	 */
	private String status = "Not installed";
	/**
	 * Null when nothing is requested; DescDialog sets "Install", "Update" or "Uninstall".
	 */
	private String request;
	private boolean intable;
	private boolean New;
	/**
	 * False hides the package unless incompatible packages are searched, and disables DescDialog's
	 * request buttons.
	 */
	private boolean Matchs;
	private String IncompatibilityReason;
	private String installedversion;
	private ArrayList<String> NecessaryFiles = new ArrayList<String>();

	public int getid(){
		return id;
	}

	public void setid(Integer id){
		this.id = id;
	}

	public String getname(){
		return name;
	}

	public void setname(String name){
		this.name = name;
	}

	public String getversion(){
		return version;
	}

	public void setversion(String version){
		this.version = version;
	}

	public String getsize(){
		return size;
	}

	public void setsize(String size){
		this.size = size;
	}

	public String getinstalledsize(){
		return installedsize;
	}

	public void setinstalledsize(String installedsize){
		this.installedsize = installedsize;
	}

	public String getdate(){
		return date;
	}

	public void setdate(String date){
		this.date = date;
	}

	public Integer getRevision(){
		return Revision;
	}

	public void setRevision(Integer Revision){
		this.Revision = Revision;
	}

	public String getPlatform(){
		return Platform;
	}

	public void setPlatform(String Platform){
		this.Platform = Platform;
	}

	public String getRelevance(){
		return Relevance;
	}

	public void setRelevance(String Relevance){
		this.Relevance = Relevance;
	}

	public String getrootfs(){
		return rootfs;
	}

	public void setrootfs(String rootfs){
		this.rootfs = rootfs;
	}

	public String getdesc(){
		return desc;
	}

	public void setdesc(String desc){
		this.desc = desc;
	}

	public String getminidesc(){
		return minidesc;
	}

	public void setminidesc(String minidesc){
		this.minidesc = minidesc;
	}

	public String getfilename(){
		return filename;
	}

	public void setfilename(String filename){
		this.filename = filename;
	}

	public String getRootDir(){
		return RootDir;
	}

	public void setRootDir(String RootDir){
		this.RootDir = RootDir;
	}

	public void setcategory(String category){
		this.category = category;
	}

	public String getChecksum(){
		return Checksum;
	}

	public void setChecksum(String Checksum){
		this.Checksum = Checksum;
	}

	public String getTarget(){
		return Target;
	}

	public void setTarget(String Target){
		this.Target = Target;
	}

	/**
	 * Returns the array itself, so changing its elements changes this package.
	 */
	public Float[] getVersions(){
		return Versions;
	}

	public void setVersions(Float[] Versions){
		this.Versions = Versions;
	}

	public int gettype(){
		return type;
	}

	public void settype(int type){
		this.type = type;
	}

	public String gettypename(){
		return typename;
	}

	public void settypename(String typename){
		this.typename = typename;
	}

	public Integer[] getdependences(){
		return dependences;
	}

	public void setdependences(Integer[] dependences){
		this.dependences = dependences;
	}

	public URL geturl(){
		return url;
	}

	public void seturl(URL url){
		this.url = url;
	}

	public String getencoding(){
		return encoding;
	}

	public void setencoding(String encoding){
		this.encoding = encoding;
	}

	public String getLocalFolder(){
		return LocalFolder;
	}

	public void setLocalFolder(String LocalFolder){
		this.LocalFolder = LocalFolder;
	}

	public String getstatus(){
		return status;
	}

	public void setstatus(String status){
		this.status = status;
	}

	public String getrequest(){
		return request;
	}

	public void setrequest(String request){
		this.request = request;
	}

	public boolean getintable(){
		return intable;
	}

	public void setintable(boolean intable){
		this.intable = intable;
	}

	public boolean getNew(){
		return New;
	}

	public void setNew(boolean New){
		this.New = New;
	}

	public boolean getMatchs(){
		return Matchs;
	}

	public void setMatchs(boolean Matchs){
		this.Matchs = Matchs;
	}

	public void setIncompatibilityReason(String IncompatibilityReason){
		this.IncompatibilityReason = IncompatibilityReason;
	}

	public void setinstalledversion(String installedversion){
		this.installedversion = installedversion;
	}

	public void setdependencesnull(){
		dependences = null;
	}

	public void setrequestnull(){
		request = null;
	}

	/**
	 * Sets the needed files from a comma-separated list.
	 */
	public void setNecessaryFiles(String files){
		// A new list rather than a clear, so a list obtained earlier from getNecessaryFiles keeps
		// its old entries; a null argument throws NullPointerException at hasMoreTokens after the
		// list is already replaced.
		NecessaryFiles = new ArrayList<String>();
		// Adjacent commas give no token, but a blank between commas does: "a.so, conf.xml,,b.so"
		// gives [a.so, conf.xml, b.so], while "a, ,b" gives [a, "", b].
		StringTokenizer st = new StringTokenizer(files, ",");
		while (st.hasMoreTokens()){
			NecessaryFiles.add(st.nextToken().trim());
		}
	}

	public ArrayList<String> getNecessaryFiles(){
		return NecessaryFiles;
	}

	/**
	 * Returns the first platform version the package asks for, 0 when it sets no restriction.
	 */
	public float getPlatformVersion(){
		// Example: Versions {2.1, 3.0} gives 2.1, null or empty gives 0; a null first element
		// throws NullPointerException on unboxing.
		return (Versions == null || Versions.length == 0) ? 0 : Versions[0];
	}

	public boolean isMixPackage(){
		// The constant is the receiver, so a null Target gives false.
		return Constants.TARGET_MIX.equals(Target);
	}
}
