/*
 * An otherwise empty GL surface view whose renderer reads the GPU vendor, version and renderer
 * strings once the GL surface exists. The strings go into companion fields and SharedPrefs. Until
 * onSurfaceCreated runs on the GL thread, the fields hold empty strings.
 */
package com.galnotra.sdk

import android.content.Context
import android.graphics.PixelFormat
import android.opengl.GLSurfaceView
import com.galnotra.sdk.common.util.LLog
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Class description: 为了获取获取GPU 相关信息定义的空的GLSurfaceView
 */

class RenderSurfaceView(context: Context?) : GLSurfaceView(context) {

    /**
     * Shared by every instance and written from the GL thread, so a read before the surface is
     * created sees "".
     */
    companion object GpuInfo{
        const val tag = "GLSurfaceView"
        var gpuVersion = ""

        var gpuVendor = ""

        var gpuRenderer = ""
    }

    init {
        holder.setFormat(PixelFormat.RGB_888)
        // The renderer must be set here, before the view is attached, since GLSurfaceView starts
        // its render thread from it.
        setRenderer(GpuInfoRenderer(context))
    }

    class GpuInfoRenderer(private val context : Context?) : Renderer {

        override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
            try {
                // A null result from glGetString fails the non-null String assignment and ends up
                // in the catch below.
                gpuVendor = gl.glGetString(GL10.GL_VENDOR)

                gpuVersion = gl.glGetString(GL10.GL_VERSION)

                gpuRenderer = gl.glGetString(GL10.GL_RENDERER)
                // A null context skips persisting, though the companion fields are still set.
                context?.let {
                    SharedPrefs.put("gpu_version",gpuVersion)

                    SharedPrefs.put("gpu_name", "$gpuVendor,$gpuRenderer")

                    LLog.e("MyGLSurfaceView", "onSurfaceCreated: $gpuVersion gpuName : $gpuVendor gpuRenderer : $gpuRenderer")

                    // The three values are joined with no separator.
                    SharedPrefs.put("gpu_info","$gpuVersion$gpuVendor$gpuRenderer")

                }

            }catch (e : Exception){
                LLog.d(tag, "onSurfaceCreated fail", e)
            }

        }

        /**
         * Left empty because the view draws nothing.
         */
        override fun onDrawFrame(gl: GL10) {
        }

        override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        }
    }
}
