package contacts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Phone number to contact name and photo URI, filled by CommonDataLoaderService from the phone's contacts. */
public final class ContactCache {
    public static final Map<String, String> numberToName = new ConcurrentHashMap<>();
    public static final Map<String, String> numberToPhotoUri = new ConcurrentHashMap<>();
}
