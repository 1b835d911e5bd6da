package com.elretro.shouyouxia.model;

import java.io.Serializable;

public class Comment implements Serializable {
    private String commentId;
    private String evaluation;
    private String comments;
    private String createTime;

    public Comment() {}

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * createTime is left out of this text form, so two comments differing only in time print the
     * same.
     */
    @Override
    public String toString() {
        return "Comment{" +
                "commentId='" + commentId + '\'' +
                ", evaluation='" + evaluation + '\'' +
                ", comments='" + comments + '\'' +
                '}';
    }
}
