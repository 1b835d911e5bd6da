// Backend stand-in for .../api/userinfo/wallet/detail (WalletDetailService): the user's ledger (Store.User.ledger,
// every change of the balance, newest first) page by page as {"transactions": [Transaction]}; and
// .../WebApp/userinfo/wallet/charge (UserInfoService.recharge_wallet, body {id, pay}): the wallet is topped up only by
// the Alipay or WeChat SDK, so the reply carries the SDK's order string and nothing is credited (31 for any other pay).
package backend;

import backend.Store.Entry;
import backend.Store.User;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailService implements Backend.Service {
    @Override
    public void register(Backend backend) {
        Store store = backend.store;
        backend.route("userinfo/wallet/detail", c -> {
            List<ObjectNode> rows = new ArrayList<>();
            for (Entry entry : store.user(c.text("userId")).ledger) {
                rows.add(entry.json());
            }
            return Backend.json().set("transactions", ChongzhiService.page(rows, c.integer("page"), c.integer("size")));
        });
        backend.route("userinfo/wallet/charge", c -> {
            User user = store.user(c.text("id"));
            JsonNode pay = c.node("pay");
            if (!KaijuService.external(pay)) {
                throw Backend.refuse(31);
            }
            return KaijuService.signed(user, pay, store.newOrderId(), "wcz");
        });
    }
}
