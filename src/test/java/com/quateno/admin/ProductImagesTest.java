package com.quateno.admin;

import static com.quateno.admin.ShopStandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductImagesTest {

    @Before
    public void startShop() throws Exception {
        ShopStandIn.start();
    }

    /**
     * Taps a product of the store front's featured row; gives the detail screen.
     */
    static ProductDetailActivity openFeaturedProduct(MainActivity store, int index) {
        RecyclerView list = store.findViewById(R.id.catList);
        // Row 0 of the category list is the featured row, and openStoreFront has waited for it to
        // be bound, so its holder is not null here; index picks a product by its position in that
        // row.
        ViewGroup products = (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.products);
        products.getChildAt(index).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each tap's intent
        // is read only once.
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
    }

    /**
     * position counts the children of the images container, which holds only the images that
     * exist, so it can differ from the image's slot in the product.
     */
    static ZoomImageActivity tapImage(ProductDetailActivity detail, int position) {
        ((ViewGroup) detail.findViewById(R.id.images)).getChildAt(position).performClick();
        return Robolectric.buildActivity(ZoomImageActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    @Test
    public void imageOpensZoomPagerAtItsPageWithZoomFallbackAndUpCloses() throws Exception {
        ProductDetailActivity detail = openFeaturedProduct(ShopStandIn.openStoreFront(), 0);
        assertEquals("Wool scarf", detail.getTitle().toString());
        // Two of its three images exist; the missing one comes first.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.images)).getChildCount());

        ZoomImageActivity zoom = tapImage(detail, 1);
        assertEquals("Wool scarf", zoom.getSupportActionBar().getTitle());
        final ViewPager pager = zoom.findViewById(R.id.container);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on the page of the tapped image, 1 here.
        assertEquals(1, pager.getCurrentItem());
        // Both pages show an image from the shop (64 px); page 1 has no zoom image, so its
        // description image stands in.
        await(() -> pager.getChildCount() == 2 && imageWidth(pager, 0) == 64 && imageWidth(pager, 1) == 64);
        // No toast was shown, because both pages found an image.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Up is delivered as the home menu item, and it finishes the zoom screen.
        shadowOf(zoom).clickMenuItem(android.R.id.home);
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void pageWithoutAnyImageTellsSo() throws Exception {
        tapImage(openFeaturedProduct(ShopStandIn.openStoreFront(), 1), 0);
        // Product 1's first image leads to a page with neither a zoom image nor a description
        // image.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No zoom image available", ShadowToast.getTextOfLatestToast());
    }

    private static int imageWidth(ViewPager pager, int child) {
        ImageView image = (ImageView) pager.getChildAt(child);
        // Gives -1 while the drawable has not loaded yet, so the await above keeps polling until
        // both pages are 64 pixels wide.
        return image.getDrawable() == null ? -1 : image.getDrawable().getIntrinsicWidth();
    }
}
