/*
 * Fetches a store's slider template, featured products and paged categories over HTTP, and shows
 * them as an image slider above a category list. The requests form a chain driven by the Callbacks
 * methods. If no template is stored yet, it is fetched and saved first; then come featured
 * products, then the first category page. For each URL, processResponse parses the body into
 * fields and postexecute acts on those fields, so postexecute depends on processResponse having
 * run first. The shared categories list backs the adapter built in setupSliders, so later pages
 * only need a notify, and reaching the bottom requests the next page with the static
 * url_next_f_cat query.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment showing the store's slider and a paged list of categories.
 */
public class AllCategories extends Fragment implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener, Callbacks {

    // Query string appended to the category url when loading the next page of categories.
    public static String url_next_f_cat =
            "?format=json&limit=5&offset=0&a=true&attrs=1&prs_limit=4&" +
                    "fields=prs|f|o|pc|i|p|dp";
    // Original Url used to get first page, just to create constant for conditions this url will be passed
    public final String url_next_f_cat_first =
            "?format=json&limit=5&offset=0&a=true&attrs=1&prs_limit=4&" +
                    "fields=prs|f|o|pc|i|p|dp";
    /**
     * Read in onCreate, but newInstance sets no arguments, so fragments made that way keep
     * columnCount at 1.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    DatabaseHandler databaseHandler;
    /**
     * Maps each slide's caption, suffixed with n and its slot number, to its image URL;
     * setupSliders replaces it and passes it to every adapter it builds.
     */
    HashMap<String, String> sliderImages = new HashMap<>();
    private String templateJson;
    private SliderLayout slider;
    private int columnCount = 1;
    private RecyclerView categoryList;
    /**
     * Holds only the most recently parsed page, while categories accumulates every page after the
     * featured entry and is the list the adapter displays.
     */
    private ArrayList<CategoryWithProducts> categoriesWithProducts;
    /**
     * Set by processResponse for the featured URL and read by postexecute for that same URL to
     * build the featured entry.
     */
    private ArrayList<ProductDetail> productDetails;
    private ArrayList<CategoryWithProducts> categories = new ArrayList<>();
    ProgressBar progressBar;
    /**
     * Callbacks compare against this with equalsIgnoreCase, so featured requests must be issued
     * with exactly this string.
     */
    private String featuredUrl = "http://shop.example/store/api/v3"
            + "/product/?format=json&limit=5&f=true" +
            "&fields=i|cats|attrs_v|p|dp|di";
    private CatListRecyclerViewAdapter adapter;
    private ProgressDialog progressDialog;
    String categoryUrl = "http://shop.example/store/api/v3" + "/category/";
    private int offset = 0;
    private boolean firstLoad = true;
    private String logTag = "TAG";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AllCategories() {
    }

    public static AllCategories newInstance() {
        return new AllCategories();
    }

    /**
     * Because onCreateView sets setRetainInstance(true), a retained fragment skips onCreate on
     * configuration changes, so the reset below runs only for a newly created fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        // Reset the paging query to the first page whenever the fragment is created.
        url_next_f_cat = url_next_f_cat_first;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        ((Interfaces.changeTitle) getActivity()).setTitle(Parser.toTitleCase(getResources().getString(R.string.app_name)),
                0, 0);

        categoryList = view.findViewById(R.id.catList);
        progressBar = view.findViewById(R.id.progressBar);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        categoryList.setLayoutManager(layoutManager);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        databaseHandler = new DatabaseHandler(getActivity());
        categoryList.setNestedScrollingEnabled(false);
        slider = view.findViewById(R.id.slider);
        view.findViewById(R.id.facebook)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFacebook("https://www.facebook.com/Example-Store-1000000000000000");
                    }
                });

        attachScrollListener(categoryList, layoutManager);

        Log.e("FRAGMENT BACKSTACK", "On oncreate");
        // Keeps this instance, with its categories, adapter and paging query, across configuration
        // changes; only the views are rebuilt, and onActivityCreated refills them.
        setRetainInstance(true);
        return view;
    }

    /**
     * Prefers the installed Facebook app. getPackageInfo throws when the app is absent, and
     * startActivity throws when nothing handles the fb URI, and both cases end in the catch, which
     * opens the address as a plain web view intent.
     */
    public void startFacebook(String facebookUrl) {
        try {
            Uri uri;
            int versionCode = getActivity().getPackageManager().
                    getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                facebookUrl = facebookUrl.toLowerCase().replace("www.", "m.");
                if (!facebookUrl.startsWith("https")) {
                    facebookUrl = "https://" + facebookUrl;
                }
                uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
            } else { //older versions of fb app
                // The older-app path keeps only the text from the last slash on, which is the page
                // segment, and appends it to the fb page scheme.
                uri = Uri.parse("fb://page" + facebookUrl.substring(facebookUrl.lastIndexOf("/")));
            }
            Log.d(logTag, "startFacebook: uri = " + uri.toString());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Throwable e) {
            // If startActivity failed after the rewrite, facebookUrl already holds the lowercased
            // m. form, so the fallback opens that rewritten address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onActivityCreated checks only whether a saved bundle arrives, not this flag.
        outState.putBoolean("FeaturedCalled", true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a fresh start with a stored template, the chain begins at featured products and the
        // template is read back from the database later. Without a stored template, the template
        // is fetched first and postexecute then requests featured products.
        if (savedInstanceState == null) {
            if (databaseHandler.getStatisticsJson() != null && !databaseHandler.getStatisticsJson().isEmpty()) {
                new GetRequest(this, featuredUrl, getActivity());
            } else {
                new GetRequest(this, "http://shop.example/store/api/" + "data" +
                        "/customtemplate/?format=json&limit=10", getActivity());
            }
        } else if (adapter != null) {
            // A retained instance gets new views after a configuration change: refill them.
            setupSliders(databaseHandler.getStatisticsJson());
        }
    }

    private void attachScrollListener(RecyclerView categoryList, LinearLayoutManager layoutManager) {
        categoryList.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onScrolledToEnd() {
                Log.e("Position", "Last item reached");
                Log.e("...", "Last Item Wow !");
                if (url_next_f_cat != null) {
                    new GetRequest(AllCategories.this, categoryUrl + url_next_f_cat,
                            getActivity());
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Dispatch is by comparing URLs. Categories use contains because the query part varies.
     */
    @Override
    public void postexecute(String url, int responseCode) {
        // Hidden for every response, matched or not, just as preexecute shows it for every
        // request.
        progressBar.setVisibility(View.GONE);
        // On featured success, a Featured Products entry goes to the top and setupSliders builds
        // the adapter from the stored template before the first category page is requested. A
        // non-200 featured response matches no branch, so the chain stops there.
        if (url.equalsIgnoreCase(featuredUrl) && responseCode == 200) {
            Categories cat = new Categories();
            cat.setname("Featured Products");
            cat.setCid("featured");
            categories.add(0, new CategoryWithProducts(cat, productDetails));
            setupSliders(databaseHandler.getStatisticsJson());
            new GetRequest(this, categoryUrl + url_next_f_cat, getActivity());
        } else if (url.contains(categoryUrl)) {
            // processResponse has already appended the page to categories, the same list the
            // adapter holds, so a notify is enough.
            adapter.notifyDataSetChanged();
        } else if (templateJson != null && url.equalsIgnoreCase("http://shop.example/store/api/" + "data" + "/customtemplate/?format=json&limit=10")) {
            // templateJson is assigned only in processResponse for the template URL, and stays
            // null when that request fails.
            setupSliders(templateJson);
            // The template is now stored, so the chain moves on to featured products.
            new GetRequest(AllCategories.this, featuredUrl, getActivity());
        }
    }

    @Override
    public void preexecute(String url) {
        // Every request shows the bar; the URL checks below only set the same visibility again.
        progressBar.setVisibility(View.VISIBLE);
        if (url.equalsIgnoreCase(featuredUrl)) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (url.equalsIgnoreCase(categoryUrl + url_next_f_cat_first)) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void processResponse(HttpResponse response, String url) {

        // Only 200 and 201 are parsed. Any other status leaves the fields as they were, and an
        // IOException while reading the body is printed and swallowed.
        if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 201) {
            try {
                if (url.equalsIgnoreCase("http://shop.example/store/api/" + "data" + "/customtemplate/?format=json&limit=10")) {
                    templateJson = Utils.convertInputStreamToString(response.getEntity().getContent());
                    // Caching the raw template means the next fresh start skips this request and
                    // goes straight to featured products.
                    new DatabaseHandler(getActivity()).enterStatisticsJson(templateJson);
                } else if (url.equalsIgnoreCase(featuredUrl)) {
                    productDetails = Parser.add_product_search(response, getActivity(), "");
                } else if (url.contains(categoryUrl)) {
                    categoriesWithProducts = Parser.add_category(response, getActivity());
                    // Pages are appended in the order their responses arrive, after the featured
                    // entry.
                    categories.addAll(categoriesWithProducts);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost post) {
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    /**
     * Reads the first element of the template's objects array, rebuilds the slider and then
     * recreates the list adapter. Any JSONException, including getString on a missing
     * slider_imageN key, abandons both the slider and the adapter.
     */
    private void setupSliders(String result) {
        try {
            JSONObject reader = new JSONObject(result);
            JSONObject object = reader.getJSONArray("objects").getJSONObject(0);
            sliderImages = new HashMap<>();
            DefaultSliderView sliderView;
            // Slots 1 to 10 are read, and a slot whose image is the literal string null is
            // skipped.
            for (int j = 1; j < 11; j++) {
                if (!object.getString("slider_image" + j).equalsIgnoreCase("null")) {
                    // Relative image paths get the store host prepended; values starting with http
                    // are used as they are.
                    if (!object.optString("slider_image" + j).startsWith("http")) {
                        // The key is the rendered heading, a newline, the rendered subheading,
                        // then n and the slot number, which keeps keys distinct when captions
                        // repeat; heading Sale and subheading Today in slot 3 give Sale, newline,
                        // Today, n3.
                        sliderImages.put(Html.fromHtml("<big>" + object.optString("slider_heading" + j) + "</big>")
                                        + "\n" + Html.fromHtml("<small>" +
                                        object.optString("slider_subheading" + j) + "</small>") + "n" + j,
                                "http://shop.example" + object.optString("slider_image" + j));
                    } else {
                        sliderImages.put(Html.fromHtml("<big>" + object.optString("slider_heading" + j) + "</big>")
                                        + "\n" + Html.fromHtml("<small>" +
                                        object.optString("slider_subheading" + j) + "</small>") + "n" + j,
                                object.optString("slider_image" + j));
                    }
                }
            }

            slider.setPresetTransformer(SliderLayout.Transformer.ZoomOutSlide);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setVisibility(View.VISIBLE);
            // Stopping the cycle and clearing old slides keeps repeated calls, from the template,
            // featured and restore paths, from stacking duplicate slides.
            slider.stopAutoCycle();
            slider.removeAllSliders();

            // HashMap iteration decides the slide order, which need not follow the slot numbers.
            for (String name : sliderImages.keySet()) {
                sliderView = new DefaultSliderView(getActivity());
                // lastIndexOf("n") finds the suffix because slot digits hold no n, so the example
                // shows Sale and Today as its caption while the full key travels in the bundle as
                // extra.
                sliderView
                        .description(name.substring(0, name.lastIndexOf("n")))
                        .image(sliderImages.get(name))
                        .empty(R.drawable.placeholder)
                        .setScaleType(BaseSliderView.ScaleType.FitCenterCrop);

                sliderView.bundle(new Bundle());
                sliderView.getBundle()
                        .putString("extra", name);

                slider.addSlider(sliderView);
            }

            // A new adapter is set on every call, and it shares the categories list that later
            // pages are appended to.
            adapter = new CatListRecyclerViewAdapter(categories, sliderImages, getActivity());
            categoryList.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns scroll events into an end-of-list callback that subclasses implement.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

        public String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
        private LinearLayoutManager layoutManager;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager){
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy){
            super.onScrolled(recyclerView, dx, dy);

            // canScrollVertically(1) is false once the list cannot move further down, and the
            // check runs on every scroll event, so several callbacks can fire while the list sits
            // at its bottom.
            if(!recyclerView.canScrollVertically(1)) {
                onScrolledToEnd();
            }
        }

        public abstract void onScrolledToEnd();
    }

}
