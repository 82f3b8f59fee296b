/*
 * Turns JSON bodies into ProductDetail and CategoryWithProducts lists. Both public readers parse
 * the whole body with read. saveProducts then builds each product from its id, title and two image
 * arrays and writes it through DatabaseHandler as it goes, so products already saved stay saved if
 * a later entry fails. JSON errors are printed and yield an empty list or the categories read so
 * far; stream errors are thrown.
 */
package com.quateno.admin.util;

import android.content.Context;

import com.quateno.admin.AllCategories;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the shop's responses. Every product read is saved in the database, where the product
 * screens look it up by id.
 */
public class Parser {

    /**
     * Capitalises the first character and each one after whitespace and lowercases the rest:
     * "hELLO wORLD" becomes "Hello World", and empty text stays empty.
     */
    public static String toTitleCase(String text) {
        StringBuilder result = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            result.append(startOfWord ? Character.toUpperCase(c) : Character.toLowerCase(c));
            startOfWord = Character.isWhitespace(c);
        }
        return result.toString();
    }

    /**
     * The products of a product list response, such as the featured products.
     */
    public static ArrayList<ProductDetail> add_product_search(HttpResponse response, Context context, String search) throws IOException {
        try {
            // The list comes from the top-level "objects" array.
            return saveProducts(read(response).getJSONArray("objects"), new DatabaseHandler(context));
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The categories of one page, with their products. Points AllCategories.url_next_f_cat at the
     * next page's query, or null after the last page.
     */
    public static ArrayList<CategoryWithProducts> add_category(HttpResponse response, Context context) throws IOException {
        ArrayList<CategoryWithProducts> categories = new ArrayList<>();
        // One handler serves every product on the page.
        DatabaseHandler db = new DatabaseHandler(context);
        try {
            JSONObject reader = read(response);
            JSONObject meta = reader.getJSONObject("meta");
            // Keeps only what follows "/category/": a next of "/api/category/?offset=20" leaves
            // "?offset=20".
            AllCategories.url_next_f_cat = meta.isNull("next") ? null
                    : meta.getString("next").substring(meta.getString("next").indexOf("/category/") + "/category/".length());
            JSONArray objects = reader.getJSONArray("objects");
            for (int i = 0; i < objects.length(); i++) {
                JSONObject object = objects.getJSONObject(i);
                Categories category = new Categories();
                category.setCid(object.getString("id"));
                category.setname(object.getString("name"));
                // If a category's products fail to parse, the loop stops, but the categories
                // before it are still returned.
                categories.add(new CategoryWithProducts(category, saveProducts(object.getJSONArray("products"), db)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    private static JSONObject read(HttpResponse response) throws IOException, JSONException {
        // Reads the whole entity as UTF-8 text before parsing it.
        return new JSONObject(Utils.convertInputStreamToString(response.getEntity().getContent()));
    }

    private static ArrayList<ProductDetail> saveProducts(JSONArray objects, DatabaseHandler db) throws JSONException {
        ArrayList<ProductDetail> products = new ArrayList<>();
        for (int i = 0; i < objects.length(); i++) {
            JSONObject object = objects.getJSONObject(i);
            ProductDetail product = new ProductDetail(object.getString("id"), object.getString("title"),
                    strings(object.getJSONArray("images")), strings(object.getJSONArray("zoom_images")));
            // Saved before being returned, so the detail screens can find the product by id even
            // if the caller drops the list.
            db.addProduct(product);
            products.add(product);
        }
        return products;
    }

    // A JSON null becomes the text "null".
    private static String[] strings(JSONArray array) throws JSONException {
        // The result has the JSON array's length, nulls included, so the image and zoom lists line
        // up by index.
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.getString(i);
        }
        return strings;
    }
}
