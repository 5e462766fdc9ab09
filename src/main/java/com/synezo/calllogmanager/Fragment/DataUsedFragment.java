/*
 * Shows the last 30 entries of traffic history from TrafficDao in a RecyclerView, with a banner ad
 * above it and an options menu that clears the history or opens the store page. onCreateView
 * builds the list and adapter and starts a first background load. onStart loads again and
 * schedules one delayed refresh, which onStop cancels. Every load ends in
 * trafficAdapter.updateTraffics, so the adapter holds the shown data and must exist before onStart
 * runs. Creating the host activity also starts TrafficNotificatioService.
 */
package com.synezo.calllogmanager.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.synezo.calllogmanager.Data.Traffic;
import com.synezo.calllogmanager.Data.TrafficDao;
import com.synezo.calllogmanager.Data.TrafficNotificatioService;
import com.synezo.calllogmanager.R;
import com.synezo.calllogmanager.adapter.TrafficAdapter;
import com.synezo.calllogmanager.b.AdHelper;

import java.util.ArrayList;

public class DataUsedFragment extends Fragment {
    LinearLayout bannerContainer;
    RecyclerView recyclerView;
    AdHelper bannerAd;
    private TrafficAdapter trafficAdapter;
    /**
     * Empty list the adapter is built with; later results reach the adapter through updateTraffics
     * rather than through this field.
     */
    private ArrayList<Traffic> trafficList = new ArrayList<>();
    /**
     * Delay in milliseconds before refreshTask runs after onStart.
     */
    private long refreshInterval = 1000;
    /**
     * Created while the fragment is constructed, so it posts to that thread's looper; refreshTask
     * therefore runs there, not in the background.
     */
    private Handler refreshHandler = new Handler();



    /**
     * Reads the history off the main thread with an AsyncTask and hands it to the adapter when
     * done. Each call starts a new task, so overlapping calls can finish in any order and the last
     * one to finish wins.
     */
    private void loadTraffic() {

        AsyncTask<Void, Void, ArrayList<Traffic>> trafficLoader = new AsyncTask<Void, Void, ArrayList<Traffic>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected ArrayList<Traffic> queryTraffic(Void... param) {

                // getActivity is read on the worker thread, so the fragment must still be attached
                // when the task runs.
                ArrayList<Traffic> tlist = TrafficDao.getInstance(getActivity()).getTrafficHistory(30);
                return tlist;

            }

            @Override
            protected ArrayList<Traffic> doInBackground(Void... params) {

                return queryTraffic(params);
            }

            @Override
            protected void onPostExecute(ArrayList<Traffic> trafficList) {
                showTraffic(trafficList);
            }

            protected void showTraffic(ArrayList<Traffic> trafficList) {
                super.onPostExecute(trafficList);
                // A null result is shown as an empty list, so updateTraffics never receives null
                // from this path.
                if (trafficList == null)
                    trafficList = new ArrayList<>();

                trafficAdapter.updateTraffics(trafficList);
            }
        };
        trafficLoader.execute();
    }


    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        trafficAdapter = new TrafficAdapter(getActivity(), trafficList);
        recyclerView.setAdapter(trafficAdapter);
        // First load happens here; onStart loads again, so opening the screen queries the history
        // twice.
        loadTraffic();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs each time the activity is created for this fragment, including after a
        // configuration change.
        getActivity().startService(new Intent(getActivity(), TrafficNotificatioService.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.clear_log_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_datauselist, container, false);

        bannerAd = new AdHelper(getActivity());
        bannerContainer = (LinearLayout) v.findViewById(R.id.banner_container_datause);
        bannerAd.loadBanner(bannerContainer);

        // Needed for onCreateOptionsMenu to be called and the clear_log menu to appear.
        setHasOptionsMenu(true);
        // Creates trafficAdapter, which onStart and refreshTask both use, so this must happen
        // before the fragment is started.
        setupRecyclerView(v);

        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_fall_down));
        return v;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.clear_log:
                // Clearing runs synchronously on the main thread, so the reload below sees the
                // empty history and the adapter shows an empty list.
                TrafficDao.getInstance(getActivity()).clearTraffic();
                // Refresh the history by querying and loading it.
                loadTraffic();
                break;

            case R.id.rate_us:

                // Opens the Play Store listing for this app's own package name with ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                startActivity(intent);
        }

        // Returns true for every item, including ones not handled above, so any selection is
        // consumed here.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        loadTraffic();
        // Posted once per onStart and the task does not post itself again, so it refreshes a
        // single time, 1000 ms later.
        refreshHandler.postDelayed(refreshTask, refreshInterval);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes a refresh that is still pending so it cannot run while the fragment is stopped.
        refreshHandler.removeCallbacks(refreshTask);
    }


    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Same 30-entry query as loadTraffic, but run directly on the handler's thread and
            // without the null-to-empty replacement.
            ArrayList<Traffic> tlist = TrafficDao.getInstance(getActivity()).getTrafficHistory(30);
            trafficAdapter.updateTraffics(tlist);
        }
    };
}
