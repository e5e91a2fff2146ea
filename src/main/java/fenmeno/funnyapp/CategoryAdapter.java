/*
 * Shows category titles in a grid backed by a list of CategoryDTO objects.
 */
package fenmeno.funnyapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import fenmeno.funnyapp.dto.CategoryDTO;

/**
 * The category grid: each cell shows a category's title.
 */
class CategoryAdapter extends ArrayAdapter<CategoryDTO> {
    CategoryAdapter(Context context, ArrayList<CategoryDTO> listCategory) {
        super(context, android.R.layout.simple_list_item_1, listCategory);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout is a single TextView, so the cast holds. The base adapter's default text
        // is replaced with the title.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
