/*
 * Lists purchasable packs in a RecyclerView, showing name, description, discount text and price,
 * and routes taps to one of two OnItemClickListener callbacks. A flag read from
 * SharedPreferenceUtility decides the route for taps on title, description and price:
 * onPackPaytmClicked when it is true, otherwise onPackRazorPayClicked, and when it is false the
 * paytmIcon layout is hidden. The two payment layouts each call their own callback whatever the
 * flag says. setOnItemClickListener must be called before any row is tapped, since the handlers
 * use the field directly.
 */
package com.beldatix.astrosolutions.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldatix.astrosolutions.R;
import com.beldatix.astrosolutions.interfaces.OnItemClickListener;
import com.beldatix.astrosolutions.network.model.purchase.PackList;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;

import java.util.ArrayList;
import java.util.List;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.CustomViewHolder> {
    /**
     * Held by reference; refreshPacks clears and refills it in place without notifying, so callers
     * must request the redraw afterwards.
     */
    private List<PackList> packLists;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public PurchaseAdapter(Context mContext, List<PackList> packList) {
        super();
        this.packLists = packList;
        this.mContext = mContext;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_list_row, null);
        return new CustomViewHolder(v);
    }

    public void refreshPacks(List<PackList> packLists) {
        if(this.packLists == null) {
            this.packLists = new ArrayList<PackList>();
        }
        this.packLists.clear();
        this.packLists.addAll(packLists);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        final PackList packList = packLists.get(position);

        // Name, description and discount are rendered as HTML; description and discount fall back
        // to empty text when null or empty so recycled rows do not show old values.
        customViewHolder.packTitle.setText(Html.fromHtml(packList.getPackName()));

        if(packList.getPackDescription() != null && ! packList.getPackDescription().isEmpty())
            customViewHolder.packDescription.setText(Html.fromHtml(packList.getPackDescription()));
        else
            customViewHolder.packDescription.setText("");

        if(packList.getPackDiscountText() != null && ! packList.getPackDiscountText().isEmpty())
            customViewHolder.packDiscount.setText(Html.fromHtml(packList.getPackDiscountText()));
        else
            customViewHolder.packDiscount.setText("");

        // Unit and amount are joined with no separator, e.g. a unit "Rs." and an amount "499" show
        // as "Rs.499".
        customViewHolder.packPrice.setText(packList.getPackAmountUnit() + packList.getPackAmount());

        // Shared by title, description and price; the flag is read when the tap happens, not at
        // bind time, so it follows the current preference value.
        View.OnClickListener selectedPackListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SharedPreferenceUtility.getInstance().getIsIndianPack(mContext)) {
                    onItemClickListener.onPackPaytmClicked(packList);
                } else {
                    onItemClickListener.onPackRazorPayClicked(packList);
                }
            }
        };

        // When the flag is false the first payment layout is removed from the row and the second
        // gets new LinearLayout parameters with weight 2, so it takes the space.
        if(!SharedPreferenceUtility.getInstance().getIsIndianPack(mContext))
        {
            customViewHolder.paytmRelativeLayout.setVisibility(View.GONE);
            // Converts 100 dp to pixels, rounding to the nearest whole pixel: at density 2.0 this
            // is (int)(200 + 0.5) = 200; at 1.5 it is 150.
            int size = (int) (100 * mContext.getResources().getDisplayMetrics().density + 0.5f);
            customViewHolder.razorpayRelativeLayout.getLayoutParams().width = size;
            customViewHolder.razorpayRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        }

        // Unlike selectedPackListener, these two listeners do not check the flag: each layout
        // always calls its own callback.
        customViewHolder.paytmRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onPackPaytmClicked(packList);
            }
        });

        customViewHolder.razorpayRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onPackRazorPayClicked(packList);
            }
        });


        customViewHolder.packTitle.setOnClickListener(selectedPackListener);
        customViewHolder.packDescription.setOnClickListener(selectedPackListener);
        customViewHolder.packPrice.setOnClickListener(selectedPackListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return packLists != null ? packLists.size() : 0;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView packTitle;
        protected TextView packDescription;
        protected TextView packDiscount;
        protected TextView packPrice;
        protected RelativeLayout paytmRelativeLayout;
        protected RelativeLayout razorpayRelativeLayout;

        public CustomViewHolder(View view) {
            super(view);
            this.packTitle = view.findViewById(R.id.packTitle);
            this.packDescription = view.findViewById(R.id.packDescription);
            this.packDiscount = view.findViewById(R.id.packDiscount);
            this.packPrice = view.findViewById(R.id.packPrice);
            this.paytmRelativeLayout = view.findViewById(R.id.paytmIcon);
            this.razorpayRelativeLayout = view.findViewById(R.id.razorPayIcon);
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
