/*
 * Holds one advertisement record; every field carries @Expose, so Gson's expose filter keeps them
 * all.
 */
package com.torbelor.njmotecpark.model;

import com.google.gson.annotations.Expose;

public class AdvertiseModel {
	@Expose
	public String ID;
	@Expose
	public String Title;
	@Expose
	public String FilePath;
	@Expose
	public String Inputer;
	@Expose
	public String InputTime;
	@Expose
	public String LinkAddress;
	@Expose
	public boolean IsLink;
}
