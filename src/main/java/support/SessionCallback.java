package support;

/** The session callback that a Custom Tabs connection hands to the browser. */
public final class SessionCallback {
    /**
     * Identifies this callback; it is the only state the class holds.
     */
    public final int id;

    public SessionCallback(int id) {
        this.id = id;
    }
}
