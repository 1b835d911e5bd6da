package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * System message mapped from JSON. A list reply holds the messages under "messages" and the
 * latest-message reply holds one under "message"; both may carry other keys beside them.
 */
public class Message {
    @JsonIgnore
    private static final String MessageJsonTag = "message";
    @JsonIgnore
    private static final String MessagesJsonTag = "messages";

    private int messageId;
    private String title;
    private String content;
    private String createTime;
    private boolean read;

    public int getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Reads the list under "messages". Returns an empty list when the reply cannot be read.
     */
    @JsonIgnore
    public static List<Message> parseMessagesObject(String data) {
        List<Message> messages = new ArrayList<Message>();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode messagesJsonNode = objectMapper.readTree(data).get(MessagesJsonTag);
            JavaType type = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, Message.class);
            messages = objectMapper.readValue(messagesJsonNode.toString(), type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Reads the message under "message". Returns null when the reply cannot be read.
     */
    @JsonIgnore
    public static Message parseMessageObject(String data) {
        Message message = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode messageJsonNode = objectMapper.readTree(data).get(MessageJsonTag);
            message = objectMapper.readValue(messageJsonNode.toString(), Message.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return message;
    }
}
