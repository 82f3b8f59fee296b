package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quateno.admin.DataBase.DatabaseHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StoreFrontTest {

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void startShop() throws Exception {
        ShopStandIn.start();
    }

    private AllCategories open() throws InterruptedException {
        activity = ShopStandIn.openStoreFront();
        list = activity.findViewById(R.id.catList);
        // AllCategories is the fragment placed in the activity's content view.
        return (AllCategories) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private String rowName(int position) {
        list.scrollToPosition(position);
        // Running the looper lays out the scrolled list, so the row's holder is found rather than
        // null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.categoryName)).getText().toString();
    }

    @Test
    public void firstStartFillsSliderStoresTemplateAndListsFeaturedThenCategories() throws Exception {
        AllCategories storeFront = open();
        // Four of the template's ten slots have an image; a relative one gets the shop's address.
        assertEquals(4, storeFront.sliderImages.size());
        assertTrue(storeFront.sliderImages.containsValue("http://shop.example/media/slide-winter.png"));
        assertTrue(storeFront.sliderImages.containsValue("http://shop.example/media/slide-new.png"));
        // The whole template text is stored in the database, including a slot the checks above do
        // not name.
        assertTrue(new DatabaseHandler(activity).getStatisticsJson().contains("slide-gifts"));
        assertEquals("Featured Products", rowName(0));
        assertEquals("Winter wear", rowName(1));
        assertEquals("Kitchen", rowName(5));
    }

    @Test
    public void laterStartReusesStoredTemplate() throws Exception {
        JSONObject slots = new JSONObject();
        // Slots 1 to 10, of which only slot 2 holds an image, so one slider image is expected,
        // with the shop's address put in front of its relative path.
        for (int j = 1; j < 11; j++) {
            slots.put("slider_image" + j, j == 2 ? "/media/stored.png" : JSONObject.NULL);
        }
        String stored = new JSONObject().put("objects", new org.json.JSONArray().put(slots)).toString();
        // Stored before the activity starts, so the store front finds it in the database.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).enterStatisticsJson(stored);

        AllCategories storeFront = open();
        assertEquals(1, storeFront.sliderImages.size());
        assertTrue(storeFront.sliderImages.containsValue("http://shop.example/media/stored.png"));
        // The stored text is still exactly what was written.
        assertEquals(stored, new DatabaseHandler(activity).getStatisticsJson());
        // A failed template request (no template read) leaves the store front as it is.
        storeFront.postexecute(ShopStandIn.TEMPLATE_URL, 500);
        assertEquals(1, storeFront.sliderImages.size());
    }

    @Test
    public void turnedScreenShowsTheSameList() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShopStandIn.awaitRows(controller.get(), 6);
        // recreate rebuilds the activity as after a screen turn, and the new one shows the same
        // six rows.
        activity = ShopStandIn.awaitRows(controller.recreate().get(), 6);
        list = activity.findViewById(R.id.catList);
        assertEquals("Winter wear", rowName(1));
    }

    @Test
    public void reachingTheEndLoadsNextPagesUntilTheLast() throws Exception {
        open();
        // Scrolling far past the end asks for the next page: 6 rows grow to 11, then 13, which is
        // the featured row plus twelve categories.
        list.scrollBy(0, 100000);
        ShopStandIn.awaitRows(activity, 11);
        list.scrollBy(0, 100000);
        ShopStandIn.awaitRows(activity, 13);
        // url_next_f_cat is static, and the last page leaves it null.
        assertNull(AllCategories.url_next_f_cat);
        assertEquals("Sale", rowName(12));
        list.scrollBy(0, 100000);
        // A third scroll at the end, with no next page left; the sleep and idle give any request
        // time to land, and the count must stay 13.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void facebookButtonOpensTheAppOrElseTheWebPage() throws Exception {
        open();
        activity.findViewById(R.id.facebook).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Without the Facebook app installed, the button opens the web page.
        assertEquals("https://www.facebook.com/Example-Store-1000000000000000", web.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        activity.findViewById(R.id.facebook).performClick();
        assertEquals("fb://facewebmodal/f?href=https://m.facebook.com/example-store-1000000000000000",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuOpensAboutUs() throws Exception {
        open();
        shadowOf(activity).clickMenuItem(R.id.about_us);
        assertEquals(AboutUs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The menu item started only one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
