/*
 * The city gallery first shows 15 pictures from TravelApi's resources and loads more on scrolling
 * to the end, 18 in all. Clicking the fifth cell (position 4) passes all 18 to the viewer, whose
 * counter is one-based: "5/18", then "6/18" after moving to page 5. Tapping a page closes the
 * viewer.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalbenia.yixian.wisdomtravel.bean.CityPicBean;
import com.jalbenia.yixian.wisdomtravel.ui.GalleryActivity;
import com.jalbenia.yixian.wisdomtravel.ui.ImageViewActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppTest;
import testutil.Await;
import testutil.TabsKit;
import testutil.TravelApi;

/** The city pictures' gallery and its full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
public class CityScreensTest extends AppTest {

    @Test
    public void theGalleryPagesAtTheEndAndItsViewerPagesFromThePickedPictureUntilTapped() throws Exception {
        TravelApi.add("resources", new JSONArray(TabsKit.list(
                "{\"id\":\"p%1$d\",\"resourceType\":5,\"resourceSecondType\":1,\"resourceThirdType\":\"1\",\"resourceCode\":\"blue\",\"name\":\"P%1$d\"}", 15, 0)));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rw_gallery);
        Await.until(() -> grid.getAdapter().getItemCount() == 15);
        // Lays the views out so the grid has real children to scroll and hold.
        TabsKit.layout();
        grid.scrollBy(0, 100000);
        Await.until(() -> grid.getAdapter().getItemCount() == 18);
        // Scrolls back to the top so position 4 has a view holder to click.
        grid.scrollBy(0, -100000);
        TabsKit.layout();

        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent picked = shadowOf(gallery).getNextStartedActivity();
        assertEquals(18, ((CityPicBean) picked.getSerializableExtra("Datas")).getData().size());
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, picked).setup().get();
        TextView index = viewer.findViewById(R.id.tv_index_image_view);
        assertEquals("5/18", index.getText().toString());
        ViewPager pages = viewer.findViewById(R.id.pager_image_view);
        pages.setCurrentItem(5);
        assertEquals("6/18", index.getText().toString());
        TabsKit.layout();
        // After layout the pager has a child view; clicking it must finish the viewer.
        pages.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }
}
