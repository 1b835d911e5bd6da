// Backend stand-in for .../api/notification/tag (GET): the tag of the newest notification page; a tag the app has
// not stored yet shows its "new notification" badge.
package backend;

public class NotificationService implements Backend.Service {
    public String tag = "1";

    @Override
    public void register(Backend backend) {
        backend.route("notification/tag", c -> Backend.json().put("tag", tag));
    }
}
