package com.brirenex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseArray;

import com.brirenex.android.Constants;
import com.brirenex.android.GrApplication;
import com.brirenex.android.data.PointOfInterest;
import com.brirenex.android.json.PointJson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility functions to deal with AppData files
 *
 */
public class FileUtils {
    /**
     * Checks if the default cache directory exists on the external storage (SD Card). If it does not,
     * it creates it. To make sure file scanners does not index this cache, it adds a .nomedia file
     * inside the cache folder.
     * @return Path to the newly created directory. Otherwise null.
     */
    public static String createExternalStorageCacheDirectory(String name) {
        final File extCache = GrApplication.getInstance().getExternalCacheDir();
        if(extCache == null)
            return null;

        final File cache = new File(extCache.getAbsolutePath() + File.separator + name + File.separator);
        cache.mkdirs();
        File noMedia = new File(cache, ".nomedia");
        try {
            noMedia.createNewFile();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return cache.getAbsolutePath() + File.separator;
    }

    /**
     * Reads a JSON file from the RAW application resources and parses it as a list of PointOfInterest
     * @param ctx Context. An activity or the application context itself
     * @param resID Resource id to read (@see R.java)
     * @return a list of PointOfInterest or null if there was any error reading of parsing the JSON content.
     */
    public static ArrayList<PointOfInterest> readPointsFromRAWFile(Context ctx, int resID) {
        ByteArrayOutputStream bos;
        InputStream inputStream = ctx.getResources().openRawResource(resID);
        ArrayList<PointOfInterest> points = null;
        bos = new ByteArrayOutputStream();
        try {
            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                bos.write(buffer, 0, len);
            }
            inputStream.close();

            String json = bos.toString();
            points = PointJson.parsePointsJSON(json);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("com.brirenex.android", e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("com.brirenex.android", e.getMessage());
        }
        return points;
    }

    /**
     * Checks if a file exists, or not.
     * @param fn Filename to check
     * @return true if the file exists, false otherwise
     */
    public static boolean fileExists(String fn) {
        return new File(fn).exists();
    }
    /**
     * Copies a RAW resource to the output file
     * @param ctx Current context
     * @param resID Resource ID (@see R.java)
     * @param filename Destination output file
     * @return True if the copy was successful. False otherwise.
     */
    public static boolean copy(Context ctx, int resID, String filename) {
        try{
            InputStream in= ctx.getResources().openRawResource(resID);
            try {
                OutputStream out = new FileOutputStream(filename);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while((len=in.read(buf))>0){
                        out.write(buf,0,len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
        catch(IOException e){
            Log.e("com.brirenex.android", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Reads a file and returns its contents parsed as a list of PointOfInterest. Returns null in
     * case of error.
     * @param filename Path of the JSON file to read
     * @return Content of the file as a list of PointOfInterest.
     */
    public static ArrayList<PointOfInterest> readPointsFromJSONFile(String filename) {
        ArrayList<PointOfInterest> points = null;
        try {
            char[] buf = new char[1024];
            StringBuffer fileData = new StringBuffer(1000);
            BufferedReader reader = new BufferedReader(new FileReader(filename));
            int numRead;
            try {
                while((numRead=reader.read(buf)) != -1){
                    fileData.append(String.valueOf(buf, 0, numRead));
                    buf = new char[1024];
                }
            } finally {
                reader.close();
            }
            points = PointJson.parsePointsJSON(fileData.toString());
        } catch (JSONException je) {
            Log.e("com.brirenex.android", je.getMessage());
            je.printStackTrace();
        } catch(IOException e) {
            Log.e("com.brirenex.android", e.getMessage());
            e.printStackTrace();
        }
        return points;
    }

    /**
     * Reads a file and returns its contents into an array of bytes.
     * @param file Input file
     * @return Content of the file as a byte array
     * @throws IOException In case of any I/O error reading the file
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        // Get the size of the file
        long length = file.length();

        if (length > Integer.MAX_VALUE) {
            // File is too large
            throw new IOException();
        }

        InputStream is = new FileInputStream(file);

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        try {
            while (offset < bytes.length
                    && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                offset += numRead;
            }
        } catch (IOException e) {
            is.close();
            throw e;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            is.close();
            throw new IOException();
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }

    /**
     * Saves an ArrayList of PointOfInterest into a temporal file named points.json in the external cache
     * directory of the application. Note that the file does not have .nomedia tag.
     * @param points The list of POI to be stored as JSON
     * @return returns true if all operations were successful, false otherwise. Any error is logged.
     */
    public static boolean writePointsJsonFile(ArrayList<PointOfInterest> points) {
        boolean ok = false;
        try {
            JSONArray jarray = new JSONArray();
            for(PointOfInterest p : points) {
                jarray.put(PointJson.pointToJson(p));
            }
            JSONObject jobj = new JSONObject();
            jobj.put("points", jarray);
            String json = jobj.toString();
            FileWriter fileWriter = new FileWriter(GrApplication.getInstance().getExternalCacheDir() + File.separator + "points.json");
            try {
                fileWriter.write(StringUtils.stripHTML(json));
            } finally {
                fileWriter.close();
            }
            ok = true;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("com.brirenex.android", e.getMessage());
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            Log.e("com.brirenex.android", fnfe.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("com.brirenex.android", e.getMessage());
        }
        return ok;
    }

    /**
     * Decompresses a zip file into the specified directory.
     * @param path Directory containing the zip file, where its files are extracted into
     * @param zipname Name of the zip file
     * @return true if it was successfully extracted, false otherwise
     */
    public static boolean unpackZip(String path, String zipname)
    {
        FileInputStream fis;
        //buffer for read and write data to file
        byte[] buffer = new byte[1024];
        try{
            fis = new FileInputStream(path + File.separator + zipname);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            try {
                String targetPath = new File(path).getCanonicalPath() + File.separator;
                ZipEntry ze;
                while((ze = zis.getNextEntry()) != null) {
                    String filename = ze.getName();
                    // Skip entries that would end up outside the target directory
                    if (!new File(path + File.separator + filename).getCanonicalPath().startsWith(targetPath)) {
                        continue;
                    }
                    boolean isDir = false;
                    // Need to create directories if not exists, or
                    // it will generate an Exception...
                    if (ze.isDirectory()) {
                        File fmd = new File(path + File.separator + filename);
                        fmd.mkdirs();
                        Log.i("com.brirenex.android", "Found Directory: " + filename);
                        continue;
                    }
                    Log.i("com.brirenex.android", "Unzipping " + filename + " type: " + isDir);
                    FileOutputStream fout = new FileOutputStream(path + File.separator + filename);
                    int count;
                    try {
                        while ((count = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }
                    } finally {
                        fout.close();
                    }
                    zis.closeEntry();
                }
            } finally {
                zis.close();
            }
            return true;
        }catch(IOException e){
            e.printStackTrace();
            Log.e("com.brirenex.android", e.getMessage());
        }
        return false;
    }

    /**
     * Checks if the audio guides for each of the points exist in the default audio folder.
     * @param points List of POI to check
     * @return 1 if all audio guides exist, -1 if the guide of the first point is missing and 0 if
     * a guide is missing after at least one existing guide
     */
    public static int checkAudioGuidesPresent(ArrayList<PointOfInterest> points) {
        String parent = GrApplication.getInstance().getExternalFilesDir("audio").getAbsolutePath();
        int result = -1;
        for(PointOfInterest p : points) {
            String filename = p.getAudioUrl() + ".mp3";
            File audio = new File(parent, filename);
            if (!audio.exists())
                return result;
            result = 0;
        }
        result = 1;
        return result;
    }

    /**
     * Prints a human-readable byte count to a buffer
     * @param bytes Input bytes
     * @param si true if you want to use base 1000 (SI unit) or base 1024 (IEC unit)
     * @return A pretty printable string to be shown in a screen. I.e: 50.4 KiB
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Returns the audio guide download URL for a given language
     * @param language Language locale code. I.e: es_ES
     * @return The URL of the audio guide for that language. If a guide does not exist for that language, it will
     * return the English version.
     */
    public static String getAudioGuideUrlForLanguage(String language) {
        return getAudioGuideUrlForLanguage(UIUtils.localeToLanguageCode(language));
    }

    /**
     * Returns the audio guide download URL for a given language
     * @param language Language code. I.e: 3 for "de_DE"
     * @return The URL of the audio guide for that language. If a guide does not exist for that language, it will
     * return the English version.
     */
    public static String getAudioGuideUrlForLanguage(int language) {
        SparseArray<String> audioDownloads = new SparseArray<String>();
        audioDownloads.put(Constants.LANGUAGECODE_ES, "http://cdn.example/audioguia/audio/es/alhambra2.zip");
        audioDownloads.put(Constants.LANGUAGECODE_EN, "http://cdn.example/audioguia/audio/en/alhambra_en2.zip");
        audioDownloads.put(Constants.LANGUAGECODE_DE, "http://cdn.example/audioguia/audio/de/alhambra_de.zip");
        audioDownloads.put(Constants.LANGUAGECODE_IT, "http://cdn.example/audioguia/audio/it/alhambra_it.zip");
        audioDownloads.put(Constants.LANGUAGECODE_FR, "http://cdn.example/audioguia/audio/fr/alhambra_fr.zip");
        String result = audioDownloads.get(language);
        if (result==null) result = "http://cdn.example/audioguia/audio/en/alhambra_en2.zip";
        return result;
    }

    /**
     * Returns the audio guide filename for a given language
     * @param language Language locale code. I.e: es_ES
     * @return The name of the audio guide zip file for that language. If a guide does not exist for that language, it will
     * return the English version.
     */
    public static String getAudioGuideFileForLanguage(String language) {
        return getAudioGuideFileForLanguage(UIUtils.localeToLanguageCode(language));
    }

    /**
     * Returns the audio guide filename for a given language
     * @param language Language code. I.e: 1 for "en_US"
     * @return The name of the audio guide zip file for that language. If a guide does not exist for that language, it will
     * return the English version.
     */
    public static String getAudioGuideFileForLanguage(int language) {
        SparseArray<String> audioDownloads = new SparseArray<String>();
        audioDownloads.put(Constants.LANGUAGECODE_ES, "alhambra.zip");
        audioDownloads.put(Constants.LANGUAGECODE_EN, "alhambra_en.zip");
        audioDownloads.put(Constants.LANGUAGECODE_DE, "alhambra_de.zip");
        audioDownloads.put(Constants.LANGUAGECODE_FR, "alhambra_fr.zip");
        audioDownloads.put(Constants.LANGUAGECODE_IT, "alhambra_it.zip");
        String result = audioDownloads.get(language);
        if (result==null) result="alhambra_en.zip";
        return result;
    }

    /**
     * Checks if the user can display PDF. This happens when he has an application that can be launched to handle
     * PDF files.
     * @param context Current context, an activity generally
     * @return true if the user has such application.
     */
    public static boolean canDisplayPdf(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        List list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
