package com.quateno.admin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would, against the shop stand-in, and saves what the store front and a
 * product's zoom screen show in target/storefront.png and target/zoom.png. Outside the default
 * test run: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        ShopStandIn.start();
        MainActivity store = ShopStandIn.openStoreFront();
        screenshot(store, "storefront.png");
        screenshot(ProductImagesTest.tapImage(ProductImagesTest.openFeaturedProduct(store, 0), 0), "zoom.png");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        // Waits two seconds of wall time while await keeps running the main looper, so image loads
        // can finish before the picture is taken; the condition depends only on the clock.
        final long end = System.currentTimeMillis() + 2000;
        ShopStandIn.await(() -> System.currentTimeMillis() > end);
        View decor = activity.getWindow().getDecorView();
        // The decor view's size comes from the laid-out window, and NATIVE graphics mode makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create folders.
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
