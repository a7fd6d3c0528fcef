package models;

/** The top-up operator list answer: title, operators and, per operator, its products. */
public class ObjectPool {
    public final int kind;
    public Object title;
    public Object operators;
    public Object products;

    public ObjectPool(int kind) {
        this.kind = kind;
    }
}
