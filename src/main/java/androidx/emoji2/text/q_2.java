package androidx.emoji2.text;

/** A pair of values. */
public final class q_2 {
    public final Object a;
    public final Object b;

    public q_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
