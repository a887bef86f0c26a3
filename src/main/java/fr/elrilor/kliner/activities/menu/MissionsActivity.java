/*
 * Shows one page-by-page list of missions, either in progress or completed, chosen by the
 * "missions_type" intent extra. When the network is available, onCreate clears that type's shared
 * list in Application and requests the first page through loadMissions. Without a network, it
 * shows the cached list at once through setupList. Scrolling to the last row asks for the next
 * page, and a result from request code 111 carrying SHOULD_REFRESH clears the list and reloads it.
 * The adapter's map views receive the activity's destroy, low-memory, pause and resume events.
 */
package fr.elrilor.kliner.activities.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.MapView;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.missions.MissionAdapter;
import fr.elrilor.kliner.model.Mission;

import java.util.ArrayList;

public class MissionsActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    MissionAdapter adapter;
    ProgressBar progressBar;

    /**
     * Sampled once in onCreate and not rechecked later.
     */
    boolean connected;

    // pagination vars
    int page = 1, lastPosition = -1, pageSize = 50;
    /**
     * Set true by loadMissions before each request so the scroll listener does not send a second
     * request while one is pending.
     */
    boolean loading = false;
    /**
     * 0 means in progress; onCreate and loadMissions treat any other value as completed, but
     * getMissions maps only 0 and 1.
     */
    int missionsType;

    // loads the next page once the last item is reached while scrolling down
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The cast relies on the LinearLayoutManager installed in setupList.
            int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            if (position == adapter.getItemCount() - 1 && !loading) {
                // Loads only when the user moves forward onto the last row. For example, with 50
                // rows, going from 45 to 49 loads, but another state change while still at 49 does
                // not, because lastPosition is already 49.
                if (position > lastPosition) {
                    loadMissions();
                    Log.e("scroll pos", position + "");
                }
            }
            // Updated on every scroll state change, so the next check compares against the latest
            // visible end.
            lastPosition = position;
        }
    };

    final void setupList() {
        recyclerView = (RecyclerView) findViewById(R.id.missionsRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // The adapter wraps the shared Application list, so clearing or filling that list changes
        // what the adapter shows.
        adapter = new MissionAdapter(this, getMissions(), missionsType);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    final void loadMissions() {
        loading = true;
        String type = missionsType == 0 ? "in_progress" : "completed";
        // Pre-increment: page 0 requests page 1 and page 1 requests page 2. Because the field
        // starts at 1, the first scroll-triggered load on the offline path asks for page 2.
        ApiRequests.getMissions(++page, pageSize, type, this, new MissionsListCallback(this, this), false);
    }

    private ArrayList<Mission> getMissions() {
        switch (missionsType) {
            case 0:
                return Application.getInstance().getMissionInProgress();
            case 1:
                return Application.getInstance().getMissionCompleted();
        }
        // Returned for any type other than 0 or 1.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && data != null) {
            if (data.getBooleanExtra("SHOULD_REFRESH", false)) {
                // Zero so that loadMissions requests page 1, after the shown type's cache is cleared.
                page = 0;
                getMissions().clear();
                loadMissions();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.cancel);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);

        // Decides between showing the cache and fetching fresh data.
        connected = ApiRequests.isNetworkAvailable(this);


        missionsType = getIntent().getIntExtra("missions_type", 0);

        if (missionsType == 0) {
            tvTitle.setText(R.string.menu_current_missions);
        } else {
            tvTitle.setText(R.string.menu_passed_missions);
        }

        progressBar = (ProgressBar) findViewById(R.id.progress);
        if (!connected) {
            setupList();
        } else {
            // Zero so that loadMissions requests page 1 after the cache for this type is cleared.
            page = 0;
            if (missionsType == 0) {
                Application.getInstance().getMissionInProgress().clear();
            } else {
                Application.getInstance().getMissionCompleted().clear();
            }
            loadMissions();
        }


    }

    @Override
    protected void onDestroy() {
        // adapter stays null until setupList runs, so map lifecycle forwarding is skipped before
        // then.
        if (adapter != null) {
            for (MapView mapView : adapter.getMapViews()) {
                mapView.onDestroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (adapter != null) {
            for (MapView mapView : adapter.getMapViews()) {
                mapView.onLowMemory();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            for (MapView mapView : adapter.getMapViews()) {
                mapView.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.getInstance().setContext(this);

        // Checked on every resume; a failure shows the Play Services error dialog with request
        // code 1.
        int result = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS) {
            com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(result, this, 1).show();
        }

        if (adapter != null) {
            for (MapView mapView : adapter.getMapViews()) {
                mapView.onResume();
            }
        }
    }
}
