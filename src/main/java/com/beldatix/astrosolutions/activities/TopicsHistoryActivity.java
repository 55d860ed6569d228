/*
 * Binds an empty adapter, then looks up the user id and requests the topic history for it. A
 * missing user id or an empty result shows the empty view, and any entries hide it. Failures hide
 * the loading view and report the status code on the coordinator layout.
 */
package com.beldatix.astrosolutions.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldatix.astrosolutions.R;
import com.beldatix.astrosolutions.adapters.TopicsHistoryAdapter;
import com.beldatix.astrosolutions.network.DataResponseListener;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.TopicHistory;
import com.beldatix.astrosolutions.network.networkservice.user.UserDataNetworkService;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the topics added to and consumed from the user's balance.
 */
public class TopicsHistoryActivity extends BaseActivity {

    CoordinatorLayout mainCoordinatorLayout;
    RecyclerView recyclerView;
    TextView emptyView;
    TopicsHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics_history);

        setUpToolbar(getString(R.string.topics_history_title));

        mainCoordinatorLayout = findViewById(R.id.mainCoordinatorLayout);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Binding an empty adapter first gives the list something to draw while the request runs;
        // refreshTopicHistories replaces the data later.
        adapter = new TopicsHistoryAdapter(this, new ArrayList<TopicHistory>());
        recyclerView.setAdapter(adapter);

        loadTopicsHistory();
    }

    private void loadTopicsHistory() {
        String userId = SharedPreferenceUtility.getInstance().getUserId(this);
        // Before a profile is saved there is no user id and so no history to ask for.
        if (userId == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // When the network check fails, nothing is requested and the loading view is never shown.
        if (!checkInternetAndShowSnackbar(false, mainCoordinatorLayout)) {
            return;
        }

        showLoadingView(true);
        UserDataNetworkService.getInstance().getTopicsHistory(userId, new DataResponseListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object response) {
                showLoadingView(false);
                // Null from the server becomes an empty list, so a missing history behaves like
                // zero entries.
                List<TopicHistory> list = response != null ? (List<TopicHistory>) response : new ArrayList<TopicHistory>();
                adapter.refreshTopicHistories(list);
                // The rows are redrawn here, after the adapter has its new list.
                adapter.notifyDataSetChanged();
                // For example, five entries hide the empty view and none shows it.
                emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onfailure(int statusCode, Object response, String message) {
                showLoadingView(false);
                showRequestFailure(statusCode, mainCoordinatorLayout);
            }
        });
    }
}
