/*
 * Shows a grid of categories fetched from the API and opens PageByCategory for the tapped one.
 * CategoryAsyncTask runs the request off the main thread and shows the progress bar while it runs.
 * On success it swaps listCategory and the grid adapter together, and on an empty result it offers
 * a retry snackbar. The list survives view recreation through two bundles under the same key: the
 * framework's saved state and the outState field written in onPause. onActivityCreated fetches
 * only when neither bundle supplies a list, and the options menu can trigger a refresh or open the
 * store listing.
 */
package fenmeno.funnyapp;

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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import fenmeno.funnyapp.dto.CategoryDTO;

public class Category extends Fragment{
    private GridView gridview;
    /**
     * Snapshot written on every pause; unlike the framework bundle it lives as long as this
     * fragment object, so a rebuilt view can reuse the list without fetching.
     */
    Bundle outState;
    /**
     * Backs the grid and the click handlers; restore paths and successful fetches replace it as a
     * whole object.
     */
    private ArrayList<CategoryDTO> listCategory = new ArrayList<>();
    CategoryAdapter adapter;
    /**
     * Anchor for every snackbar, also handed to each task as its snackbar view.
     */
    CoordinatorLayout coordinatorLayout;
    private ProgressBar progressBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View myFragmentView = inflater.inflate(R.layout.fragment_category, container, false);
        gridview= (GridView) myFragmentView.findViewById(R.id.gridView);
        coordinatorLayout= (CoordinatorLayout) myFragmentView.findViewById(R.id.frame_category);
        progressBar= (ProgressBar) myFragmentView.findViewById(R.id.prCategory);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string._category);
        // Without this, onCreateOptionsMenu is not called, so the refresh and no-ads items would
        // not appear.
        setHasOptionsMenu(true);
        // This only warns; the fetch itself starts from onActivityCreated, and the retry action
        // starts another task.
        if(!isNetworkConnected(getActivity())){
            Snackbar snackbar= Snackbar.make(coordinatorLayout,R.string._no_internet,Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string._retry,new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            // A fresh task each time, since an AsyncTask instance can be executed
                            // only once.
                            new CategoryAsyncTask(coordinatorLayout).execute();
                        }
                    });
            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
        }
        return myFragmentView;
    }
    private boolean isNetworkConnected(Context context){
        ConnectivityManager cm=(ConnectivityManager) context.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever the system reports an active network; that network's connected state is
        // not checked.
        return cm.getActiveNetworkInfo()!=null;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelableArrayList requires CategoryDTO to be Parcelable; the key is shared with
        // onPause and onActivityCreated.
        outState.putParcelableArrayList("list_category", listCategory);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.category,menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.action_refresh:{
                // On a non-empty result this replaces the list and adapter; an empty result keeps
                // the current grid and shows the retry snackbar.
                new CategoryAsyncTask(coordinatorLayout).execute();
                break;
            }
            case R.id.action_noads:{
                try {
                    // The market scheme opens the store app; when no app handles it, the
                    // ActivityNotFoundException falls back to the web listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=fenmeno.funnyapppro")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=fenmeno.funnyapppro")));
                }
                break;
            }
            default:{
               return super.onOptionsItemSelected(item);
            }
        }
        return false;
    }
    @Override
    public void onPause(){
        super.onPause();
        // A new Bundle on each pause, so it holds the list as it was at the latest pause.
        outState = new Bundle();
        outState.putParcelableArrayList("list_category", listCategory);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pause snapshot is applied first; a framework bundle, if present, is applied after it
        // and overrides it.
        if(outState!=null){
            listCategory= outState.getParcelableArrayList("list_category");
            gridview.setAdapter(new CategoryAdapter(getActivity(),listCategory));
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), PageByCategory.class);
                    Bundle bundle = new Bundle();
                    // Passes the tapped category's id and title as extras, then replaces the
                    // default transition with a slide, which must follow startActivity to take
                    // effect.
                    bundle.putString("idcategory", listCategory.get(position).getId());
                    bundle.putString("titlecategory", listCategory.get(position).getTitle());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
        }
        if(savedInstanceState!=null){
            listCategory= savedInstanceState.getParcelableArrayList("list_category");
            gridview.setAdapter(new CategoryAdapter(getActivity(),listCategory));
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), PageByCategory.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("idcategory", listCategory.get(position).getId());
                    bundle.putString("titlecategory", listCategory.get(position).getTitle());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
        }else if(outState==null||listCategory.isEmpty()){
            // Fetches only when there is no framework state and either no pause snapshot or an
            // empty list. A first start has neither bundle, and a fragment returning after a
            // failed fetch has an empty snapshot, so both fetch.
            new CategoryAsyncTask(coordinatorLayout).execute();
        }
    }
    /**
     * Loads categories with a blocking Retrofit call on a background thread and applies them on
     * the main thread; view anchors the failure snackbar.
     */
    private class CategoryAsyncTask extends AsyncTask<Void,Void,Void>{
        private final View view;
        // Filled off the main thread and handed to listCategory in onPostExecute, so the grid and
        // onPause never see a list that is being replaced or filled.
        private final ArrayList<CategoryDTO> categories=new ArrayList<>();
        public CategoryAsyncTask(View view){this.view=view;}
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Keeps the bar drawn above the grid in the same layout while loading.
            progressBar.bringToFront();
        }
        @Override
        protected void onPostExecute(Void v){
            super.onPostExecute(v);
            try {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                // An empty list covers both a failed request and a server that returned no
                // categories; either case keeps the current grid and offers a retry.
                if(categories.size()!=0){
                    listCategory=categories;
                    adapter = new CategoryAdapter(getActivity(), listCategory);
                    gridview.setAdapter(adapter);
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        // This reads listCategory at click time, which a later fetch replaces
                        // only together with the grid's adapter.
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getActivity(), PageByCategory.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("idcategory", listCategory.get(position).getId());
                            bundle.putString("titlecategory", listCategory.get(position).getTitle());
                            intent.putExtras(bundle);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                    });
                }
                else{
                    Snackbar snackbar=Snackbar.make(view,R.string._load_fail,Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string._retry,new View.OnClickListener(){
                                @Override
                                public void onClick(View view){
                                    new CategoryAsyncTask(coordinatorLayout).execute();
                                }
                            });
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
            catch(Exception ex){Log.d("_CategoryAsyncTask",ex.toString());}
        }
        @Override
        protected Void doInBackground(Void... params){
            // Each run fills its own list, so a failed request leaves it empty rather than
            // showing entries from an earlier run.
            try {
                APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
                final Call<List<CategoryDTO>> call = apiService.getCategory();
                // Blocks this background thread until the response arrives; a network failure
                // throws IOException, which is caught below and leaves the list empty.
                Response<List<CategoryDTO>> response = call.execute();
                // an error response has no body; leave the list empty so the retry snackbar shows
                if (response.body() != null) {
                    categories.addAll(response.body());
                }
            }
            catch(IOException ioEx){ioEx.printStackTrace();}
            return null;
        }
    }
}
