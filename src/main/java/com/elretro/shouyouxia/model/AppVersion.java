package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class AppVersion {
    /**
     * Key of the sub-object in the server reply that holds the version data.
     */
    @JsonIgnore
    private static final String JsonTag = "appVersion";
    private String existingVersion;
    private boolean mustUpdate;
    private String description;
    private String url;

    public AppVersion() {}

    public String getExistingVersion() {
        return existingVersion;
    }

    public void setExistingVersion(String existingVersion) {
        this.existingVersion = existingVersion;
    }

    /**
     * Named get rather than is, yet Jackson still maps it to the mustUpdate property.
     */
    public boolean getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "AppVersion{" +
                "existingVersion='" + existingVersion + '\'' +
                ", mustUpdate=" + mustUpdate +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    @JsonIgnore
    public static AppVersion parseAppVersionObject(String data) {
        ObjectMapper objectMapper = new ObjectMapper();
        // With FAIL_ON_UNKNOWN_PROPERTIES off, extra fields in the "appVersion" object are skipped
        // instead of making the binding throw.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        AppVersion appVersion = null;
        try {
            // path, unlike get, returns a missing node rather than null when the key is absent, so
            // no NullPointerException arises at this line.
            JsonNode versionJsonNode = objectMapper.readTree(data).path(JsonTag);
            appVersion = objectMapper.readValue(versionJsonNode.toString(), AppVersion.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return appVersion;
    }
}
