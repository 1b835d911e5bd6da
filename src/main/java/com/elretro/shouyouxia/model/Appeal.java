package com.elretro.shouyouxia.model;

import java.io.Serializable;

public class Appeal implements Serializable{
    private String appealId;
    private String appealstate;
    private String description;
    private String createTime;

    public Appeal() {}

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAppealId() {
        return appealId;
    }

    public void setAppealId(String appealId) {
        this.appealId = appealId;
    }

    public String getAppealstate() {
        return appealstate;
    }

    public void setAppealstate(String appealstate) {
        this.appealstate = appealstate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Maps "new" to the appeal-in-progress label and "done" to the appeal-handled label, and any
     * other code to an empty string. appealstate must be set, since equals is called on it
     * directly.
     */
    public String getDailianAppealState() {
        return appealstate.equals("new") ? "申诉中" : appealstate.equals("done") ? "申诉处理完成" : "";
    }

    /**
     * createTime is left out of this text form.
     */
    @Override
    public String toString() {
        return "Appeal{" +
                "appealId='" + appealId + '\'' +
                ", appealstate='" + appealstate + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
