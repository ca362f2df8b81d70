package com.brirenex.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.brirenex.android.R;
import com.brirenex.android.data.PointOfInterest;

import java.util.HashMap;

/**
 * Utility methods related to the image processing.
 */
public class ImageUtils {
    // Dictionary that contains RAW resource ids for images bundled within the AppData
    private static HashMap<String, Integer> mRawImages= new HashMap<String, Integer>();

    /**
     * Rescales an input bitmap proportionally so that it has the desired width.
     * @param bm Input bitmap
     * @param newHeight Desired height (not used for the scaling)
     * @param newWidth Desired width
     * @return Rescaled bitmap, or null if the input bitmap is null
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        if (bm==null) return null;
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newWidth) / width;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, true);
    }

    /**
     * Calculates a proper sample size for an specific bitmap to be downscaled to a specific width and height
     * @param options Bitmap decode options containing the width and height of the input bitmap
     * @param reqWidth Desired width
     * @param reqHeight Desired height
     * @return The sampling constant to downscale the input bitmap.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = Math.round((float)height / reqHeight);
            } else {
                inSampleSize = Math.round((float)width / reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Downsamples a Bitmap from resources to fit a specific width and height while decoding it, instead of
     * performing a downscale operation over the full bitmap.
     * @param res Resources object belonging to the current {@link android.content.Context}
     * @param resID Bitmap ID
     * @param reqWidth Desired width
     * @param reqHeight Desired height
     * @return The downsampled bitmap
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resID, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resID, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resID, options);
    }

    public static void initRawImages() {
        mRawImages.put("1-introduccion.jpg", R.raw.img1);
        mRawImages.put("2.1.-Generalife-introduccion.jpg", R.raw.img2_1);
        mRawImages.put("2.2.-Generalife-Descripcion.jpg", R.raw.img2_2);
        mRawImages.put("3.-Patio-del-descabalgamiento.jpg", R.raw.img3);
        mRawImages.put("4.-Patio.jpg", R.raw.img4);
        mRawImages.put("5.-Acequia.jpg", R.raw.img5);
        mRawImages.put("5.1.-Mirador-patio--de-la-acequia.jpg", R.raw.img5_1);
        mRawImages.put("5.2.-Visita--desde-el-Mirador.jpg", R.raw.img5_2);
        mRawImages.put("6.-Pabellon-Norte.jpg", R.raw.img6);
        mRawImages.put("7.-Patio-de-la-Sultana.jpg", R.raw.img7);
        mRawImages.put("8.-Jardines-Altos.jpg", R.raw.img8);
        mRawImages.put("9.-Planta-alta-del-pabellon.jpg", R.raw.img9);
        mRawImages.put("10.-Escalera-del-Agua.jpg", R.raw.img10);
        mRawImages.put("11.-Mirador-Romantico.jpg", R.raw.img11);
        mRawImages.put("12.-Haren.jpg", R.raw.img12);
        mRawImages.put("13-Salida-Generalife.jpg", R.raw.img13);
        mRawImages.put("14.-Puerta-de-acceso-de--recinto-amurallado.jpg", R.raw.img14);
        mRawImages.put("15.-Camino-Calle-Real.jpg", R.raw.img15);
        mRawImages.put("16-Palacio-Carlos-V.jpg", R.raw.img16);
        mRawImages.put("16.1.-Palacio-Carlos-V--introduccion.jpg", R.raw.img16_1);
        mRawImages.put("16.2.-Fachada-Palacio--Carlos-V.jpg", R.raw.img16_2);
        mRawImages.put("16.3.-Interior-Palacio--Carlos-V.jpg", R.raw.img16_3);
        mRawImages.put("16.4.-Planta-superior--PalacioCarlos-V.jpg", R.raw.img16_4);
        mRawImages.put("16.5. Exterior salida del Palacio Carlos V.jpg", R.raw.img16_5);
        mRawImages.put("17.-Iglesia-de-Santa-Maria.jpg", R.raw.img17);
        mRawImages.put("18.-Banos-de-la-Mezquita.jpg", R.raw.img18);
        mRawImages.put("19.-Paseo-hasta-mueseo--de-Angel-Barrios.jpg", R.raw.img19);
        mRawImages.put("20.-Museo-Angel-Barrios.jpg", R.raw.img20);
        mRawImages.put("21.-Paseo-hasta-la--Puerta-del-Vino.jpg", R.raw.img21);
        mRawImages.put("22.-Puerta-del-Vino.jpg", R.raw.img22);
        mRawImages.put("23.-La-alcazaba.jpg", R.raw.img23_1);
        mRawImages.put("23.2.-entrada-a-la--alcazaba.jpg", R.raw.img23_2);
        mRawImages.put("24.-torre-del-cubo.jpg", R.raw.img24);
        mRawImages.put("25.-paseo-hasta-camino--de-ronda.jpg", R.raw.img25);
        mRawImages.put("26.-camino-de-ronda.jpg", R.raw.img26);
        mRawImages.put("27.-barrio-castrence.jpg", R.raw.img27);
        mRawImages.put("28.-paseo-hasta-la-torre--de-la-vela.jpg", R.raw.img28);
        mRawImages.put("29.-torre-de-la-vela.jpg", R.raw.img29);
        mRawImages.put("30.-Palacios-Nazaries.jpg", R.raw.img30);
        mRawImages.put("31.-Sala-de-Mexuar.jpg", R.raw.img31);
        mRawImages.put("32.-Pared-Oratorio-del-Mexuar.jpg", R.raw.img32);
        mRawImages.put("32.1.-Oratotio-de-Mexuar.jpg", R.raw.img32_1);
        mRawImages.put("32.2-Patio-del-Mexuar.jpg", R.raw.img32_2);
        mRawImages.put("33.-El--Cuarto-Dorado.jpg", R.raw.img33);
        mRawImages.put("34.-Fachada-Palacio-de--Comares-Desde-Patio-1.jpg", R.raw.img34);
        mRawImages.put("34.1-Recibidor-Palacio--de-Comares-.jpg", R.raw.img34_1);
        mRawImages.put("35.-Sala-de-la-Barca-.jpg", R.raw.img35);
        mRawImages.put("36.-Salon-de-los-Embajadores-.jpg", R.raw.img36);
        mRawImages.put("37.-Patio-de-los-Arrayanes.jpg", R.raw.img37);
        mRawImages.put("38.-Palacio-de-los-Leones.jpg", R.raw.img38);
        mRawImages.put("39.-Sala-de-los-Abecerranjes.jpg", R.raw.img39);
        mRawImages.put("40.-Sala-de-los-Reyes.jpg", R.raw.img40);
        mRawImages.put("41.-Sala-de-dos-Hermanas.jpg", R.raw.img41);
        mRawImages.put("42.-Mirador-de-Lindaraja.jpg", R.raw.img42);
        mRawImages.put("43.-Ala-cristiana.jpg", R.raw.img43);
        mRawImages.put("44.-Balconada.jpg", R.raw.img44);
        mRawImages.put("45.-Patio-de-la-Reja.jpg", R.raw.img45);
        mRawImages.put("46.-Patio-de-la-Lindaraja.jpg", R.raw.img46);
        mRawImages.put("47.-El-Partal.jpg", R.raw.img47);
        }

    public static int getRawResourceForPoint(PointOfInterest p){
        if (p==null)
            return -1;
        if (mRawImages.containsKey(p.getImageUrl()))
            return getRawImage(p.getImageUrl());
        else
            return -1;
    }

    public static int imageFileToResource(String filename) {
        return -1;
    }

    /**
     * Returns the ID of a drawable available in the resources of AppData
     * @param filename Image filename
     * @return The ID of the image or -1 if it does not exists
     */
    public static Integer getRawImage(String filename) {
        Integer result = mRawImages.get(filename);
        return (result!=null ? result : -1);
    }
}
