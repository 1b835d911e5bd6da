// Backend stand-in for .../WebApp/tixian/* (TixianService): withdrawals to an Alipay account. save checks the wallet
// password (4) and the balance (24), takes the amount from the wallet (ledger: "wtx" 98% via "ali", "tixianExpense" 2%)
// and starts the withdrawal (new); list/user and progress (id + md5 password) list them and their steps (TixianSubmit,
// TixianHandling, TixianTransferred). Tests play the operator with TixianService.advance(txId): new -> handling -> done.
package backend;

import backend.Store.User;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TixianService implements Backend.Service {
    /** Withdrawals, newest first, as the app's Tixian reads them; txId -> user id, txId -> its TixianProgress rows. */
    private final List<ObjectNode> tixians = new ArrayList<>();
    private final Map<String, String> owners = new HashMap<>();
    private final Map<String, ArrayNode> progresses = new HashMap<>();
    private int nextProgress = 1;

    @Override
    public void register(Backend backend) {
        Store store = backend.store;
        backend.route("tixian/save", c -> {
            User user = store.user(c.text("initiator"));
            store.checkWalletPassword(user, c.text("walletPassword"), 4);
            double amount = Store.money(c.number("amount")), fee = Store.money(amount * 0.02);
            if (amount <= 0 || amount >= 2000) {
                throw Backend.refuse(28);
            }
            if (user.totalMoney + 0.005 < amount) {
                throw Backend.refuse(24);
            }
            String txId = store.newOrderId();
            store.debit(user, amount - fee, "wtx", txId);
            user.ledger.get(0).payWay = "ali";
            store.debit(user, fee, "tixianExpense", txId);
            ObjectNode tixian = Backend.json().put("txId", txId).put("accNo", c.text("mobile")).put("price", amount)
                    .put("state", "new").put("createTime", Store.now());
            tixians.add(0, tixian);
            owners.put(txId, user.id);
            progresses.put(txId, Backend.MAPPER.createArrayNode());
            step(txId, "TixianSubmit", null, amount);
            return Backend.json();
        });
        backend.route("tixian/list/user", c -> {
            User user = store.auth(c.text("id"), c.text("password"));
            ObjectNode data = Backend.json();
            ArrayNode list = data.putArray("tixians");
            for (ObjectNode tixian : tixians) {
                if (user.id.equals(owners.get(tixian.get("txId").asText()))) {
                    list.add(tixian);
                }
            }
            return data;
        });
        backend.route("tixian/progress", c -> {
            User user = store.auth(c.text("id"), c.text("password"));
            if (!user.id.equals(owners.get(c.text("tixianId")))) {
                throw Backend.refuse(52);
            }
            return Backend.json().set("progresses", progresses.get(c.text("tixianId")));
        });
    }

    private void step(String txId, String state, String way, double total) {
        progresses.get(txId).addObject().put("progressId", nextProgress++).put("progressState", state)
                .put("tixianWay", way).put("tixianTotal", total).put("createTime", Store.now());
    }

    /** An operator's next step on a withdrawal: new -> handling -> done (98% transferred to the Alipay account). */
    public static void advance(String txId) throws Exception {
        Backend backend = Backend.startOnce();
        synchronized (backend.store) {
            TixianService service = backend.service(TixianService.class);
            for (ObjectNode tixian : service.tixians) {
                if (tixian.get("txId").asText().equals(txId)) {
                    double amount = tixian.get("price").asDouble();
                    if ("new".equals(tixian.get("state").asText())) {
                        tixian.put("state", "handling");
                        service.step(txId, "TixianHandling", null, amount);
                    } else if ("handling".equals(tixian.get("state").asText())) {
                        tixian.put("state", "done");
                        service.step(txId, "TixianTransferred", "AliTransfer", amount - Store.money(amount * 0.02));
                    }
                }
            }
        }
    }
}
