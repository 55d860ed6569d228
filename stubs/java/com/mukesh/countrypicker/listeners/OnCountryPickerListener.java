// Stands in for the country picker library's OnCountryPickerListener so the app runs here; called
// with the country chosen in the local CountryPicker dialog.
package com.mukesh.countrypicker.listeners;

import com.mukesh.countrypicker.Country;

public interface OnCountryPickerListener {
    void onSelectCountry(Country country);
}
