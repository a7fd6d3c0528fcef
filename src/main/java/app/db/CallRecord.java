/*
 * Mutable holder for one call entry; numeric fields start at 0, except minIntervalSeconds, which
 * starts at 60.
 */
package app.db;

public final class CallRecord {
    public short type = 0;
    public String number;
    public long timestamp;
    public long duration = 0;
    public boolean synced = false;
    public int minIntervalSeconds = 60;

}
