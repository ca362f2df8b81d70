/*
 * Converts points of interest and their resources between org.json objects and model objects,
 * using one set of key constants in both directions. Parsing goes from a top-level object holding
 * a "points" array down to each point, then to each of its resources, which are attached to the
 * point through PointManager. Serialization writes the same shape back, always writing numeric
 * fields and writing text fields only when set. Every key is optional when reading, so a missing
 * key leaves the model's default value in place.
 */
package com.brirenex.android.json;

import com.brirenex.android.data.PointManager;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.data.PointResource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointJson {

    /**
     * Keys of the JSON documents, used both for reading and for writing; renaming one changes the
     * format in both directions.
     */
    public static final String FIELD_POINTS = "points";
    public static final String FIELD_ID = "id";
    public static final String FIELD_POINT_ID = "point_id";
    public static final String FIELD_AUDIO_URL = "audioUrl";
    public static final String FIELD_CATEGORY_ID = "categoryId";
    public static final String FIELD_DISTANCE = "distance";
    public static final String FIELD_IMAGE_URL = "imageUrl";
    public static final String FIELD_IMAGE_URL_2 = "imageUrl_2";
    public static final String FIELD_IMAGE_URL_3 = "imageUrl_3";
    public static final String FIELD_IMAGE_URL_4 = "imageUrl_4";
    public static final String FIELD_IMAGE_URL_5 = "imageUrl_5";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_FULL_DESCRIPTION = "fullDescription";
    public static final String FIELD_LAT = "lat";
    public static final String FIELD_LON = "lon";
    public static final String FIELD_MAP_ORDER = "mapOrder";
    public static final String FIELD_RATING = "rating";
    public static final String FIELD_TIMETABLE = "timeTable";
    public static final String FIELD_VIDEO_URL = "videoUrl";
    public static final String FIELD_RESOURCE_TYPE = "resourceType";
    public static final String FIELD_LANGUAGE_CODE = "languageCode";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_RESOURCES = "resources";

    /**
     * Malformed text raises JSONException. A document without a "points" key yields an empty list,
     * and one bad entry aborts the whole parse rather than being skipped.
     */
    public static ArrayList<PointOfInterest> parsePointsJSON(String jsonString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        ArrayList<PointOfInterest> result = new ArrayList<PointOfInterest>();

        if (obj.has(FIELD_POINTS)) {
            JSONArray points = obj.getJSONArray(FIELD_POINTS);

            // Entries are parsed in array order, so the result keeps the document's order of
            // points.
            for (int i = 0; i < points.length(); i++) {
                result.add(getPointFromJSON(points.getJSONObject(i)));
            }

        }

        return result;
    }

    public static PointOfInterest getPointFromJSON(JSONObject obj) throws JSONException {
        PointOfInterest p = new PointOfInterest();

        // Each has check guards its getter, because org.json getters throw JSONException for
        // missing keys. A present key whose value cannot be converted still throws.
        if (obj.has(FIELD_ID)) {
            p.setId(obj.getInt(FIELD_ID));
        }
        if (obj.has(FIELD_NAME)) {
            p.setName(obj.getString(FIELD_NAME));
        }
        if (obj.has(FIELD_FULL_DESCRIPTION)) {
            p.setFullDescription(obj.getString(FIELD_FULL_DESCRIPTION));
        }
        if (obj.has(FIELD_AUDIO_URL)) {
            p.setAudioUrl(obj.getString(FIELD_AUDIO_URL));
        }
        if (obj.has(FIELD_DISTANCE)) {
            // The JSON number is read as a double and narrowed to float, as rating is further
            // down.
            p.setDistance((float) obj.getDouble(FIELD_DISTANCE));
        }
        if (obj.has(FIELD_IMAGE_URL)) {
            p.setImageUrl(obj.getString(FIELD_IMAGE_URL));
        }
        if (obj.has(FIELD_IMAGE_URL_2)) {
            p.setImage2Url(obj.getString(FIELD_IMAGE_URL_2));
        }
        if (obj.has(FIELD_IMAGE_URL_3)) {
            p.setImage3Url(obj.getString(FIELD_IMAGE_URL_3));
        }
        if (obj.has(FIELD_IMAGE_URL_4)) {
            p.setImage4Url(obj.getString(FIELD_IMAGE_URL_4));
        }
        if (obj.has(FIELD_IMAGE_URL_5)) {
            p.setImage5Url(obj.getString(FIELD_IMAGE_URL_5));
        }
        if (obj.has(FIELD_LAT)) {
            p.setLat(obj.getDouble(FIELD_LAT));
        }
        if (obj.has(FIELD_LON)) {
            p.setLon(obj.getDouble(FIELD_LON));
        }
        if (obj.has(FIELD_MAP_ORDER)) {
            p.setMapOrder(obj.getString(FIELD_MAP_ORDER));
        }
        if (obj.has(FIELD_RATING)) {
            p.setRating((float) obj.getDouble(FIELD_RATING));
        }
        if (obj.has(FIELD_TIMETABLE)) {
            p.setTimeTable(obj.getString(FIELD_TIMETABLE));
        }
        if (obj.has(FIELD_VIDEO_URL)) {
            p.setVideoUrl(obj.getString(FIELD_VIDEO_URL));
        }
        if (obj.has(FIELD_CATEGORY_ID)) {
            p.setCategoryId(obj.getInt(FIELD_CATEGORY_ID));
        }
        // Each resource is parsed and handed to PointManager to attach, after all of the point's
        // own fields have been set.
        if (obj.has(FIELD_RESOURCES)) {
            PointResource pr;
            JSONArray resources = obj.getJSONArray(FIELD_RESOURCES);

            for (int i = 0; i < resources.length(); i++) {
                pr = getPointResourceFromJSON(resources.getJSONObject(i));
                PointManager.getInstance().addResourceToPoint(p, pr);
            }
        }

        return p;
    }

    /**
     * Reads the language code as an int, unlike the string fields; absent keys leave the new
     * resource's defaults.
     */
    public static PointResource getPointResourceFromJSON(JSONObject obj) throws JSONException {
        PointResource pr = new PointResource();

        if (obj.has(FIELD_ID)) {
            pr.setId(obj.getInt(FIELD_ID));
        }
        if (obj.has(FIELD_LANGUAGE_CODE)) {
            pr.setLanguageCode(obj.getInt(FIELD_LANGUAGE_CODE));
        }
        if (obj.has(FIELD_RESOURCE_TYPE)) {
            pr.setResourceType(obj.getString(FIELD_RESOURCE_TYPE));
        }
        if (obj.has(FIELD_VALUE)) {
            pr.setValue(obj.getString(FIELD_VALUE));
        }
        if (obj.has(FIELD_POINT_ID)) {
            pr.setPointId(obj.getInt(FIELD_POINT_ID));
        }

        return pr;
    }

    /**
     * A null point produces an empty object. The numeric fields id, categoryId, distance, lat, lon
     * and rating are always written, even holding their defaults. Of the image keys, only imageUrl
     * is written.
     */
    public static JSONObject pointToJson(PointOfInterest p) throws JSONException
    {
        JSONObject obj = new JSONObject();

        if (p != null) {
            obj.put(FIELD_ID, p.getId());
            if (p.getAudioUrl() != null) {
                obj.put(FIELD_AUDIO_URL, p.getAudioUrl());
            }
            obj.put(FIELD_CATEGORY_ID, p.getCategoryId());
            obj.put(FIELD_DISTANCE, p.getDistance());
            if (p.getImageUrl() != null) {
                obj.put(FIELD_IMAGE_URL, p.getImageUrl());
            }
            if (p.getName() != null) {
                obj.put(FIELD_NAME, p.getName());
            }
            if (p.getFullDescription() != null) {
                obj.put(FIELD_FULL_DESCRIPTION, p.getFullDescription());
            }
            obj.put(FIELD_LAT, p.getLat());
            obj.put(FIELD_LON, p.getLon());
            if (p.getMapOrder() != null) {
                obj.put(FIELD_MAP_ORDER, p.getMapOrder());
            }
            obj.put(FIELD_RATING, p.getRating());
            if (p.getTimeTable() != null) {
                obj.put(FIELD_TIMETABLE, p.getTimeTable());
            }
            if (p.getVideoUrl() != null) {
                obj.put(FIELD_VIDEO_URL, p.getVideoUrl());
            }
            // An absent or empty resource list leaves out the resources key, which reading treats
            // as having no resources.
            if (p.getResources() != null && p.getResources().size() > 0) {
                JSONArray resources = new JSONArray();
                for (PointResource r: p.getResources()) {
                    resources.put(PointJson.pointResourceToJson(r));
                }
                obj.put(FIELD_RESOURCES, resources);
            }
        }
        return obj;
    }

    /**
     * id, languageCode and pointId are always written; resourceType and value are written only
     * when non-null.
     */
    public static JSONObject pointResourceToJson(PointResource r) throws JSONException
    {
        JSONObject obj = new JSONObject();

        obj.put(FIELD_ID, r.getId());
        obj.put(FIELD_LANGUAGE_CODE, r.getLanguageCode());
        if (r.getResourceType() != null) {
            obj.put(FIELD_RESOURCE_TYPE, r.getResourceType());
        }
        if (r.getValue() != null) {
            obj.put(FIELD_VALUE, r.getValue());
        }
        obj.put(FIELD_POINT_ID, r.getPointId());
        return obj;
    }
}
