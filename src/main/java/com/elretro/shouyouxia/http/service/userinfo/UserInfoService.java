/*
 * Turns each user-account action into a request. It fills a UserInfoRequestContext with the fields
 * that action needs, joins a base prefix to a UserInfoRequestURL segment, and passes both to
 * ServiceLib.do_send_post_message under this class's TAG. Image uploads instead hand a list of
 * files to an UploadImageTask, with the same listener and source but without TAG. Results go to
 * the listener the shared instance holds at send time, and getInstance replaces that listener on
 * every call.
 */
package com.elretro.shouyouxia.http.service.userinfo;

import android.util.Log;

import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;
import com.elretro.shouyouxia.model.Pay;
import com.elretro.shouyouxia.task.UploadImageTask;

import java.io.File;
import java.util.List;

public class UserInfoService {

    private static final String TAG = "shouyouxia.UserInfoService";
    /**
     * There are three relative prefixes. The constructor puts the WebApp root in front of
     * apiInterface and the ImageApp root in front of the other two. Field initializers run again
     * for each object, so each root is added once per instance.
     */
    private String apiInterface = "userinfo/";
    private String imgInterface = "id/";
    private String avatarInterface = "avatar/";


    private ServiceListener serviceListener;
    private static UserInfoService userInfoService;

    public UserInfoService(ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
        apiInterface = "https://www.app-server.example:8443/WebApp/" + apiInterface;
        imgInterface = "https://www.app-server.example:8443/ImageApp/" + imgInterface;
        avatarInterface = "https://www.app-server.example:8443/ImageApp/" + avatarInterface;
    }

    /**
     * Same scheme as TixianService.getInstance: one lazily created instance, whose listener is
     * replaced by each caller's listener.
     */
    public static UserInfoService getInstance(ServiceListener serviceListener) {
        if (userInfoService == null) {
            userInfoService = new UserInfoService(serviceListener);
        } else {
            userInfoService.serviceListener = serviceListener;
        }
        return userInfoService;
    }

    /**
     * Sets only phone. reset_validate builds the same context shape, and the two differ only in
     * the URL segment.
     */
    public void register_validate(int source, String phoneNum) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext(
                phoneNum);
        String requestURL = apiInterface + UserInfoRequestURL.REGISTER_VALIDATION;
        ServiceLib.do_send_post_message(source, requestContext, requestURL, serviceListener, TAG);
    }

    /**
     * The constructor takes (phone, password, code), so password and validationCode are passed in
     * the reverse of this method's parameter order. terminal becomes "android".
     */
    public void register(int source, String phoneNum, String validationCode,
                         String password) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext(
                phoneNum, password, validationCode);
        String requestURL = apiInterface + UserInfoRequestURL.REGISTER;
        ServiceLib.do_send_post_message(source, requestContext, requestURL, serviceListener, TAG);
    }

    /**
     * The two-String constructor stores its arguments as phone and password and adds terminal
     * "android".
     */
    public void login(int source, String phoneNum, String password) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext(
                phoneNum, password);
        String requestURL = apiInterface + UserInfoRequestURL.LOGIN;
        ServiceLib.do_send_post_message(source, requestContext, requestURL, serviceListener, TAG);
    }

    public void reset_validate(int source, String phoneNum) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext(
                phoneNum);
        String requestURL = apiInterface + UserInfoRequestURL.RESET_VALIDATION;
        ServiceLib.do_send_post_message(source, requestContext, requestURL, serviceListener, TAG);
    }

    public void reset(int source, String phoneNum, String validationCode,
                      String password) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext(
                phoneNum, password, validationCode);
        String requestURL = apiInterface + UserInfoRequestURL.RESET;
        ServiceLib.do_send_post_message(source, requestContext, requestURL, serviceListener, TAG);
    }

    /**
     * Sends only id and nick. Every other context field stays at its default.
     */
    public void set_nick_name(int source, String id, String nickname) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext();
        requestContext.setId(id);
        requestContext.setNick(nickname);
        String requestURL = apiInterface + UserInfoRequestURL.SETNICK;
        ServiceLib.do_send_post_message(source, requestContext, requestURL, serviceListener, TAG);
    }

    public void set_qq(int source, String id, String qqNum) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext();
        requestContext.setQq(qqNum);
        requestContext.setId(id);
        String requestURL = apiInterface + UserInfoRequestURL.SETQQ;
        ServiceLib.do_send_post_message(source, requestContext, requestURL, serviceListener, TAG);
    }

    /**
     * Joins UPLOAD to the ImageApp id/ prefix and sends the files through UploadImageTask, with no
     * request context. The upload_id(int, String, String) overload instead posts a file path
     * string to the IDREVIEW endpoint under the WebApp prefix.
     */
    public void upload_id(int source, List<File> files, String id) {
        String requestURL = imgInterface + UserInfoRequestURL.UPLOAD;
        UploadImageTask uploadImageTask = new UploadImageTask(
                requestURL, serviceListener, source, id);
        uploadImageTask.execute(files);
    }

    /**
     * Same flow as upload_id with files, but joined to the avatar prefix. AVATARUpload's segment
     * equals UPLOAD's, so only this prefix separates the two endpoints.
     */
    public void upload_avatar(int source, List<File> imgList, String id) {
        String requestURL = avatarInterface + UserInfoRequestURL.AVATARUpload;
        Log.d(this.getClass().getName(), "upload_avatar: " + requestURL);
        UploadImageTask uploadImageTask = new UploadImageTask(requestURL, serviceListener, source, id);
        uploadImageTask.execute(imgList);
    }

    /**
     * Posts to the WebApp prefix, not an image prefix. imgPath is sent as the avatar string
     * exactly as given.
     */
    public void upload_avatar_address(int source, String id, String imgPath) {
        String requestURL = apiInterface + UserInfoRequestURL.AVATARADDRESS;
        UserInfoRequestContext requestContext = new UserInfoRequestContext();
        requestContext.setId(id);
        requestContext.setAvatar(imgPath);
        ServiceLib.do_send_post_message(source, requestContext, requestURL, serviceListener, TAG);
    }

    /**
     * Joins the segment directly to the ImageApp root, without going through imgInterface or
     * avatarInterface, so dl/au/upload sits right under that root.
     */
    public void upload_dailian_pic(int source, List<File> files, String id) {
        String requestURL = "https://www.app-server.example:8443/ImageApp/" + UserInfoRequestURL.UPLOADDAILIANPIC;
        UploadImageTask uploadImageTask = new UploadImageTask(
                requestURL, serviceListener, source, id);
        uploadImageTask.execute(files);
    }

    public void upgrade_possible(int source, String id) {
        String requsetURL = apiInterface + UserInfoRequestURL.UPGRADEDAILIANPOSSIBLE;
        UserInfoRequestContext requestContext = new UserInfoRequestContext();
        requestContext.setId(id);
        ServiceLib.do_send_post_message(source, requestContext, requsetURL, serviceListener, TAG);
    }

    /**
     * Overloads the list-based upload_id. This one sends no file bytes: filePath goes into the
     * context's file field as a string.
     */
    public void upload_id(int source, String filePath, String id) {
        String requestUrl = apiInterface + UserInfoRequestURL.IDREVIEW;
        UserInfoRequestContext requestContext = new UserInfoRequestContext();
        requestContext.setId(id);
        requestContext.setFile(filePath);
        ServiceLib.do_send_post_message(source, requestContext, requestUrl, serviceListener, TAG);
    }

    /**
     * Fills five fields: dlAuth, id, topOrderId, authAccount and qqauth. phone, password and
     * terminal stay null.
     */
    public void upgrade_dailian(int source, String filePath, String id,
                                String topOrderId, String authAccount, boolean qqAuth) {
        String requestUrl = apiInterface + UserInfoRequestURL.UPGRADEDAILIAN;
        UserInfoRequestContext requestContext = new UserInfoRequestContext();
        // The filePath argument, the uploaded authorisation screenshot, goes into dlAuth.
        requestContext.setDlAuth(filePath);
        requestContext.setId(id);
        requestContext.setTopOrderId(topOrderId);
        requestContext.setAuthAccount(authAccount);
        requestContext.setQqauth(qqAuth);
        ServiceLib.do_send_post_message(source, requestContext, requestUrl, serviceListener, TAG);
    }

    /**
     * The number goes into newphone, not phone, so the code is requested for the number being
     * switched to.
     */
    public void reset_phone_validation(int source, String phoneNum) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext();
        requestContext.setNewphone(phoneNum);
        String requestURL = apiInterface
                + UserInfoRequestURL.RESETPHONE_VALIDATION;
        ServiceLib.do_send_post_message(source, requestContext, requestURL, serviceListener, TAG);
    }

    /**
     * Fills the same four fields as the five-argument constructor, but through setters, which
     * leaves terminal null.
     */
    public void reset_phone(int source, String phoneNum, String pwd,
                            String newPhone, String validationCode) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext();
        requestContext.setPhone(phoneNum);
        requestContext.setPassword(pwd);
        requestContext.setNewphone(newPhone);
        requestContext.setValidationCode(validationCode);
        String url = apiInterface + UserInfoRequestURL.RESETPHONE;
        ServiceLib.do_send_post_message(source, requestContext, url, serviceListener, TAG);
    }

    /**
     * Passes null as terminal, so unlike login this context carries no terminal value.
     */
    public void modify_password(int source, String id, String oldPassword,
                                String newPassword) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext(id,
                oldPassword, newPassword, null);
        String requestURL = apiInterface + UserInfoRequestURL.MODIFYPASSWORD;
        ServiceLib.do_send_post_message(source, requestContext, requestURL, serviceListener, TAG);
    }

    /**
     * Sends the current and the new wallet password together in one request.
     */
    public void set_wallet_password(int source, String id,
                                    String walletPassword, String walletPasswordNew) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext();
        requestContext.setId(id);
        requestContext.setWalletPassword(walletPassword);
        requestContext.setWalletPasswordNew(walletPasswordNew);
        String requestURL = apiInterface + UserInfoRequestURL.SETWALLET;
        ServiceLib.do_send_post_message(source, requestContext, requestURL, serviceListener, TAG);
    }

    public void validate_wallet_password(int source, String id,
                                         String walletPassword) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext();
        requestContext.setId(id);
        requestContext.setWalletPassword(walletPassword);
        String requestURL = apiInterface + UserInfoRequestURL.WALLETCHECK;
        ServiceLib.do_send_post_message(source, requestContext, requestURL, serviceListener, TAG);
    }

    public void refresh_user(int source, String id, String password) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext();
        requestContext.setId(id);
        requestContext.setPassword(password);
        String requestURL = apiInterface + UserInfoRequestURL.REFRESHUSER;
        ServiceLib.do_send_post_message(source, requestContext, requestURL, serviceListener, TAG);
    }

    /**
     * Uses the (id, Pay) constructor. Every other field stays null, false or zero.
     */
    public void recharge_wallet(int source, String id, Pay pay) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext(id,
                pay);
        String requestURL = apiInterface + UserInfoRequestURL.WALLETRECHARGE;
        ServiceLib.do_send_post_message(source, requestContext, requestURL, serviceListener, TAG);
    }

    /**
     * The installationId argument is stored with setObjectId. The context's installationId field
     * stays null, and the value travels as objectId.
     */
    public void update_installation(int source, String id,
                                    String installationId) {
        UserInfoRequestContext requestContext = new UserInfoRequestContext();
        requestContext.setId(id);
        requestContext.setObjectId(installationId);
        String requestURL = apiInterface
                + UserInfoRequestURL.UPDATEINSTALLATIONID;
        ServiceLib.do_send_post_message(source, requestContext,
                requestURL, serviceListener, TAG);
    }

    /**
     * 获取代练能力
     */
    public void get_dailian_ability(int source, String id) {
        // Sets only id, the same shape as upgrade_possible. The two differ only in the endpoint
        // segment.
        UserInfoRequestContext requestContext = new UserInfoRequestContext();
        requestContext.setId(id);
        String requestURL = apiInterface
                + UserInfoRequestURL.GETDAILIANABILITY;

        ServiceLib.do_send_post_message(source, requestContext,
                requestURL, serviceListener, TAG);
    }

    /**
     * Passes this class's TAG, the same constant every ServiceLib call in this class uses.
     * TixianService passes its own, different TAG.
     */
    public void cancel_all_request() {
        ShouYouXiaApplication.getInstance().cancelPendingRequests(TAG);
    }

}
