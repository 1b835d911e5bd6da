// Stand-in for ActiveAndroid's Application (com.activeandroid.app.Application): opens the app's database.
package com.activeandroid.app;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.activeandroid.Database;

public class Application extends android.app.Application {

    /**
     * Opens the database named by the manifest meta-data AA_DB_NAME and AA_DB_VERSION ("Application.db"
     * and 1 when absent). Tables are created when first used.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Bundle metaData;
        try {
            metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        if (metaData == null) {
            metaData = new Bundle();
        }
        Database.open(this, metaData.getString("AA_DB_NAME", "Application.db"), metaData.getInt("AA_DB_VERSION", 1));
    }

    @Override
    public void onTerminate() {
        Database.close();
        super.onTerminate();
    }
}
