/*
 * Holds the text fields of a quote answer, filled by MoneyTransferConnection.handlePacket; fields
 * absent from the packet stay empty.
 */
package androidx.fragment.app;

/** The amount (quote) answer. */
public final class AmountInfo {
    public final int kind;
    public Object resultCode = "";
    public Object message = "";
    public Object totalCost = "";
    public Object smsCost = "";

    public AmountInfo(int kind) {
        this.kind = kind;
    }
}
