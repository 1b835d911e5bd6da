/*
 * Deletes a list of files away from the main thread and reports whether every deletion succeeded.
 */
package com.elretro.shouyouxia.task;

import android.os.AsyncTask;

import java.io.File;
import java.util.List;

public class DeleteCacheFileTask extends AsyncTask<List<File>, Void, Boolean>
{


    @SafeVarargs
    @Override
    protected final Boolean doInBackground(List<File>... params)
    {
        List<File> files = params[0];
        boolean deleteSuccess = true;
        // After the first failed delete, no further files are attempted and the result stays
        // false; an empty list returns true.
        for (File file : files)
        {
            if (deleteSuccess)
            {
                deleteSuccess = file.delete();
            }
            else
            {
                deleteSuccess = false;
            }
        }

        try
        {
            // A fixed one-second pause comes before the result; an interruption is only logged and
            // the result is still returned.
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        return deleteSuccess;
    }

}
