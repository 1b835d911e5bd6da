package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Focus {
    private int focusId;
    private boolean focus_cz;
    private boolean focus_dl;
    private boolean focus_kj;
    private Game focusGame;
    private static final String FocusJsonTag = "focus";
    private static final String FocusesJsonTag = "focuses";

    public Focus() {
        focus_cz = true;
        focus_dl = true;
        focus_kj = true;
    }

    /**
     * Sets every field directly; the no-argument constructor instead leaves focusId at 0 and
     * focusGame null.
     */
    public Focus(int focusId, boolean focus_cz, boolean focus_dl, boolean focus_kj, Game focusGame) {
        this.focusId = focusId;
        this.focus_cz = focus_cz;
        this.focus_dl = focus_dl;
        this.focus_kj = focus_kj;
        this.focusGame = focusGame;
    }

    public int getFocusId() {
        return focusId;
    }

    public void setFocusId(int focusId) {
        this.focusId = focusId;
    }

    public boolean isFocus_cz() {
        return focus_cz;
    }

    public void setFocus_cz(boolean focus_cz) {
        this.focus_cz = focus_cz;
    }

    public boolean isFocus_dl() {
        return focus_dl;
    }

    public void setFocus_dl(boolean focus_dl) {
        this.focus_dl = focus_dl;
    }

    public boolean isFocus_kj() {
        return focus_kj;
    }

    public void setFocus_kj(boolean focus_kj) {
        this.focus_kj = focus_kj;
    }

    public Game getFocusGame() {
        return focusGame;
    }

    public void setFocusGame(Game focusGame) {
        this.focusGame = focusGame;
    }

    /**
     * Copies only the three flags from focus, which must not be null; this instance keeps its own
     * focusId and focusGame.
     */
    public void update(Focus focus) {
        this.focus_dl = focus.isFocus_dl();
        this.focus_kj = focus.isFocus_kj();
        this.focus_cz = focus.isFocus_cz();
    }

    public static List<Focus> parseFocusesObject(String data) {
        // This mapper keeps Jackson's default of failing on unknown properties, so an extra field
        // in any element makes readValue throw and the empty list below is returned.
        ObjectMapper objectMapper = new ObjectMapper();
        // Returned unchanged, empty and non-null, if reading throws IOException.
        List<Focus> focuses = new ArrayList<Focus>();
        try {
            JsonNode focusJsonNode = objectMapper.readTree(data).path(FocusesJsonTag);
            JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, Focus.class);
            focuses = objectMapper.readValue(focusJsonNode.toString(), type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return focuses;
    }

    public static Focus parseFocusObject(String data) {
        ObjectMapper objectMapper = new ObjectMapper();
        Focus focus = null;
        try {
            // path, unlike get, never returns null, so a missing "focus" key does not fail at this
            // line. On IOException the method returns null.
            JsonNode focusJsonNode = objectMapper.readTree(data).path(FocusJsonTag);
            focus = objectMapper.readValue(focusJsonNode.toString(), Focus.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return focus;
    }

    @Override
    public String toString() {
        return "Focus{" +
                "focusId=" + focusId +
                ", focus_cz=" + focus_cz +
                ", focus_dl=" + focus_dl +
                ", focus_kj=" + focus_kj +
                ", focusGame=" + focusGame +
                '}';
    }
}
