/*
 * Shows one category's images one server page at a time. A scroll listener detects a drag held
 * against either end of the pager and moves pageindex up or down, and an AsyncTask then fetches
 * that page through Retrofit and replaces the adapter. The listener and the task share pageindex,
 * position, totalpage and listPage. The listener sets these before starting the task, and the task
 * reads them when it finishes.
 */
package fenmeno.funnyapp;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import retrofit2.Response;

import fenmeno.funnyapp.dto.PageDTO;
import fenmeno.funnyapp.dto.ResultDTO;

/**
 * The images of one category, opened from Category with the extras idcategory and titlecategory.
 * Pages like Home: swiping past either end loads the next or previous server page.
 */
public class PageByCategory extends AppCompatActivity {
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private TextView textView;
    private CoordinatorLayout coordinatorLayout;
    private String idcategory;
    /**
     * This is the 1-based server page currently requested. The listener changes it before each new
     * load.
     */
    private int pageindex = 1;
    /**
     * This is the pager item to select once the next load finishes: 0 after moving forward, or the
     * last item after moving back.
     */
    private int position;
    /**
     * Stays 0 until a load succeeds, so forward paging is blocked until then, because pageindex <
     * totalpage fails.
     */
    private int totalpage = 0;
    private ArrayList<PageDTO> listPage = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);
        idcategory = getIntent().getStringExtra("idcategory");
        getSupportActionBar().setTitle(getIntent().getStringExtra("titlecategory"));
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.frame_home);
        progressBar = (ProgressBar) findViewById(R.id.prCategory);
        textView = (TextView) findViewById(R.id.txtNumberPage);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // -1 matches no scroll state, so the first idle state counts as "not after a settle".
            private int previousState = -1;

            @Override
            public void onPageScrollStateChanged(int state) {
                int curItem = viewPager.getCurrentItem();
                // An idle state that did not follow a settle is a drag against an end of the list.
                if (state == ViewPager.SCROLL_STATE_IDLE && previousState != ViewPager.SCROLL_STATE_SETTLING) {
                    // Example: on page 1 of 3 with 4 images, holding item 3 and dragging left sets
                    // pageindex to 2 and position to 0, then loads page 2.
                    if (curItem == listPage.size() - 1 && pageindex < totalpage) {
                        position = 0;
                        pageindex++;
                        new PagesAsyncTask().execute();
                    } else if (curItem == 0 && pageindex > 1) {
                        pageindex--;
                        // The list still holds the current page here. With 4 images, the previous
                        // page opens at item 3, which assumes pages of equal size.
                        position = listPage.size() - 1;
                        new PagesAsyncTask().execute();
                    }
                }
                // The counter is refreshed on every state change, for example "2/4" on the second
                // of four images.
                textView.setText((curItem + 1) + "/" + listPage.size());
                previousState = state;
            }
        });
        // The first load uses pageindex 1 and position 0.
        new PagesAsyncTask().execute();
    }

    /**
     * Fetches page pageindex of the category; an empty answer or a failure offers a retry.
     */
    private class PagesAsyncTask extends AsyncTask<Void, Void, ArrayList<PageDTO>> {
        @Override
        protected void onPreExecute() {
            // Bringing the progress bar to the front keeps it visible above the pager while
            // loading.
            progressBar.bringToFront();
            textView.setText("");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<PageDTO> doInBackground(Void... params) {
            // Any exception, including a missing body, is logged and leaves this list empty.
            // onPostExecute then treats that as a failure.
            ArrayList<PageDTO> pages = new ArrayList<>();
            try {
                APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
                Response<ResultDTO> response = apiService.getPageWithCategory(idcategory, pageindex).execute();
                pages.addAll(response.body().getPageDTO());
                // Set only after the pages were read, so a failed call keeps the previous total.
                totalpage = response.body().getTotalPage();
            } catch (Exception ex) {
                Log.d("_PageByCategory", ex.toString());
            }
            return pages;
        }

        @Override
        protected void onPostExecute(ArrayList<PageDTO> pages) {
            progressBar.setVisibility(View.GONE);
            if (pages.size() != 0) {
                // A fresh adapter is created for each page, because the list object itself is
                // swapped.
                listPage = pages;
                viewPager.setAdapter(new FullScreenImageAdapter(PageByCategory.this, listPage));
                viewPager.setCurrentItem(position);
                textView.setText((viewPager.getCurrentItem() + 1) + "/" + listPage.size());
            } else {
                Snackbar.make(coordinatorLayout, R.string._load_fail, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string._retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The retry reloads whatever pageindex currently holds.
                                new PagesAsyncTask().execute();
                            }
                        })
                        .setActionTextColor(Color.RED)
                        .show();
            }
        }
    }
}
