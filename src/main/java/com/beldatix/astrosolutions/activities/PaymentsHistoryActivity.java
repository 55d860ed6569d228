/*
 * Binds an empty RecyclerView adapter, then fetches the user's payments by user id and fills the
 * adapter with them. The empty view is shown when there is no user id or when the server returns
 * no payments, and hidden once any arrive. Request failures hide the loading view and report the
 * status code on the coordinator layout.
 */
package com.beldatix.astrosolutions.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldatix.astrosolutions.R;
import com.beldatix.astrosolutions.adapters.PaymentHistoryAdapter;
import com.beldatix.astrosolutions.network.DataResponseListener;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.PaymentHistory;
import com.beldatix.astrosolutions.network.networkservice.user.UserDataNetworkService;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's past payments.
 */
public class PaymentsHistoryActivity extends BaseActivity {

    CoordinatorLayout mainCoordinatorLayout;
    RecyclerView recyclerView;
    TextView emptyView;
    PaymentHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments_history);

        setUpToolbar(getString(R.string.payments_history_title));

        mainCoordinatorLayout = findViewById(R.id.mainCoordinatorLayout);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list so the RecyclerView has something to bind before
        // the request returns; loadPaymentHistory later replaces its contents.
        adapter = new PaymentHistoryAdapter(this, new ArrayList<PaymentHistory>());
        recyclerView.setAdapter(adapter);

        loadPaymentHistory();
    }

    private void loadPaymentHistory() {
        String userId = SharedPreferenceUtility.getInstance().getUserId(this);
        // Before a profile is saved there is no user id and so no history to ask for.
        if (userId == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // With no connection the method stops before showing the loading view, so the list stays
        // empty.
        if (!checkInternetAndShowSnackbar(false, mainCoordinatorLayout)) {
            return;
        }

        showLoadingView(true);
        UserDataNetworkService.getInstance().getPaymentHistory(userId, new DataResponseListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object response) {
                showLoadingView(false);
                // A null response is treated as an empty list, so the isEmpty check below never
                // sees null.
                List<PaymentHistory> list = response != null ? (List<PaymentHistory>) response : new ArrayList<PaymentHistory>();
                adapter.refreshPaymentHistories(list);
                // The rows are redrawn here, after refreshPaymentHistories has received the new
                // list.
                adapter.notifyDataSetChanged();
                // For example, three payments hide the empty view while zero payments show it.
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
