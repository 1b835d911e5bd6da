// Backend stand-in for .../PortalWebApp/feedback/submit (FeedbackService): keeps each user's feedback.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;

public class FeedbackService implements Backend.Service {
    /** Feedback received: {userId, text, email, createTime}. */
    public final ArrayNode feedback = Backend.MAPPER.createArrayNode();

    @Override
    public void register(Backend backend) {
        backend.route("feedback/submit", c -> {
            backend.store.user(c.text("userId"));
            feedback.addObject().put("userId", c.text("userId")).put("text", c.text("text"))
                    .put("email", c.text("email")).put("createTime", Store.now());
            System.out.println("backend: feedback from " + c.text("userId") + ": " + c.text("text"));
            return Backend.json();
        });
    }
}
