/*
 * Maps each user-account operation to its path segment. toString returns that segment, so a
 * constant can be appended straight onto a base URL string. The constants carry only the relative
 * part, and UserInfoService chooses the base. UPLOAD and AVATARUpload hold the same segment; only
 * the base each is joined to tells them apart.
 */
package com.elretro.shouyouxia.http.service.userinfo;

enum UserInfoRequestURL {

    /**
     * 注册的获取验证码
     */
    REGISTER_VALIDATION("register/validate"),

    /**
     * 注册
     */
    REGISTER("register/"),

    /**
     * 登录
     */
    LOGIN("login/"),

    /**
     * 忘记密码的获取验证码
     */
    RESET_VALIDATION("reset/validate"),

    /**
     * 重置密码
     */
    RESET("reset/"),

    /**
     * 设置昵称
     */
    SETNICK("setnickname"),

    /**
     * 保存QQ号
     */
    SETQQ("qq/modify"),

    /**
     * 上传图片
     */
    UPLOAD("upload"),

    /**
     * 上传头像
     */
    AVATARUpload("upload"),

    /**
     * 上传头像地址
     */
    AVATARADDRESS("avatar"),

    /**
     * 上传代练授权截图
     */
    UPLOADDAILIANPIC("dl/au/upload"),

    /**
     * 是否可以申请升级代练
     */
    UPGRADEDAILIANPOSSIBLE("dailian/ability/possible"),

    /**
     * 上传身份证认证信息
     */
    IDREVIEW("idcard/upload"),

    /**
     * 申请升级为代练
     */
    UPGRADEDAILIAN("dailian/ability/upgrade"),

    /**
     * 修改手机前的验证码验证
     */
    RESETPHONE_VALIDATION("resetphone/validate"),

    /**
     * 重置手机
     */
    RESETPHONE("resetphone"),

    /**
     * 修改密码
     */
    MODIFYPASSWORD("modifypassword"),

    /**
     * 设置钱包密码
     */
    SETWALLET("wallet/set"),

    /**
     * 验证钱包密码
     */
    WALLETCHECK("wallet/check"),

    /**
     * 钱包充值
     */
    WALLETRECHARGE("wallet/charge"),

    /**
     * 更新用户信息
     */
    REFRESHUSER("refreshuser"),

    /**
     * 更新installation ID
     */
    UPDATEINSTALLATIONID("installation"),

    /**
     * 获取代练能力
     */
    GETDAILIANABILITY("dailian/ability");

    /**
     * Used exactly as written after whatever base the caller prepends. There is no leading slash,
     * and some segments end in a slash while others do not.
     */
    private String url;

    UserInfoRequestURL(String url) {
        this.url = url;
    }

    /**
     * String concatenation calls this method. So apiInterface + LOGIN yields the base followed by
     * login/, not the constant's name.
     */
    @Override
    public String toString() {
        return url;
    }
}
