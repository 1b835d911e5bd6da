package com.elretro.shouyouxia.model;

import java.sql.Timestamp;

/**
 * Bean with a no-arg constructor; only roomName is exposed through accessors.
 */
public class ChatMessage {
    private int id;
    private String roomName;
    private Timestamp sendTime;
    private String submitUserId;
    private String chatContent;
    public ChatMessage() {}

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
