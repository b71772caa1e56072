// Stand-in for the push SDK's alias binding: no push service here, so binding the alias does nothing.
package app.push;

public class PushAlias {

    /**
     * Binds this install to the user id so the push service could address it.
     */
    public static void setAlias(String value) {
    }
}
