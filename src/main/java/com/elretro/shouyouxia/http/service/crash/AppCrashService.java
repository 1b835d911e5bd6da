/*
 * Uploads crash files to the image app through a shared instance. getInstance builds it once, and
 * later calls only replace the listener, which UploadImageTask receives along with the request
 * code.
 */
package com.elretro.shouyouxia.http.service.crash;

import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.task.UploadImageTask;

import java.io.File;
import java.util.List;

public class AppCrashService {
	
	private static final String TAG = "shouyouxia.AppCrashService";
	
	private static final String UPLOAD = "upload";
	
	private String uploadInterface = "android/";
	
	private ServiceListener serviceListener = null;
	
	private static AppCrashService appCrashService = null;
	
	public AppCrashService(ServiceListener serviceListener) {
		this.serviceListener = serviceListener;
		// Built once per instance, so the upload target is the image-app root plus "android/" plus
		// "upload".
		uploadInterface = "https://www.service-host.example:8443/PhoneGameBoxImageApp/" + uploadInterface;
	}
	
	public static AppCrashService getInstance(ServiceListener serviceListener) {
		if(appCrashService == null) {
			appCrashService = new AppCrashService(serviceListener);
		} else {
			appCrashService.serviceListener = serviceListener;
		}
		return appCrashService;
	}
	
	public void uploadCrashFiles(int requestCode, List<File> files) {
		String url = uploadInterface + UPLOAD;
		
		Log.info(getClass(), "start to upload crash files " + url);
		// Passes the listener and request code to the task, and hands the list to execute as
		// given.
		new UploadImageTask(url, serviceListener, requestCode).execute(files);
	}

}
