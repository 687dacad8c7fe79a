/*
 * Holds a scanned code in ID with an optional type; the one-argument constructor leaves type null.
 */
package com.torbelor.njmotecpark.model;

import com.google.gson.annotations.Expose;

public class ScanModel {
	@Expose
	private String type;
	@Expose
	private String ID;

	public ScanModel() {
	}

	public ScanModel(String code) {
		this.ID = code;
	}

	public ScanModel(String type, String code) {
		this.type = type;
		this.ID = code;
	}

	public String getType() {
		return type;
	}

	/**
	 * getId and setId read and write the ID field, so the serialized key stays ID.
	 */
	public String getId() {
		return ID;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setId(String code) {
		this.ID = code;
	}
}
