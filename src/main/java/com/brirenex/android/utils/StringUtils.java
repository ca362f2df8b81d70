package com.brirenex.android.utils;

import com.brirenex.android.data.PointOfInterest;

import org.osmdroid.util.GeoPoint;

/**
 * Utility methods for string processing
 *
 */
public class StringUtils {

    private static final String TITLE_SEPARATOR = ". ";

    /**
     * Convenience method that returns a pretty-printed string to be displayed in a map marker or
     * in a list view. See {@link com.brirenex.android.utils.StringUtils#getLocalizedPointTitle(com.brirenex.android.data.PointOfInterest, int, boolean)}
     *
     * @param p The POI whose title must be pretty-printed
     * @param language The language of the title to be displayed
     * @return A pretty-printed string using the correct string ordering: order or sequence and title
     */
    public static String getLocalizedPointTitle(PointOfInterest p, int language) {
        return getLocalizedPointTitle(p, language, false);
    }

    /**
     * Returns a pretty-printed string to be displayed in a map marker or in a list view.
     * @param p The POI whose title must be pretty-printed
     * @param language The language of the title to be displayed
     * @param acronym Currently has no effect on the result
     * @return A pretty-printed string using the correct string ordering: order or sequence and title
     */
    public static String getLocalizedPointTitle(PointOfInterest p, int language, boolean acronym) {
        StringBuffer strb = new StringBuffer();
        if(p != null) {
            if (p.getMapOrder()!=null)
                strb.append(p.getMapOrder()).append(TITLE_SEPARATOR);
            if (acronym)
                strb.append(p.getName(language));
            else
                strb.append(p.getName(language));
        }
        return strb.toString();
    }
    /**
     * Returns a pretty-printed string to be displayed in a map marker or in a list view.
     * @param p The POI whose title must be pretty-printed
     * @return A pretty-printed string using the correct string ordering: order or sequence and title
     */
    public static String getPointTitle(PointOfInterest p) {
        StringBuffer strb = new StringBuffer();
        if(p != null) {
            if (p.getMapOrder()!=null)
                strb.append(p.getMapOrder()).append(TITLE_SEPARATOR);
            strb.append(p.getName());
        }
        return strb.toString();
    }

    /**
     * Upper-cases the first character of a text and lower-cases the rest of it.
     * @param title Input title
     * @return the capitalized string, or an empty string if the input is null or empty
     */
    public static String capitalize(String title) {
        if (title!=null && title.length()>0) {
            if (title.length()>1)
                return Character.toUpperCase(title.charAt(0)) + title.substring(1).toLowerCase();
            else
                return title.toUpperCase();
        } else
            return "";
    }

    /**
     * Replaces certain HTML entities in a string (Common accents, Tildes, quotes and apostrophes) and
     * escaped line breaks.
     * @param html Input string
     * @return A new, sanitized String.
     */
    public static String stripHTML(String html) {
        String result = html.replace("&aacute;", "á");
        result = result.replace("&eacute;", "é");
        result = result.replace("&iacute;", "í");
        result = result.replace("&oacute;", "ó");
        result = result.replace("&uacute;", "ú");
        result = result.replace("&Aacute;", "Á");
        result = result.replace("&Eacute;", "É");
        result = result.replace("&Iacute;", "Í");
        result = result.replace("&Oacute;", "Ó");
        result = result.replace("&Uacute;", "Ú");
        result = result.replace("&apos;", "'");
        result = result.replace("&#39;", "'");
        result = result.replace("&Comilla;", "'");
        result = result.replace("&quot;", "\\\"");
        result = result.replace("&uuml;", "ü");
        result = result.replace("&ntilde;", "ñ");
        result = result.replace("<br\\/>", "\n");
        return result;
    }

    /**
     * Pretty prints a distance between two points. The value can be in meters or kms depending
     * on how far the two points are.
     * @param origin Origin point
     * @param destination Destination point
     * @return A pretty-printed string in human-readable distance (meters or kilometres)
     */
    public static String humanReadableDistance(GeoPoint origin, GeoPoint destination) {
        int distance = origin.distanceTo(destination);
        StringBuffer str = new StringBuffer();
        if (distance>1000) {
            float kms = distance / 1000.0F;
            str.append(String.format("%.1f",kms)).append(" ").append("Km").append(".");
        } else {
            str.append(distance).append(" ").append("m").append(".");
        }
        return str.toString();
    }
}
