package app.router;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's own links: sampleapp://www.sampleapp.example/web or /native with a query. */
@RunWith(RobolectricTestRunner.class)
public class IntentRouterTest {
    @Test
    public void linkWithAStrayPercentSignIsStillHandled() {
        // "50%" is no valid escape; the link must still be handled and the later "%20" still
        // decoded.
        String link = AppLinkConfig.SCHEME + "://" + AppLinkConfig.HOST + "/web?title=50%&page=a%20b";
        assertTrue(IntentRouter.handleIntent(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        assertEquals("a b", UrlParser.parseQuery(link).get("page"));
    }
}
