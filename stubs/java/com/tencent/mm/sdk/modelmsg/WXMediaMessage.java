// Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg.WXMediaMessage).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public String title;
    public String description;
    public IMediaObject mediaObject;
    private Bitmap mThumbImage;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Keeps the bitmap as it is given, while the WeChat SDK's setThumbImage compresses it into the
     * message's public thumbData bytes.
     */
    public void setThumbImage(Bitmap thumbImage) {
        mThumbImage = thumbImage;
    }

    public interface IMediaObject {
    }
}
