/*
 * Pairs a category with the products Parser read for it, holding both as given; the adapter reads
 * them to build one row.
 */
package com.quateno.admin.DataBase;

import java.util.ArrayList;

/**
 * A row of the store front: a category and its products.
 */
public class CategoryWithProducts {

    private final Categories category;
    private final ArrayList<ProductDetail> products;

    public CategoryWithProducts(Categories category, ArrayList<ProductDetail> products) {
        this.category = category;
        this.products = products;
    }

    public Categories getCategory() {
        return category;
    }

    public ArrayList<ProductDetail> getProducts() {
        return products;
    }
}
