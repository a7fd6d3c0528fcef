package app.moneytransfer;

/** One transfer result or status entry from the money-transfer server. */
public class TransferResult {
    public String transactionId = "";
    public String status = "";
    public String message = "";
}
