/*
 * Holds the logged-in user's account fields, built from the server's user JSON, from a stored
 * UserTable row, or from bare credentials. The parseUserObject overloads all funnel into the
 * four-argument form. That form deserializes the server record and carries over the client-side
 * password and SMS timestamp from an earlier User. It then fixes terminal to android, derives
 * headImg from avatar, and installs the result as the application's current user. lastSMSTime is
 * never read from JSON; the value -1 means no SMS time is recorded.
 */
package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.sqlite.UserTable;

import java.io.IOException;

public class User {
    /**
     * Terminal value that every parsed or default-constructed user carries.
     */
    @JsonIgnore
    private static final String ANDROID = "android";

    @JsonIgnore
    private static final String JsonTag = "user";

    private String id;
    private String phone;
    private String qq;
    private String password;
    private String terminal;
    private String dlType;
    private String accountType;
    private float totalMoney;
    private String walletPassword;
    private boolean isPasswordSet;
    private String nick;
    private String avatar;

    /**
     * Full image address, built from avatar during parsing or copied from the stored row.
     */
    private String headImg;

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    private String dlTypeOld;

    /**
     * Milliseconds since the epoch, or -1 when none is recorded. Because the field is ignored,
     * Jackson never sets it from server JSON.
     */
    @JsonIgnore
    private long lastSMSTime;

    /**
     * Chains to the no-argument constructor first, so terminal and lastSMSTime get their defaults
     * before the given fields are set.
     */
    public User(String id, String phone, String password, String qq) {
        this();
        this.id = id;
        this.phone = phone;
        this.password = password;
        this.qq = qq;
    }

    public User(String password) {
        this();
        this.password = password;
    }

    private static final long LAST_SMS_DEF = -1L;

    public User() {
        this.terminal = ANDROID;
        this.lastSMSTime = LAST_SMS_DEF;
    }

    /**
     * Does not chain to this(), so lastSMSTime keeps Java's default 0 instead of -1. Terminal
     * comes from the row, and avatar stays null.
     */
    public User(UserTable userTable) {
        this.id = userTable.getUserId();
        this.phone = userTable.getPhone();
        this.password = userTable.getPassword();
        this.terminal = userTable.getTerminal();
        this.qq = userTable.getQq();
        this.dlType = userTable.getDlType();
        this.accountType = userTable.getAccountType();
        this.totalMoney = userTable.getTotalMoney();
        this.walletPassword = userTable.getWalletPassword();
        this.isPasswordSet = userTable.isPasswordSet();
        this.nick = userTable.getNick();
        this.headImg = userTable.getHeadImg();
        this.dlTypeOld = userTable.getDlTypeOld();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getDlType() {
        return dlType;
    }

    public void setDlType(String dlType) {
        this.dlType = dlType;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public float getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(float totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getWalletPassword() {
        return walletPassword;
    }

    public void setWalletPassword(String walletPassword) {
        this.walletPassword = walletPassword;
    }

    public long getLastSMSTime() {
        return lastSMSTime;
    }

    public void setLastSMSTime(long lastSMSTime) {
        this.lastSMSTime = lastSMSTime;
    }

    /**
     * Stamps the current wall-clock time in milliseconds; clearLastSMSTime restores the -1
     * sentinel.
     */
    public void setLastSMSTime() {
        this.lastSMSTime = System.currentTimeMillis();
    }

    public String getDlTypeOld() {
        return dlTypeOld;
    }

    public void setDlTypeOld(String dlTypeOld) {
        this.dlTypeOld = dlTypeOld;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public boolean isPasswordSet() {
        return isPasswordSet;
    }

    public void setIsPasswordSet(boolean isPasswordSet) {
        this.isPasswordSet = isPasswordSet;
    }

    public void clearLastSMSTime() {
        this.lastSMSTime = LAST_SMS_DEF;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @JsonIgnore
    public static User parseUserObject(String response, boolean storeSP) {
        // Uses the application's current user as the source of the password and SMS time.
        return parseUserObject(response, ShouYouXiaApplication.getCurrentUser(), storeSP);
    }

    @JsonIgnore
    public static User parseUserObject(String response, User userOriginal) {
        return parseUserObject(response, userOriginal, false);
    }

    @JsonIgnore
    public static User parseUserObject(String response, String password, boolean storeSP) {
        // Wraps the password in a fresh User, so the result gets that password and a lastSMSTime
        // of -1.
        return parseUserObject(response, new User(password), storeSP);
    }

    @JsonIgnore
    public static User parseUserObject(String response, User userOriginal, boolean storeSP) {
        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown server fields are skipped instead of failing the whole parse.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        User result;
        try {
            JsonNode jsonNode = objectMapper.readTree(response);
            JsonNode userNode = jsonNode.get(JsonTag);
            // Only the object under user is mapped. Fields absent there keep the no-argument
            // constructor's defaults, and the next lines overwrite some of them.
            result = objectMapper.readValue(userNode.toString(), User.class);
            // These values exist only on the client, so they come from userOriginal rather than
            // the response.
            result.setLastSMSTime(userOriginal.getLastSMSTime());
            result.setTerminal(ANDROID);
            result.setPassword(userOriginal.getPassword());
            // The avatar value is appended to a fixed image base address. A null avatar appends
            // the text null.
            String url = String.format("%s%s", "https://images.example:8443/ImageApp/", result.avatar);
            result.setHeadImg(url);
            // Side effect: the parsed user replaces the application's current user before it is
            // returned.
            ShouYouXiaApplication.setUser(result);
        } catch (IOException e) {
            e.printStackTrace();
            // A read or mapping failure returns null and leaves the current user unchanged, since
            // setUser is never reached.
            result = null;
        }
        return result;
    }

    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", phone='" + phone + '\'' +
                ", qq='" + qq + '\'' +
                ", password='" + password + '\'' +
                ", terminal='" + terminal + '\'' +
                ", dlType='" + dlType + '\'' +
                ", accountType='" + accountType + '\'' +
                ", totalMoney=" + totalMoney +
                ", walletPassword='" + walletPassword + '\'' +
                ", isPasswordSet=" + isPasswordSet +
                ", nick='" + nick + '\'' +
                ", lastSMSTime=" + lastSMSTime +
                '}';
    }
}
