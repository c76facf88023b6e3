/*
 * Decodes, sizes, scales and combines Android bitmaps from a file, a path, a resource id or a byte
 * array, and encodes bitmaps to PNG bytes. Decoding runs through BitmapFactory with sample sizes
 * chosen to survive low memory: decodeBitmapSampled doubles the sample size after each failure,
 * and loadLayeredResource halves it while a heap budget allows. decodeFittedToScreen builds on
 * decodeBitmap and the DeviceUtils screen metrics to produce a screen-wide, height-cropped image.
 * loadLayeredResource hands its two decoded layers to overlayBitmap. Most failures,
 * OutOfMemoryError included, are swallowed and show up as a null or unchanged bitmap.
 */
package com.telrodor.gamebooster.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;

import com.squareup.picasso.Picasso;
import com.telrodor.gamebooster.GUI.TelrodorApp;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader
{
    /**
     * Downloads synchronously through Picasso's get(), so the call blocks until the image arrives;
     * an IOException leaves the bitmap null, and the method then returns null.
     */
    public static byte[] loadPngBytes(String url)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = Picasso.with(TelrodorApp.getContext()).load(url).get();
        }
        catch(IOException ex)
        {

        }

        return toPngBytes(bitmap);
    }

    public static byte[] toPngBytes(Bitmap bitmap)
    {
        byte[] bitBytes = null;
        if(bitmap != null)
        {
            ByteArrayOutputStream imageOutstream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 has no effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, imageOutstream);
            bitBytes = imageOutstream.toByteArray();
        }
        return bitBytes;
    }

    /**
     * The first attempt decodes at full resolution (sample size 1) and falls back to coarser sizes
     * through decodeBitmapSampled.
     */
    public static Bitmap decodeBitmap(java.io.File inPath, String path, Integer resource, byte[] bytes)
    {
        return BitmapLoader.decodeBitmapSampled(inPath, path, resource, bytes, 1);
    }

    // Retries with a doubled sample size until decoding succeeds or the sample size exceeds 64
    public static Bitmap decodeBitmapSampled(java.io.File inPath, String path, Integer resource, byte[] bytes, int sampleSize)
    {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each doubling halves both dimensions. Starting at 1, the tries are 1, 2, 4, 8, 16, 32
        // and 64, after which the loop stops with null; only a positive start ever reaches that
        // bound.
        options.inSampleSize = sampleSize;
        while(bitmap == null  && options.inSampleSize <= 64)
        {
            try
            {
                // The stream from inPath is decoded first. A non-empty path, then a resource id,
                // then a non-empty byte array is checked next, and the first one present decodes
                // again and replaces that result, so inPath's bitmap stands only when no other
                // source is given.
                if(inPath != null)
                    try(FileInputStream inStream = new FileInputStream(inPath))
                    {
                        bitmap = BitmapFactory.decodeStream(inStream, null, options);
                    }
                if(path != null && !path.isEmpty())
                    bitmap = BitmapFactory.decodeFile(path, options);
                else if(resource != null)
                    bitmap = BitmapFactory.decodeResource(TelrodorApp.getContext().getResources(), resource, options);
                else if(bytes != null && bytes.length > 0)
                {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                }
            }
            catch(OutOfMemoryError oomErr)
            {

            }
            catch(IOException ioEx)
            {

            }

            // An OutOfMemoryError or a failed file open ends here with a null bitmap, which
            // triggers the next, coarser attempt; with no source at all every pass gives null.
            if(bitmap == null)
                options.inSampleSize = options.inSampleSize * 2;
        }

        return bitmap;
    }

    public static int[] readBitmapSize(java.io.File inPath, String path, Integer resource, byte[] bytes)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decoders allocate no pixels and only fill outWidth and
        // outHeight. Sources are chosen in the same order as in decodeBitmapSampled.
        options.inJustDecodeBounds = true;
        try
        {
            if(inPath != null)
                try(FileInputStream inStream = new FileInputStream(inPath))
                {
                    BitmapFactory.decodeStream(inStream, null, options);
                }
            if(path != null && !path.isEmpty())
                BitmapFactory.decodeFile(path, options);
            else if(resource != null)
                BitmapFactory.decodeResource(TelrodorApp.getContext().getResources(), resource, options);
            else if(bytes != null && bytes.length > 0)
            {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            }
        }
        catch(OutOfMemoryError oomErr)
        {

        }
        catch(IOException ioEx)
        {

        }

        // Neither value is a real size when no source decoded, so callers should treat values
        // below 1 as a failure.
        return new int[]{options.outWidth, options.outHeight};
    }

    // Starts with a coarse sample size and refines it while enough memory is available
    public static Bitmap loadLayeredResource(int resFileID, int resJoinedFileID, int bottomDownShiftPerc)
    {
        Bitmap bitmap = null;
        Bitmap overlayBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample size 32 gives a cheap preview at 1/32 per side, which is decoded first and then
        // measured.
        options.inSampleSize = 32;
        try
        {
            bitmap = BitmapFactory.decodeResource(TelrodorApp.getContext().getResources(), resFileID, options);
        }
        catch(OutOfMemoryError oomErr)
        {

        }

        if(bitmap != null)
        {
            // All figures are in KB; availableMemory is the heap ceiling minus what is currently
            // in use (total minus free).
            int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
            int freeMemory = (int)(Runtime.getRuntime().freeMemory() / 1024);
            int allocMemory = (int)(Runtime.getRuntime().totalMemory() / 1024) - freeMemory;
            int availableMemory = maxMemory - allocMemory;
            int bitmapKByte = bitmap.getByteCount() / 1024;

            // A bitmap may use at most a fifteenth of that headroom. Halving the sample size
            // quadruples the pixel count, so bitmapKByte * 4 predicts the next decode. With 60000
            // KB available the budget is 4000 KB: a 500 KB image at sample 32 predicts 2000 KB and
            // is redone at 16, and its roughly 2000 KB then predicts 8000 KB, so the loop stops.
            int maxBitmapKByte = availableMemory / 15;
            while(bitmap != null && (((bitmapKByte) * 4) < maxBitmapKByte) && options.inSampleSize > 1)
            {
                options.inSampleSize /= 2;
                // The previous decode is released before the larger one, so the two never sit on
                // the heap together; the gc call is only a hint.
                bitmap.recycle();
                System.gc();
                try
                {
                    bitmap = BitmapFactory.decodeResource(TelrodorApp.getContext().getResources(), resFileID, options);
                }
                catch(OutOfMemoryError oomErr)
                {
                    // The smaller bitmap is already recycled, so none is left to return.
                    bitmap = null;
                }

                if(bitmap != null)
                    bitmapKByte = bitmap.getByteCount() / 1024;
            }
        }

        // The overlay is decoded with the sample size the loop left behind, so its dimensions
        // match the base layer; a negative resJoinedFileID skips layering.
        if(bitmap != null && resJoinedFileID >= 0)
        {
            try
            {
                overlayBitmap = BitmapFactory.decodeResource(TelrodorApp.getContext().getResources(), resJoinedFileID, options);
            }
            catch(OutOfMemoryError oomErr)
            {

            }

            // If the overlay failed to decode, overlayBitmap returns the base bitmap unchanged.
            bitmap = overlayBitmap(bitmap, overlayBitmap, bottomDownShiftPerc);
        }

        return bitmap;
    }

    public static Bitmap decodeFittedToScreen(java.io.File inPath, String path, Integer resource, byte[] bytes)
    {
        int statusBarHeight = 0;
        // The status bar height is subtracted from the usable height only below KitKat; from
        // KitKat on it stays 0.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            statusBarHeight = DeviceUtils.getStatusBarHeight(TelrodorApp.getContext());
        Bitmap bitmap = BitmapLoader.decodeBitmap(inPath, path, resource, bytes);

        Point displaySize = DeviceUtils.getScreenSize(TelrodorApp.getContext());


        // Width is matched to the screen width and height follows at the same ratio. A 2000x1000
        // image on a 1000-px-wide screen loses 1000 px of width (50%), so its height drops by 500,
        // giving 1000x500.
        if(bitmap != null && bitmap.getWidth() > displaySize.x)
        {
            int downSize = bitmap.getWidth() - displaySize.x;
            int heightDownSize = (int)(((downSize * 100.0f) / bitmap.getWidth()) * bitmap.getHeight() / 100.0f);
            int width = bitmap.getWidth() -  downSize;
            int height = bitmap.getHeight() - heightDownSize;
            if(width > 0 && height > 0)
            {
                // On OutOfMemoryError the bitmap keeps its earlier size and goes on to the crop
                // step as is.
                try
                {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                catch(OutOfMemoryError oomErr)
                {

                }
            }
        }
        else if(bitmap != null && bitmap.getWidth() < displaySize.x)
        {
            // Upscaling uses the same ratio: 500x800 on a 1000-px-wide screen grows by 100%,
            // giving 1000x1600.
            int upSize = displaySize.x - bitmap.getWidth();
            int heightUpSize = (int)(((upSize * 100.0f) / bitmap.getWidth()) * bitmap.getHeight() / 100.0f);
            int width = bitmap.getWidth() +  upSize;
            int height = bitmap.getHeight() + heightUpSize;
            if(width > 0 && height > 0)
            {
                try
                {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                catch(OutOfMemoryError oomErr)
                {

                }
            }
        }

        // Crops the vertically centered part that fits the screen height
        if(bitmap != null)
        {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > 0 && height > 0)
            {
                int screenHeight = displaySize.y;

                if(height > (screenHeight - statusBarHeight))
                {
                    // diff trims equal bands from top and bottom: a 2400-row image with 1920
                    // usable rows loses 240 rows on each side and keeps rows 240 to 2160. If
                    // allocation or drawing fails, the scaled but uncropped bitmap is returned.
                    int diff = ((height - (screenHeight - statusBarHeight)) / 2);
                    try
                    {
                        Bitmap newBitmap = Bitmap.createBitmap(width, screenHeight - statusBarHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(newBitmap);
                        canvas.drawBitmap(bitmap, new Rect(0, diff, width, diff + screenHeight - statusBarHeight),
                                new Rect(0, 0, width, screenHeight - statusBarHeight),
                                new Paint());
                        bitmap = newBitmap;
                    }
                    catch (OutOfMemoryError oomErr)
                    {
                        oomErr.printStackTrace();
                    }
                    catch(IllegalArgumentException iArgEx)
                    {
                        iArgEx.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Composes two layers into a new ARGB_8888 bitmap the size of bitmapIn; if either input is
     * null or the drawing fails, bitmapIn itself is returned.
     */
    public static Bitmap overlayBitmap(Bitmap bitmapIn, Bitmap bitmapOverlay, int bottomDownShiftPerc)
    {
        Bitmap finalBitmap = bitmapIn;
        if(bitmapIn != null && bitmapOverlay != null)
        {
            int width = bitmapIn.getWidth();
            int height = bitmapIn.getHeight();
            if (width > 0 && height > 0 && bitmapOverlay != null)
            {
                Point displaySize = DeviceUtils.getScreenSize(TelrodorApp.getContext());
                // bottomDownShiftPerc is divided by the screen height and applied to the bitmap's
                // height, so it acts as a screen-pixel offset scaled to the bitmap: 192 on a
                // 1920-px screen with a 1000-row bitmap gives 100 rows.
                int bottomOverlayShift = (int) (((bottomDownShiftPerc * 100.0f) / displaySize.y) / 100.0f * height);

                try
                {
                    Bitmap newBitmap = Bitmap.createBitmap(width, bitmapIn.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(newBitmap);
                    // The overlay is drawn first over the whole area, then bitmapIn is drawn only
                    // from the shift row down. The top shift rows therefore show the overlay, and
                    // below them bitmapIn covers it except where bitmapIn is transparent.
                    canvas.drawBitmap(bitmapOverlay, new Rect(0, 0, width, height),
                            new Rect(0, 0, width, height),
                            new Paint());
                    canvas.drawBitmap(bitmapIn, new Rect(0, bottomOverlayShift, width, height),
                            new Rect(0, bottomOverlayShift, width, height),
                            new Paint());
                    finalBitmap = newBitmap;
                }
                catch (OutOfMemoryError oomErr)
                {
                    oomErr.printStackTrace();
                }
                catch(IllegalArgumentException iArgEx)
                {
                    iArgEx.printStackTrace();
                }
            }
        }
        return finalBitmap;
    }
}
