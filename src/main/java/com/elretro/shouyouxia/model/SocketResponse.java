/*
 * Turns a JSON socket message into a state code plus a small map that holds a single payload
 * entry, then lets callers classify the message by which key that map contains.
 * parseSocketResponse builds the object, getDataType reads back its kind, and getUnRead reads the
 * boolean payload of an unread message. Parsing checks keys in the order messages, notification,
 * unread, read, while classification checks unread, read, notification and otherwise messages.
 * Because parsing stores only one of these keys, the two orders agree.
 */
package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

public class SocketResponse {
    /**
     * Known values of state; parseSocketResponse passes any other code through unchanged.
     */
    public static final int Succeed = 0;
    public static final int LoginOtherDevice = 80;

    private Map<String, Object> data = new HashMap<>();
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(String key, Object value) {
        data.put(key, value);
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    /**
     * A map with none of the three checked keys, an empty one included, is reported as messages.
     */
    public DataType getDataType() {
        DataType result;
        if (data.containsKey(DataType.unread.toString())) {
            result = DataType.unread;
        } else if (data.containsKey(DataType.read.toString())) {
            result = DataType.read;
        } else if (data.containsKey(DataType.notification.toString())) {
            result = DataType.notification;
        } else {
            result = DataType.messages;
        }
        return result;
    }

    public static SocketResponse parseSocketResponse(String response) {
        try {
            SocketResponse socketResponse = new SocketResponse();
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode jsonNode = objectMapper.readTree(response);
            // The node's text form is parsed, so a numeric 80 gives 80. A missing state or quoted
            // text throws, and the method then returns null.
            int state = Integer.parseInt(jsonNode.get("state").toString());
            socketResponse.setState(state);
            JsonNode dataNode = jsonNode.get("data");
            JsonNode messagesNode = dataNode.get(DataType.messages.toString());
            JsonNode notificationNode = dataNode.get(DataType.notification.toString());
            JsonNode readNode = dataNode.get(DataType.read.toString());
            JsonNode typeNode = dataNode.get(DataType.type.toString());
            JsonNode unReadNode = dataNode.get(DataType.unread.toString());
            if (messagesNode != null) {
                // Messages are kept as their raw JSON text and are not parsed further.
                socketResponse.setData(DataType.messages.toString(), messagesNode.toString());
            } else if (notificationNode != null) {
                // Reading the node as String.class strips the JSON quotes, so "hi" becomes hi. The
                // type entry is added only alongside a notification.
                socketResponse.setData(DataType.notification.toString(), objectMapper.readValue(notificationNode.toString(), String.class));
                if (typeNode != null) {
                    socketResponse.setData(DataType.type.toString(), objectMapper.readValue(typeNode.toString(), String.class));
                }
            } else if (unReadNode != null) {
                // Only the text true gives true; false or any other text gives false.
                socketResponse.setData(DataType.unread.toString(), Boolean.valueOf(unReadNode.toString()));
            } else if (readNode != null) {
                // The read payload is stored as the JsonNode itself, unlike the other entries.
                socketResponse.setData(DataType.read.toString(), readNode);
            }
            return socketResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean getUnRead() {
        // Precondition: call only when the unread key is present, since a missing entry unboxes
        // null and throws.
        return (Boolean) data.get(DataType.unread.toString());
    }

    public enum DataType {
        notification,
        messages,
        unread,
        read,
        type
    }

    @Override
    public String toString() {
        return "SocketResponse{" +
                "state=" + state +
                ", data=" + data +
                '}';
    }
}
