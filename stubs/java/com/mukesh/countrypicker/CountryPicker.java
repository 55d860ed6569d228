// Stands in for the country picker library's CountryPicker so the app runs here; instead of a
// bottom sheet it shows a plain android.app.AlertDialog listing every java.util.Locale ISO country
// by English name, sorted, and reports the one tapped to the listener.
package com.mukesh.countrypicker;

import android.app.AlertDialog;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.countrypicker.listeners.OnCountryPickerListener;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryPicker {
    private final Context context;
    private final OnCountryPickerListener listener;
    private final int theme;

    private CountryPicker(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.theme = builder.theme;
    }

    static List<Country> allCountries() {
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new Country(code, new Locale("", code).getDisplayCountry(Locale.ENGLISH)));
        }
        Collator collator = Collator.getInstance(Locale.ENGLISH);
        countries.sort((a, b) -> collator.compare(a.getName(), b.getName()));
        return countries;
    }

    public void showBottomSheet(AppCompatActivity activity) {
        List<Country> countries = allCountries();
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getName();
        }
        new AlertDialog.Builder(activity != null ? activity : context)
                .setTitle("Select Country")
                .setItems(names, (dialog, which) -> {
                    if (listener != null) listener.onSelectCountry(countries.get(which));
                    dialog.dismiss();
                })
                .show();
    }

    public static class Builder {
        private Context context;
        private OnCountryPickerListener listener;
        private int theme;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        /** Accepted for the caller's sake; the plain dialog uses the activity's theme. */
        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }
}
