/*
 * Callbacks a screen implements to hear menu-title taps and, for a pack, a general tap or a tap on
 * one of two payment options.
 */
package com.beldatix.astrosolutions.interfaces;

import com.beldatix.astrosolutions.network.model.purchase.PackList;

public interface OnItemClickListener {
    public void onItemClick(String menuItemTitle);

    public void onPackItemClicked(PackList packList);

    public void onPackPaytmClicked(PackList packList);
    public void onPackRazorPayClicked(PackList packList);
}
