// Stand-in for Umeng push's UMessage (com.umeng.message.entity.UMessage): a pushed message, its text in custom and
// its extra fields in extra. The app reads the message's type key from extra under "type".
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public String custom;
    public Map<String, String> extra;

    public UMessage(String custom, Map<String, String> extra) {
        this.custom = custom;
        this.extra = new HashMap<>(extra);
    }
}
