/*
 * Cache-clearing screen. 200 ms after opening, it walks four cache directories on 400 ms staggered
 * timers, each step showing its label and collecting the directory's files into a shared list. One
 * step after the last directory, it sums the file sizes and shows the total with a clear button.
 * Clearing empties the two account tables, hands the collected files to DeleteCacheFileTask when
 * there are any, shows the finished text and closes the screen one second later.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.sqlite.DaiLianAccountTable;
import com.elretro.shouyouxia.sqlite.KaiJuAccountTable;
import com.elretro.shouyouxia.task.DeleteCacheFileTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ClearCacheActivity extends Activity {

    private List<File> cacheFiles;
    private TextView tvTextInside;
    private TextView tvClear;
    /**
     * Sum of collected file lengths in bytes, built once when scanning ends.
     */
    private long total;
    /**
     * Blocks the back key while true; it is set and reset inside the same click handler.
     */
    private boolean isCleaning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        tvTextInside = (TextView) this.findViewById(R.id.tvTextInside);
        tvClear = (TextView) this.findViewById(R.id.tvClear);
        cacheFiles = new ArrayList<File>();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scanCache();
            }
        }, 200);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCleaning = true;
                tvTextInside.setText("开始清理");
                DaiLianAccountTable.deleteTable();
                KaiJuAccountTable.deleteData();
                if (cacheFiles.size() > 0) {
                    DeleteCacheFileTask deleteCacheFileTask = new DeleteCacheFileTask();
                    deleteCacheFileTask.execute(cacheFiles);
                }
                isCleaning = false;
                tvTextInside.setText("清理完毕");
                tvClear.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!isCleaning) {
            super.onBackPressed();
        }
    }

    /**
     * The label list and the directory list are paired by index, so they must stay the same
     * length.
     */
    private void scanCache() {
        final List<String> scanContent = Arrays.asList(getString(R.string.scan_id),
                getString(R.string.scan_dl), getString(R.string.scan_kj),
                getString(R.string.scan_volley));
        final List<String> scanDir = Arrays.asList(ShouYouXiaApplication
                .getInstance().getIdImageCacheDirectory(), ShouYouXiaApplication
                .getInstance().getDLCacheDirectory(), ShouYouXiaApplication
                .getInstance().getKJCacheDirectory(), ShouYouXiaApplication
                .getInstance().getVolleyDirectory());
        for (int i = 0; i < scanContent.size(); i++) {
            final int index = i;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvTextInside.setText(scanContent.get(index));
                    scanDirectory(scanDir.get(index));
                }
            }, i * 400);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (File cacheFile : cacheFiles) {
                    total += cacheFile.length();
                }
                tvClear.setVisibility(View.VISIBLE);
                tvClear.setEnabled(true);
                // Integer division picks the unit. Example: 3,500,000 bytes gives 3 M. Anything
                // under 1,048,576 bytes shows whole kilobytes instead, such as 512,000 bytes shown
                // as 500 K.
                if(total / 1024 / 1024==0){
                    tvTextInside.setText(String.format(
                            "共%sK 可以清理", total / 1024));
                }else{
                    tvTextInside.setText(String.format(
                            "共%sM 可以清理", total / 1024 / 1024));
                }
            }
        }, (scanContent.size() + 1) * 400);
    }

    /**
     * Collects only the direct entries of an existing directory; nested directories are not
     * descended into.
     */
    private synchronized void scanDirectory(String directory) {
        File rootDir = new File(directory);
        if (rootDir.exists() && rootDir.isDirectory()) {
            Collections.addAll(cacheFiles, rootDir.listFiles());
        }
    }
}
