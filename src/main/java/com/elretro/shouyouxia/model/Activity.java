/*
 * Holds one URL and pulls it out of a JSON reply.
 */
package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class Activity {
    private String url;

    public Activity(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static String parseActivityObject(String data) {
        String activity = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // get returns null when the top-level object has no "url" key, and the method then
            // returns null instead of throwing.
            JsonNode activityNode = objectMapper.readTree(data).get("url");
            if (activityNode != null) {
                // Re-serialising the node and reading it back as String strips the JSON quotes, so
                // {"url":"a"} yields a, not "a". An IOException is printed and also leaves null.
                activity = objectMapper.readValue(activityNode.toString(), String.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return activity;
    }

    @Override
    public String toString() {
        return "Activity{" +
                "url='" + url + '\'' +
                '}';
    }
}
