/*
 * Loads images as bitmaps capped near requested sizes from gallery or camera result intents,
 * content URIs and file paths, turns URIs into file paths, and saves or compresses bitmaps. URI
 * and path loading take two passes. readImageBounds reads only the dimensions, calculateSampleSize
 * turns them and the limits into a power-of-two inSampleSize, and decodeSampledStream decodes a
 * freshly opened stream at that sample. The camera branch instead takes the bitmap in the intent's
 * "data" extra and shrinks it with scaleBitmap, which doubles its factor by the same rule. Most
 * entry points return null, or an empty string, on bad input or caught exceptions instead of
 * throwing.
 */
package com.galnotra.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.CursorLoader
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.view.WindowManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object BitmapUtils {
    /**
     * 获取 bitmap
     *
     * @param activity 上下文
     * @param data     intent
     * @return Bitmap
     */
    @JvmStatic
    fun loadBitmapFromIntent(activity: Activity?, data: Intent?): Bitmap? {
        var bmp: Bitmap? = null
        if (data == null || activity == null) {
            return null
        }
        val windowManager = activity.windowManager
        val display = windowManager.defaultDisplay
        //按照屏幕宽高最大值去加载图片，最大不会超过原图宽高
        val maxDim = Math.max(display.width, display.height)
        // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Either
        // failure leaves bmp null.
        try {
            val imageUri = data.data
            // A URI in the result means a picked image. Without one, the intent is treated as a
            // camera result.
            bmp = if (imageUri != null) {
                loadBitmapFromUri(activity.contentResolver, imageUri, maxDim, maxDim)
            } else {
                //相机回调的情况下，直接使用data中的bitmap并进行缩放
                data.getExtras()?.takeIf {
                    // A null extras bundle, a missing "data" key or a value that is not a Bitmap
                    // each yields null without calling scaleBitmap.
                    it.containsKey("data")
                }?.run {
                    get("data") as? Bitmap
                }?.let {
                    scaleBitmap(it, maxDim, maxDim)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        return bmp
    }

    /**
     * 获取 bitmap
     *
     * @param activity  上下文
     * @param data      intent
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @return Bitmap
     */
    @JvmStatic
    fun loadBitmapFromIntentScaled(
        activity: Activity?,
        data: Intent?,
        maxWidth: Int,
        maxHeight: Int
    ): Bitmap? {
        var bmp: Bitmap? = null
        if (data == null || activity == null) {
            return null
        }
        // Same flow as loadBitmapFromIntent but with caller-given limits. Non-positive limits make
        // both loadBitmapFromUri and scaleBitmap return null.
        try {
            val imageUri = data.data
            bmp = if (imageUri != null) {
                loadBitmapFromUri(activity.contentResolver, imageUri, maxWidth, maxHeight)
            } else {
                //相机回调的情况下，直接使用data中的bitmap并进行缩放
                data.getExtras()?.takeIf {
                    it.containsKey("data")
                }?.run {
                    get("data") as? Bitmap
                }?.let {
                    scaleBitmap(it, maxWidth, maxHeight)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        return bmp
    }

    /**
     * 从图片地址 uri 获取 bitmap
     *
     * @param contentResolver
     * @param uri
     * @param maxWidth        需要求取的最大的宽度
     * @param maxHeight       需要求取的最大的高度
     * @return bitmap
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun loadBitmapFromUri(
        contentResolver: ContentResolver?,
        uri: Uri?, maxWidth: Int,
        maxHeight: Int
    ): Bitmap? {
        if (contentResolver == null || uri == null || maxWidth <= 0 || maxHeight <= 0) {
            return null
        }

        val size = getImageSize(contentResolver, uri)
        // size is null when the bounds read threw, and the content is then never opened for
        // decoding. A FileNotFoundException from openInputStream is declared on this method, not
        // caught.
        return size?.run {
            //读取图片内容
            val stream = contentResolver.openInputStream(uri)
            // A second stream is needed because readImageBounds has already read and closed the
            // first one.
            stream?.let { decodeSampledStream(it, calculateSampleSize(size, maxWidth, maxHeight)) }
        }
    }

    /**
     * use closes the stream even on the early return inside it. BitmapFactory's own null for
     * undecodable data passes straight through, while exceptions print and give null.
     * OutOfMemoryError is not caught here.
     */
    private fun decodeSampledStream(stream: InputStream, sampleSize: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        try {
            stream.use {
                return BitmapFactory.decodeStream(stream, null, options)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 从图片 path 获取 bitmap
     *
     * @param imgPath
     * @param maxWidth  需要求取的最大的宽度
     * @param maxHeight 需要求取的最大的高度
     * @return bitmap
     */
    @JvmStatic
    fun loadBitmapFromPath(imgPath: String?, maxWidth: Int, maxHeight: Int): Bitmap? =
        if (!TextUtils.isEmpty(imgPath) && maxWidth > 0 && maxHeight > 0) {
            val size = getImageSizeFromPath(imgPath)
            size?.run {
                //读取图片内容
                val stream = FileInputStream(imgPath)
                // The FileInputStream is built outside any try here, so a FileNotFoundException at
                // this point reaches the caller.
                decodeSampledStream(stream, calculateSampleSize(size, maxWidth, maxHeight))
            }
        } else {
            null
        }

    /**
     * 从图片 path 中获取 bitmap
     */
    @JvmStatic
    fun loadScreenBitmapFromPath(path: String?, context: Context?): Bitmap? {
        val widthPixels: Int
        val heightPixels: Int
        // Without a context, the limits fall back to 1024 by 1024.
        if (context != null) {
            val dm = Point()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(
                dm
            )
            widthPixels = dm.x
            heightPixels = dm.y
        } else {
            widthPixels = 1024
            heightPixels = widthPixels
        }

        // The larger screen side is used for both limits, so portrait and landscape images get the
        // same cap.
        val maxDim = Math.max(widthPixels, heightPixels)
        return loadBitmapFromPath(path, maxDim, maxDim)
    }

    /**
     * 读取图片的标签，为后续求取 bitmap 做参数
     *
     * @param stream 图片输入流
     * @return 返回图片的一些尺寸标签信息
     */
    private fun readImageBounds(stream: InputStream?): BitmapFactory.Options? {
        // With inJustDecodeBounds set, decodeStream allocates no pixels and returns null, and only
        // fills outWidth and outHeight.
        val options = BitmapFactory.Options()
        //只读取界面大小信息，不真正读取图片内容
        options.inJustDecodeBounds = true
        // A null stream returns options whose outWidth and outHeight were never filled in.
        if (stream == null) {
            //没有输入，直接返回 options
            return options
        }

        try {
            stream.use {
                BitmapFactory.decodeStream(stream, null, options)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Returning null here makes the callers treat the image as having no known size.
            return null
        }
        return options
    }

    /**
     * 获得图片的尺寸
     *
     * @param contentResolver
     * @param uri
     * @return 图片的宽高信息
     */
    fun getImageSize(contentResolver: ContentResolver?, uri: Uri?): Point? =
        clIfBothNotNull(contentResolver, uri) { resolver, imageUri ->
            //获取尺寸信息
            readImageBounds(resolver.openInputStream(imageUri))?.run {
                // x is the width and y the height. For data BitmapFactory cannot decode it reports
                // -1 for both, which calculateSampleSize turns into sample size 1.
                Point(outWidth, outHeight)
            }
        }

    /**
     * 获得图片的尺寸
     *
     * @param imgPath
     * @return 图片的宽高信息
     */
    fun getImageSizeFromPath(imgPath: String?): Point? {
        // Unlike getImageSize, the stream is opened inside the try, so a missing file gives null
        // instead of an exception.
        try {
            //空或者空白字符串
            if (TextUtils.isEmpty(imgPath)) {
                return null
            }

            //获取尺寸信息
            return readImageBounds(FileInputStream(imgPath))?.run {
                Point(outWidth, outHeight)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 计算显示图片的压缩比
     *
     * @param bitmapSize
     * @param maxWidth
     * @param maxHeight
     * @return 压缩比
     */
    private fun calculateSampleSize(
        bitmapSize: Point?,
        maxWidth: Int,
        maxHeight: Int
    ): Int {
        // Doubles sampleSize until halving once more would bring either side below its limit.
        // Example: 4000x3000 with limits 1080x1080. At 1, 2000 and 1500 are both at or above 1080,
        // so it becomes 2. At 2, 1000 is below 1080, so it returns 2 and the image decodes at
        // 2000x1500. The loop condition is checked after doubling against 2^5 = 32, so the largest
        // value returned is 64. A null size returns 1.
        var sampleSize = 1
        bitmapSize?.run {
            var bigEnough: Boolean
            do {
                //判断实际计算的 sampleSize 是否能够满足最大宽高要求
                bigEnough = x / sampleSize / 2 < maxWidth || y / sampleSize / 2 < maxHeight
                if (bigEnough) {
                    break
                }
                sampleSize *= 2
            } while (
                    //判断 sampleSize 是否超过最大值
                    sampleSize <= Math.pow(2.0, sampleSizeMaxIndex.toDouble())
            )
        }

        return sampleSize
    }

    /**
     * Picks a strategy by scheme. "file" strips the prefix from the URI string, "content" reads
     * the MediaStore DATA column through a loader, and any other scheme goes through the
     * document-id lookup.
     */
    @JvmStatic
    fun getPathFromUri(context: Context?, uri: Uri?): String? = clIfBothNotNull(context, uri) { ctx, imageUri ->
        when {
            "file".equals(imageUri.scheme, ignoreCase = true) -> {
                getPathAfterScheme(ctx, imageUri)
            }
            "content".equals(imageUri.scheme, ignoreCase = true) -> {
                getLoaderPath(ctx, imageUri)
            }
            else -> {
                getDocumentPath(ctx, imageUri)
            }
        }
    }

    /**
     * The name has only month, day and time to the second, so two saves in the same second write
     * the same file in the app's private files directory. It returns an empty string, not null,
     * when writing throws.
     */
    @JvmStatic
    fun Bitmap.saveBitmapToLocalPath(context: Context): String {
        val timeStamp = SimpleDateFormat("MM-ddHH:mm:ss", Locale.getDefault())
            .format(Date(System.currentTimeMillis()))

        val filename = "$timeStamp.jpg"

        val imageFile = File(context.filesDir, filename)
        try {
            imageFile.outputStream().use { out ->
                compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

        return imageFile.absolutePath
    }

    /**
     * A null activity does nothing. The result comes back to that activity's onActivityResult
     * under requestCodePickPhoto, and its intent is what loadBitmapFromIntent reads.
     */
    @JvmStatic
    fun pickImage(activity: Activity?, requestCodePickPhoto: Int) {
        activity?.run {
            startActivityForResult(
                Intent(Intent.ACTION_PICK).apply { type = "image/*" },
                requestCodePickPhoto
            )
        }
    }

    /**
     * Recycling happens after compress has written into output, so the returned bytes are
     * unaffected, but the caller's bitmap is unusable afterward. If compress throws, the bitmap is
     * not recycled and null is returned.
     */
    @JvmStatic
    fun compressToWebp(bmp: Bitmap, quality: Int, shouldRecycle: Boolean): ByteArray? {
        return try {
            ByteArrayOutputStream().use { output ->
                bmp.compress(Bitmap.CompressFormat.WEBP, quality, output)
                if (shouldRecycle) {
                    bmp.recycle()
                }
                output.toByteArray()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * A media document id has a type and a numeric id separated by a colon, for example "image:42"
     * gives "42". That id is always looked up in the external images table. An id without a colon
     * throws IndexOutOfBoundsException, which is caught and gives null.
     */
    @SuppressLint("NewApi")
    private fun getDocumentPath(context: Context, uri: Uri): String? {
        var imagePath: String? = null
        val column = arrayOf(MediaStore.Images.Media.DATA)
        val sel = MediaStore.Images.Media._ID + "=?"
        try {
            val wholeID = DocumentsContract.getDocumentId(uri)
            val id = wholeID.split(":")[1]
            val cursor = context.contentResolver
                .query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    column, sel, arrayOf(id), null
                )
            cursor?.use {
                imagePath = if (it.moveToFirst()) {
                    it.getString(it.getColumnIndex(column[0]))
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return imagePath
    }

    /**
     * loadInBackground runs the query on the calling thread. The result of moveToFirst is ignored,
     * so on an empty cursor getString throws and the caught exception leaves path null.
     */
    private fun getLoaderPath(context: Context, uri: Uri): String? {
        var path: String? = null
        try {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = CursorLoader(context, uri, projection, null, null, null).loadInBackground()
            cursor?.use {
                it.moveToFirst()
                path = it.getString(it.getColumnIndex((projection[0])))
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return path
    }

    /**
     * Runs the same DATA-column query through the ContentResolver directly instead of a
     * CursorLoader, with the same handling of an empty cursor.
     */
    private fun getDataColumn(context: Context, uri: Uri): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        var path: String? = null
        try {
            val cursor = context.contentResolver.query(uri, projection, null, null, null)
            cursor?.use {
                it.moveToFirst()
                path = it.getString(it.getColumnIndex((projection[0])))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return path
    }

    private fun getPathAfterScheme(context: Context, uri: Uri): String {
        val fullPath = uri.toString()
        val index = fullPath.indexOf(":") + 3
        return Uri.decode(fullPath.substring(index))
    }

    /**
     * Example: 4000x3000 with limits 1000x1000. 2000 and 1500 are both at or above 1000, so the
     * factor becomes 2. Then 750 is below 1000, so the loop stops and the result is 2000x1500. A
     * bitmap already near its limits stays at factor 1 and is copied at full size.
     */
    fun scaleBitmap(oriBitmap: Bitmap?, maxWidth: Int, maxHeight: Int): Bitmap? {
        if (oriBitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return null
        }

        var scaleFactor = 1
        val width = oriBitmap.width
        val height = oriBitmap.height
        //判断实际计算的 sampleSize 是否能够满足最大宽高要求
        while (width / scaleFactor / 2 >= maxWidth && height / scaleFactor / 2 >= maxHeight) {
            scaleFactor *= 2
            //判断 sampleSize 是否超过最大值
            if (scaleFactor > Math.pow(2.0, sampleSizeMaxIndex.toDouble())) {
                break
            }
        }

        val resMatrix = Matrix()
        resMatrix.postScale(
            (1.0 / scaleFactor).toFloat(),
            (1.0 / scaleFactor).toFloat()
        )
        // Passing true turns on filtering, which smooths the pixels when the matrix shrinks the
        // bitmap.
        return Bitmap.createBitmap(oriBitmap, 0, 0, width, height, resMatrix, true)
    }

    /**
     * 简单粗暴的设置最大计算次数
     */
    private const val sampleSizeMaxIndex = 5
}
