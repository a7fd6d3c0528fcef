package payment;

/** The top-up quote answer. number is the mobile number the quote is for (tag 774). */
public class TopUpAmountData {
    public String amount;
    public String currency;
    public String minimum;
    public String number;
    public String description;
}
