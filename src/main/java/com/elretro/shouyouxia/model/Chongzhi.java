package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Chongzhi {
    @JsonIgnore
    private static final String JsonTag = "chongzhis";
    private String chongzhiId;
    private float curPrice;
    private float origPrice;
    /**
     * Multiplier applied to origPrice; zero means curPrice is kept exactly as received from the
     * JSON.
     */
    private float discount;
    private String description;
    private String type;
    private boolean sc;

    public Chongzhi() {}

    public Chongzhi(String chongzhiId, float curPrice, float origPrice) {
        this.chongzhiId = chongzhiId;
        this.curPrice = curPrice;
        this.origPrice = origPrice;
    }

    public String getChongzhiId() {
        return chongzhiId;
    }

    public void setChongzhiId(String chongzhiId) {
        this.chongzhiId = chongzhiId;
    }

    public float getCurPrice() {
        return curPrice;
    }

    public void setCurPrice(float curPrice) {
        this.curPrice = curPrice;
    }

    public float getOrigPrice() {
        return origPrice;
    }

    public void setOrigPrice(float origPrice) {
        this.origPrice = origPrice;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public boolean isSc() {
        return sc;
    }

    public void setSc(boolean sc) {
        this.sc = sc;
    }

    public static List<Chongzhi> parseChongzhisObject(String data) {
        List<Chongzhi> chongzhiHandled = new ArrayList<Chongzhi>();
        try {
            // This mapper keeps Jackson's default of failing on unknown properties, so an
            // unexpected field in any element makes readValue throw. The method then returns an
            // empty list.
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode chongzhisNode = objectMapper.readTree(data).path(JsonTag);
            // Asking for ArrayList of Chongzhi makes Jackson bind each array element through the
            // no-argument constructor and setters.
            JavaType type = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, Chongzhi.class);
            List<Chongzhi> chongzhiNew = objectMapper.readValue(chongzhisNode.toString(), type);
            for (int i = 0; i < chongzhiNew.size(); i++) {
                Chongzhi chongzhi = chongzhiNew.get(i);
                if (chongzhi.getDiscount() != 0) {
                    // Example: origPrice 99 and discount 0.85 give 84.15, which Math.ceil rounds
                    // up to 85, so a discounted price is always rounded up to a whole number.
                    chongzhi.setCurPrice((float) Math.ceil(chongzhi.getOrigPrice() * chongzhi.getDiscount()));
                }
                // Entries go into a separate list created before the try, so a failed read still
                // returns a non-null, empty list.
                chongzhiHandled.add(chongzhi);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return chongzhiHandled;
    }

    @Override
    public String toString() {
        return "Chongzhi{" +
                "chongzhiId='" + chongzhiId + '\'' +
                ", curPrice=" + curPrice +
                ", origPrice=" + origPrice +
                ", discount=" + discount +
                ", description='" + description + '\'' +
                ", type='" + type + '\'' +
                ", sc=" + sc +
                '}';
    }
}
