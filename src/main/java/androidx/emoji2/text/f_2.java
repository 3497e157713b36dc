package androidx.emoji2.text;

/** The session callback that a Custom Tabs connection hands to the browser. */
public final class f_2 {
    public final int id;

    public f_2(int id) {
        this.id = id;
    }
}
