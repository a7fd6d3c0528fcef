package app.topup;

public final class TopUpOption {
    public final int code;
    public final String name;

    public TopUpOption(int i, String str) {
        this.name = str;
        this.code = i;
    }
}
