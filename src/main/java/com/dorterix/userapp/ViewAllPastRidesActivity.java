/*
 * Shows every past ride in a vertical list, reading the rides from the array held by the
 * ProfileActivity instance rather than loading them here. The layout hides the profile button and
 * keeps a back button that closes the screen with a right-push animation. showAllPastRides uses
 * the recyclerView that initView assigns, so initView must run before initData.
 */
package com.dorterix.userapp;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorterix.adapters.PastRidesAdapter;
import com.dorterix.base.BaseActivity;

public class ViewAllPastRidesActivity extends BaseActivity {

    private RelativeLayout rLayoutBack, rlProfile;
    private RecyclerView recyclerView;
    private PastRidesAdapter pastRidesAdapter;

    @Override
    protected int getLayoutView() {
        return R.layout.layout_all_past_rides;
    }

    @Override
    protected void initView() {
        rLayoutBack = findViewById(R.id.rLayoutBack);
        rlProfile = findViewById(R.id.rlProfile);
        rlProfile.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    @Override
    protected void initData() {
        try {
            // With an empty array no adapter is set and the list stays blank; if getInstance() or
            // past_rides is null, the NullPointerException is caught and printed with the same
            // result.
            if (ProfileActivity.getInstance().past_rides.length > 0) {
                showAllPastRides();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
        //On back button pressed
        rLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected Context getActivityContext() {
        return this;
    }

    //Show all past ride
    private void showAllPastRides() {
        // The adapter receives the same array object ProfileActivity holds, plus the "viewAll"
        // tag.
        pastRidesAdapter = new PastRidesAdapter(this, ProfileActivity.getInstance().past_rides, "viewAll");
        recyclerView.setAdapter(pastRidesAdapter);
    }

    //Activity right push animation for back navigation
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Set after finish so the closing transition uses the push_right animations instead of the
        // default one.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
