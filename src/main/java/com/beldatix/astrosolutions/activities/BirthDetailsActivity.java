/*
 * Shows a birth-profile form (full name, gender, country, city and state, date and time of birth,
 * and a time-accuracy switch), fills it from shared preferences, checks it and posts it to the
 * user-details network service. onCreate wires the views and listeners, then updateDefaults loads
 * the stored values. The three spinners are not used as lists: a click opens a country bottom
 * sheet or a date or time dialog, whose listeners write the choice into this activity's fields and
 * into the spinner's hint. The hints therefore double as the selected values, and validation and
 * submission read them back with getHint(). On a successful submit, the returned user ID, the
 * submitted values and any server message are saved locally, and the activity finishes with
 * RESULT_OK.
 */
package com.beldatix.astrosolutions.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.beldatix.astrosolutions.AstroApplication;
import com.beldatix.astrosolutions.R;
import com.beldatix.astrosolutions.database.ChatMessagesDAO;
import com.beldatix.astrosolutions.database.Table;
import com.beldatix.astrosolutions.database.migration.DAOManager;
import com.beldatix.astrosolutions.database.model.ChatMessage;
import com.beldatix.astrosolutions.network.DataResponseListener;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.UserDetails;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.UserDetailsSubmissionResponse;
import com.beldatix.astrosolutions.network.networkservice.user.UserDataNetworkService;
import com.beldatix.astrosolutions.utility.EnumUtility;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.listeners.OnCountryPickerListener;
import com.tuyenmonkey.mkloader.MKLoader;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;

/**
 * The form's state is split between views and plain fields. Text comes from the EditTexts, the
 * country from the country spinner's hint, and date and time from dateOfBirth and timeOfBirth,
 * which the picker dialogs and updateDefaults set.
 */
public class BirthDetailsActivity extends BaseActivity {

    EditText fullName;

    SwitchCompat isTimeAccurate;

    CoordinatorLayout mainCoordinatorLayout;

    RadioButton femaleButton;

    RadioButton maleButton;

    /**
     * Holds no items. The chosen country name is kept as its hint, and "Country of Birth" is the
     * unchosen placeholder that validateEnteredDetails rejects.
     */
    MaterialBetterSpinner countryPicker;

    MaterialBetterSpinner datePicker;

    MaterialBetterSpinner timePicker;

    EditText cityStateEditText;

    /**
     * Shown only. It is filled from preferences and written back to preferences after a successful
     * submit, but it is not put into UserDetails.
     */
    TextView phoneNumber;

    /**
     * Rebuilt on every click in showCountryPicker, so no picker state carries over between
     * openings.
     */
    CountryPicker countryPickerDialog;

    Button submitButton;

    /**
     * Day, month and year the date dialog opens on. month is 1-based here and converted to the
     * picker's 0-based month in showDatePicker.
     */
    int dateOfMonth;

    int month;

    int year;

    /**
     * 24-hour values. Only the time dialog's change listener sets them, so the dialog opens at
     * 00:00 until a time has been scrolled to in this activity.
     */
    int hour;

    int min;

    boolean isAMorPM;

    /**
     * Both strings are null until chosen or loaded, and null is what validation treats as missing.
     * Dates look like "05/03/1990" and times like "14:30 pm".
     */
    String timeOfBirth;

    String dateOfBirth;

    MKLoader mkLoader;


    //filtering empty spaces

    InputFilter filterForFullName = new InputFilter() {

        // Returning "" drops the typed text and returning null keeps it unchanged, per the
        // InputFilter contract. Only input that is exactly one space is checked: it is refused
        // when the field is empty, when it would go at position 0, or when the character before or
        // after the insertion point is already a space. Example: in "John" with the cursor at 4, a
        // space is kept; a second space at 5 is refused because the character at 4 is ' '. Any
        // other source, including longer pasted text, is kept as is.
        public CharSequence filter(CharSequence source, int start, int end,

                                   Spanned dest, int dstart, int dend) {

            String typedText = source.toString();

            String currentText = dest.toString();



            if (typedText.equals(" ")) { // for check space

                if (currentText.length() == 0)

                    return "";

                else if (currentText.length() >= 1) {

                    if ((dstart > 0 && fullName.getText().charAt(dstart - 1) == ' ') || ((fullName.getText().length() > dstart) && fullName.getText().charAt(dstart) == ' ') || dstart == 0)

                        return "";

                }

            }

            return null;

        }

    };

    /**
     * Same space rule as filterForFullName, applied to the city and state field. Neighbouring
     * characters are read from cityStateEditText itself.
     */
    InputFilter filterForCityState = new InputFilter() {

        // Works the same way as filterForFullName. For example, a space typed at index 0 of "Pune"
        // is refused because dstart is 0.
        public CharSequence filter(CharSequence source, int start, int end,

                                   Spanned dest, int dstart, int dend) {

            String typedText = source.toString();

            String currentText = dest.toString();



            if (typedText.equals(" ")) { // for check space

                if (currentText.length() == 0)

                    return "";

                else if (currentText.length() >= 1) {

                    if ((dstart > 0 && cityStateEditText.getText().charAt(dstart - 1) == ' ') || ((cityStateEditText.getText().length() > dstart) && cityStateEditText.getText().charAt(dstart) == ' ') || dstart == 0)

                        return "";

                }

            }

            return null;

        }

    };



    /**
     * The order of steps matters. The country placeholder hint and the 1/1/1986 date are set
     * before updateDefaults, so stored values override them. The filters are installed last, after
     * the stored text has been set.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_brith_profile_details);

        Toolbar toolbar = findViewById(R.id.birth_toolbar);

        toolbar.setTitle("Your Profile");

        toolbar.setTitleTextColor(Color.BLACK);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Status and navigation bar colours need API 21 or higher, so older devices keep the
        // theme's bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // required for the status and navigation bar colours below to take effect

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.themeTitleColor));

            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.themeTitleColor));

        }

        // Tints the up arrow black to match the black title on the coloured toolbar.
        toolbar.getNavigationIcon().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        submitButton = findViewById(R.id.submitButton);

        isTimeAccurate = findViewById(R.id.isTimeAccurate);

        mainCoordinatorLayout = findViewById(R.id.mainCoordinatorLayout);

        maleButton = findViewById(R.id.maleButton);

        femaleButton = findViewById(R.id.femaleButton);





        fullName = findViewById(R.id.fullName);

        cityStateEditText = findViewById(R.id.city_state_edit_text);

        countryPicker = findViewById(R.id.country_Picker);

        countryPicker.setHint("Country of Birth");

        phoneNumber = findViewById(R.id.phoneNumber);



        datePicker = findViewById(R.id.date_picker_spinner);

        timePicker = findViewById(R.id.time_picker_spinner);



        Calendar.getInstance();



        // The picker opens on 1 January 1986 when no date is stored. dateOfBirth stays null until
        // a date is picked (changed, or confirmed with OK) or loaded, so validation still asks for it.
        this.dateOfMonth = 1;

        this.month = 1;

        this.year = 1986;



        addToggleGenderButtons();

        addFullNameHandling();

        addCountryPickerHandling();

        addCityAndStateNameHandling();

        updateDefaults();



        // The loader is hidden until a submission is in flight.
        showLoader(false);



        // Nothing is sent unless every required field passes. validateEnteredDetails shows its own
        // alert for the first missing field.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                if (validateEnteredDetails()) {

                    submitUserDetails();

                }

            }

        });

        fullName.setFilters(new InputFilter[]{filterForFullName});

        cityStateEditText.setFilters(new InputFilter[]{filterForCityState});

    }



    /**
     * The listener stores the selected country's name as the spinner hint. That hint is then the
     * value that validation checks and submission sends. Dismissing the sheet without a choice
     * leaves the previous hint in place.
     */
    private void showCountryPicker() {

        countryPickerDialog = new CountryPicker.Builder().with(BirthDetailsActivity.this)

                .listener(new OnCountryPickerListener() {

                    @Override

                    public void onSelectCountry(Country country) {

                        countryPicker.setHint(country.getName());

                    }

                })

                .theme(2)

                .build();

        countryPickerDialog.showBottomSheet(BirthDetailsActivity.this);

    }



    /**
     * Each spinner gets the same empty adapter, so its dropdown has no entries. Clicks are routed
     * to a country, date or time dialog instead.
     */
    private void addCountryPickerHandling() {

        List<String> emptyList = new ArrayList<>();

        ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(getApplicationContext(),

                android.R.layout.simple_spinner_item, emptyList);

        countryPicker.setAdapter(emptyAdapter);

        countryPicker.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                showCountryPicker();



            }

        });



        datePicker.setAdapter(emptyAdapter);

        timePicker.setAdapter(emptyAdapter);



        datePicker.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                showDatePicker();



            }

        });



        timePicker.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                showTimePickerDialog();



            }

        });



    }



    /**
     * Returning true for Done marks the action handled, so TextView's own Done handling is
     * skipped. Other actions return false and keep the default behaviour.
     */
    private void addFullNameHandling() {

        fullName.setOnEditorActionListener(new TextView.OnEditorActionListener() {



            @Override

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean isHandled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {



                    isHandled = true;



                }

                return isHandled;

            }

        });

    }



    /**
     * Same Done handling as addFullNameHandling, for the city and state field.
     */
    private void addCityAndStateNameHandling() {

        cityStateEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean isHandled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    isHandled = true;

                }

                return isHandled;

            }

        });

    }



    /**
     * The two buttons are kept mutually exclusive by hand: checking one unchecks the other.
     * Unchecking never re-checks the other, so both could end up unchecked only if code did that
     * directly.
     */
    private void addToggleGenderButtons() {



        maleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    femaleButton.setChecked(false);

                }

            }

        });



        femaleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    maleButton.setChecked(false);

                }

            }

        });



    }



    /**
     * Shows a single dialog naming the field, e.g. "You are missing with Full Name".
     */
    private void showMissingFieldAlert(String missingField) {

        PrettyDialog pDialog = new PrettyDialog(BirthDetailsActivity.this);

        pDialog.setTitle("")

                .setIcon(R.drawable.pdlg_icon_info)

                .setIconTint(R.color.pdlg_color_green)

                .setMessage("You are missing with " + missingField)

                .show();



    }



    /**
     * Checks fields in a fixed order (name, country, city and state, date, time), alerts only for
     * the first failure and returns false. Gender and the accuracy switch are not checked, because
     * updateDefaults always checks one gender button.
     */
    private boolean validateEnteredDetails() {

        String fullNameText = fullName.getText().toString();

        // Rejects null, empty or whitespace-only names. For example, "   " trims to length 0 and
        // fails.
        if (fullNameText == null || (fullNameText != null && fullNameText.trim().length() <= 0 || TextUtils.isEmpty(fullNameText))) {

            showMissingFieldAlert("Full Name");

            return false;

        }



        String countryText = countryPicker.getHint().toString();

        // Rejects an empty hint and the placeholder "Country of Birth", compared ignoring case.
        if (countryText == null || (countryText != null && countryText.trim().length() <= 0 && TextUtils.isEmpty(countryText)) || ((countryText != null && countryText.equalsIgnoreCase("Country of Birth")))) {

            showMissingFieldAlert("Country of Birth");

            return false;

        }



        String cityState = cityStateEditText.getText().toString();

        if (cityState == null || (cityState != null && cityState.trim().length() <= 0 || TextUtils.isEmpty(cityState))) {

            showMissingFieldAlert("City And State of Birth");

            return false;

        }







        // Passes only if a date was picked, confirmed or loaded. Null or "" fails here.
        if (dateOfBirth == null || (dateOfBirth != null && dateOfBirth.trim().length() <= 0 && TextUtils.isEmpty(dateOfBirth))) {

            showMissingFieldAlert("Date of Birth");

            return false;

        }







        // Same rule as the date check, applied to timeOfBirth.
        if (timeOfBirth == null || (timeOfBirth != null && timeOfBirth.trim().length() <= 0 && TextUtils.isEmpty(timeOfBirth))) {

            showMissingFieldAlert("Time of Birth");

            return false;

        }













        return true;

    }



    /**
     * The caller always receives RESULT_OK, whether the user leaves by back or up and whether or
     * not anything was submitted.
     */
    @Override

    public void onBackPressed() {

        setResult(RESULT_OK);

        super.onBackPressed();

    }



    /**
     * Sends the toolbar up arrow through onBackPressed, so it gets the same result code.
     */
    @Override

    public boolean onSupportNavigateUp() {

        onBackPressed();

        return true;

    }



    /**
     * Loads eight stored values into the form. It is called from onCreate and again after a
     * successful submit, just before finish. A null stored country, date or time leaves the
     * current hint and field values unchanged.
     */
    private void updateDefaults() {



        String nameText = SharedPreferenceUtility.getInstance().getFullName(this);

        String contactNumberText = SharedPreferenceUtility.getInstance().getContactNumber(this);

        String countryText = SharedPreferenceUtility.getInstance().getCountry(this);

        String cityText = SharedPreferenceUtility.getInstance().getCity(this);

        String dobText = SharedPreferenceUtility.getInstance().getDOB(this);

        String tobText = SharedPreferenceUtility.getInstance().getTOB(this);

        boolean accuracyTime = SharedPreferenceUtility.getInstance().getTimeAccuracyStatus(this);

        boolean isMale = SharedPreferenceUtility.getInstance().getGenderStatus(this);



        fullName.setText(nameText);

        phoneNumber.setText(contactNumberText);



        if (countryText != null) {

            countryPicker.setHint(countryText);

        }



        cityStateEditText.setText(cityText);





        // Expects "dd/MM/yyyy". For example, "05/03/1990" gives dateOfMonth 5, month 3 and year
        // 1990, because parseInt accepts the leading zero. This lets the date dialog reopen on the
        // stored date.
        if (dobText != null) {

            String dobItems[] = dobText.split("/");

            this.dateOfMonth = Integer.parseInt(dobItems[0]);

            this.month = Integer.parseInt(dobItems[1]);

            this.year = Integer.parseInt(dobItems[2]);

            this.dateOfBirth = dobText;

            datePicker.setHint(dateOfBirth);

        }



        // Only the display string is restored. hour and min are not parsed from it, so the time
        // dialog still opens at the values those fields already hold.
        if (tobText != null) {

            timePicker.setHint(tobText);

            this.timeOfBirth = tobText;

        }



        isTimeAccurate.setChecked(accuracyTime);

        // A false gender status selects female, so one button is always checked after this call.
        if (isMale) {

            maleButton.setChecked(true);

            femaleButton.setChecked(false);

        } else {

            maleButton.setChecked(false);

            femaleButton.setChecked(true);

        }

    }



    /**
     * Uses the city field's window token. Any view attached to this window would hide the same
     * soft keyboard.
     */
    private void hideKeyboard() {



        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(cityStateEditText.getWindowToken(), 0);



    }



    /**
     * Looks the view up again on every call. GONE rather than INVISIBLE frees its layout space.
     */
    private void showLoader(boolean mShow) {

        mkLoader = findViewById(R.id.loadingView);

        mkLoader.setVisibility(mShow ? View.VISIBLE : View.GONE);

    }



    /**
     * Returns before showing the loader when the base-class connectivity check fails, so no
     * request is made. The form values are copied into locals before the call, so the callback
     * saves exactly what was sent. The country hint, dateOfBirth and timeOfBirth, however, are
     * read again from the activity when the callback runs.
     */
    private void submitUserDetails() {

        if (!checkInternetAndShowSnackbar(false, mainCoordinatorLayout)) {

            return;

        }

        UserDetails userDetails = new UserDetails();

        String name = this.fullName.getText().toString();

        userDetails.setFullName(name);

        boolean isMale = this.maleButton.isChecked();

        // The server receives the strings "Male" or "Female". The boolean isMale is what gets
        // stored locally.
        userDetails.setGender(this.maleButton.isChecked() ? "Male" : "Female");

        userDetails.setDob(dateOfBirth);

        userDetails.setTob(timeOfBirth);

        // Sends the stored user ID. A new ID returned in the response replaces it locally.
        userDetails.setId(SharedPreferenceUtility.getInstance().getUserId(this));

        boolean isTimeAccurateStatus = this.isTimeAccurate.isChecked();

        userDetails.setIsTimeAccurate(isTimeAccurateStatus);

        String cityState = this.cityStateEditText.getText().toString();

        userDetails.setCityState(cityState);

        userDetails.setCountry(countryPicker.getHint().toString());



        // Read only so it can be saved to preferences on success; it is not sent.
        String contactNumber = this.phoneNumber.getText().toString();





        showLoader(true);

        // All persistence happens in onSuccess. On failure nothing is saved and the activity stays
        // open with the form as entered.
        UserDataNetworkService.getInstance().submitUserDetails(userDetails, new DataResponseListener() {

            @Override

            public void onSuccess(Object responseData) {

                AstroApplication.sendFirebaseEvent("user_profile_submitted");

                showLoader(false);

                hideKeyboard();

                // The cast assumes the service passes a UserDetailsSubmissionResponse to
                // onSuccess.
                UserDetailsSubmissionResponse detailSubmissionResponse = (UserDetailsSubmissionResponse) responseData;

                String userId = detailSubmissionResponse.getId();

                // A null ID keeps the previously stored one.
                if (userId != null) {

                    SharedPreferenceUtility.getInstance().updateUserId(BirthDetailsActivity.this, userId);

                }



                if (name != null) {

                    SharedPreferenceUtility.getInstance().updateFullName(BirthDetailsActivity.this, name);

                }





                if (countryPicker.getHint().toString() != null) {

                    SharedPreferenceUtility.getInstance().updateCountry(BirthDetailsActivity.this, countryPicker.getHint().toString());

                }



                if (contactNumber != null) {

                    SharedPreferenceUtility.getInstance().updateContactNumber(BirthDetailsActivity.this, contactNumber);

                }



                SharedPreferenceUtility.getInstance().setGenderStatus(BirthDetailsActivity.this, isMale);

                SharedPreferenceUtility.getInstance().setTimeAccuracyStatus(BirthDetailsActivity.this, isTimeAccurateStatus);



                if (cityState != null) {

                    SharedPreferenceUtility.getInstance().updateCity(BirthDetailsActivity.this, cityState);

                }



                if (dateOfBirth != null) {

                    SharedPreferenceUtility.getInstance().saveDOB(BirthDetailsActivity.this, dateOfBirth);

                }



                if (timeOfBirth != null) {

                    SharedPreferenceUtility.getInstance().saveTOB(BirthDetailsActivity.this, timeOfBirth);

                }





                // A server message, when present, is stored as an incoming text chat message
                // (setMe false) in the generic category. Its ID serves as both the message ID and
                // the compound ID, and its creation time is stored as a string.
                if (detailSubmissionResponse.getMsg() != null) {

                    ChatMessage messageInfo = new ChatMessage();

                    messageInfo.setMessageId(detailSubmissionResponse.getMsg().getId());

                    messageInfo.setCompundChatMessageID(detailSubmissionResponse.getMsg().getId());

                    messageInfo.setMessage(detailSubmissionResponse.getMsg().getMsg());

                    messageInfo.setMe(false);

                    messageInfo.setMessageType(EnumUtility.MessageType.TEXT.getValue());

                    messageInfo.setCategoryId(EnumUtility.Categories.GENERIC.getValue());

                    messageInfo.setMessageDateTime(String.valueOf(detailSubmissionResponse.getMsg().getCreatedAt()));

                    ChatMessagesDAO messagesDAO = (ChatMessagesDAO) DAOManager.getInstance().getDAO(Table.CHAT_MESSAGE_INFO, BirthDetailsActivity.this);

                    messagesDAO.insertChatMessage(messageInfo, BirthDetailsActivity.this);



                }



                showLoader(false);

                hideKeyboard();

                // Reloads the form from the values just saved, before returning RESULT_OK and
                // closing.
                updateDefaults();

                setResult(RESULT_OK);

                finish();

            }



            // The loader is hidden and the keyboard closed for every error code. Codes other than
            // 0, 209 and 500 fall to default and show nothing.
            @Override

            public void onfailure(int errorCode, Object errorData, String error) {



                showLoader(false);

                hideKeyboard();

                switch (errorCode) {

                    // Repeats the base-class connectivity check used before sending. If the
                    // connection is back by now, this path shows nothing.
                    case 0: { // no internet

                        if (!checkInternetAndShowSnackbar(false, mainCoordinatorLayout)) {

                            return;

                        }

                    }

                    break;

                    case 209: { // invalid user

                        Toast.makeText(BirthDetailsActivity.this, getString(R.string.invalid_user), Toast.LENGTH_LONG).show();



                    }

                    break;

                    case 500: { // internal server error

                        Toast.makeText(BirthDetailsActivity.this, getString(R.string.try_again_laster), Toast.LENGTH_LONG).show();

                    }

                    break;

                    default:

                        break;

                }

            }

        });



    }





    /**
     * The local datePicker is the dialog's widget and shadows the spinner field of the same name.
     * The spinner is reached through BirthDetailsActivity.this.datePicker, so renaming either one
     * must keep the two apart.
     */
    public void showDatePicker() {


        final View view = getLayoutInflater().inflate(R.layout.date_picker_dialog, null);

        final DatePicker datePicker = view.findViewById(R.id.datePicker);



        // DatePicker months are 0-based, so the stored 1-based month is reduced by one here and
        // increased by one in the listener. Example: choosing 5 March 1990 gives monthOfYear 2, so
        // month becomes 3 and dateOfBirth becomes "05/03/1990". Changes are applied as the user
        // scrolls, so cancelling the dialog keeps the last date scrolled to.
        datePicker.init(this.year, this.month - 1, this.dateOfMonth, new DatePicker.OnDateChangedListener() {

            @Override

            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                BirthDetailsActivity.this.year = year;

                BirthDetailsActivity.this.month = monthOfYear + 1;

                BirthDetailsActivity.this.dateOfMonth = dayOfMonth;

                String paddedDay = String.format("%02d", BirthDetailsActivity.this.dateOfMonth);

                String paddedMonth = String.format("%02d", BirthDetailsActivity.this.month);

                BirthDetailsActivity.this.dateOfBirth = paddedDay + "/" + paddedMonth + "/" + BirthDetailsActivity.this.year;

                BirthDetailsActivity.this.datePicker.setHint(BirthDetailsActivity.this.dateOfBirth);

            }



        });

        // selectable range: from 70 years ago up to roughly a week before now

        datePicker.setMaxDate(System.currentTimeMillis()-569800000);

        // The lower bound is exactly 70 calendar years before now, computed with Calendar so leap
        // years are handled.
        Calendar pastYear = Calendar.getInstance();

        pastYear.setTime(new Date(System.currentTimeMillis()));

        pastYear.add(Calendar.YEAR, -70);

        datePicker.setMinDate(pastYear.getTimeInMillis());



        AlertDialog alertDialog = new AlertDialog.Builder(this)

                .setTitle("Date of birth")

                .setView(view)

                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {

                    // The change listener applies any date scrolled to; OK also takes the date the
                    // picker opened on, which fires no change.
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (BirthDetailsActivity.this.dateOfBirth == null) {
                            // Example: opening on the default 1 January 1986 and pressing OK gives
                            // "01/01/1986", the same format the change listener produces.
                            BirthDetailsActivity.this.dateOfBirth = String.format("%02d/%02d/%d", datePicker.getDayOfMonth(), datePicker.getMonth() + 1, datePicker.getYear());
                            BirthDetailsActivity.this.datePicker.setHint(BirthDetailsActivity.this.dateOfBirth);
                        }

                    }

                }).create()

                ;

        // Tapping outside or pressing back closes the dialog. Both listeners below do nothing, so
        // closing only leaves whatever the change listener already wrote.
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setCancelable(true);

        alertDialog.show();

        // Buttons exist only after show(), so the text colours are set after that call.
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.themeTitleColor));



        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        negativeButton.setTextColor(ContextCompat.getColor(this, R.color.themeTitleColor));



        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override

            public void onCancel(DialogInterface dialog) {

            }

        });



        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override

            public void onDismiss(DialogInterface dialog) {

            }

        });



    }





    /**
     * As in showDatePicker, the local timePicker is the dialog's widget. The spinner field is
     * reached through BirthDetailsActivity.this.timePicker.
     */
    private void showTimePickerDialog() {


        final View view = getLayoutInflater().inflate(R.layout.time_picker_dialog, null);

        final TimePicker timePicker = view.findViewById(R.id.timePicker);

        timePicker.setIs24HourView(true);

        // setHour and setMinute exist from API 23. Older devices use the older setCurrentHour and
        // setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            timePicker.setHour(this.hour);

            timePicker.setMinute(this.min);

        } else {

            timePicker.setCurrentHour(hour);

            timePicker.setCurrentMinute(min);

        }



        // Formats a 24-hour time with an am or pm suffix: hours 0 to 11 get "am" and 12 to 23 get
        // "pm". For example, 14:30 becomes "14:30 pm", 12:00 becomes "12:00 pm" and 9:05 becomes
        // "09:05 am". Each change is applied at once, even if the dialog is later cancelled.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override

            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                BirthDetailsActivity.this.hour = hourOfDay;

                BirthDetailsActivity.this.min = minute;

                StringBuilder stringBuilder = new StringBuilder();

                stringBuilder.append(String.format("%02d:%02d", hourOfDay, minute));

                stringBuilder.append(" ");

                boolean isPm = hourOfDay > 11 ? true : false;

                stringBuilder.append(isPm ? "pm" : "am");

                BirthDetailsActivity.this.timeOfBirth = stringBuilder.toString();

                BirthDetailsActivity.this.timePicker.setHint(BirthDetailsActivity.this.timeOfBirth);

            }

        });



        AlertDialog alertDialog = new AlertDialog.Builder(this)

                .setTitle("Time of birth")

                .setView(view)

                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {

                    // The change listener applies any time scrolled to; OK also takes the time the
                    // picker opened on, which fires no change.
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (BirthDetailsActivity.this.timeOfBirth == null) {
                            // Uses the hour and min fields, which match what the dialog opened on.
                            // With nothing chosen earlier that is 0 and 0, giving "00:00 am".
                            BirthDetailsActivity.this.timeOfBirth = String.format("%02d:%02d", hour, min) + (hour > 11 ? " pm" : " am");
                            BirthDetailsActivity.this.timePicker.setHint(BirthDetailsActivity.this.timeOfBirth);
                        }

                    }

                }).create();

        // Closing behaves the same as in the date dialog: the empty cancel and dismiss listeners
        // keep any time already applied by the change listener.
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setCancelable(true);

        alertDialog.show();





        // Buttons exist only after show(), so the text colours are set after that call.
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.themeTitleColor));



        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        negativeButton.setTextColor(ContextCompat.getColor(this, R.color.themeTitleColor));



        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override

            public void onCancel(DialogInterface dialog) {

            }

        });



        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override

            public void onDismiss(DialogInterface dialog) {

            }

        });





    }



}
