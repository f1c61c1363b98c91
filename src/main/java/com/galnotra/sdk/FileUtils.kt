/*
 * Reads text, drawables and raw data from app assets and raw resources, copies them to files,
 * saves and loads Properties files, and builds paths under external storage. Text reads from
 * assets and raw resources share readStream, which joins lines with '\n'. Most failures are caught
 * and logged or printed, and the method returns null, false, 0 or an empty string instead of
 * throwing. The cache and log paths both extend getBaseDir, which depends on SdkManager having a
 * package name when called.
 */
package com.galnotra.sdk

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Environment
import com.galnotra.sdk.common.util.LLog
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.util.Properties

object FileUtils {

    const val tag = "FileUtils"

    const val bufferSize = 8096




    @JvmStatic
    fun Context?.assetResult(path: String?): String? = clIfBothNotNull(this, path) { context, assetPath ->
        try {
            readStream(context.assets.open(assetPath))
        } catch (e: Exception) {
            LLog.d(tag, "readContentFromAsset fail", e)
            null
        }
    }

    @JvmStatic
    fun loadDrawableFromAsset(context: Context?, source: String?, density: Int): Drawable? =
        clIfBothNotNull(context, source) { context, source ->
            try {
                context.assets.open(source).use { stream ->
                    val bitmap = BitmapFactory.decodeStream(stream)
                    // decodeStream yields null for data it cannot decode, so such an asset gives a
                    // null drawable rather than an exception.
                    if (bitmap != null) {
                        // Setting the bitmap density makes the drawable scale its pixels relative
                        // to the screen density.
                        bitmap.density = density
                        BitmapDrawable(context.resources, bitmap)
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                LLog.d(tag, "loadDrawableFromAsset fail", e)
                null
            }
        }


    @JvmStatic
    fun Context?.readRawResource(resId: Int): String? = this?.let {
        try {
            readStream(it.resources.openRawResource(resId))
        } catch (e: Exception) {
            LLog.d(tag, "readContentFromRaw fail", e)
            null
        }
    }

    // Reads the stream as UTF-8 lines joined by '\n'; on a read error keeps what was read so far.
    private fun readStream(inputStream: InputStream?): String {
        val builder = StringBuilder()
        if (inputStream != null) {
            try {
                // use closes the reader and the wrapped stream. Joining drops a trailing newline,
                // so "a\nb\n" reads back as "a\nb".
                BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { reader ->
                    reader.lineSequence().joinTo(builder, "\n")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return builder.toString()
    }


    @JvmStatic
    fun saveProperties(properties: Properties, path: String, append: Boolean) {
        val file = File(path)
        // A path that names a directory returns without writing anything.
        if (file.isDirectory) {
            return
        }
        try {
            if (!file.exists()) {
                val parent: File? = file.parentFile
                // Missing parent directories are created before the file, because createNewFile
                // fails without them.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs()
                }
                file.createNewFile()
            }
            if (!file.exists()) {
                return
            }
            // With append true, the new entries go after the existing content instead of replacing
            // it.
            FileOutputStream(file, append).use { output ->
                properties.store(output, null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun loadProperties(pathname: String?): Properties? {
        if (pathname == null) {
            return null
        }
        val file = File(pathname)
        if (!file.exists() || file.isDirectory) {
            return null
        }

        var properties: Properties? = null
        try {
            // If load throws, the assignment never happens and the method returns null.
            properties = FileInputStream(file).use { fis ->
                Properties().apply {
                    load(fis)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return properties
    }

    @JvmStatic
    val emulatorConfigPath: String
        get() = Environment.getExternalStorageDirectory().path + "/.lilith_sdk_config/lilith_sdk_emulator.properties"

    @JvmStatic
    val oddDeviceConfigPath: String
        get() = Environment.getExternalStorageDirectory().path + "/.lilith_sdk_config/lilith_sdk_odd_device.properties"

    fun File?.getDirectorySize(): Long {
        if (this == null) {
            return 0
        }
        // walk visits the starting file or directory and everything below it, summing each length;
        // a plain file gives just its own length.
        return walk().map { it.length() }.sum()
    }

    fun getCacheDir(): String {
        return getBaseDir() + "cache/"
    }

    // Returns true only when the target file already has the resource's size.
    fun Context?.copyRawResourceToFile(resId: Int, desFile: File?): Boolean {
        try {
            if (this == null || desFile == null) {
                return false
            }
            return this.resources.openRawResource(resId).use { inputStream ->
                var len = 0
                val bytes = ByteArray(bufferSize)
                // available() on the freshly opened stream is used as the resource size to compare
                // against the existing file.
                if (!desFile.exists() || desFile.length() != inputStream.available().toLong()) {
                    if (desFile.exists()) {
                        // A stale file of the wrong size is deleted so createNewFile can make an
                        // empty one to write into.
                        desFile.delete()
                    }
                    desFile.parentFile?.mkdirs()
                    if (desFile.createNewFile() && desFile.exists()) {
                        FileOutputStream(desFile).use { output ->
                            while (inputStream.read(bytes).also { len = it } > 0) {
                                output.write(bytes, 0, len)
                            }
                        }
                    }
                    // A fresh copy still yields false; only a later call that finds the matching
                    // size returns true.
                    false
                } else {
                    true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    // Returns true only when the target file already has the asset's size.
    fun Context?.copyAssetToFile(assetPath: String?, desFile: File?): Boolean {
        try {
            if (this == null || assetPath == null || desFile == null) {
                return false
            }
            return this.assets.open(assetPath).use { inputStream ->
                var len = 0
                val bytes = ByteArray(bufferSize)
                // Same size check and rewrite as copyRawResourceToFile, with an asset path as the
                // source.
                if (!desFile.exists() || desFile.length() != inputStream.available().toLong()) {
                    if (desFile.exists()) {
                        desFile.delete()
                    }
                    desFile.parentFile?.mkdirs()
                    if (desFile.createNewFile() && desFile.exists()) {
                        FileOutputStream(desFile).use { output ->
                            while (inputStream.read(bytes).also { len = it } > 0) {
                                output.write(bytes, 0, len)
                            }
                        }
                    }
                    false
                } else {
                    true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }


    fun String?.isUrlReachable(): Boolean {
        return try {
            // The stream is fetched and closed unread. A null or malformed URL, or any failure while
            // connecting, gives false.
            URL(this).openConnection().getInputStream().close()
            // For an HTTP URL, getInputStream throws on error statuses such as 404, so those also
            // count as unreachable.
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun File?.findOldestFile(): File? {
        return if (this == null || !this.exists() || !this.isDirectory) {
            null
        } else {
            // minByOrNull returns null for an empty directory or when listFiles fails, and on
            // equal timestamps keeps the first file listed.
            return this.listFiles()?.filterNotNull()?.filter { it.exists() }?.minByOrNull { it.lastModified() }
        }
    }


    fun getLogDir(): String {
        return getBaseDir() + "log/"
    }

    fun String?.getLastDotSegment(): String {
        if (this.isNullOrEmpty()) {
            return ""
        }
        // Returns the text after the last dot, so "a.b.c" gives "c" and a string without a dot
        // comes back whole.
        return this.split(".").last()
    }

    /**
     * Ends with '/', so getCacheDir and getLogDir only need to append a name and their own slash.
     */
    fun getBaseDir(): String {
        return Environment.getExternalStorageDirectory().path + "/Android/data/" + SdkManager.getInstance()
            .getPackageName() + "/lilith_sdk/"
    }

    fun isSdCardMounted(): Boolean {
        // Only fully mounted storage counts; read-only mounted storage gives false.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

}
