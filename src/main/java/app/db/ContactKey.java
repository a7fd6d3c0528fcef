/*
 * Lookup key for a contact entry. Equality and hash use number, groupId, callerId and name but not
 * kind, so keys that differ only in kind are equal.
 */
package app.db;

public final class ContactKey {
    public int kind;
    public String groupId;
    public String number;
    public String callerId;
    public String name;

    @Override
    public boolean equals(final Object object) {
        if (!(object instanceof ContactKey)) {
            return false;
        }
        final ContactKey contactEntryKey = (ContactKey) object;
        // The four fields of this object must be non-null, because equals is called on them; on
        // the other object, null fields just make the result false.
        return this.number.equals(contactEntryKey.number)
                && this.groupId.equals(contactEntryKey.groupId)
                && this.callerId.equals(contactEntryKey.callerId)
                && this.name.equals(contactEntryKey.name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(number, groupId, callerId, name);
    }
}
