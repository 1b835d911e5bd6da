// Backend stand-in for .../api/adv/ (AdvertisementService): the advertisements shown on the home screen, each an
// image under media.example/ImageApp/<name> (made as a plain picture when missing); advType "KaiPin" = splash popup.
// The second banner advertises the first-charge accounts: its url activity://shouyouxia.ShouChong opens ShouChongActivity.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AdvertisementService implements Backend.Service {
    /** The advertisements on offer, as the app's Advertisement model reads them: advType, name, url. */
    public final ArrayNode advertisements = Backend.MAPPER.createArrayNode();

    @Override
    public void register(Backend backend) {
        advertisements.addObject().put("advType", "LunBo").put("name", "adv/1.png").putNull("url");
        advertisements.addObject().put("advType", "LunBo").put("name", "adv/2.png").put("url", "activity://shouyouxia.ShouChong");
        for (int i = 0; i < advertisements.size(); i++) {
            backend.store.placeholder(advertisements.get(i).get("name").asText());
        }
        backend.route("adv/", c -> {
            ObjectNode data = Backend.json();
            data.set("advertisements", advertisements.deepCopy());
            return data;
        });
    }
}
