/*
 * Checks AdsActivity's list of server ads. It covers rows with and without a picture or a link,
 * paging in pages of 30 with pull to refresh, and a logged-out start where LoginActivity opens on
 * top while the ads still load.
 */
package torlatia.com.yrbso.poets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class AdsActivityTest extends AppTest {

    @Test
    public void adsShowWithTheirPicturesAndALinkOpens() throws Exception {
        loginClient("0771000001", "Ali");
        // Adds a third ad whose picture is an upload the server holds, after the two ads the list
        // already has.
        server.uploads.put("uploads/ad.jpg", Files.readAllBytes(jpeg().toPath()));
        server.lists.getJSONArray("ads").put(new JSONObject().put("id", "3").put("title", "معرض الكتاب")
                .put("date_created", "2026-12-10").put("path_img", "uploads/ad.jpg").put("ad_link", ""));
        AdsActivity ads = launch(AdsActivity.class);
        assertNull(next(ads));
        waitForRows(ads, 3);
        ListAdapter adapter = list(ads).getAdapter();
        View plain = adapter.getView(0, null, list(ads));
        // An ad with an empty path_img hides its image view. One with an empty ad_link opens
        // nothing when clicked.
        assertEquals(View.GONE, plain.findViewById(R.id.img).getVisibility());
        plain.performClick();
        assertNull(next(ads));
        View linked = adapter.getView(1, null, list(ads));
        assertEquals("مسابقة القصة القصيرة", text(linked, R.id.txtnote));
        linked.performClick();
        Intent view = next(ads);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A non-empty ad_link opens with ACTION_VIEW on exactly that address.
        assertEquals("https://example.org/contest", view.getDataString());
        ImageView picture = adapter.getView(2, null, list(ads)).findViewById(R.id.img);
        assertEquals(View.VISIBLE, picture.getVisibility());
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aFullPageLoadsTheNextOnScrollAndRefreshStartsOver() throws Exception {
        loginClient("0771000001", "Ali");
        // Adding 33 ads to the 2 listed gives 35: a first page of 30, then 5 more on the next
        // scroll.
        for (int i = 3; i <= 35; i++) {
            server.lists.getJSONArray("ads").put(new JSONObject().put("id", "" + i).put("title", "ad " + i)
                    .put("date_created", "2026-12-10").put("path_img", "").put("ad_link", ""));
        }
        AdsActivity ads = launch(AdsActivity.class);
        pageToTheEndAndRefresh(ads, 35);
    }

    @Test
    public void withNoClientLoggedInLoginOpensOnTop() {
        AdsActivity ads = launch(AdsActivity.class);
        // Login opens on top, but this screen is not finished, so its two ads still load.
        assertEquals(LoginActivity.class.getName(), next(ads).getComponent().getClassName());
        waitForRows(ads, 2);
    }
}
