// Backend stand-in for .../WebApp/userinfo/* (UserInfoService): accounts, SMS codes, profile, dailian ability,
// wallet password. Bodies are UserInfoRequestContext; passwords arrive as the app's MD5 text and are compared as sent.
package backend;

import backend.Store.User;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

public class UserService implements Backend.Service {
    private Store store;
    /** Campaign pages by user phone. */
    public final Map<String, String> campaigns = new HashMap<>();

    @Override
    public void register(Backend backend) {
        store = backend.store;
        backend.route("userinfo/register/validate", c -> {
            phone(c.text("phone"));
            if (store.byPhone(c.text("phone")) != null) {
                throw Backend.refuse(2);
            }
            store.sendCode(c.text("phone"), "register");
            return Backend.json();
        });
        backend.route("userinfo/register/", c -> {
            if (store.byPhone(c.text("phone")) != null) {
                throw Backend.refuse(2);
            }
            store.checkCode(c.text("phone"), "register", c.text("validationCode"));
            return Backend.userReply(store.addUser(c.text("phone"), c.text("password")));
        });
        // A login reply names the campaign page ("url") the operator has put up for that phone, if any.
        backend.route("userinfo/login/", c -> Backend.userReply(login(c.text("phone"), c.text("password")))
                .put("url", campaigns.get(c.text("phone"))));
        backend.route("userinfo/reset/validate", c -> {
            phone(c.text("phone"));
            existing(c.text("phone"));
            store.sendCode(c.text("phone"), "reset");
            return Backend.json();
        });
        backend.route("userinfo/reset/", c -> {
            User user = existing(c.text("phone"));
            store.checkCode(c.text("phone"), "reset", c.text("validationCode"));
            user.password = c.text("password");
            return Backend.userReply(user);
        });
        backend.route("userinfo/setnickname", c -> {
            User user = store.user(c.text("id"));
            user.nick = c.text("nick");
            return Backend.userReply(user);
        });
        backend.route("userinfo/qq/modify", c -> {
            User user = store.user(c.text("id"));
            user.qq = c.text("qq");
            return Backend.userReply(user);
        });
        backend.route("userinfo/avatar", c -> {
            User user = store.user(c.text("id"));
            user.avatar = uploaded(c.text("avatar"), user);
            return Backend.userReply(user);
        });
        backend.route("userinfo/idcard/upload", c -> {
            User user = store.user(c.text("id"));
            user.idCardFile = uploaded(c.text("file"), user);
            if ("no".equals(user.dlType)) {
                user.dlType = "review";
            }
            return Backend.userReply(user);
        });
        backend.route("userinfo/dailian/ability/possible", c -> {
            upgradable(store.user(c.text("id")));
            return Backend.json();
        });
        backend.route("userinfo/dailian/ability/upgrade", c -> {
            User user = store.user(c.text("id"));
            upgradable(user);
            if (c.text("dlAuth") != null) {
                uploaded(c.text("dlAuth"), user);
            }
            user.dlTypeOld = user.dlType;
            user.dlType = "review_sup";
            user.upgradeTime = System.currentTimeMillis();
            return Backend.userReply(user);
        });
        backend.route("userinfo/dailian/ability", c -> {
            User user = store.user(c.text("id"));
            ObjectNode data = Backend.json();
            data.put("total", user.dlDone).put("good", user.dlDone == 0 ? 0 : user.dlGood * 10000 / user.dlDone)
                    .put("submit", user.dlSubmit);
            return data;
        });
        backend.route("userinfo/resetphone/validate", c -> {
            phone(c.text("newphone"));
            if (store.byPhone(c.text("newphone")) != null) {
                throw Backend.refuse(2);
            }
            store.sendCode(c.text("newphone"), "resetphone");
            return Backend.json();
        });
        backend.route("userinfo/resetphone", c -> {
            User user = login(c.text("phone"), c.text("password"));
            phone(c.text("newphone"));
            if (store.byPhone(c.text("newphone")) != null) {
                throw Backend.refuse(2);
            }
            store.checkCode(c.text("newphone"), "resetphone", c.text("validationCode"));
            user.phone = c.text("newphone");
            return Backend.userReply(user);
        });
        backend.route("userinfo/modifypassword", c -> {
            User user = store.auth(c.text("id"), c.text("password"));
            user.password = c.text("newPassword");
            return Backend.userReply(user);
        });
        backend.route("userinfo/wallet/set", c -> {
            User user = store.user(c.text("id"));
            if (user.isPasswordSet) {
                store.checkWalletPassword(user, c.text("walletPassword"), 22);
            }
            if (c.text("walletPasswordNew") == null) {
                throw Backend.refuse(22);
            }
            user.walletPassword = c.text("walletPasswordNew");
            user.isPasswordSet = true;
            return Backend.userReply(user);
        });
        backend.route("userinfo/wallet/check", c -> {
            store.checkWalletPassword(store.user(c.text("id")), c.text("walletPassword"), 22);
            return Backend.json();
        });
        backend.route("userinfo/refreshuser", c -> Backend.userReply(store.auth(c.text("id"), c.text("password"))));
    }

    private static void phone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw Backend.refuse(13);
        }
    }

    private User existing(String phone) {
        User user = store.byPhone(phone);
        if (user == null) {
            throw Backend.refuse(1);
        }
        return user;
    }

    private User login(String phone, String password) {
        User user = existing(phone);
        if (!user.password.equals(password)) {
            throw Backend.refuse(4);
        }
        return user;
    }

    /** A file name this user (or nobody in particular) uploaded; anything else is refused. */
    private String uploaded(String name, User user) {
        if (name == null || !store.uploads.containsKey(name)
                || store.uploads.get(name) != null && !store.uploads.get(name).equals(user.id)) {
            throw Backend.refuse(52);
        }
        return name;
    }

    /** dailian/ability/possible: only a dailian below the top level, no upgrade pending or in the last week. */
    private static void upgradable(User user) {
        switch (user.dlType) {
            case "no":
            case "review":
                throw Backend.refuse(70);
            case "review_sup":
            case "sup9":
                throw Backend.refuse(92);
            default:
                if (System.currentTimeMillis() - user.upgradeTime < 7 * 86400000L) {
                    throw Backend.refuse(92);
                }
        }
    }
}
