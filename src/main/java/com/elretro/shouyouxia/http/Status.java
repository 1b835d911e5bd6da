package com.elretro.shouyouxia.http;

/**
 * Outcome of a request: the server's "state" code (0 = success) or a client-made code, and a
 * message.
 */
public class Status {
    private int state;
    private String msg;

    public Status(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "Status{" +
                "state=" + state +
                ", msg='" + msg + '\'' +
                '}';
    }
}
