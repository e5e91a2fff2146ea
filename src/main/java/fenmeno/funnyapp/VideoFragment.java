/*
 * Shows a paged list of videos fetched through a Retrofit API, opens a tapped video full screen,
 * and lets the user append the next page, jump to a page or reload. Two AsyncTasks share the
 * fragment's fields. VideosAsyncTask fetches page pageindex and replaces listVideo. Loadmore
 * fetches pageindex + 1, appends it and only then advances pageindex. Both refresh totalpage from
 * each reply, show the progress bar first, and offer a retry snackbar when the result is empty.
 * The list, page and count are saved on pause and into the framework bundle, and onActivityCreated
 * restores from them before deciding whether to fetch; onCreateView must run first, since the
 * tasks use the views it looks up.
 */
package fenmeno.funnyapp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import fenmeno.funnyapp.dto.VideoDTO;
import fenmeno.funnyapp.dto.VideoPageDTO;

public class VideoFragment extends Fragment {

    private ProgressBar progressBar;
    private ListView lv;
    /**
     * The list the adapter shows. A full load or a restore swaps this reference wholesale, while
     * load-more appends to it in place.
     */
    private ArrayList<VideoDTO> listVideo = new ArrayList<VideoDTO>();
    /**
     * 1-based number of the last page shown; load-more requests the page after it.
     */
    private int pageindex = 1;
    /**
     * Page count from the latest server reply. It stays 0 until a reply arrives, which keeps the
     * load-more button inert.
     */
    private int totalpage = 0;
    /**
     * Snapshot written in onPause and kept on this instance, so a view rebuilt on the same
     * fragment instance can restore the list without refetching.
     */
    Bundle outState;
    private CoordinatorLayout coordinatorLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.fragment_video, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Video");
        // Without this, onCreateOptionsMenu is not called and the video menu never appears.
        setHasOptionsMenu(true);

        lv = (ListView) myFragmentView.findViewById(R.id.list_view);
        progressBar = (ProgressBar) myFragmentView.findViewById(R.id.prCategory);
        coordinatorLayout = (CoordinatorLayout) myFragmentView.findViewById(R.id.frame_video);
        // position indexes listVideo directly because the list has no header view; the video's
        // source and title travel as extras to the full-screen screen.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FullScreenVideo.class);
                Bundle data = new Bundle();
                data.putString("srcvideo", listVideo.get(position).getSource());
                data.putString("title", listVideo.get(position).getTitle());
                intent.putExtras(data);
                startActivity(intent);
                // Applied right after startActivity so the new screen slides in from the right.
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);


            }
        });
        // The load-more button is added as a footer before any adapter is set, which older
        // ListView versions require for a footer to show.
        Button btnLoadmore = new Button(getActivity());
        btnLoadmore.setText(R.string._load_more);
        lv.addFooterView(btnLoadmore);
        btnLoadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last page has no next one to append.
                if (pageindex < totalpage) {
                    new Loadmore(getActivity(), coordinatorLayout).execute();
                }
            }
        });
        // Only checks that some network is active. When none is, a persistent snackbar offers a
        // retry that loads page pageindex.
        if (!isNetworkConnected(getActivity())) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string._load_fail, Snackbar.LENGTH_INDEFINITE).setAction(R.string._retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new VideosAsyncTask(getActivity(), coordinatorLayout).execute();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
        }
        return myFragmentView;
    }

    /**
     * getActiveNetworkInfo returns null when no default network is active, so this is false
     * offline; it says nothing about whether the server answers.
     */
    private boolean isNetworkConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * inflates the video menu
     **/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.video, menu);
    }

    /**
     * handles item selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Only opens the picker; the chosen page is loaded from the dialog's button.
            case R.id.action_goto:
                showDialog();
                return false;

            case R.id.action_noads:
                // Opens the store listing for this package through the market: scheme; when no app
                // handles that scheme, ActivityNotFoundException is caught and the web store page
                // is opened instead.
                final String appPackageName = "fenmeno.funnyapppro";
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return false;

            case R.id.action_refresh:
                // Reset before the task starts, because VideosAsyncTask reads pageindex on its
                // worker thread to pick the page.
                pageindex=1;
                new VideosAsyncTask(getActivity(), coordinatorLayout).execute();

                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a title-less dialog that closes on back or an outside tap, with a picker preset to
     * the current page. Pressing its button loads the chosen page in place of the current list.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.custom_dialog_goto);
        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberGoto);
        numberPicker.setMinValue(1);
        // The picker is bounded to 1..totalpage, or offers page 1 alone until a page has loaded.
        numberPicker.setMaxValue(Math.max(totalpage, 1));
        numberPicker.setValue(pageindex);
        Button btnGoto = (Button) dialog.findViewById(R.id.btn_goto);
        btnGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clearing focus commits any number typed into the picker's text field, so
                // getValue returns that number and not the last scrolled value.
                numberPicker.clearFocus();
                pageindex = numberPicker.getValue();
                new VideosAsyncTask(getActivity(), coordinatorLayout).execute();

            }
        });
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A new bundle on each pause, so the snapshot holds the latest page, list and count.
        outState = new Bundle();
        outState.putInt("page", pageindex);
        // putParcelableArrayList accepts the list only because VideoDTO is Parcelable.
        outState.putParcelableArrayList("list_image", listVideo);
        outState.putInt("total", totalpage);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The parameter shadows the outState field, so these writes go to the framework's bundle,
        // which comes back as savedInstanceState after the fragment is recreated.
        super.onSaveInstanceState(outState);
        outState.putInt("page", pageindex);
        outState.putParcelableArrayList("list_image", listVideo);
        outState.putInt("total", totalpage);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both sources may apply. savedInstanceState is read second, so it wins. A fetch runs when
        // neither exists, or when the snapshot was taken before any page had loaded.
        if (outState != null) {
            totalpage = outState.getInt("total");
            pageindex = outState.getInt("page");
            // The restored list becomes listVideo itself, so later load-more appends go into it.
            listVideo = outState.getParcelableArrayList("list_image");
            VideoAdapter adapter = new VideoAdapter(listVideo, getActivity());
            lv.setAdapter(adapter);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("(Page "+pageindex+") Video ");
        }
        if (savedInstanceState != null) {
            totalpage = savedInstanceState.getInt("total");
            pageindex = savedInstanceState.getInt("page");
            listVideo = savedInstanceState.getParcelableArrayList("list_image");
            VideoAdapter adapter = new VideoAdapter(listVideo, getActivity());
            lv.setAdapter(adapter);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("(Page "+pageindex+") Video ");
        } else  if (outState == null || listVideo.isEmpty()) {
            // Example: a snapshot taken while the first load was still running holds an empty list
            // and page 1, so page 1 is fetched again here.
            new VideosAsyncTask(getActivity(), coordinatorLayout).execute();
        }
    }


    /*
    ** get data from server
     */
    private class VideosAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * context builds the adapter; view anchors the failure snackbar.
         */
        private final Context context;
        private final View view;
        // Filled off the main thread and handed to listVideo in onPostExecute, so a row tapped
        // during the load still indexes the list shown.
        private final ArrayList<VideoDTO> videos = new ArrayList<VideoDTO>();


        public VideosAsyncTask(Context context, View myFragmentView) {
            this.context = context;
            this.view = myFragmentView;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the request; bringToFront keeps the bar drawn above
            // the list.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();

        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // getActivity() returns null once the fragment is detached, so the title call can
            // throw; the catch logs that instead of crashing.
            try {

                // Hidden whatever the outcome, before choosing between showing the page and
                // offering a retry.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                // The page replaces listVideo outright, so a page reached by refresh or the picker
                // is shown alone, not appended.
                if (videos.size() != 0) {
                    listVideo = videos;
                    VideoAdapter adapter = new VideoAdapter(listVideo, context);
                    adapter.notifyDataSetChanged();
                    lv.setAdapter(adapter);
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("(Page "+pageindex+") Video ");
                } else {
                    // Retry starts a new task for the same pageindex, since an AsyncTask instance
                    // can be executed only once.
                    Snackbar snackbar = Snackbar.make(view, R.string._load_fail, Snackbar.LENGTH_INDEFINITE).setAction(R.string._retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new VideosAsyncTask(context, coordinatorLayout).execute();
                        }
                    });
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            } catch (Exception ex) {
                Log.d("_VideosAsyncTask", ex.toString());
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The page goes into the task's own list, so a failed request leaves it empty and
                // triggers the retry prompt. listVideo and the adapter keep the old list until
                // onPostExecute swaps it.
                APIInterface apiService =
                        ApiClient.getClient().create(APIInterface.class);

                // pageindex is read here, on the worker thread, when the request is built.
                Call<VideoPageDTO> call = apiService.getVideos(pageindex);
                Response<VideoPageDTO> response = call.execute();
                // body() is null for a non-success reply, so a server error ends in the catch like
                // a network failure, with videos left empty.
                videos.addAll(response.body().getVideoDTO());
                // Refreshed from every reply, so the load-more bound and the picker's range follow
                // the server's latest page count.
                totalpage = response.body().getTotalPage();

            } catch (final Exception ex) {
                Log.d("_doInBackground", ex.toString());

            }
            return null;
        }
    }

    /*
    * get more data from server
    *
    * */
    private class Loadmore extends AsyncTask<Void, Void, Void> {
        /**
         * view anchors the failure snackbar; context builds the new adapter.
         */
        private final View view;
        private final Context context;
        // The next page, filled off the main thread and appended to listVideo in onPostExecute.
        private final ArrayList<VideoDTO> more = new ArrayList<VideoDTO>();

        public Loadmore(Context context, View view) {
            this.context = context;
            this.view = view;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                // An empty page means the request failed. The retry prompt then asks for the same
                // next page again.
                if (more.size() != 0) {
                    // Appends in place, then advances the page. Example: with pageindex 2 and
                    // totalpage 5, this task fetched page 3, and pageindex becomes 3.
                    listVideo.addAll(more);
                    pageindex = pageindex + 1;
                    VideoAdapter adapter = new VideoAdapter(listVideo, context);
                    adapter.notifyDataSetChanged();
                    // Setting a new adapter returns the list to the top, so the first visible row
                    // is read beforehand and the list is put back one row further down: if row 12
                    // was at the top, row 13 now is.
                    int currentPosition = lv.getFirstVisiblePosition();
                    lv.setAdapter(adapter);
                    lv.setSelectionFromTop(currentPosition + 1, 0);
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("(Page "+pageindex+") Video ");
                } else {
                    // The retry starts a new Loadmore, since a task instance runs only once.
                    Snackbar snackbar = Snackbar.make(view, R.string._load_fail, Snackbar.LENGTH_INDEFINITE).setAction(R.string._retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new Loadmore(context, coordinatorLayout).execute();
                        }
                    });
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            } catch (Exception ex) {
                Log.d("_Loadmore", ex.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // pageindex advances in onPostExecute, once the next page has arrived.
                APIInterface apiService =
                        ApiClient.getClient().create(APIInterface.class);
                // pageindex is left unchanged here, so a failed request keeps the shown page
                // number. Example: with pageindex 3, page 4 is requested.
                Call<VideoPageDTO> call = apiService.getVideos(pageindex + 1);
                Response<VideoPageDTO> response = call.execute();
                // collect the fetched page for onPostExecute to append
                more.addAll(response.body().getVideoDTO());
                // The same refresh as in the full load, so the button stops fetching once the last
                // page is shown.
                totalpage = response.body().getTotalPage();

            } catch (final Exception ex) {
                Log.d("_doInBackground", ex.toString());
            }
            return null;
        }
    }
}
