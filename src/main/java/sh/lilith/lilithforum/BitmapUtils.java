/*
 * Decodes, resizes, crops, rotates, overlays, watermarks and saves Android bitmaps from files,
 * content URIs, resources, URLs and views, all as static helpers. Most decoders first read only
 * the bounds with inJustDecodeBounds, derive an inSampleSize from the target size, then decode
 * pixels in a second pass. Pipelines such as compressUriToTempFile and compressImageFile chain a
 * sampled decode, optional rotation, scaling and saveBitmap. Many helpers recycle their input once
 * a new bitmap exists, so a bitmap passed with recycling on must not be reused. Failures are
 * mostly printed and reported as null or false rather than thrown, and the static paint is shared
 * state that roundCorners reconfigures.
 */
package sh.lilith.lilithforum;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapUtils {
	
	/**
	 * Shared by every caller; roundCorners resets it before use and leaves it with an SRC_IN
	 * xfermode afterward, so any other user must set its own state first.
	 */
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * JPEG quality passed by saveBitmap; it is the top of the 0 to 100 range that saveBitmapAsJpeg
     * clamps to.
     */
    public static final int DEFAULT_QUALITY = 100;
    
    public static final int MAX_IMAGE_SIZE = 1920;
    
    /**
     * Width-to-height ratio used by decodeUriSampled to derive a target height from a width, e.g.
     * 1920 / 1.778 rounds to 1080.
     */
    public static final float ASPECT_RATIO  = 1.778F;
    
    
    /**
     * Accepts null and prints rather than throws an IOException, so it can sit in finally blocks
     * without hiding the exception that got there.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
    
    /**
     * Decodes a content URI subsampled toward idealWidth by the height ASPECT_RATIO gives.
     * getOptionsFromUri reads the bounds through its own stream, so this method's stream is still
     * at the start for the pixel decode. Returns null if the URI can't be opened, the bounds can't
     * be read or memory runs out.
     */
    public static Bitmap decodeUriSampled(Context context, Uri imageUri,
            int idealWidth) {
        Bitmap sampledBitmap = null;
        InputStream is = null;
        try {
            ContentResolver cr = context.getContentResolver();
            is = cr.openInputStream(imageUri);

            int idealHeight = Math.round(idealWidth / ASPECT_RATIO);

            BitmapFactory.Options options = getOptionsFromUri(context, imageUri);
            // Null options means the bounds read failed; the pixel decode is then skipped and null
            // is returned.
            if (options != null) {
                // For a 4000x3000 photo with idealWidth 1920 the target is 1920x1080, giving
                // ratios round(2.08)=2 and round(2.78)=3, so the smaller one, 2, is used.
                options.inSampleSize = calculateInSampleSize(options,
                        idealWidth, idealHeight);
                sampledBitmap = BitmapFactory.decodeStream(is, null, options);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // out of memory: fall through and return what was decoded so far
        } finally {
            closeQuietly(is);
        }
        return sampledBitmap;
    }

    /**
     * Fetches and decodes an image over HTTP on the calling thread, blocking until done; returns
     * null for a malformed URL, an I/O error, or data BitmapFactory can't decode.
     */
    public static final Bitmap downloadBitmap(final String sourceUrl) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(
                    sourceUrl).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection on both success and failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }
    
    /**
     * Same pipeline as compressUriToTempFile with no rotation applied.
     */
    public static File compressUriToFile(Context context, Uri originUri, int targetResolution) {
        return compressUriToTempFile(context, originUri, targetResolution, 0);
    }
    
    /**
     * Reads only the header through inJustDecodeBounds, so no pixel memory is allocated; the size
     * comes from outWidth and outHeight.
     */
    public static ImageSize getImageSize(String imagePath){
    	ImageSize imageSize = null;
    	BitmapFactory.Options options = new BitmapFactory.Options();  
    	options.inJustDecodeBounds = true;
    	try{
    		BitmapFactory.decodeFile(imagePath, options);  
        	imageSize = new ImageSize(options.outWidth, options.outHeight);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return imageSize;
    }
    /**
     * Fits a size inside a maxSize square while keeping its aspect, scaling by the longer side;
     * sizes already within bounds come back unchanged. For 4000x3000 with maxSize 1920 the scale
     * is 0.48, giving 1920x1440, and a portrait 3000x4000 gives 1440x1920.
     */
    public static ImageSize scaleImageSize(ImageSize imageSize, int maxSize){
    	int width = imageSize.width, height = imageSize.height;
    	
        int updateWidth = width, updateHeight = height;
        float scale = 1.f;
        if (updateWidth > 0 && updateHeight > 0 && updateWidth <= maxSize && updateHeight <= maxSize) {
            scale = 1.f;
        } else {
            if (updateWidth > updateHeight) {
                scale = (float)maxSize / updateWidth;
                updateHeight = (int)(updateHeight * scale);
                updateWidth = maxSize;
            } else {
                scale = (float)maxSize / updateHeight;
                updateWidth = (int)(updateWidth * scale);
                updateHeight = maxSize;
            }
        }
        
        return new ImageSize(updateWidth, updateHeight);
    }

    /**
     * Decodes a file subsampled so it roughly fits a width x height box in either orientation;
     * returns null for an empty path, non-positive bounds or a missing file.
     */
    public static Bitmap decodeFileWithinBounds(String pathName, int width, int height) {
        if (TextUtils.isEmpty(pathName) || width <= 0 || height <= 0) return null;
        
        Point dim = readFileDimensions(pathName);
        if (dim == null) {
            return null;
        }
        
        int dimWidth = dim.x, dimHeight = dim.y;
        
        // compare like orientations so a portrait image fits a portrait box and vice versa
        final int size = (dimWidth - dimHeight) * (width - height) > 0 ? 
                (int)Math.ceil(Math.max(dimWidth*1.0f/width, dimHeight*1.0f/height)) : 
                    (int)Math.ceil(Math.max(dimHeight*1.0f/width, dimWidth*1.0f/height));
        // The sample is the ceiling of the larger side ratio: a 4000x3000 file into a 1024x768 box
        // gives 3.91 for both sides, so 4, and a 3000x4000 portrait in the same box is compared
        // with its sides swapped and also gets 4. A square image or box makes the product zero,
        // and the swapped comparison then gives the same result. Results below 1, as from
        // non-positive dimensions, become 1.
        final int sampleSize =  size < 1 ? 1 : size;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        
        FileInputStream input = null;
        Bitmap bm = null;
        try {
            input = new FileInputStream(pathName);
            bm = BitmapFactory.decodeStream(input, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return bm;
    }
    
    /**
     * Expects options already filled by a bounds-only decode. When the image exceeds either
     * target, it takes the smaller of the two rounded side ratios, so the less oversized side
     * decides; otherwise it returns 1. A ratio can round to 0 when one side is well under its
     * target, and BitmapFactory treats values of 1 or less as no subsampling.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int targetWidth, int targetHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        if (height > targetHeight || width > targetWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) targetHeight);
            final int widthRatio = Math.round((float) width
                    / (float) targetWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Two-pass decode: the first call only fills outWidth and outHeight, and the second decodes
     * pixels at the computed sample size; returns null on OutOfMemoryError.
     */
    public static Bitmap decodeResourceSampled(Resources resources,
            int resourceId, int targetWidth, int targetHeight) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resourceId, options);

            options.inSampleSize = calculateInSampleSize(options, targetWidth,
                    targetHeight);

            // Without clearing this flag the second call would again read only the bounds and
            // return no bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(resources, resourceId, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same two-pass decode as decodeResourceSampled, but from a file path.
     */
    public static Bitmap decodeFileSampled(String imagePath, int targetWidth,
            int targetHeight) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            options.inSampleSize = calculateInSampleSize(options, targetWidth,
                    targetHeight);

            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes near maxSize, scales exactly to fit a maxSize square and writes a quality-100 JPEG.
     * scaleToMaxSize recycles the sampled bitmap when it makes a new one, and saveBitmap recycles
     * whatever it writes, so no decoded bitmap outlives this call.
     */
    public static boolean compressImageFile(String sourcePath,
            String targetPath, int maxSize) {
        Bitmap sampledBitmap = decodeFileSampled(sourcePath, maxSize, maxSize);
        if (sampledBitmap == null)
            return false;

        Bitmap targetBitmap = scaleToMaxSize(sampledBitmap, maxSize, true);
        if (targetBitmap == null) {
            if (!sampledBitmap.isRecycled()) {
                sampledBitmap.recycle();
            }
            return false;
        }

        return saveBitmap(targetBitmap, new File(targetPath));
    }

    /**
     * Decodes near the rectangle's size, center-crops with cropBitmap and saves as JPEG; only the
     * rectangle's width and height matter, not its position.
     */
    public static boolean cropImageFile(String sourcePath, String targetPath,
            Rect targetRect) {
        Bitmap sampledBitmap = decodeFileSampled(sourcePath,
                targetRect.width(), targetRect.height());
        if (sampledBitmap == null)
            return false;

        Bitmap croppedBitmap = cropBitmap(sampledBitmap, targetRect, true);
        if (croppedBitmap == null) {
            if (!sampledBitmap.isRecycled()) {
                sampledBitmap.recycle();
            }
            return false;
        }

        return saveBitmap(croppedBitmap, new File(targetPath));
    }

    /**
     * Draws the whole source, scaled, into a new w x h bitmap through a rounded-rectangle mask. A
     * width or height of 0 means the source's own size, and a radius of 0 or less gives square
     * corners.
     */
    public static Bitmap roundCorners(Bitmap srcBitmap, float roundPixels,
            int width, int height, boolean recycle) {
        int w = 0, h = 0;

        if (width == 0) {
            w = srcBitmap.getWidth();
        } else {
            w = width;
        }

        if (height == 0) {
            h = srcBitmap.getHeight();
        } else {
            h = height;
        }

        Rect cropRect = new Rect(0, 0, srcBitmap.getWidth(),
                srcBitmap.getHeight());
        Rect drawRect = new Rect(0, 0, w, h);
        Bitmap dstBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        // The filter adds anti-aliasing and bitmap filtering to every draw on this canvas,
        // smoothing both the mask edge and the scaled image.
        PaintFlagsDrawFilter pfdf = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfdf);

        // Clears the xfermode left by a previous call so the mask below is painted normally.
        paint.reset();

        // The mask uses the reset paint's opaque default color; under SRC_IN only its alpha
        // matters.
        if (roundPixels > 0) {
            canvas.drawRoundRect(new RectF(drawRect), roundPixels, roundPixels,
                    paint);
        } else {
            canvas.drawRect(drawRect, paint);
        }

        // keep only the source pixels that fall inside the rounded mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcBitmap, cropRect, drawRect, paint);

        // Recycling waits until after the draw, because the source must stay valid until its
        // pixels are copied.
        if (recycle && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }

        return dstBitmap;
    }
    
    /**
     * A null file yields null instead of failing.
     */
    public static BitmapFactory.Options getOptionsFromFile(Context context, File file) {
        return file != null ? getOptionsFromUri(context, Uri.fromFile(file)) : null;
    }

    /**
     * Fills outWidth and outHeight through a bounds-only decode, then clears inJustDecodeBounds so
     * the same options can drive a full decode, as decodeUriSampled does. Returns null when
     * opening the stream throws, since the options are created only after that.
     */
    public static BitmapFactory.Options getOptionsFromUri(Context context, Uri uri) {
        BitmapFactory.Options options = null;
        InputStream is = null;
        try {
            ContentResolver cr = context.getContentResolver();
            is = cr.openInputStream(uri);

            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            options.inJustDecodeBounds = false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        return options;
    }
    
    /**
     * Decodes a URI at a caller-chosen inSampleSize with no bounds pass; e.g. 4 yields about a
     * quarter of each side. Returns null when an exception is thrown.
     */
    public static Bitmap decodeUriSampleSize(Context context, Uri imageUri, int sampleSize) {
        Bitmap sampledBitmap = null;
        InputStream is = null;
        try {
            ContentResolver cr = context.getContentResolver();
            is = cr.openInputStream(imageUri);

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            sampledBitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }

        return sampledBitmap;
    }

    /**
     * Runs the pipeline: sampled decode, optional rotation, a shrink so the longer side is at most
     * targetResolution, a JPEG save to a cache file, then a rename that adds the final size.
     * Returns null if any step fails, the rename included. Only positive rotations are applied.
     */
    public static File compressUriToTempFile(Context context, Uri imageUri,
            int targetResolution, int rotation) {
        Bitmap sampledBitmap = decodeUriSampled(context, imageUri,
                targetResolution);
        if (sampledBitmap == null)
            return null;
        
        if (rotation > 0) {
        	// rotateBitmap recycles the unrotated bitmap when it succeeds, so the variable now
        	// holds the rotated one.
        	sampledBitmap = rotateBitmap(sampledBitmap, rotation);
        	if (sampledBitmap == null)
                return null;
        }
        Bitmap targetBitmap = scaleBitmapToMax(sampledBitmap, targetResolution);
        if (targetBitmap == null)
            return null;

        File tempFile = createTempImageFile(context);
        // The size is read before saving, because saveBitmap recycles targetBitmap.
        int height = targetBitmap.getHeight();
        int width = targetBitmap.getWidth();
        boolean success = saveBitmap(targetBitmap, tempFile);
        
        // scaleBitmapToMax can return the same instance as sampledBitmap, and saveBitmap has
        // already recycled targetBitmap, so each recycle is guarded to avoid recycling twice.
        if (!sampledBitmap.isRecycled()) {
            sampledBitmap.recycle();
        }
        if (!targetBitmap.isRecycled()) {
            targetBitmap.recycle();
        }
        
        if (success) {
            // the final file name carries the image dimensions, e.g. "<name>_640x480"
            final String PATH_SEPARATOR = "_";
            StringBuilder sb = new StringBuilder(tempFile.getAbsolutePath());
            sb.append(PATH_SEPARATOR)
              .append(width).append("x").append(height);
            
            File targetFile = new File(sb.toString());
            if (tempFile.renameTo(targetFile)) {
                return targetFile;
            }
        }

        return null;
    }

    /**
     * Scales the source to the rectangle's width with its aspect kept, then keeps a vertically
     * centered strip of the rectangle's height. A 2000x3000 source with a 1000x1000 rectangle
     * scales to 1000x1500 and keeps rows 250 to 1249.
     */
    public static Bitmap cropBitmap(Bitmap srcBitmap, Rect cropRect,
            boolean recycle) {
        try {
            float scale = 1.0f;
            Bitmap updateBitmap = null;
            if (cropRect.width() != srcBitmap.getWidth()) {
                scale = (float) cropRect.width() / srcBitmap.getWidth();
                int height = (int) (srcBitmap.getHeight() * scale);
                updateBitmap = Bitmap.createScaledBitmap(srcBitmap,
                        cropRect.width(), height, true);
                if (recycle && !srcBitmap.isRecycled()) {
                    srcBitmap.recycle();
                }
            }
            if (updateBitmap != null) {
                srcBitmap = updateBitmap;
            }
            // A scaled image no taller than the rectangle is returned uncropped, so the result can
            // be shorter than requested.
            if (srcBitmap.getHeight() <= cropRect.height()) {
                return srcBitmap;
            }

            // crop the vertical center
            int yPos = (srcBitmap.getHeight() - cropRect.height()) / 2;
            Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap, 0, yPos,
                    cropRect.width(), cropRect.height());
            // Once cropped, the scaled intermediate is always freed; when there is none, the
            // source is freed only if recycle is set.
            if (updateBitmap != null && !updateBitmap.isRecycled()) {
                updateBitmap.recycle();
            } else if (recycle && !srcBitmap.isRecycled()) {
                srcBitmap.recycle();
            }
            return dstBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // After an OutOfMemoryError this is the original source if scaling failed, or the scaled
        // intermediate if the crop failed.
        return srcBitmap;
    }
    
    /**
     * Scales so the longer side equals maxSize with the aspect kept, and returns the source itself
     * when it already fits. The source is recycled only after a successful scale, so after an
     * OutOfMemoryError the returned source is still usable.
     */
    public static Bitmap scaleToMaxSize(Bitmap srcBitmap, int maxSize, boolean recycle) {
        try {
            int width = srcBitmap.getWidth(), height = srcBitmap.getHeight();
            if (width > 0 && height > 0 && width <= maxSize
                    && height <= maxSize) {
                return srcBitmap;
            }

            int updateWidth = width, updateHeight = height;
            float scale = 1.f;
            if (updateWidth > updateHeight) {
                scale = (float) maxSize / updateWidth;
                updateHeight = (int) (updateHeight * scale);
                updateWidth = maxSize;
            } else {
                scale = (float) maxSize / updateHeight;
                updateWidth = (int) (updateWidth * scale);
                updateHeight = maxSize;
            }
            Bitmap dstBitmap = Bitmap.createScaledBitmap(srcBitmap,
                    updateWidth, updateHeight, true);
            if (recycle) {
                srcBitmap.recycle();
            }

            return dstBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return srcBitmap;
    }    
    
    /**
     * Only shrinks: the longer side drops to maxSize when it exceeds it; otherwise the same
     * instance comes back. Pixels are redrawn through a scaled canvas into a new bitmap with the
     * source's config. The source is never recycled here, and null comes back when the new bitmap
     * can't be allocated.
     */
    public static Bitmap scaleBitmapToMax(Bitmap srcBitmap, int maxSize) {
        int width = srcBitmap.getWidth(), height = srcBitmap.getHeight();

        int updateWidth = width, updateHeight = height;
        float scale = 1.f;
        if (updateWidth > updateHeight) {
        	if (updateWidth > maxSize) {
        		scale = (float) maxSize / updateWidth;
        		updateHeight = (int) (updateHeight * scale);
        		updateWidth = maxSize;
        	}
        } else {
        	if (updateHeight > maxSize) {
        		scale = (float) maxSize / updateHeight;
        		updateWidth = (int) (updateWidth * scale);
        		updateHeight = maxSize;
        	}
        }
        
        // The scale stays exactly 1 only when neither branch shrank the image, so this float
        // comparison is exact.
        if (scale == 1.0f) {
        	return srcBitmap;
        }
        
        Bitmap dstBitmap = null;
        try {
        	dstBitmap = Bitmap.createBitmap(updateWidth, updateHeight, srcBitmap.getConfig());
        	Canvas canvas = new Canvas(dstBitmap);
        	canvas.scale(scale, scale);
        	canvas.drawBitmap(srcBitmap, 0f, 0f, null);
        } catch (OutOfMemoryError e) {
        }
        
        return dstBitmap;
    }

    public static Bitmap rotateBitmap(Bitmap srcBitmap, float angle) {
        return rotateBitmap(srcBitmap, angle, true);
    }
    
    /**
     * Rotates through a matrix; the new bitmap takes the rotated bounding size, e.g. 90 degrees
     * turns 4000x3000 into 3000x4000. Returns null on OutOfMemoryError. The source is recycled
     * only when the rotation succeeded and isRecycleBitmap is set.
     */
    public static Bitmap rotateBitmap(Bitmap srcBitmap, float angle, boolean isRecycleBitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap dstBitmap = null;
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        try {
        	dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true);
        	if (isRecycleBitmap) {
        		srcBitmap.recycle();
        	}
        } catch (OutOfMemoryError e) {
        }
        return dstBitmap;
    }
    
    /**
     * Shrinks the background to maxResolution, makes it mutable if needed and draws the foreground
     * at alpha 240 of 255. yOffset is measured up from the bottom edge to the foreground's top,
     * and offsets of 0 or less become 0. When no scaling is needed and the background is already
     * mutable, the caller's own bitmap is drawn on and returned. Returns null for null inputs or a
     * failed allocation.
     */
    public static Bitmap overlayBitmap(Bitmap backgroundBitmap, int maxResolution, Bitmap foregroundBitmap, 
    		int xOffset, int yOffset) {
    	if (backgroundBitmap == null || foregroundBitmap == null) {
    		return null;
    	}
    	
        Bitmap scaledBitmap = BitmapUtils.scaleBitmapToMax(backgroundBitmap, maxResolution);
        if (scaledBitmap == null) {
        	return null;
        }
        
        Bitmap mutableBitmap = scaledBitmap;
        if (!scaledBitmap.isMutable()) {
        	mutableBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        	// only recycle the intermediate scaled copy, never the caller's bitmap
        	if (!backgroundBitmap.equals(scaledBitmap)) {
        		scaledBitmap.recycle();
        	}
        }
        
        try {
            Canvas canvas = new Canvas(mutableBitmap);
            Paint paint = new Paint();
            paint.setAlpha(240);
            
            if (xOffset <= 0) {
            	xOffset = 0;
            }
            if (yOffset <= 0) {
            	yOffset = 0;
            }
            
            // With a 1000-pixel-high background and a yOffset of 60, the foreground's top sits at
            // y 940.
            canvas.drawBitmap(foregroundBitmap, xOffset, mutableBitmap.getHeight() - yOffset, paint);
        } catch(OutOfMemoryError e) {
        	// After a failure the partial result is freed and null is returned.
        	if (mutableBitmap != null) {
        		mutableBitmap.recycle();
        		mutableBitmap = null;
        	}
        }
        
        return mutableBitmap;
    }
    
    /**
     * Places the foreground a fifth of its width from the left, with its bottom half its height
     * above the background's bottom: a 100x40 foreground gets xOffset 20 and yOffset 60, so it
     * spans from H-60 to H-20.
     */
    public static Bitmap overlayBitmapAtDefault(Bitmap backgroundBitmap, int maxResolution, Bitmap foregroundBitmap) {
    	if (backgroundBitmap == null || foregroundBitmap == null) {
    		return null;
    	}

    	int xOffset = (int) (0.2 * foregroundBitmap.getWidth());
    	int yOffset = (int) (1.5 * foregroundBitmap.getHeight());
    	return overlayBitmap(backgroundBitmap, maxResolution, foregroundBitmap, xOffset, yOffset);
    }

    /**
     * Copies the URI's bytes into the file in 4096-byte chunks; returns false when the resolver
     * yields no stream or any I/O fails. Both streams are closed in finally, after the true return
     * as well.
     */
    public static boolean copyUriToFile(Context context, Uri inputUri,
            File targetFile) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getContentResolver().openInputStream(inputUri);
            if (is != null) {
                fos = new FileOutputStream(targetFile);
                byte[] buf = new byte[4096];
                // The loop body is empty: the read happens in the condition and the write in the
                // update clause.
                for (int bytesRead = 0; (bytesRead = is.read(buf)) != -1; fos
                        .write(buf, 0, bytesRead))
                    ;
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	closeQuietly(is);
        	closeQuietly(fos);
        }
        return false;
    }

    /**
     * Deletes any existing file, clamps quality to 0 to 100 (150 becomes 100) and writes a JPEG.
     * Success reflects only whether an exception was thrown. When asked, the bitmap is recycled
     * whether or not the write worked.
     */
    public static boolean saveBitmapAsJpeg(Bitmap destBitmap, File file,
            int quality, boolean needRecycle) {
        if (destBitmap == null || file == null) {
            return false;
        }
        if (file.exists()) {
            file.delete();
        }

        boolean success = true;
        if (quality < 0) {
            quality = 0;
        } else if (quality > 100) {
            quality = 100;
        }

        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            destBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
        	closeQuietly(out);
        }

        if (needRecycle && !destBitmap.isRecycled()) {
            destBitmap.recycle();
        }

        return success;
    }
    
    /**
     * Always recycles the bitmap, so callers must not use it afterward.
     */
    public static boolean saveBitmap(Bitmap destBitmap, File file) {
    	return saveBitmapAsJpeg(destBitmap, file, DEFAULT_QUALITY, true);
    }

    /**
     * Builds a name from the millisecond clock followed by the nanosecond counter, inside the
     * directory FileUtils gives for "image". No file is created here; saveBitmapAsJpeg creates it
     * when writing.
     */
    public static File createTempImageFile(Context context) {
        String cacheDir = FileUtils.getCacheFile(context, "image").getAbsolutePath();
        FileUtils.ensureDirectory(cacheDir);
        return new File(cacheDir + File.separator + System.currentTimeMillis()
                + System.nanoTime());
    }
    
    /**
     * Draws the title in gray at 32 pixels in a bold named font. With the paint's default left
     * alignment the text starts at the horizontal center, its baseline 20 pixels above the bottom.
     * Returns a new bitmap.
     */
    public static Bitmap addTextWatermark(Bitmap source, String title) {
    	int w = source.getWidth();
    	int h = source.getHeight();
        
    	Typeface typeface = Typeface.create("宋体", Typeface.BOLD);
        return drawTextOnBitmap(source, title, 32, typeface, w / 2.0f, h - 20);
    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap of the same size and draws the text there at
     * baseline (x, y), so the input is neither modified nor recycled. A null font falls back to
     * the default bold face.
     */
    public static Bitmap drawTextOnBitmap(Bitmap bitmap, String title, int size,
            Typeface font, float x, float y) {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.GRAY);
        paint.setTextSize(size);
        if (font != null) {
        	paint.setTypeface(font);
        } else {
        	paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        Bitmap bitmapCopy = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapCopy);
        
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.drawText(title, x, y, paint);
        canvas.save();
        canvas.restore();
        
        return bitmapCopy;
    }
    
    /**
     * Renders a view, or a region of it, into a new bitmap whose size is the smaller of the
     * bounds' and the view's size. Returns null for a null view, an empty size or a failed
     * allocation.
     */
    public static Bitmap captureView(View view, Rect bounds) {
    	
    	if (view == null) {
    		return null;
    	}
    	
    	int viewWidth = 0;
    	int viewHeight = 0;
    	if(bounds == null){
    		viewWidth = view.getWidth();
    		viewHeight = view.getHeight();
    	}	
    	else{
    		viewWidth = Math.min(bounds.width(), view.getWidth());
    		viewHeight = Math.min(bounds.height(), view.getHeight());
    	}
    	
    	if (viewWidth <= 0 || viewHeight <= 0) {
    		return null;
    	}
    	
    	Bitmap bitmap = null;
    	try {
        	bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        	Canvas canvas = new Canvas(bitmap);
        	// Shifting by the bounds' top-left puts that corner of the view at the bitmap's
        	// origin.
        	if(bounds != null)canvas.translate(-bounds.left, -bounds.top);
        	view.draw(canvas);
    	} catch(OutOfMemoryError e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return bitmap;
    }
    
    /**
     * From KitKat on this is the full allocation, which can exceed the pixel size when a larger
     * buffer is reused; earlier versions only offer getByteCount.
     */
    public static int getBitmapByteCount(Bitmap bitmap) {
    	int count = 0;
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
    		count = bitmap.getAllocationByteCount();
    	else
    		count = bitmap.getByteCount();
    	
    	return count;
    }

    /**
     * Same orientation-aware sampling rule as decodeFileWithinBounds, reading from a content URI
     * through the given resolver for both the bounds pass and the pixel pass.
     */
    public static Bitmap decodeUriWithinBounds(ContentResolver resolver, Uri uri, int targetWidth, int targetHeight) {
        if (resolver == null || uri == null || targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }
        
        Point dim = readUriDimensions(resolver, uri);
        if (dim == null) {
            return null;
        }
        
        int dimWidth = dim.x, dimHeight = dim.y;
        
        final int size = (dimWidth - dimHeight) * (targetWidth - targetHeight) > 0 ? 
                (int)Math.ceil(Math.max(dimWidth*1.0f/targetWidth, dimHeight*1.0f/targetHeight)) : 
                    (int)Math.ceil(Math.max(dimHeight*1.0f/targetWidth, dimWidth*1.0f/targetHeight));
        final int sampleSize =  size < 1 ? 1 : size;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        
        InputStream input = null;
        Bitmap bm = null;
        try {
        	input = resolver.openInputStream(uri);
            bm = BitmapFactory.decodeStream(input, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return bm;
    }
    
    /**
     * Uses the display's longer side as both bounds, so the image fits the screen in either
     * orientation; without a context or window manager it falls back to 1024.
     */
    public static Bitmap decodeFileToScreenSize(String path, Context context) {
        int width = 1024; 
        if (context != null) {
            // The do-while(false) makes a block that break can leave early when no window manager
            // is available.
            do {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    break;
                }
                
                Display display = windowManager.getDefaultDisplay();
                
                Point outSize = new Point();
                display.getSize(outSize);
                width = Math.max(outSize.x, outSize.y);
            } while (false);
        }
        
        
        return decodeFileWithinBounds(path, width, width);
    }

    
    /**
     * Bounds-only read of a URI; it returns null only for null arguments or a stream that can't be
     * opened, so a non-null point can still hold non-positive sizes when the data can't be
     * decoded.
     */
    public static Point readUriDimensions(ContentResolver resolver, Uri uri) {
        if (resolver == null || uri == null) {
            return null;
        }
        
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = null;
        try {
            input = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(input, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        Point dim = new Point();
        dim.x = options.outWidth;
        dim.y = options.outHeight;
        
        return dim;
    }
    
    /**
     * File-path twin of readUriDimensions; returns null for an empty path or a missing file.
     */
    public static Point readFileDimensions(String pathName) {
        if (TextUtils.isEmpty(pathName)) {
            return null;
        }
        
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = null;
        try {
            input = new FileInputStream(pathName);
            BitmapFactory.decodeStream(input, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        Point dim = new Point();
        dim.x = options.outWidth;
        dim.y = options.outHeight;
        
        return dim;
    }
    
    /**
     * Shrinks by a power of two, stopping when another halving would put either side below its
     * target. E.g. 4000x3000 toward 500x400 halves to 2000x1500 and then 1000x750, then stops
     * because 375 is under 400, giving scale 4. The source is not recycled.
     */
    public static Bitmap downsampleBitmap(Bitmap bitmap, int w, int h) {
    	if (bitmap == null || w <= 0 || h <= 0) {
    		return null;
    	}
    	
        int scale = 1;
        
        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();
        
        // halve until the next step would go below the target, at most 64x
        while (true) {
            if (srcW/scale/2 >= w && srcH/scale/2 >= h) {  
                scale *= 2;  
            } else {  
                break;
            }
            
            if (scale > Math.pow(2, 5)) {
                break;
            }
        }
        
        double width = srcW*1.0/scale;  
        double height = srcH*1.0/scale;
        
        Matrix matrix = new Matrix();  
        // Both axes use the same factor, 1/scale, because width/srcW and height/srcH are equal.
        matrix.postScale((float) (width / srcW), (float) (height / srcH));
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, srcW, srcH, matrix, true); 
        
        return bitmap;
    }
    
    
	/**
	 * Encodes to WebP in memory at the given quality and returns the bytes. Recycling, when asked,
	 * comes after encoding, since by then the bytes are already in the stream.
	 */
	public static byte[] compressToWebp(Bitmap bitmap, int quality, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP, quality, baos);
        if (recycle) {
        	bitmap.recycle(); 
        }
        byte[] res = baos.toByteArray();
        try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
        
        return res;
    }

}
