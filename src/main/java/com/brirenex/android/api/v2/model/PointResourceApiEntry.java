/*
 * Holds one resource entry of a point from the API JSON, mapped by field name, and copies it into
 * a PointResource.
 */
package com.brirenex.android.api.v2.model;

import com.brirenex.android.data.PointResource;

public class PointResourceApiEntry {
	private int id;
	private int point_id;
	private int languageCode;
	private String resourceType;
	private String value;
	
	public int getId() {
		return id;
	}
	public int getPointId() {
		return point_id;
	}
	public int getLanguageCode() {
		return languageCode;
	}
	public String getResourceType() {
		return resourceType;
	}
	public String getValue() {
		return value;
	}
	

	/**
	 * Package-private so that only PointOfInterestApiEntry in this package builds resources from
	 * entries.
	 */
	PointResource parsePointResource (){
		PointResource pr = new PointResource();
		
		pr.setId(getId());
		pr.setPointId(getPointId());
		pr.setLanguageCode(getLanguageCode());
		pr.setResourceType(getResourceType());
		pr.setValue(getValue());
		
		return pr;
	}
}
