/*
 * Gathers the app-wide settings values in one place: language strings and numeric language codes,
 * notification ids, preference keys, web and download addresses, file and folder names, zone ids
 * and map coordinates. Every member is a static final primitive or String literal, so the compiler
 * copies the value into each class that uses it, and code using a changed value must be recompiled
 * to see it. The class has no state or methods.
 */
package com.brirenex.android;

public class Constants {

    /**
     * GrApplication.RELEASE_TYPE starts as RELEASE_TYPE_GOOGLE_PLAY, the second of these two
     * values.
     */
    public static final int RELEASE_TYPE_SHIPMENT = 1;
    public static final int RELEASE_TYPE_GOOGLE_PLAY = 2;

    public static final String LOG_TAG = "com.brirenex.android";

    /**
     * These are two-letter lowercase codes in the form Locale.getLanguage() returns, which is the
     * form ListPointsActivity reads before converting to a numeric code.
     */
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_FR = "fr";
    public static final String LANGUAGE_DE = "de";
    public static final String LANGUAGE_IT = "it";
    public static final String LANGUAGE_ES = "es";

    /**
     * The numeric order differs from the string list above: ES is 4 and IT is 5. Match a language
     * by name, not by position.
     */
    public static final int LANGUAGECODE_EN = 1;
    public static final int LANGUAGECODE_FR = 2;
    public static final int LANGUAGECODE_DE = 3;
    public static final int LANGUAGECODE_ES = 4;
    public static final int LANGUAGECODE_IT = 5;

    /**
     * Android identifies a posted notification by its id, so these two must stay different, or one
     * notification would replace the other.
     */
    public static final int NOTIFICATION_ID_DOWNLOAD_AUDIOGUIDE = 78;
    public static final int NOTIFICATION_ID_PLAY_AUDIO = 77;

    public static final String UNDERSCORE = "_";
    public static final String DOUBLE_UNDERSCORE = "__";
    public static final String SPACE = " ";
    public static final String HYPHEN = "-";
    public static final String DOT = ".";
    public static final String SI_METER = "m";
    public static final String SI_KILOMETER = "Km";
    public static final String SUSP_POINTS = "...";
    public static final String QUOTE = "\"";
    /**
     * Despite the name, this holds a single colon.
     */
    public static final String DOUBLE_DOT = ":";
    /**
     * This is the four-character text, not a null reference, so comparing a null String against it
     * with equals() gives false.
     */
    public static final String NULL = "null";

    /**
     * Keys in the BRIRENEX_PREFERENCES file. Changing a key orphans values already saved under
     * the old one.
     */
    public static final String PREFERENCE_SELECTED_LOCALE = "selected_locale";

    public static final String PREFERENCE_RESERVATION_EMAIL = "reservation_email";

    public static final String PREFERENCE_SUSCRIPTION_DATE = "suscription_date";

    public static final String PREFERENCE_APP_FIRST_EXECUTION = "app_first_execution";

    public static final String MIME_TYPE_PDF = "application/pdf";

    public static final String ADOBE_READER_URL = "https://play.google.com/store/apps/details?id=com.adobe.reader";

    /**
     * There is a Portuguese ticket address here but no matching LANGUAGE_ or LANGUAGECODE_
     * constant for Portuguese in this class.
     */
    public static final String TICKETS_URL_EN = "http://en.m.tickets-shop.example/alhambra-tickets/audioguide-granada";
    public static final String TICKETS_URL_FR = "http://fr.m.tickets-shop.example/entrees-alhambra/audioguide-grenade";
    public static final String TICKETS_URL_DE = "http://de.m.tickets-shop.example/alhambra-eintrittskarten/audio-fuehrung-granada";
    public static final String TICKETS_URL_IT = "http://it.m.tickets-shop.example/ingressi-alhambra/audioguida-granada";
    public static final String TICKETS_URL_ES = "http://m.tickets-shop.example/entradas-alhambra/audioguia-granada";
    public static final String TICKETS_URL_PT = "http://pt.m.tickets-shop.example/visita-alhambra/entradas-alhambra-guia";
    public static final String ONLINE_NAVIGATION_URL = "https://maps.google.es/maps?q=alhambra&z=16&saddr=My Location&daddr=Alhambra";

    public static final String POINTS_URL = "http://appmanager.example/index.php/points/to_json";

    public static final String BUY_ALHAMBRA_AUDIOGUIDE_EN_URL = "http://en.m.tickets-shop.example/alhambra-tickets/audio-guide-granada-alhambra";

    public static final String BUY_ALHAMBRA_AUDIOGUIDE_ES_URL = "http://m.tickets-shop.example/entradas-alhambra/audioguia-granada-alhambra";

    public static final String BUY_ALHAMBRA_AUDIOGUIDE_FR_URL = "http://fr.m.tickets-shop.example/entrees-alhambra/audioguide-grenade-alhambra";

    public static final String BUY_ALHAMBRA_AUDIOGUIDE_DE_URL = "http://de.m.tickets-shop.example/alhambra-eintrittskarten/audioguide-granada-alhambra";

    public static final String BUY_ALHAMBRA_AUDIOGUIDE_IT_URL = "http://it.m.tickets-shop.example/ingressi-alhambra/audioguida-granada-alhambra";

    public static final String PNG_FORMAT = "png";
    public static final String JPG_FORMAT = "jpg";

    public static final String MP3_FORMAT = "mp3";

    public static final String MAPS_FOLDER = "map";
    public static final String OSMDROID_FOLDER = "osmdroid";

    public static final String ALHAMBRA_MAP_PDF_FILENAME = "alhambra_map.pdf";

    public static final String SHARE_TWITTER_URL = "https://twitter.com/example_app";
    public static final String SHARE_FB_URL = "https://www.facebook.com/example_app?fref=ts";
    public static final String SHARE_GPLUS_URL = "https://plus.google.com/u/0/000000000000000000000/posts";

    public static final String AUDIO_FOLDER = "audio";
    public static final String PICTURE_FOLDER = "picture";

    /**
     * For English and Spanish the last path segment of the download address differs from the
     * matching _FILENAME constant below, so a local file name cannot be derived from its address.
     */
    public static final String AUDIOGUIDE_EN_URL = "http://audio-cdn.example/audioguia/audio/en/alhambra_en2.zip";
    public static final String AUDIOGUIDE_FR_URL = "http://audio-cdn.example/audioguia/audio/fr/alhambra_fr.zip";
    public static final String AUDIOGUIDE_DE_URL = "http://audio-cdn.example/audioguia/audio/de/alhambra_de.zip";
    public static final String AUDIOGUIDE_IT_URL = "http://audio-cdn.example/audioguia/audio/it/alhambra_it.zip";
    public static final String AUDIOGUIDE_ES_URL = "http://audio-cdn.example/audioguia/audio/es/alhambra2.zip";

    public static final String AUDIOGUIDE_EN_FILENAME = "alhambra_en.zip";
    public static final String AUDIOGUIDE_FR_FILENAME = "alhambra_fr.zip";
    public static final String AUDIOGUIDE_DE_FILENAME = "alhambra_de.zip";
    public static final String AUDIOGUIDE_IT_FILENAME = "alhambra_it.zip";
    public static final String AUDIOGUIDE_ES_FILENAME = "alhambra.zip";

    /**
     * Two atlas archives exist, one for each image format named by PNG_FORMAT and JPG_FORMAT.
     */
    public static final String ATLAS_JPEG_FILENAME = "alhambra_atlas.zip";
    public static final String ATLAS_PNG_FILENAME = "alhambra_atlas_png.zip";

    public static final String DB_CONFIG_FILENAME = "ormlite_config.txt";

    public static final String MAPQUEST_FOLDER = "MapquestOSM";
    public static final String MAPNIK_FOLDER = "Mapnik";

    public static final String SYGIC_PACKAGE_NAME = "com.sygic.aura";

    /**
     * The four zone ids run consecutively from 768 to 771. ZONE_ID_ALL is 777, outside that run,
     * so a range check over the four zones does not include it.
     */
    public static final int ZONE_ID_GENERALIFE = 768;

    public static final int ZONE_ID_ALCAZABA = 769;

    public static final int ZONE_ID_PALACES = 770;

    public static final int ZONE_ID_CARLOS_V = 771;

    public static final int ZONE_ID_ALL = 777;

    /**
     * Coordinates are in decimal degrees. A negative longitude lies west of the prime meridian.
     */
    public static final double ALHAMBRA_ENTRANCE_LAT = 37.176278;
    public static final double ALHAMBRA_ENTRANCE_LON = -3.588678;

    public static final double WELCOME_CENTRE_LAT = 37.172741;
    public static final double WELCOME_CENTRE_LON = -3.583091;

    public static final String VALIDATE_RESERVATIONS_ROOT_COMPLETE = "http://reservations.example:8080/validarCliente.php";
    public static final String VALIDATE_RESERVATIONS_ROOT = "reservations.example:8080/validarCliente.php";

    public static final String AUDIO_SAMPLES_ZIP_FILE = "alhambra_audio_samples.zip";

    /**
     * The two action names share a prefix and differ only in their last segment.
     */
    public static final String ACTION_COMMON_PURCHASE_AUDIOGUIDE_ALHAMBRA = "com.brirenex.android.common.audioguide.alhambra";
    public static final String ACTION_COMMON_PURCHASE_AUDIOGUIDE_GRANADA = "com.brirenex.android.common.audioguide.granada";

    public static final String FIRST_AUDIO_SAMPLE_FILE = "samples.txt";
}
