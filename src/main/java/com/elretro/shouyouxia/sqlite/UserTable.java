/*
 * Caches the signed-in user's profile, balance and login fields in a table read as a single row
 * through user or userTable. The constructor and update copy the fields of a User model one for
 * one. They always set walletPassword to null rather than taking it from the model. deleteTable
 * removes every row at once, after which both readers return null.
 */
package com.elretro.shouyouxia.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.elretro.shouyouxia.model.User;

@Table(name = "UserTable")
public class UserTable extends Model {


    /**
     * The unique flag makes ActiveAndroid declare the column UNIQUE, so two rows cannot hold the
     * same userId.
     */
    @Column(name = "userId", unique = true)
    private String userId; // 用户id

    @Column(name = "phone")
    private String phone; // 手机号

    @Column(name = "password")
    private String password; // 登录密码

    @Column(name = "terminal")
    private String terminal; // 绑定终端
    @Column(name = "qq")
    private String qq; // qq
    @Column(name = "dlType")
    private String dlType; // 代练类型
    @Column(name = "accountType")
    private String accountType; // 账号类型

    @Column(name = "totalMoney")
    private float totalMoney; // 总余额
    @Column(name = "walletPassword")
    private String walletPassword; // 钱包余额密码: not kept on the device, nothing reads it back

    @Column(name = "isPasswordSet")
    private boolean isPasswordSet; // 余额密码是否设置

    @Column(name = "nick")
    private String nick; // 昵称

    @Column(name = "headImg")
    private String headImg; // 头像

    @Column(name = "lastSMSTime")
    private long lastSMSTime; // 上次发送验证码的时间

    @Column(name = "dlTypeOld")
    private String dlTypeOld;

    /**
     * Returns the first row or null; it runs the same query as user(), so either method can be
     * called.
     */
    public static UserTable userTable() {
        return new Select().from(UserTable.class).executeSingle();
    }

    /**
     * ActiveAndroid needs this no-argument constructor to build rows from query results.
     */
    public UserTable() {

    }

    /**
     * Copies every User field into its column except walletPassword, which is set to null instead
     * of being read from the model.
     */
    public UserTable(User user) {
        this.userId = user.getId();
        this.phone = user.getPhone();
        this.password = user.getPassword();
        this.terminal = user.getTerminal();
        this.qq = user.getQq();
        this.dlType = user.getDlType();
        this.accountType = user.getAccountType();
        this.totalMoney = user.getTotalMoney();
        this.walletPassword = null;
        this.isPasswordSet = user.isPasswordSet();
        this.nick = user.getNick();
        this.headImg = user.getHeadImg();
        this.lastSMSTime = user.getLastSMSTime();
        this.dlTypeOld = user.getDlTypeOld();
    }

    /**
     * Overwrites every column from the given User, userId included, and again nulls
     * walletPassword; nothing reaches the database until save is called on this row.
     */
    public void update(User user) {
        this.userId = user.getId();
        this.phone = user.getPhone();
        this.password = user.getPassword();
        this.terminal = user.getTerminal();
        this.qq = user.getQq();
        this.dlType = user.getDlType();
        this.accountType = user.getAccountType();
        this.totalMoney = user.getTotalMoney();
        this.walletPassword = null;
        this.isPasswordSet = user.isPasswordSet();
        this.nick = user.getNick();
        this.headImg = user.getHeadImg();
        this.lastSMSTime = user.getLastSMSTime();
        this.dlTypeOld = user.getDlTypeOld();
    }

    public String getDlTypeOld() {
        return dlTypeOld;
    }

    public void setDlTypeOld(String dlTypeOld) {
        this.dlTypeOld = dlTypeOld;
    }

    /**
     * Same single-row query as userTable; it yields null before any user has been saved and after
     * deleteTable has run.
     */
    public static UserTable user() {
        return new Select().from(UserTable.class).executeSingle();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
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

    public boolean isPasswordSet() {
        return isPasswordSet;
    }

    public void setPasswordSet(boolean passwordSet) {
        isPasswordSet = passwordSet;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getWalletPassword() {
        return walletPassword;
    }

    /**
     * Any value set here is reset to null the next time update runs.
     */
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
     * Deletes all rows in a single statement without loading them first.
     */
    public static void deleteTable() {
        new Delete().from(UserTable.class).execute();
    }
}
