/*
 * Marker event with no fields; its type alone is the signal.
 */
package com.elretro.shouyouxia.event;

/**
 * 用户信息准备好，触发写入信息到操作系
 */
public class UserInfoReadyEvent {

    public UserInfoReadyEvent() {

    }
}
