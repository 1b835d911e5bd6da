package com.elretro.shouyouxia.http.service.feedback;

import com.elretro.shouyouxia.http.service.RequestContext;

/**
 * Body of a feedback: the user, the text and the contact the user left.
 */
public class FeedbackRequestContext extends RequestContext {
    private String userId;
    private String text;
    private String email;

    public FeedbackRequestContext(String userId, String text, String email) {
        this.userId = userId;
        this.text = text;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    public String getText() {
        return text;
    }

    public String getEmail() {
        return email;
    }
}
