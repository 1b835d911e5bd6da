package com.elretro.shouyouxia.http.service.tixian;

import com.elretro.shouyouxia.http.service.RequestContext;

/**
 * Body shared by the tixian endpoints. The withdrawal request names its user "initiator"; the
 * list and progress requests use id and the md5 password.
 */
public class TixianRequestContext extends RequestContext {
    private String initiator;
    private float amount;
    private String mobile;
    private String certificateNo;
    private String walletPassword;
    private String name;
    private String id;
    private String password;
    private String tixianId;

    // submit a withdrawal; walletPassword is already md5
    public TixianRequestContext(String initiator, float amount, String mobile, String certificateNo,
                                String walletPassword, String name) {
        this.initiator = initiator;
        this.amount = amount;
        this.mobile = mobile;
        this.certificateNo = certificateNo;
        this.walletPassword = walletPassword;
        this.name = name;
    }

    // list
    public TixianRequestContext(String id, String password) {
        this.id = id;
        this.password = password;
    }

    // progress of one withdrawal
    public TixianRequestContext(String id, String password, String tixianId) {
        this.id = id;
        this.password = password;
        this.tixianId = tixianId;
    }

    public String getInitiator() {
        return initiator;
    }

    public float getAmount() {
        return amount;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public String getWalletPassword() {
        return walletPassword;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getTixianId() {
        return tixianId;
    }
}
