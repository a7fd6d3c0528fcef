/*
 * Immutable pair of a numeric code and a name, as parsed from server fields.
 */
package app.topup;

public final class TopUpOption {
    public final int code;
    public final String name;

    public TopUpOption(int code, String name) {
        this.name = name;
        this.code = code;
    }
}
