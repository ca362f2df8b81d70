/*
 * Holds one point of interest as received from the points API and converts it into the app's
 * PointOfInterest model. Retrofit's converter fills the fields from JSON by field name, so
 * renaming a field changes which JSON key it reads. parsePoint copies the scalar fields and turns
 * each nested resource entry into a PointResource through PointResourceApiEntry.
 */
package com.brirenex.android.api.v2.model;

import com.brirenex.android.data.PointOfInterest;

import java.util.List;

public class PointOfInterestApiEntry {
	private int id;
	/**
	 * Readable through getCityId but not copied by parsePoint; timeTable is handled the same way.
	 */
	private int city_id;
	private String name;
	private String fullDescription;
	private String timeTable;
	private String imageUrl;
	private String imageUrl_2;
	private String imageUrl_3;
	private String imageUrl_4;
	private String imageUrl_5;
	private String audioUrl;
	private int categoryId;
	private double lat;
	private double lon;
	private String mapOrder;
	private float distance;
	private float rating;
	/**
	 * Stays null when the JSON has no resources; parsePoint checks for that before looping.
	 */
	List<PointResourceApiEntry> resources;
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public String getFullDescription(){
		return fullDescription;
	}
	
	public String getMapOrder(){
		return mapOrder;
	}
	
	public String getAudioUrl(){
		return audioUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getImageUrl_2() {
		return imageUrl_2;
	}
	
	public String getImageUrl_3() {
		return imageUrl_3;
	}
	
	public String getImageUrl_4() {
		return imageUrl_4;
	}
	
	public String getImageUrl_5() {
		return imageUrl_5;
	}
	
	public double getLat(){
		return lat;
	}

	public double getLon(){
		return lon;
	}
	
	public int getCategoryId() {
		return categoryId;
	}

	public int getCityId() {
		return city_id;
	}
	
	public float getDistance(){
		return distance;
	}
	
	public float getRating(){
		return rating;
	}
	
	public String getTimeTable(){
		return timeTable;
	}
	
	/**
	 * Builds a new PointOfInterest each call, so repeated calls give separate objects with
	 * separate resource lists.
	 */
	public PointOfInterest parsePoint (){
		PointOfInterest p = new PointOfInterest();
		
		p.setId(getId());
		p.setName(getName());
		p.setMapOrder(getMapOrder());
		p.setFullDescription(getFullDescription());
		p.setImageUrl(getImageUrl());
		p.setImage2Url(getImageUrl_2());
		p.setImage3Url(getImageUrl_3());
		p.setImage4Url(getImageUrl_4());
		p.setImage5Url(getImageUrl_5());
		p.setLat(getLat());
		p.setLon(getLon());
		p.setAudioUrl(getAudioUrl());
		p.setDistance(getDistance());
		p.setRating(getRating());
		p.setCategoryId(getCategoryId());
		
		if (resources != null){
			for (PointResourceApiEntry entry : resources){
				p.addResource(entry.parsePointResource());
			}
		}
		
		return p;
	}
}
