// Backend stand-in for .../PhoneGameBoxWebApp/coupons/* (CouponService). The app has no way to obtain coupons, so a
// user's first listing grants some starting ones (Store.coupon); store.pay marks a coupon used. Body
// CouponsRequestContext {userId, forType, price, forId}: forType "all" lists every coupon (My tab), a type (checkout
// picker) lists the unused, unexpired ones of that type or "all" whose minPay the price reaches.
package backend;

import backend.Store.Coupon;
import backend.Store.User;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.Set;

public class CouponService implements Backend.Service {
    private final Set<String> granted = new HashSet<>();

    @Override
    public void register(Backend backend) {
        Store store = backend.store;
        backend.route("coupons/mycoupons/list", c -> {
            User user = store.user(c.text("userId"));
            if (granted.add(user.id)) {
                store.coupon(user.id, "all", 5, 20, 30);
                store.coupon(user.id, "cz", 10, 50, 30);
                store.coupon(user.id, "dl", 10, 50, 30);
                store.coupon(user.id, "kj", 20, 200, 30);
                store.coupon(user.id, "all", 3, 0, 3);
            }
            String forType = c.text("forType");
            ObjectNode data = Backend.json();
            ArrayNode list = data.putArray("myCouponsList");
            for (Coupon coupon : user.coupons) {
                if ("all".equals(forType) || !coupon.isused && coupon.endTime.compareTo(Store.now()) > 0
                        && (coupon.type.equals(forType) || coupon.type.equals("all"))
                        && coupon.minPay <= c.number("price") + 0.005) {
                    list.add(coupon.json());
                }
            }
            return data;
        });
    }
}
