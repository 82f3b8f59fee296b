/*
 * Shows a product's images full-screen in a swipeable pager of zoomable views, using the image URL
 * arrays held statically by ProductDetailActivity. onCreate filters out unusable description
 * entries and records each kept entry's source index, so a pager position can read the matching
 * entry of both arrays. Each page loads the zoom image first, falls back to the description image,
 * and shows a toast if both fail. The title comes from the local database using the "id" extra,
 * and the starting page comes from "pos".
 */
package com.quateno.admin;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.util.ExtendedViewPager;
import com.quateno.admin.util.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ZoomImageActivity extends AppCompatActivity
{
    ArrayList<String> imageUrls = new ArrayList<String>();
    ArrayList<Integer> imageIndexes = new ArrayList<Integer>();
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ExtendedViewPager mViewPager = findViewById(R.id.container);
        progressBar = findViewById(R.id.progressBar);

        // Drops entries that are empty or equal "null" in any case. For example, descriptions
        // {"a","null","c"} give imageUrls {"a","c"} and imageIndexes {0,2}, so page 1 uses source
        // index 2 in both arrays.
        for (int i = 0; i < ProductDetailActivity.mainProductDescImages.length; i++)
        {
            if (!ProductDetailActivity.mainProductDescImages[i].equalsIgnoreCase("null") && !ProductDetailActivity.mainProductDescImages[i].isEmpty())
            {
                imageUrls.add(ProductDetailActivity.mainProductDescImages[i]);
                imageIndexes.add(i);
            }
        }

        // The adapter's page count is imageUrls.size(), and createPage reads both static arrays at
        // the source index of the kept entry for its pager position.
        mViewPager.setAdapter(new ZoomPagerAdapter());
        String productId = getIntent().getStringExtra("id");
        DatabaseHandler db = new DatabaseHandler(ZoomImageActivity.this);
        String productTitle = db.getProduct(productId).getTitle();

        getSupportActionBar().setTitle(productTitle);
        // "pos" is a position in the filtered list, not a source index, and defaults to 0.
        // ViewPager clamps values beyond the last page.
        mViewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }

    /**
     * Each page object is its own TouchImageView. isViewFromObject compares by identity, and
     * destroyItem removes that same view.
     */
    class ZoomPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view)
        {
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        /**
         * Picasso shows the placeholder while loading and the no-image drawable on error. The
         * callbacks run on the main thread, so the toast can be shown directly.
         */
        public View createPage(ViewGroup container, final int position)
        {
            final TouchImageView imageView = new TouchImageView(container.getContext());

            // Try the zoom image first, fall back to the description image
            Picasso.with(ZoomImageActivity.this).load(ProductDetailActivity.mainProductZoomImages[imageIndexes.get(position)])
                .error(R.drawable.icon_no_image)
                .placeholder(R.drawable.placeholder).into(imageView, new Callback() {

                @Override
                public void onSuccess()
                {
                }

                @Override
                public void onError()
                {
                    Picasso.with(ZoomImageActivity.this).load(ProductDetailActivity.mainProductDescImages[imageIndexes.get(position)])
                        .error(R.drawable.icon_no_image)
                        .placeholder(R.drawable.placeholder).into(imageView, new Callback() {
                        @Override
                        public void onSuccess()
                        {
                        }

                        @Override
                        public void onError()
                        {
                            Utils.showToast("No zoom image available", ZoomImageActivity.this);
                        }
                    });
                }
            });
            // PagerAdapter requires instantiateItem to add the page to the container itself before
            // returning it.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return imageView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up navigation closes this screen, and the item is still passed to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
