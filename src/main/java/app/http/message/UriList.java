/*
 * A list of URIs that keeps a HashSet next to an ArrayList, so contains is a hash lookup instead
 * of a scan. add, remove and set each update both collections; the list keeps order and
 * duplicates, and the set holds each distinct value once.
 */
package app.http.message;

import java.net.URI;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;

public final class UriList extends AbstractList<URI> {

    public final HashSet<URI> uriSet;
    public final ArrayList<URI> uriList;

    public UriList() {
        uriSet = new HashSet<>();
        uriList = new ArrayList<>();
    }

    @Override
    public final void add(int i, URI uri) {
        uriList.add(i, uri);
        uriSet.add(uri);
    }

    @Override
    public final boolean contains(Object object) {
        return uriSet.contains(object);
    }

    @Override
    public final URI get(int i) {
        return uriList.get(i);
    }

    @Override
    public final URI remove(int i) {
        // If the list held duplicates, removing one copy also drops that value from the set. Here
        // the differing sizes trigger a rebuild. For example, list [a,a,b] with remove(0) gives
        // list [a,b] and set {b}; the sizes 2 and 1 differ, and addAll restores {a,b}.
        final URI uri = uriList.remove(i);
        uriSet.remove(uri);
        if (uriList.size() != uriSet.size())
            uriSet.addAll(uriList);
        return uri;
    }

    @Override
    public final URI set(int i, URI uri) {
        final URI prevUri = uriList.set(i, uri);
        // The same repair is needed here: replacing one copy of a duplicated value would otherwise
        // drop that value from the set while the list still holds it.
        uriSet.remove(prevUri);
        uriSet.add(uri);
        if (uriList.size() != uriSet.size())
            uriSet.addAll(uriList);
        return prevUri;
    }

    @Override
    public final int size() {
        return uriList.size();
    }
}
