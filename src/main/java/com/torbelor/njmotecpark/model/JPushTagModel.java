/*
 * Plain holder for a push tag with its code and isTake value.
 */
package com.torbelor.njmotecpark.model;

public class JPushTagModel {
	public String code;
	public String isTake;
	public String tag;
}
