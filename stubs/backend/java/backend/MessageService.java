// Backend stand-in for .../ServiceWebApp/message/* (MessageService and MessageCenterService): a user's system
// messages (Store.message adds them, newest first), listed page by page, the latest one, marked read, deleted.
// Every reply but latest carries isAnyUnreadMessage as it now stands.
package backend;

import backend.Store.Message;
import backend.Store.User;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MessageService implements Backend.Service {
    @Override
    public void register(Backend backend) {
        Store store = backend.store;
        backend.route("message/check", c -> unread(store.user(c.text("userId"))));
        backend.route("message/list", c -> {
            User user = store.user(c.text("userId"));
            int size = c.integer("size");
            int from = Math.min(Math.max(c.integer("page") - 1, 0) * size, user.messages.size());
            ObjectNode data = unread(user);
            ArrayNode messages = data.putArray("messages");
            for (Message message : user.messages.subList(from, Math.min(from + size, user.messages.size()))) {
                messages.add(message.json());
            }
            return data;
        });
        // A message that is gone already (a retried POST) is no error.
        backend.route("message/readmessage", c -> {
            User user = store.user(c.text("userId"));
            for (Message message : user.messages) {
                if (message.messageId == c.integer("messageId")) {
                    message.read = true;
                }
            }
            return unread(user);
        });
        backend.route("message/delete", c -> {
            User user = store.user(c.text("userId"));
            user.messages.removeIf(message -> message.messageId == c.integer("messageId"));
            return unread(user);
        });
        backend.route("message/latest", c -> {
            User user = store.user(c.text("userId"));
            ObjectNode data = Backend.json();
            data.set("message", user.messages.isEmpty() ? null : user.messages.get(0).json());
            return data;
        });
    }

    private static ObjectNode unread(User user) {
        return Backend.json().put("isAnyUnreadMessage", user.messages.stream().anyMatch(message -> !message.read));
    }
}
