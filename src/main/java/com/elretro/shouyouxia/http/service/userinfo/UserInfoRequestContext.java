/*
 * Holds the fields that UserInfoService fills for its account requests. Each request sets only
 * what its endpoint needs and leaves every other field null, false or zero. Several constructors
 * cover common field sets; other mixes use the no-argument constructor followed by setters. The
 * object is passed whole to ServiceLib, so how the fields are encoded is decided there.
 */
package com.elretro.shouyouxia.http.service.userinfo;

import com.elretro.shouyouxia.http.service.RequestContext;
import com.elretro.shouyouxia.model.Pay;

public class UserInfoRequestContext extends RequestContext {
    private String id;
    private String phone;
    private String password;
    private String validationCode;
    /**
     * The two- and three-argument phone constructors set this to "android". The four- and
     * five-argument constructors take it as given, and the setter path leaves it null unless
     * setTerminal is called.
     */
    private String terminal;
    private String walletPassword;
    private String walletPasswordNew;

    /**
     * A primitive, so it reads 0 unless the (id, gameId) constructor or setGameId sets it.
     */
    private int gameId;
    private String nick;
    private String qq;
    private String authAccount;// 申请成为代练需要的授权账号

    // For reset phone number and modify password
    private String newphone;
    private String newPassword;

    // For upload ID
    private String file;

    // For recharge
    private Pay pay;

    // For upload dailian auth
    private String dlAuth;

    // For installation
    private String installationId;
    /**
     * UserInfoService.update_installation stores its installationId argument here, not in the
     * installationId field.
     */
    private String objectId;

    // For upgrade dailian
    private String topOrderId;// 最高级代练单id
    /**
     * A primitive boolean, so it is false unless setQqauth sets it. upgrade_dailian always sets it
     * from its qqAuth argument.
     */
    private boolean qqauth;

    private String avatar;


    /**
     * Used together with setters whenever a request needs a field mix that no constructor covers.
     */
    public UserInfoRequestContext() {
    }

    /**
     * The int second argument keeps this overload apart from the (phone, password) constructor,
     * which takes two Strings.
     */
    public UserInfoRequestContext(String id, int gameId) {
        this.id = id;
        this.gameId = gameId;
    }

    /**
     * The single String is stored as a phone number, not an id. register_validate and
     * reset_validate rely on this.
     */
    public UserInfoRequestContext(String phone) {
        this.phone = phone;
    }

    /**
     * Used by login. It fixes terminal to "android".
     */
    public UserInfoRequestContext(String phone, String password) {
        this.phone = phone;
        this.password = password;
        terminal = "android";
    }

    /**
     * The second argument is stored in password and holds the old password. modify_password passes
     * null for terminal.
     */
    public UserInfoRequestContext(String id, String oldPassword,
                                  String newPassword, String terminal) {
        this.id = id;
        this.password = oldPassword;
        this.newPassword = newPassword;
        this.terminal = terminal;
    }

    /**
     * The argument order is phone, password, code. register and reset pass their values in this
     * order, even though their own parameters list the code before the password.
     */
    public UserInfoRequestContext(String phone, String password,
                                  String validationCode) {
        this.phone = phone;
        this.password = password;
        this.validationCode = validationCode;
        terminal = "android";
    }

    public UserInfoRequestContext(String id, Pay pay) {
        this.id = id;
        this.pay = pay;
    }

    /**
     * For Reset phone number
     */
    public UserInfoRequestContext(String phone, String password,
                                  String newPhone, String validationCode, String terminal) {
        // reset_phone in UserInfoService sets the same four fields through setters and leaves
        // terminal unset, while this overload also sets terminal.
        this.phone = phone;
        this.password = password;
        this.newphone = newPhone;
        this.validationCode = validationCode;
        this.terminal = terminal;
    }

    public String getTopOrderId() {
        return topOrderId;
    }

    public void setTopOrderId(String topOrderId) {
        this.topOrderId = topOrderId;
    }

    public String getAuthAccount() {
        return authAccount;
    }

    public void setAuthAccount(String authAccount) {
        this.authAccount = authAccount;
    }

    public boolean isQqauth() {
        return qqauth;
    }

    public void setQqauth(boolean qqauth) {
        this.qqauth = qqauth;
    }

    public String getInstallationId() {
        return installationId;
    }

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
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

    public String getValidationCode() {
        return validationCode;
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }

    public String getWalletPassword() {
        return walletPassword;
    }

    public void setWalletPassword(String walletPassword) {
        this.walletPassword = walletPassword;
    }

    public String getWalletPasswordNew() {
        return walletPasswordNew;
    }

    public void setWalletPasswordNew(String walletPasswordNew) {
        this.walletPasswordNew = walletPasswordNew;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getNewphone() {
        return newphone;
    }

    public void setNewphone(String newphone) {
        this.newphone = newphone;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public Pay getPay() {
        return pay;
    }

    public void setPay(Pay pay) {
        this.pay = pay;
    }

    public String getDlAuth() {
        return dlAuth;
    }

    public void setDlAuth(String dlAuth) {
        this.dlAuth = dlAuth;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
