// Stand-in for VideoCompressor's VideoCompress (com.vincent.videocompressor), which no registry
// serves and nothing here can replace: it doesn't re-encode; it writes the output file from the
// input on a worker thread and reports through the same callbacks (onStart on the calling thread,
// progress from the worker, then onSuccess or onFail on the main thread).
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static VideoCompressTask compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        VideoCompressTask task = new VideoCompressTask(srcPath, destPath, listener);
        listener.onStart();
        task.start();
        return task;
    }

    public static class VideoCompressTask extends Thread {
        private final String mSrcPath;
        private final String mDestPath;
        private final CompressListener mListener;

        VideoCompressTask(String srcPath, String destPath, CompressListener listener) {
            mSrcPath = srcPath;
            mDestPath = destPath;
            mListener = listener;
        }

        @Override
        public void run() {
            boolean done;
            try (InputStream in = new FileInputStream(mSrcPath); OutputStream out = new FileOutputStream(mDestPath)) {
                long total = new File(mSrcPath).length();
                long copied = 0;
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    copied += n;
                    mListener.onProgress(total > 0 ? copied * 100f / total : 100f);
                }
                done = true;
            } catch (IOException | NullPointerException e) {
                done = false;
            }
            final boolean success = done;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        mListener.onSuccess();
                    } else {
                        mListener.onFail();
                    }
                }
            });
        }
    }
}
