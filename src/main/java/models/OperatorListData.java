package models;

/** The top-up operator list answer: title, operators and, per operator, its products. */
public class OperatorListData {
    public final int kind;
    public Object title;
    public Object operators;
    public Object products;

    public OperatorListData(int kind) {
        this.kind = kind;
    }
}
