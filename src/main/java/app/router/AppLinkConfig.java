package app.router;

/**
 * A link is accepted only when its scheme and host equal these exactly.
 */
public class AppLinkConfig {
    /**
     *  app 链接的 scheme 与域名
     */
    public static String SCHEME="sampleapp";

    public static String HOST="www.sampleapp.example";

}
