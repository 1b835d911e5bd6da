/*
 * Sends every file in the app's crash directory to the server in one request. When the reply lists
 * file names, it deletes the listed files that resolve to a path inside that directory. Any name
 * that points elsewhere is skipped.
 */
package com.elretro.shouyouxia.task;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.crash.AppCrashService;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.RequestCode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadCrashLogTask extends AsyncTask<Void, Void, Object> implements ServiceListener {

    private AppCrashService appCrashService;

    public UploadCrashLogTask() {
        // The service is bound at construction with this task as listener, so the upload reply
        // arrives in onResponse.
        appCrashService = AppCrashService.getInstance(this);
    }

    @Override
    protected Object doInBackground(Void... params) {
        File file = new File(ShouYouXiaApplication.getInstance().getCrashDirectory());
        // No request is made when the directory is missing or holds no files.
        if (file.exists() && file.listFiles().length != 0) {
            List<File> crashFiles = new ArrayList<>();
            Collections.addAll(crashFiles, file.listFiles());
            Log.info(getClass(), crashFiles.size() + " files will be upload!");

            appCrashService.uploadCrashFiles(RequestCode.HTTP_UPLOAD_CRASH, crashFiles);
        }

        return null;
    }

    @Override
    public void onResponse(int requestCode, com.elretro.shouyouxia.http.Status status, String data) {
        // The status is not checked; only the reply body decides which files are deleted.
        Log.info(getClass(), "upload crash response comes " + data);
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode rootNode = mapper.readTree(data);
            // Expects "fileNames" as an array of names relative to the crash directory. A missing
            // field fails the read below, as an error reply does, and deletes nothing.
            JsonNode fileNamesNode = rootNode.path("fileNames");
            JavaType type = mapper.getTypeFactory().constructCollectionType(List.class, String.class);
            List<String> uploadFiles = mapper.readValue(fileNamesNode.toString(), type);
            String crashLogDir = ShouYouXiaApplication.getInstance().getCrashDirectory();
            // Appending "." gives a path whose canonical form is the directory itself, used as the
            // base for the check below.
            File baseDir = new File(crashLogDir, ".");
            for (String fileName : uploadFiles) {
                File file = new File(crashLogDir, fileName);
                // For example, "a.log" resolves inside the directory and is deleted, while
                // "../other/a.log" resolves outside and is skipped.
                if (!isInsideDirectory(baseDir, file)) {
                    continue;
                }
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        // The trailing separator keeps a sibling directory from matching. For a base ".../crash",
        // a file in ".../crash2/" would otherwise pass the prefix test.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // Canonical paths resolve "..", "." and symbolic links before the comparison. An
        // IOException here reaches the caller's catch and stops the remaining deletions.
        return file.getCanonicalPath().startsWith(basePath);
    }
}
