package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.lib.Format;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DailianOrder implements Serializable {
    /**
     * Keys in the server reply read by the image parser, the single-order parsers and the list
     * parser, respectively.
     */
    @JsonIgnore
    private static final String ImageJsonTag = "dlImages";
    @JsonIgnore
    private static final String OrderJsonTag = "order";
    @JsonIgnore
    private static final String OrdersJsonTag = "orders";
    /**
     * Wire values of the order state; toString returns the lowercase code held in the state field,
     * which the state checks below compare against.
     */
    public enum State {
        UNPAY("unpay"), HANDLE("handling"), NEW("new"), DONE("done"), CONFIRM("confirmed"), REVOKE("revoke");
        private String state;
        State(String state) {
            this.state = state;
        }
        @Override
        public String toString() {
            return state;
        }
    }
    /**
     * Maps each type code to a localised label from string resources. The anonymous subclass fills
     * it when the class is first initialised, calling ShouYouXiaApplication.getInstance() each
     * time, so that instance must already exist by then.
     */
    private static final HashMap<String, String> dbDailianType = new HashMap<String, String>() {
        {
            put("normal", ShouYouXiaApplication.getInstance().getString(R.string.dailian_request_dailian_normal));
            put("sup", ShouYouXiaApplication.getInstance().getString(R.string.youzhi_dailian_level_one));
            put("sup1", ShouYouXiaApplication.getInstance().getString(R.string.youzhi_dailian_level_two));
            put("sup2", ShouYouXiaApplication.getInstance().getString(R.string.youzhi_dailian_level_three));
            put("sup3", ShouYouXiaApplication.getInstance().getString(R.string.youzhi_dailian_level_four));
            put("sup4", ShouYouXiaApplication.getInstance().getString(R.string.youzhi_dailian_level_five));
            put("sup5", ShouYouXiaApplication.getInstance().getString(R.string.youzhi_dailian_level_six));
            put("sup6", ShouYouXiaApplication.getInstance().getString(R.string.youzhi_dailian_level_seven));
            put("sup7", ShouYouXiaApplication.getInstance().getString(R.string.youzhi_dailian_level_eight));
            put("sup8", ShouYouXiaApplication.getInstance().getString(R.string.youzhi_dailian_level_nine));
            put("sup9", ShouYouXiaApplication.getInstance().getString(R.string.youzhi_dailian_level_ten));
            put("yajin", ShouYouXiaApplication.getInstance().getString(R.string.dailian_request_dailian_yajin));
        }
    };
    private String orderId;
    private String comments;
    private String content;
    /**
     * Type code such as "normal", "yajin" or "sup" to "sup9"; it keys both the label map and the
     * multiplier in getDailianPrice.
     */
    private String dltype;
    private String dlStartTime;
    private String startTime;
    private String endTime;
    private String evaluation;
    private float guranteeFee;
    /**
     * Holds the string built by Format.formatImagesStoreInDB with "<d>" when set by
     * parseDailianImageObject.
     */
    private String images;
    /**
     * State code compared against the State values; getDailianState and isOrderFinished need it
     * non-null.
     */
    private String state;
    private String title;
    private float price;
    private String extractionCode;
    private String createTime;
    private String acceptTime;
    private Game game;
    private boolean submitbyme;
    private Appeal appeal;
    private Comment comment;
    private GameAccount gameAccount;

    public DailianOrder() {}

    /**
     * Fills the fields a new order is created from; id, state, type and the linked objects stay
     * null until set or parsed.
     */
    public DailianOrder(String content, String title, String startTime, String endTime, String images, float price) {
        this.content = content;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.price = price;
        this.images = images;
    }

    public String getExtractionCode() {
        return extractionCode;
    }

    public void setExtractionCode(String extractionCode) {
        this.extractionCode = extractionCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDltype() {
        return dltype;
    }

    public void setDltype(String dltype) {
        this.dltype = dltype;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public float getGuranteeFee() {
        return guranteeFee;
    }

    public void setGuranteeFee(float guranteeFee) {
        this.guranteeFee = guranteeFee;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDlStartTime() {
        return dlStartTime;
    }

    public void setDlStartTime(String dlStartTime) {
        this.dlStartTime = dlStartTime;
    }

    /**
     * Returns null for an unknown or null dltype, since HashMap.get returns null for absent keys.
     */
    public String mapDianlianType() {
        return dbDailianType.get(dltype);
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public GameAccount getGameAccount() {
        return gameAccount;
    }

    public void setGameAccount(GameAccount gameAccount) {
        this.gameAccount = gameAccount;
    }

    public boolean isSubmitbyme() {
        return submitbyme;
    }

    public void setSubmitbyme(boolean submitbyme) {
        this.submitbyme = submitbyme;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public Appeal getAppeal() {
        return appeal;
    }

    public void setAppeal(Appeal appeal) {
        this.appeal = appeal;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    @JsonIgnore
    public boolean isAndroidDailian() {
        // Any device name other than "ios", ignoring case, counts as Android; game, its platform
        // and the device name must all be non-null.
        return !game.getPlatform().getDevice().toLowerCase().equals("ios");
    }

    @JsonIgnore
    public boolean isOrderFinished() {
        // Both done and confirmed count as finished; every other state, including revoke, does
        // not.
        return state.equals(State.DONE.toString()) || state.equals(State.CONFIRM.toString());
    }

    /**
     * Scales the base price by 1.1 for "sup" up to 2.0 for "sup9", in steps of 0.1, while
     * "normal", "yajin" and any other code leave it unchanged. Example: "sup3" with price 100
     * gives 100 × 1.4 = 140, computed in double and cast back to float. dltype must not be null,
     * since switching on a null string throws NullPointerException.
     */
    public static float getDailianPrice(String dltype, float price) {
        switch (dltype) {
            case "sup":
                price = (float) (price * 1.1);
                break;
            case "sup1":
                price = (float) (price * 1.2);
                break;
            case "sup2":
                price = (float) (price * 1.3);
                break;
            case "sup3":
                price = (float) (price * 1.4);
                break;
            case "sup4":
                price = (float) (price * 1.5);
                break;
            case "sup5":
                price = (float) (price * 1.6);
                break;
            case "sup6":
                price = (float) (price * 1.7);
                break;
            case "sup7":
                price = (float) (price * 1.8);
                break;
            case "sup8":
                price = (float) (price * 1.9);
                break;
            case "sup9":
                price = price * 2;
                break;
        }
        return price;
    }

    @JsonIgnore
    public float getDailianPrice() {
        return getDailianPrice(dltype, price);
    }

    @JsonIgnore
    public String getDailianState() {
        // Starts empty, so a state code matching none of the six State values yields an empty
        // label.
        String orderState = "";
        if (state.equals(State.UNPAY.toString())) {
            orderState = "未付款";
        } else if (state.equals(State.NEW.toString())) {
            orderState = "未接单";
        } else if (state.equals(State.HANDLE.toString())) {
            orderState = "代练中";
        } else if (state.equals(State.DONE.toString())) {
            orderState = "代练完成";
        } else if (state.equals(State.CONFIRM.toString())) {
            // The confirmed state is shown with the order-comment label rather than a completion
            // label.
            orderState = "订单评论";
        } else if (state.equals(State.REVOKE.toString())) {
            orderState  = "订单撤销";
        }
        return orderState;
    }

    @JsonIgnore
    public String getDailianTitle() {
        // Example: game name G, platform name P and title T give 【G-P】T; game and its platform
        // must be set.
        return String.format("【%s-%s】%s", game.getGameName(), game.getPlatform().getPlatformName(), title);
    }

    @JsonIgnore
    public void parseDailianImageObject(String data) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode ImagesJsonNode = objectMapper.readTree(data).get(ImageJsonTag);
            JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, String.class);
            // The node's JSON text is read back as List of String and collapsed into one string
            // with "<d>", replacing any previous images value; on IOException images keeps its old
            // value.
            List<String> imagesNew = objectMapper.readValue(ImagesJsonNode.toString(), type);
            images = Format.formatImagesStoreInDB(imagesNew, "<d>");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @JsonIgnore
    public void parseDailianOrderObject(String data) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode orderJsonNode = objectMapper.readTree(data).get(OrderJsonTag);
            // Binds the "order" object to a throwaway DailianOrder, then copies only orderId and
            // state into this instance; every other field keeps its current value.
            DailianOrder dailianOrderNew = objectMapper.readValue(orderJsonNode.toString(), DailianOrder.class);
            orderId = dailianOrderNew.getOrderId();
            state = dailianOrderNew.getState();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @JsonIgnore
    public static DailianOrder parseDailianOrderObjectStatic(String data) {
        DailianOrder dailianOrder = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode orderJsonNode = objectMapper.readTree(data).get(OrderJsonTag);
            dailianOrder = objectMapper.readValue(orderJsonNode.toString(), DailianOrder.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dailianOrder;
    }

    @JsonIgnore
    public static List<DailianOrder> parseDailianOrdersObject(String data) {
        // Starts as an empty list, so the caller gets an empty list, not null, when reading throws
        // IOException.
        List<DailianOrder> dailianOrders = new ArrayList<DailianOrder>();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode ordersJsonNode = objectMapper.readTree(data).get(OrdersJsonTag);
            // Building the collection type as ArrayList of DailianOrder makes Jackson bind each
            // array element as a full order, in the reply's order.
            JavaType type = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, DailianOrder.class);
            dailianOrders = objectMapper.readValue(ordersJsonNode.toString(), type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dailianOrders;
    }

    /**
     * extractionCode, createTime, acceptTime, appeal and comment are left out of this text form.
     */
    @Override
    public String toString() {
        return "DailianOrder{" +
                "orderId='" + orderId + '\'' +
                ", comments='" + comments + '\'' +
                ", content='" + content + '\'' +
                ", dltype='" + dltype + '\'' +
                ", dlStartTime='" + dlStartTime + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", evaluation='" + evaluation + '\'' +
                ", guranteeFee=" + guranteeFee +
                ", images='" + images + '\'' +
                ", state='" + state + '\'' +
                ", title='" + title + '\'' +
                ", price=" + price +
                ", game=" + game +
                ", submitbyme=" + submitbyme +
                ", gameAccount=" + gameAccount +
                '}';
    }
}
