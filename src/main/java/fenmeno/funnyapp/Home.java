/*
 * Shows one server page of images at a time in a swipeable full-screen pager. A background task
 * fetches pages by number through a Retrofit call and swaps in the whole list when a fetch
 * succeeds. Swiping past the last or first item moves the page number forward or back and starts a
 * new fetch, while a go-to dialog and a refresh item set the number directly. The page number, the
 * item to open, the total page count and the current list are shared fields: callers set the page
 * number and item before starting the task, which reads them while it runs and when it finishes.
 * The image in view can be saved to external storage or shared, and an interstitial ad is shown
 * after a successful load.
 */
package fenmeno.funnyapp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

import fenmeno.funnyapp.dto.PageDTO;
import fenmeno.funnyapp.dto.ResultDTO;

public class Home extends Fragment {
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * One-based number of the server page shown or being fetched. It changes before each fetch
     * starts, so after a failed fetch the retry asks for the same number again.
     */
    private int pageindex =1;
    /**
     * Pager item to select once the next fetch lands. It is also refreshed from the pager on pause
     * and on save.
     */
    private int position;
    /**
     * Page count from the last successful response. It stays 0 until one arrives, which keeps the
     * swipe-forward branch from firing.
     */
    private int totalpage=0;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Created once per view. Its listener loads a new ad after each close, so a later successful
     * fetch may show another.
     */
    private InterstitialAd mInterstitialAd;
    FullScreenImageAdapter adapter;

    /**
     * Holds the items of the current page only. Each successful fetch replaces the list instead of
     * appending to it.
     */
    private ArrayList<PageDTO> listPage = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LOG_A","Create");
        final View myFragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        // Ads are initialised and the first interstitial starts loading while the view is built,
        // so one may be ready by the time the first page arrives.
        MobileAds.initialize(getActivity().getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(getActivity().getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        coordinatorLayout=(CoordinatorLayout)myFragmentView.findViewById(R.id.frame_home);
        progressBar = (ProgressBar) myFragmentView.findViewById(R.id.prCategory);
        textView = (TextView) myFragmentView.findViewById(R.id.txtNumberPage);
        // Keeps the page counter drawn above the pager.
        textView.bringToFront();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string._new);
        setHasOptionsMenu(true);
        viewPager = (ViewPager) myFragmentView.findViewById(R.id.pager);

        // load the next or previous page when the user swipes past either end
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last scroll state seen. It starts at -1 so the very first idle is not mistaken for
            // one that followed settling.
            private int previousState = -1;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) { }
            @Override
            public void onPageScrollStateChanged(int state) {
                int curItem = viewPager.getCurrentItem();
                // Runs only when the pager goes idle on the last item without having settled
                // first, meaning the user dragged past the end and no page change happened. It
                // then loads the next server page, if there is one, and opens it at item 0.
                if (curItem == listPage.size() - 1 && state == ViewPager.SCROLL_STATE_IDLE && previousState != ViewPager.SCROLL_STATE_SETTLING && pageindex<totalpage) {
                    position=0;
                    pageindex++;
                    new PagesAsyncTask(getActivity(),coordinatorLayout).execute();
                }
                // This is the mirror case at item 0, taken only when no next page was loaded above,
                // as on a page of one item. Position is taken from the current list's size before
                // the task replaces the list, so the previous page opens near its last item.
                else if (curItem == 0 && state == ViewPager.SCROLL_STATE_IDLE && previousState != ViewPager.SCROLL_STATE_SETTLING) {
                    if (pageindex > 1) {
                        pageindex--;
                        position = listPage.size() - 1;
                        new PagesAsyncTask(getActivity(),coordinatorLayout).execute();
                    }
                }
                // The label is the one-based item over the page size: item index 4 of a 12-item
                // page gives "5/12". onPause and onSaveInstanceState store this same string.
                txtNumberPage=(curItem+1)+"/"+listPage.size();
                textView.setText(txtNumberPage);
                // Remembered so the next call can tell a drag that ended without moving apart from
                // a swipe that settled on a new item.
                previousState = state;
            }
        });
        //check network connection
        if(!isNetworkConnected(getActivity())){
            // With no network reported, a retry bar appears. The fetch in onActivityCreated still
            // runs, and retry starts another fetch for the current page number.
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, R.string._no_internet, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string._retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new PagesAsyncTask(getActivity(),coordinatorLayout).execute();
                        }
                    });

            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
        }
        return myFragmentView;
    }
    //check network connection
    private boolean isNetworkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        // Returns false only when the system reports no active network. The network's connection
        // state is not examined.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else
            return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops the close callback from requesting more ads after the
        // fragment is gone.
        mInterstitialAd.setAdListener(null);
    }

    /**
     * Snapshot taken in onPause. It lives as long as this fragment instance, so it can restore
     * state even when onActivityCreated receives a null Bundle.
     */
    Bundle outState;
    /**
     * Current "item/size" counter text, kept so restores can show it without recomputing it.
     */
    String txtNumberPage;


    @Override
    public void onPause() {
        super.onPause();
        //store instance
        outState=new Bundle();
        // Reading the pager here makes position mark the item in view, which a later restore
        // reopens.
        position=viewPager.getCurrentItem();
        outState.putInt("page",pageindex);
        outState.putInt("position",position );
        outState.putParcelableArrayList("list_image",listPage);
        outState.putInt("total",totalpage);
        outState.putString("strPage",txtNumberPage);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The field snapshot from onPause is applied first. A framework Bundle, if present, then
        // overrides it. The network is hit when neither exists, or when the snapshot was taken
        // before any page had loaded.
        if (outState != null) {
            totalpage = outState.getInt("total");
            position = outState.getInt("position");
            pageindex = outState.getInt("page");
            listPage = outState.getParcelableArrayList("list_image");
            txtNumberPage = outState.getString("strPage");
            final FullScreenImageAdapter adapter = new FullScreenImageAdapter(getActivity(), listPage);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("(Page "+pageindex+")  New");
            textView.setText(txtNumberPage);

        }
        if (savedInstanceState != null) {
            totalpage = savedInstanceState.getInt("total");
            position = savedInstanceState.getInt("position");
            pageindex = savedInstanceState.getInt("page");
            listPage = savedInstanceState.getParcelableArrayList("list_image");
            txtNumberPage = savedInstanceState.getString("strPage");
            final FullScreenImageAdapter adapter = new FullScreenImageAdapter(getActivity(), listPage);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("(Page "+pageindex+")  New");
            textView.setText(txtNumberPage);
        }
        else if (outState == null || listPage.isEmpty()) {
            position=0;
            new PagesAsyncTask(getActivity(),coordinatorLayout).execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.home_menu, menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the page and item for a fresh view. A snapshot left by onPause overrides both in
        // the next onActivityCreated.
        pageindex=1;
        position=0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for the items handled here. Only items that reach the default branch report
        // the superclass's answer.
        boolean result=false;
        switch (item.getItemId()){
            case R.id.action_save:
                // Saving runs off the main thread because the image is fetched with a blocking
                // Glide call. The toast reports the boolean that Download returns.
                new AsyncTask<Void,Void,Boolean>(){

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return Download();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if(result)
                            Toast.makeText(getActivity(), R.string._success, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getActivity(), R.string._fail, Toast.LENGTH_SHORT).show();
                    }
                }.execute();

                break;
            case  R.id.action_share:
                // Sharing also runs in the background. shareImage posts its own failure toast back
                // to the main thread.
                new AsyncTask<Void,Void,Void>(){

                    @Override
                    protected Void doInBackground(Void... params) {
                        shareImage();
                        return null;
                    }
                }.execute();

                break;
            case R.id.action_noads:
                // Tries the store app's market link first, then falls back to the web page when no
                // activity can open it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=fenmeno.funnyapppro")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=fenmeno.funnyapppro")));
                }
                break;
            case R.id.action_refresh:
                // Starts over from the first item of page 1.
                position=0;
                pageindex=1;
                new PagesAsyncTask(getActivity(),coordinatorLayout).execute();
            default:result=super.onOptionsItemSelected(item);break;
            case R.id.action_goto:
                showDialog();
                break;
        }
        return result;
    }

    private void shareImage() {
            try {
                // Blocks until Glide has decoded the image for the item in view. An empty list
                // makes the get call throw, which lands in the catch and toasts a failure.
                Bitmap bitmap = Glide.with(this).load(listPage.get(viewPager.getCurrentItem()).getImage()).asBitmap().into(-1,-1).get();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "Hey view/download this image");
                // This adds the bitmap to the shared image store and shares its content URI. Any
                // failure along the way toasts _fail, and no chooser appears.
                String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "", null);
                Uri screenshotUri = Uri.parse(path);
                intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, "Share image via..."));
            } catch (Exception e){
                e.printStackTrace();
                // This runs on the task's worker thread, so the toast is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), R.string._fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }

    }

    private void showDialog() {
        //custom dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.custom_dialog_goto);
        final NumberPicker numberPicker=(NumberPicker)dialog.findViewById(R.id.numberGoto);
        numberPicker.setMinValue(1);
        // totalpage comes from the last successful response. Before any load it is still 0, and
        // the picker offers page 1 alone.
        numberPicker.setMaxValue(Math.max(totalpage, 1));
        // The picker opens at the current page number.
        numberPicker.setValue(pageindex);
        Button btnGoto=(Button)dialog.findViewById(R.id.btn_goto);
        btnGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                position=0;
                // Clearing focus makes the picker take a number typed into its text field before
                // getValue reads it.
                numberPicker.clearFocus();
                pageindex=numberPicker.getValue();
                // The chosen page opens at its first item.
                new PagesAsyncTask(getActivity(),coordinatorLayout).execute();
            }
        });
        dialog.show();

    }

    private boolean Download() {
            boolean success=false;
            try {
                // Same blocking load as in shareImage. Any failure, including an empty list, is
                // logged and the method returns false.
                Bitmap bitmap = Glide.with(this).load(listPage.get(viewPager.getCurrentItem()).getImage()).asBitmap().into(-1, -1).get();
                // The file name is "JPEG_" plus the date and time to the second plus ".jpg". Two
                // saves in the same second get one name, and the later one overwrites the earlier.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + ".jpg";
                success = createDirectoryAndSaveFile(bitmap, imageFileName);
            }catch (Exception exx){
                Log.d("LOG_err",exx.toString());
                exx.printStackTrace();
            }


        return success;
    }
    ////////create directory and save image
    private boolean createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) {
        // Files go in a folder named fb at the top of external storage.
        File direct = new File(Environment.getExternalStorageDirectory() + "/fb");
        boolean success=false;
        FileOutputStream out = null;
        try {
            if (!direct.exists()) {
                // If the folder cannot be made, opening the stream below throws and the method
                // returns false.
                direct.mkdirs();
            }

            File file = new File(direct, fileName);
            if (file.exists()) {
                // Deleting first lets a save with a repeated name replace the old file.
                file.delete();
            }

            out = new FileOutputStream(file);
            // Writes a full-quality JPEG.
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // The scan broadcast asks the media scanner to index the new file so gallery apps can
            // list it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);
            out.flush();
            out.close();
            // Becomes true only after compress, broadcast, flush and close have all returned
            // without throwing.
            success=true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream when compressing or the broadcast throws; a second close does nothing.
            if (out != null) try { out.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        return success;

    }


    /**
     * Each run fetches the page numbered pageindex, then on the main thread either shows it at
     * item position or offers a retry. Every run that succeeds replaces the list when it finishes.
     */
    private class PagesAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Context captured when the task was made. It backs the new adapter.
         */
        private final Context context;
        /**
         * Anchor for the retry bar.
         */
        private final View view;
        // Filled off the main thread and handed to listPage in onPostExecute, so the pager's
        // listener and onPause never see a list that is being replaced or filled.
        private final ArrayList<PageDTO> pages = new ArrayList<>();

        public PagesAsyncTask(Context context,View view) {
            this.context = context;
            this.view=view;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is raised above the pager and the counter is blanked while the fetch
            // runs.
            progressBar.bringToFront();
            textView.setText("");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);
                // An empty result covers both a failed call and a page with no items. Both lead to
                // the retry bar.
                if (pages.size() != 0) {
                    listPage = pages;
                    adapter = new FullScreenImageAdapter(context, listPage);
                    viewPager.setAdapter(adapter);
                    // Going back sets position from the old list's size. Leaving a 10-item page
                    // backwards asks for item 9, the last item of the previous page if it also has
                    // 10. ViewPager clamps values past its count to the last item.
                    viewPager.setCurrentItem(position);
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("(Page " + pageindex + ")  New");
                    txtNumberPage = (viewPager.getCurrentItem() + 1) + "/" + listPage.size();
                    textView.setText(txtNumberPage);
                    // An ad shows after a successful fetch only if one has finished loading.
                    // Otherwise the page still appears without one.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
                else {
                        Snackbar snackbar = Snackbar
                                .make(view, R.string._load_fail, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string._retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Retry reuses the current pageindex, which was already
                                        // moved before the failed run.
                                        new PagesAsyncTask(getActivity(),coordinatorLayout).execute();
                                    }
                                });

                        snackbar.setActionTextColor(Color.RED);
                        snackbar.show();

                }
            }catch (Exception exx){
                // Any error while updating the views is logged and otherwise ignored.
                Log.d("_PagesAsyncTask",exx.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The page goes into the task's own list. Any failure, which is swallowed, therefore
            // leaves it empty, and onPostExecute shows the retry bar.
            try {
                APIInterface apiService =
                        ApiClient.getClient().create(APIInterface.class);
                // pageindex is read when the background work starts, so it must be set before
                // execute is called.
                Call<ResultDTO> call = apiService.getPages(pageindex);
                Response<ResultDTO> response=call.execute();
                pages.addAll(response.body().getPageDTO());
                // totalpage is written here off the main thread and read by the swipe handler and
                // the go-to dialog.
                totalpage=response.body().getTotalPage();
            }catch (Exception exx){}

            return null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the onPause snapshot, so onActivityCreated reads both the same
        // way.
        position=viewPager.getCurrentItem();
        outState.putInt("page",pageindex);
        outState.putInt("position",position );
        outState.putParcelableArrayList("list_image",listPage);
        outState.putInt("total",totalpage);
        outState.putString("strPage",txtNumberPage);
    }
}
