/*
 * Opens the impression tab, the fourth fragment of MainActivity, waits for its adapter to reach a
 * row count, and then checks paging, the picture viewer, the gallery and the offline display from
 * cache. openImpress and clickPicture are the shared steps; the second clears the recorded starts
 * first, so the intent it returns is the one its click started.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalbenia.yixian.wisdomtravel.bean.CityPicBean;
import com.jalbenia.yixian.wisdomtravel.fragment.ImPressFragment;
import com.jalbenia.yixian.wisdomtravel.ui.GalleryActivity;
import com.jalbenia.yixian.wisdomtravel.ui.ImageViewActivity;
import com.jalbenia.yixian.wisdomtravel.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppTest;
import testutil.Await;
import testutil.TabsKit;
import testutil.TravelApi;

/** The impression tab: the city pictures (paged, cached), the picture viewer and the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ImPressFragmentTest extends AppTest {

    /**
     * Clicks the tab, waits for the given number of rows, then lays out so rows have view holders.
     */
    private static ImPressFragment openImpress(MainActivity activity, int rows) {
        activity.findViewById(R.id.rn_impress).performClick();
        ImPressFragment impress = (ImPressFragment) activity.getMFragments()[3];
        Await.until(() -> impress.getImpressAdapter().getItemCount() == rows);
        TabsKit.layout();
        return impress;
    }

    private static Intent clickPicture(MainActivity activity, int row) {
        TabsKit.nextStartedClear();
        ((RecyclerView) activity.findViewById(R.id.rw_impressFrg)).findViewHolderForAdapterPosition(row).itemView.performClick();
        return TabsKit.nextStarted();
    }

    @Test
    public void picturesPageAtTheEndOpenInTheViewerAtTheirIndexAndTheGalleryShowsThem() throws Exception {
        JSONArray more = new JSONArray();
        // Thirteen extra picture resources, r10 to r22.
        for (int i = 10; i < 23; i++) {
            more.put(new JSONObject().put("id", "r" + i).put("resourceType", 5).put("resourceSecondType", 1).put("resourceThirdType", "1").put("resourceCode", "red"));
        }
        TravelApi.add("resources", more);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab first shows 16 rows; scrolling to the far end loads one more, 17.
        ImPressFragment impress = openImpress(activity, 16);
        activity.findViewById(R.id.rw_impressFrg).scrollBy(100000, 0);
        Await.until(() -> impress.getImpressAdapter().getItemCount() == 17);
        activity.findViewById(R.id.rw_impressFrg).scrollBy(-100000, 0);
        TabsKit.layout();

        // Row 2 opens the viewer with index 1, shown as "2/16"; moving to page 15 shows "16/16".
        Intent viewer = clickPicture(activity, 2);
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("index", -1));
        ImageViewActivity pictures = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get();
        assertEquals("2/16", ((TextView) pictures.findViewById(R.id.tv_index_image_view)).getText().toString());
        ((ViewPager) pictures.findViewById(R.id.pager_image_view)).setCurrentItem(15);
        assertEquals("16/16", ((TextView) pictures.findViewById(R.id.tv_index_image_view)).getText().toString());

        // The "scan" view opens the gallery, which loads its own first 15 pictures.
        activity.findViewById(R.id.tv_scanImgFrg).performClick();
        Intent gallery = TabsKit.nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        GalleryActivity screen = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        RecyclerView grid = screen.findViewById(R.id.rw_gallery);
        Await.until(() -> grid.getAdapter().getItemCount() == 15);
    }

    @Test
    public void withoutTheServerTheCachedPicturesShowAndOpen() {
        // A first run with the server fills the cache; offline, a new activity must show the same
        // 4 rows, and row 1 opens the viewer with 3 pictures.
        openImpress(Robolectric.buildActivity(MainActivity.class).setup().get(), 4);
        TabsKit.withoutServer(true);
        try {
            MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
            openImpress(offline, 4);
            Intent viewer = clickPicture(offline, 1);
            assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
            assertEquals(3, ((CityPicBean) viewer.getSerializableExtra("Datas")).getData().size());
        } finally {
            // Restores the server so later tests are unaffected even when an assertion fails.
            TabsKit.withoutServer(false);
        }
    }
}
