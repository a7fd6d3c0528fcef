/*
 * Mirrors the contact registry DialerService.contactNames.numbersByName to a SIPProvider through a
 * queue of numbered ResolveEntry items. run() waits for the registry, then queues work. On a first
 * sync it queues every name in chunks. On a later sync it queues a "*" marker, the names added
 * since lastContacts, and the removed names as type 1. The loop resends every queued entry each
 * pass until removeEntry deletes it. When the queue is empty it snapshots the registry into
 * lastContacts and calls onProvidersSynced. entries must be set before the thread starts, and
 * clearing running stops the loop.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.service.DialerService;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class ProviderSyncThread extends Thread {

    public SIPProvider provider;
    public volatile boolean running;
    /**
     * The last key handed out. Each put pre-increments it, so keys rise in queue order and the
     * sorted map sends entries in that order.
     */
    public int sequence;
    public SortedMap entries;

    /**
     * Each key becomes its quoted list followed by the key in angle brackets and a ";". For key K
     * with ["1","2"] this gives "1","2"<K>; with the quotes included. If a key has no list, the
     * null iterator throws, listBuilder stays empty, and only ";" is added.
     */
    public final void buildProviderChunks(Set keys) {
        StringBuilder buffer = new StringBuilder();

        for (Iterator keysIterator = keys.iterator(); keysIterator.hasNext(); ) {
            String provider = (String)keysIterator.next();
            List providerList = (List)DialerService.contactNames.numbersByName.get(provider);
            StringBuilder listBuilder = new StringBuilder();

            try {
                // The update clause adds the closing quote after each item, once the item itself
                // has been appended.
                for (Iterator listIterator = providerList.iterator(); listIterator.hasNext(); listBuilder.append("\"")) {
                    String item = (String)listIterator.next();

                    if (listBuilder.length() != 0) {
                        listBuilder.append(",");
                    }

                    listBuilder.append("\"");
                    listBuilder.append(item);
                }

                listBuilder.append("<");
                listBuilder.append(provider);
                listBuilder.append(">");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The buffer is flushed before it would reach 375 chars; an empty one is not flushed
            // (it would queue an entry that is never sent nor acknowledged). A single provider of
            // 375+ chars still goes into one chunk.
            if (buffer.length() != 0 && buffer.length() + listBuilder.length() >= 375) {
                this.entries.put(++this.sequence, new ResolveEntry(0, buffer.toString()));
                buffer.setLength(0);
            }

            buffer.append(listBuilder);
            buffer.append(";");
        }

        if (buffer.length() != 0) {
            this.entries.put(++this.sequence, new ResolveEntry(0, buffer.toString()));
        }
    }

    /**
     * Deleting the key stops run() from resending that entry on later passes. The lookup uses an
     * Integer key to match the keys boxed by put.
     */
    public final void removeEntry(int index) {
        this.entries.remove(Integer.valueOf(index));
        Logger.log(new Object[]{index});
    }

    @Override
    public final void run() {
        this.running = true;

        // Polls every 100 ms until the registry exists. wait() must be called while holding the
        // monitor, which is why it sits inside synchronized.
        while (DialerService.contactNames == null)
            try {
                Object monitor = DialerService.contactsLock;
                synchronized (monitor) {
                    monitor.wait(100);
                }
            } catch(InterruptedException ie) {
                ie.printStackTrace();
            }

        ArrayList providers;
        ArrayList removedNames;

        // A non-empty lastContacts means an earlier sync happened, so only the differences are
        // queued, after a leading "*" entry.
        if (DialerService.lastContacts != null && DialerService.lastContacts.size() != 0) {
            this.entries.put(++this.sequence, new ResolveEntry(0, "*"));

            providers = new ArrayList(DialerService.contactNames.numbersByName.keySet());
            // The copy is taken before lastContacts changes, so it still holds the names from the
            // previous sync.
            removedNames = new ArrayList(DialerService.lastContacts);

            providers.removeAll(DialerService.lastContacts);

            buildProviderChunks(new HashSet(providers));

            DialerService.lastContacts.addAll(providers);
            // removedNames becomes the synced names no longer present in the registry.
            removedNames.removeAll(DialerService.contactNames.numbersByName.keySet());
            DialerService.lastContacts.removeAll(removedNames);

            // Each removed name is queued as type 1 and also dropped from the provider's store.
            for(int i = 0; i < removedNames.size(); ++i) {
                this.entries.put(++this.sequence, new ResolveEntry(1, (String)removedNames.get(i)));

                if (this.provider.providerStore.contains((String)removedNames.get(i))) {
                    this.provider.providerStore.remove((String)removedNames.get(i));
                }
            }
        } else {
            // On the first sync "*" is queued only when the registry produced no chunk at all.
            DialerService.lastContacts = new ArrayList(DialerService.contactNames.numbersByName.keySet());
            buildProviderChunks(DialerService.contactNames.numbersByName.keySet());

            if (this.entries.size() == 0) {
                this.entries.put(++this.sequence, new ResolveEntry(0, "*"));
            }
        }

        // The monitor on this object is held for the whole loop, sleeps included, so other code
        // that synchronizes on this thread object waits until running is false.
        synchronized (this) {
            while (this.running) {
                try {
                    if (!SIPProvider.syncWithoutDelay) {
                        Thread.sleep(1000);
                    }

                    // The loop iterates a copy, so a removeEntry that changes entries during a
                    // pass does not disturb the iteration.
                    TreeMap entriesMap = new TreeMap(this.entries);

                    // Called on every pass while nothing is queued, unless a newer sync has stopped this one.
                    if (entriesMap.size() == 0 && this.running) {
                        DialerService.lastContacts.clear();
                        DialerService.lastContacts.addAll(DialerService.contactNames.numbersByName.keySet());
                        this.provider.onProvidersSynced();
                    }

                    // A pass stops partway through as soon as running turns false.
                    for (Iterator iter = entriesMap.entrySet().iterator(); iter.hasNext() && this.running; ) {
                        Map.Entry entry = (Map.Entry)iter.next();
                        Integer number = (Integer)entry.getKey();
                        ResolveEntry resolveEntry = (ResolveEntry)entry.getValue();

                        // Skips empty chunks.
                        if (resolveEntry.content.length() != 0) {
                            this.provider.sendProviderList(resolveEntry.content, resolveEntry.type, number);
                            Logger.log(new Object[0]);
                            // Sends are spaced 30 ms apart. Every entry still queued is sent again
                            // on each pass.
                            Thread.sleep(30);
                            Logger.log(number);
                        }
                    }

                    // A pass repeats about every 4 s, or every 3 s when syncWithoutDelay skips the
                    // first sleep.
                    Thread.sleep(3000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }
}
