/*
 * Holds one product's id, title and image lists for Parser, DatabaseHandler and the product
 * screens; the arrays are kept and returned as given, not copied.
 */
package com.quateno.admin.DataBase;

/**
 * A product: its description images and zoom images are of the same length, and an image the shop
 * lacks is the text "null".
 */
public class ProductDetail {

    private final String id;
    private final String title;
    private final String[] images;
    private final String[] zoomImages;

    public ProductDetail(String id, String title, String[] images, String[] zoomImages) {
        this.id = id;
        this.title = title;
        this.images = images;
        this.zoomImages = zoomImages;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * This is the same array that ProductDetailActivity publishes in its static fields.
     */
    public String[] getImages() {
        return images;
    }

    public String[] getZoomImages() {
        return zoomImages;
    }
}
