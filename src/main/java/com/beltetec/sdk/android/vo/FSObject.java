/*
 * Value object for one file-system entry (file or folder) with its path, MIME type, version, size,
 * hash, status, dates and child entries. String overloads of the setters turn text values into
 * enums and numbers through valueOf and the parse methods. The type must be set before size or
 * version, because those setters only store a value when the entry is already marked as a file.
 * Getters for name and MIME type turn null into an empty string, and the parent folder is derived
 * from the complete path.
 */
package com.beltetec.sdk.android.vo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * Holds information of a filesystem resource.
 * 
 */

public class FSObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public static enum ItemType {
		folder, file
	}

	public static enum Statuses {
		ready, upload
	}

	private String name = "";
	private ItemType type;
	private String mimetype = "";
	private String completePath = "";
	private int version = 0;
	private long size = 0;
	private String hash;
	private Statuses status;
	private Date dateCreated;
	private Date dateUpdated;
	/**
	 * Child entries, starting empty rather than null; setContents replaces the list reference
	 * itself.
	 */
	private ArrayList<FSObject> contents = new ArrayList<FSObject>();

	public ArrayList<FSObject> getContents() {
		return contents;
	}

	public void setContents(ArrayList<FSObject> contents) {
		this.contents = contents;
	}

	public Statuses getStatus() {
		return status;
	}

	public void setStatus(Statuses status) {
		this.status = status;
	}
	
	/**
	 * Enum.valueOf needs an exact constant name, so "ready" works, while "Ready" throws
	 * IllegalArgumentException and null throws NullPointerException.
	 */
	public void setStatus(String status){
		this.status = Statuses.valueOf(status);
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Date getDateUpdated() {
		return dateUpdated;
	}

	public void setDateUpdated(Date dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	public String getCompletePath() {
		return completePath;
	}

	public void setCompletePath(String completePath) {
		this.completePath = completePath;
	}

	public String getMimetype() {
		if (mimetype != null)
			return mimetype;
		return "";
	}

	public String getName() {
		if (name != null)
			return name;
		return "";
	}
	
	/**
	 * Derived via java.io.File: "/docs/a.txt" gives "/docs", while a path with no separator, such
	 * as the default "", gives null.
	 */
	public String getParent() {
		File fl = new File(getCompletePath());
		return fl.getParent();
	}

	public long getSize() {
		return size;
	}

	public int getVersion() {
		return version;
	}

	public boolean isFile() {
		return type == ItemType.file;
	}

	public boolean isFolder() {
		return type == ItemType.folder;
	}

	public void setAsFile() {
		type = ItemType.file;
	}

	public void setAsFolder() {
		type = ItemType.folder;
	}
	
	/**
	 * Same exact-name rule as setStatus(String): only "folder" or "file" are accepted.
	 */
	public void setType(String type){
		setType(ItemType.valueOf(type));
	}

	public void setType(ItemType type) {
		this.type = type;
	}

	public void setMimeType(String mimetype) {
		this.mimetype = mimetype;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	/**
	 * Ignored for folders and for null; non-numeric text throws NumberFormatException from
	 * parseLong.
	 */
	public void setSize(String size) {
		if (isFile() && size != null) 
			this.size = Long.parseLong(size);
	}
	
	/**
	 * Like setSize(String): a folder keeps version 0, and setting the type after this call does
	 * not recover the value.
	 */
	public void setVersion(String version) {
		if (isFile() && version != null) 
			this.version = Integer.parseInt(version);
	}
	
	public void setVersion(int version) {
		if (isFile()) 
			this.version = version;
	}
	
	

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
	
	@Override
	public String toString(){
		// Reads the name and mimetype fields directly rather than through their getters, so null
		// values print as "null".
		return "FSObject:type="+type+", name="+name+", complete_path="+getCompletePath()+", mimetype="+mimetype+", version="+version+", size="+size;
	}
}
