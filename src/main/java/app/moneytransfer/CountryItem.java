package app.moneytransfer;

/** A destination country of the money-transfer server. */
public class CountryItem {
    public final int id;
    public final String name;

    public CountryItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
