/*
 * Binds each CategoryWithProducts to a row that shows the category name and a stack of product
 * titles built when the row is bound. A tap on a title starts ProductDetailActivity with the
 * product's id, and that screen reads the product back from the database Parser filled.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.ProductDetail;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A row a category, with its name and its products' titles; a tap on a product opens its details.
 */
public class CatListRecyclerViewAdapter extends RecyclerView.Adapter<CatListRecyclerViewAdapter.ViewHolder> {

    /**
     * Held as given, not copied, so changes to the list show only after the adapter is notified.
     */
    private final ArrayList<CategoryWithProducts> categories;
    private final Context context;

    /**
     * sliderImages are shown by the slider above the list, not in its rows.
     */
    public CatListRecyclerViewAdapter(ArrayList<CategoryWithProducts> categories, HashMap<String, String> sliderImages, Context context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CategoryWithProducts row = categories.get(position);
        holder.name.setText(row.getCategory().getname());
        // Rows are recycled, so the titles of the row's previous category are cleared before this
        // one's are added; without this they would pile up.
        holder.products.removeAllViews();
        for (final ProductDetail product : row.getProducts()) {
            TextView title = new TextView(context);
            title.setText(product.getTitle());
            // The padding is in pixels, so the gap varies with screen density.
            title.setPadding(0, 12, 0, 12);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "id" is the extra key that ProductDetailActivity reads with getStringExtra.
                    context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("id", product.getId()));
                }
            });
            holder.products.addView(title);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final LinearLayout products;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.categoryName);
            products = view.findViewById(R.id.products);
        }
    }
}
