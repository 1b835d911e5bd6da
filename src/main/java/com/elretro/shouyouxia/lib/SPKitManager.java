package com.elretro.shouyouxia.lib;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;

public class SPKitManager {

    /**
     * Created eagerly when the class loads; the public constructor still allows separate
     * instances, each with its own core.
     */
    private static SPKitManager sInstance = new SPKitManager();

    public static SPKitManager getInstance() {
        return sInstance;
    }

    public SPKitManager() {

    }

    private YWIMCore mIMCore;


    /**
     * Null until initIMSDK has run on this instance.
     */
    public YWIMCore getmIMCore(){
        return mIMCore;
    }


    /**
     * Needs getCurrentUser() to return a user, since getId() is called on it; each call replaces the
     * current core.
     */
    public void initIMSDK(){
        mIMCore = YWAPI.createIMCore(ShouYouXiaApplication.getCurrentUser().getId(),"YOUR_APP_KEY");
    }
}
