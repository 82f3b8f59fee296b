/*
 * Loads the product named by the "id" extra from DatabaseHandler and publishes its image lists in
 * static fields. It then adds one 200 dp-high image, loaded by Picasso, for each description image
 * that is present. Tapping an image opens ZoomImageActivity with the same id and the image's index
 * among the shown ones.
 */
package com.quateno.admin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.ProductDetail;
import com.squareup.picasso.Picasso;

/**
 * A product's title and description images; a tapped image opens the zoom screen at its page.
 */
public class ProductDetailActivity extends AppCompatActivity {

    // The shown product's images, read by ZoomImageActivity.
    public static String[] mainProductDescImages = new String[0];
    public static String[] mainProductZoomImages = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        final String productId = getIntent().getStringExtra("id");
        ProductDetail product = new DatabaseHandler(this).getProduct(productId);
        setTitle(product.getTitle());
        // Overwritten on each open, so the fields describe the most recently opened product.
        mainProductDescImages = product.getImages();
        mainProductZoomImages = product.getZoomImages();

        LinearLayout images = findViewById(R.id.images);
        // 200 dp in pixels; at density 2.0 that is 400.
        int height = (int) (200 * getResources().getDisplayMetrics().density);
        for (String url : mainProductDescImages) {
            // The zoom screen pages through the same images, leaving out the missing ones.
            if (url.equalsIgnoreCase("null") || url.isEmpty()) {
                continue;
            }
            // The child count before adding is the index among the shown images: for
            // ["a","null","b"], a gets 0 and b gets 1.
            final int pos = images.getChildCount();
            ImageView image = new ImageView(this);
            images.addView(image, LinearLayout.LayoutParams.MATCH_PARENT, height);
            // Picasso shows the placeholder while loading and icon_no_image if the load fails.
            Picasso.with(this).load(url).placeholder(R.drawable.placeholder).error(R.drawable.icon_no_image).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ProductDetailActivity.this, ZoomImageActivity.class)
                            .putExtra("id", productId).putExtra("pos", pos));
                }
            });
        }
    }
}
