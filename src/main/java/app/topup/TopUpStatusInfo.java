/*
 * Holds one top-up's reference, status and message, each defaulting to an empty string.
 */
package app.topup;

public final class TopUpStatusInfo {
    public String message = "";
    public String reference = "";
    public String status = "";
}
