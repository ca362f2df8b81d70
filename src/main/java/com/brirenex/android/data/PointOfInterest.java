/*
 * Keeps a point's stored fields and the translations attached to it. Each localized getter scans
 * the attached PointResources for the first one whose language code and resource type both match,
 * and returns the stored default text when none does. The resources list is not a column: it
 * starts empty and is filled only through addResource, so until resources are attached every
 * localized getter returns the default. The five image columns are gathered in order by
 * getImageUrls, which skips null and empty ones.
 */
package com.brirenex.android.data;

import com.brirenex.android.json.PointJson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * A point of the visit. The plain text fields hold the default (Spanish) texts; translations are
 * kept as PointResources, which are stored in their own table and attached by PointManager.
 */
@DatabaseTable(tableName = "point_of_interest")
public class PointOfInterest {

    /**
     * The key is given, not generated, so saving a point with an id already stored updates that
     * row.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String fullDescription;

    @DatabaseField
    private String audioUrl;

    @DatabaseField
    private float distance;

    @DatabaseField
    private String imageUrl;

    /**
     * The extra pictures have setters only; they are read back solely through getImageUrls.
     */
    @DatabaseField
    private String image2Url;

    @DatabaseField
    private String image3Url;

    @DatabaseField
    private String image4Url;

    @DatabaseField
    private String image5Url;

    @DatabaseField
    private double lat;

    @DatabaseField
    private double lon;

    @DatabaseField
    private String mapOrder;

    @DatabaseField
    private float rating;

    @DatabaseField
    private String timeTable;

    @DatabaseField
    private String videoUrl;

    @DatabaseField
    private int categoryId;

    /**
     * Not annotated, so the ORM neither stores nor reads it; starting empty rather than null lets
     * the getters loop over it safely before anything is attached.
     */
    private ArrayList<PointResource> resources = new ArrayList<PointResource>();

    /**
     * The ORM builds rows it reads through this no-argument constructor.
     */
    public PointOfInterest() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * With language code 2 and only a code-1 name resource attached, the loop finds no match and
     * the stored name is returned.
     */
    public String getName(int languageCode) {
        return getLocalizedValue(PointJson.FIELD_NAME, languageCode, name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public String getFullDescription(int languageCode) {
        return getLocalizedValue(PointJson.FIELD_FULL_DESCRIPTION, languageCode, fullDescription);
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getAudioUrl(int languageCode) {
        return getLocalizedValue(PointJson.FIELD_AUDIO_URL, languageCode, audioUrl);
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImage2Url(String image2Url) {
        this.image2Url = image2Url;
    }

    public void setImage3Url(String image3Url) {
        this.image3Url = image3Url;
    }

    public void setImage4Url(String image4Url) {
        this.image4Url = image4Url;
    }

    public void setImage5Url(String image5Url) {
        this.image5Url = image5Url;
    }

    /**
     * The non-empty image URLs, first picture first.
     */
    public ArrayList<String> getImageUrls() {
        ArrayList<String> urls = new ArrayList<String>();
        // The list is compacted: with imageUrl and image3Url set and image2Url empty it holds two
        // entries, so image3Url sits at index 1.
        for (String url : new String[] { imageUrl, image2Url, image3Url, image4Url, image5Url }) {
            if (url != null && url.length() > 0) {
                urls.add(url);
            }
        }
        return urls;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getMapOrder() {
        return mapOrder;
    }

    public void setMapOrder(String mapOrder) {
        this.mapOrder = mapOrder;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getTimeTable() {
        return timeTable;
    }

    public void setTimeTable(String timeTable) {
        this.timeTable = timeTable;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Returns the live list, so a caller's changes go straight into the point.
     */
    public ArrayList<PointResource> getResources() {
        return resources;
    }

    /**
     * Duplicates are kept, but a second resource with the same type and language is never
     * returned, since the lookup stops at the first match.
     */
    public void addResource(PointResource resource) {
        resources.add(resource);
    }

    /**
     * The value of the resource of the given type in the given language, or defaultValue when the
     * point has no such resource.
     */
    private String getLocalizedValue(String resourceType, int languageCode, String defaultValue) {
        for (PointResource r : resources) {
            // Calling equals on resourceType rather than on the stored type means a resource with
            // a null type is skipped instead of throwing.
            if (r.getLanguageCode() == languageCode && resourceType.equals(r.getResourceType())) {
                return r.getValue();
            }
        }
        return defaultValue;
    }
}
