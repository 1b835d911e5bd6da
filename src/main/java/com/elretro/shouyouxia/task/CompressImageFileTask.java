/*
 * Writes images as low-quality JPEG files into a cache directory on a background thread and passes
 * the resulting paths to a listener on the main thread. Before execute, the caller supplies either
 * file paths or in-memory bitmaps, and passes the cache directory and a file name prefix as the
 * two parameters. Before anything is written, every file already in the cache directory is
 * deleted. Each image is encoded at quality 20 and re-encoded while the file is still above about
 * 1 MB. Images that fail are dropped, so the result can hold fewer paths than the input had
 * images.
 */
package com.elretro.shouyouxia.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CompressImageFileTask extends AsyncTask<String, Void, List<String>>
{
    /**
     * Recursion budget for writeBitmap2File: an oversized file is re-encoded with the budget
     * lowered by one until it reaches 0, so a single image can produce at most 11 files.
     */
    private static final int maxCompress = 10;
    private List<Bitmap> bitmapFiles;
    private List<String> compressFiles;
    private int uploadTime = 2; // 上传次数


    public interface OnCompressImageListener
    {
        void onCompressFinished(List<String> filePaths);
    }

    private OnCompressImageListener onCompressImageListener;

    public CompressImageFileTask(OnCompressImageListener onCompressImageListener)
    {
        this.onCompressImageListener = onCompressImageListener;

    }

    public void setCompressFiles(List<String> compressFiles)
    {
        this.compressFiles = compressFiles;
    }

    public void setBitmapFiles(List<Bitmap> bitmapFiles)
    {
        this.bitmapFiles = bitmapFiles;
    }

    /**
     * params[0] is the cache directory and params[1] the name prefix. When both lists are set,
     * only compressFiles is used.
     */
    @Override
    protected List<String> doInBackground(String... params)
    {
        List<String> compressedFiles = null;

        String cache = params[0];
        String prefix = params[1];

        if (compressFiles == null && bitmapFiles == null)
        {
            compressedFiles = new ArrayList<String>();
        }
        else if ((compressFiles != null && compressFiles.size() == 0) || (bitmapFiles != null && bitmapFiles.size() == 0))
        {
            // An empty list on either side returns an empty result even when the other list has
            // items, and the cache directory is not touched.
            compressedFiles = new ArrayList<String>();
        }
        else
        {
            // Emptying the cache here means the paths returned by an earlier run of this task no
            // longer lead to files.
            checkCreateCacheDirectory(cache);
            if (compressFiles != null)
            {
                if (compressFiles.size() == 0)
                {
                    compressedFiles = new ArrayList<String>();
                }
                else
                {
                    compressedFiles = createCompressedFiles(compressFiles, cache, prefix);
                }
            }
            else if (bitmapFiles != null)
            {
                if (bitmapFiles.size() == 0)
                {
                    compressedFiles = new ArrayList<String>();
                }
                else
                {
                    compressedFiles = createBitmapCompressedFiles(bitmapFiles, cache, prefix);
                }
            }
        }
        return compressedFiles;
    }

    /**
     * Runs on the main thread, so the listener receives the list there, and only if a listener was
     * given.
     */
    @Override
    protected void onPostExecute(List<String> strings)
    {
        super.onPostExecute(strings);
        callBack(strings);
    }

    private void callBack(List<String> filePath)
    {
        if (onCompressImageListener != null)
        {
            onCompressImageListener.onCompressFinished(filePath);
        }
    }

    /**
     * Every bitmap is recycled once it has been written, so the caller's Bitmap objects can no
     * longer be drawn after the task runs.
     */
    private List<String> createBitmapCompressedFiles(List<Bitmap> bitmaps, String cache, String prefix)
    {
        List<String> filesPath = new ArrayList<String>(bitmaps.size());
        String path;
        Log.debug(getClass(), "ddds");
        for (int i = 0;i < bitmaps.size();++i)
        {
            Bitmap bitmap = bitmaps.get(i);
            path = writeBitmap2File(cache, prefix, i, bitmap, maxCompress);

            if (!path.equals(""))
            {
                filesPath.add(path);
            }
            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }

        System.gc();

        return filesPath;
    }

    /**
     * Each path is decoded and written, then the written file is decoded and written a second
     * time, and only the second file's path is kept; the first file stays in the cache. An
     * exception for one image is logged, that image is skipped, and the loop goes on.
     */
    private List<String> createCompressedFiles(List<String> bitmapPath, String cache, String prefix)
    {
        List<String> filesPath = new ArrayList<String>(bitmapPath.size());
        Bitmap bitmap;
        String path, recompressedPath;
        File file = new File(bitmapPath.get(0));
        if (!file.exists())
        {
            Log.debug(getClass(), "hahahfile not exists");
        }
        else
        {
            Log.debug(getClass(), "hahahfile exists");
        }
        Log.debug(getClass(), "createCompressedFiles: " + filesPath);

        for (int i = 0;i < bitmapPath.size();++i)
        {
            try
            {

                bitmap = Util.decodeFile(bitmapPath.get(i));
                path = writeBitmap2File(cache, prefix, i, bitmap, maxCompress);

                recompressedPath = "";
                if (!path.equals(""))
                {
                    // 对第一次压缩的结果再压缩一次
                    bitmap = Util.decodeFile(path);
                    recompressedPath = writeBitmap2File(cache, prefix, i, bitmap, maxCompress);
                }

                if (!recompressedPath.equals(""))
                {
                    filesPath.add(recompressedPath);
                }
                if (bitmap != null)
                {
                    bitmap.recycle();
                }

            }
            catch (Exception ex)
            {
                Log.info(getClass(), ex.toString());
            }

        }

        System.gc();

        return filesPath;
    }

    /**
     * An existing directory is emptied of its files, and a missing one is created with mkdir,
     * which creates only the last level, so the parent must already exist. Failures are logged and
     * not thrown.
     */
    private void checkCreateCacheDirectory(String cache)
    {
        File cacheDir = new File(cache);
        if (cacheDir.exists())
        {
            File[] cacheFiles = cacheDir.listFiles();
            for (File image : cacheFiles)
            {
                if (image != null && image.exists())
                {
                    boolean isDelete = image.delete();
                    if (!isDelete)
                    {
                        Log.error(CompressImageFileTask.class, "image delete failed "
                                + image.getAbsolutePath());
                    }
                }
            }
        }
        else
        {
            if (!cacheDir.mkdir())
            {
                Log.error(CompressImageFileTask.class, "make cache directory failed "
                        + cacheDir.getAbsolutePath());
            }
        }
    }


    /**
     * Returns the absolute path of the JPEG that was written, or an empty string when creating or
     * writing the file throws IOException.
     */
    private String writeBitmap2File(String cache, String prefix, int index, Bitmap bitmap, int maxCompress) {
        File file;
        long current = System.currentTimeMillis();
        String path;

        // The millisecond timestamp in the name lets repeated writes with the same prefix and
        // index, such as the two passes in createCompressedFiles, normally land in separate files.
        file = new File(cache, prefix + index + "_" + current + ".jpg");
        int imageQuality = 20;
        try {
            boolean isCreate = file.createNewFile();
            Log.info(CompressImageFileTask.class, "isCreate " + isCreate);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, fileOutputStream);
            } finally {
                fileOutputStream.close();
            }

            // Because of integer division, a file only counts as too big from 1025 KiB up: at
            // 1,049,599 bytes the quotient is 1024 and the file is kept, while at 1,049,600 it is
            // 1025 and the file is encoded again.
            if (file.length() / 1024 > 1024) // 图片仍大于1M
            {
                Log.debug(getClass(), "file is still to big, compress again " + file.length()/ 1024 + "K " + file.getName());
                if (maxCompress == 0) {
                    path = file.getAbsolutePath();
                } else {
                    // Each retry decodes the file just written and appends "_again" to the prefix,
                    // so starting at 10 the last possible file name carries ten "_again" parts.
                    path = writeBitmap2File(cache, prefix + "_again", index, Util.decodeFile(file.getAbsolutePath()),maxCompress - 1);
                }
            } else {
                path = file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }
}
