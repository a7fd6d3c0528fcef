package contacts;

import java.util.HashMap;
import java.util.Map;

/** Contact names and photo URIs by number. */
public final class ContactCache {
    public static Map numberToName = new HashMap();
    public static Map numberToPhotoUri = new HashMap();
}
