// Stand-in for the push SDK's alias binding: no push service here, so the alias is only kept for a run to read.
package app.push;

public class PushAlias {
    private static volatile String alias;

    /**
     * Binds this install to the user id so the push service could address it.
     */
    public static void setAlias(String value) {
        alias = value;
    }

    /**
     * Run hook: the alias last bound, or null.
     */
    public static String getAlias() {
        return alias;
    }
}
