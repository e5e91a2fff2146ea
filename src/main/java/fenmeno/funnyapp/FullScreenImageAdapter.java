/*
 * A ViewPager adapter that gives each PageDTO in the list its own full-screen ImageView, and Glide
 * loads that image from the DTO's address. Pages are created and removed on demand as the pager
 * scrolls, so only nearby images are held as views.
 */
package fenmeno.funnyapp;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import fenmeno.funnyapp.dto.PageDTO;

/**
 * One pager page per image of a server page; Glide fills each page's ImageView from its URL.
 */
class FullScreenImageAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Package-visible so that tests can read the loaded images straight from the adapter.
     */
    final ArrayList<PageDTO> listPage;

    FullScreenImageAdapter(Context context, ArrayList<PageDTO> listPage) {
        this.context = context;
        this.listPage = listPage;
    }

    @Override
    public int getCount() {
        return listPage.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity comparison is
        // enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Glide loads the image asynchronously, so the view is added to the pager before the image
        // has arrived.
        Glide.with(context).load(listPage.get(position).getImage()).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same ImageView that instantiateItem added.
        container.removeView((View) object);
    }
}
