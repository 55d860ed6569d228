/*
 * Runs the main chat screen. It shows the locally stored conversation, lets the user send a text
 * question or a photo, and keeps it in step with the server. It also hosts the navigation drawer,
 * rewarded and interstitial ads, and referral links. In onCreate the views are wired and a sync is
 * started. syncUserDetails first resubmits pending local messages and then asks the server for
 * everything newer than the stored sync time. Every server message list passes through
 * filterMessages into the local chat table, and loadChatHistory then redraws the list from that
 * table. Question, photo and message counts live in SharedPreferenceUtility. They are overwritten
 * by each server answer and read before every send.
 */
package com.beldatix.astrosolutions.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beldatix.astrosolutions.R;
import com.beldatix.astrosolutions.adapters.ChatAdapter;
import com.beldatix.astrosolutions.database.ChatMessagesDAO;
import com.beldatix.astrosolutions.database.ProductsDAO;
import com.beldatix.astrosolutions.database.Table;
import com.beldatix.astrosolutions.database.migration.DAOManager;
import com.beldatix.astrosolutions.database.model.ChatMessage;
import com.beldatix.astrosolutions.network.DataResponseListener;
import com.beldatix.astrosolutions.network.DatabaseInsertionSuccessListener;
import com.beldatix.astrosolutions.network.DatabaseUpdationSuccessListener;
import com.beldatix.astrosolutions.network.PendingMessagesListener;
import com.beldatix.astrosolutions.network.model.purchase.PackList;
import com.beldatix.astrosolutions.network.model.purchase.PurchaseDto;
import com.beldatix.astrosolutions.network.model.purchase.PurchaseRequest;
import com.beldatix.astrosolutions.network.model.usermodule.referral.ReferralRequest;
import com.beldatix.astrosolutions.network.model.usermodule.syncUser.MessageInfoList;
import com.beldatix.astrosolutions.network.model.usermodule.syncUser.SyncRequest;
import com.beldatix.astrosolutions.network.model.usermodule.syncUser.SyncResponse;
import com.beldatix.astrosolutions.network.model.usermodule.syncUser.UserProfile;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.PostQuestionResponse;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.PurchaseTransactionResponse;
import com.beldatix.astrosolutions.network.model.usermodule.userdetails.QuestionInfo;
import com.beldatix.astrosolutions.network.networkservice.user.UserDataNetworkService;
import com.beldatix.astrosolutions.utility.AESUtility;
import com.beldatix.astrosolutions.utility.AstroUtility;
import com.beldatix.astrosolutions.utility.EnumUtility;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.marcoscg.headerdialog.HeaderDialog;
import com.razorpay.Checkout;
import com.tuyenmonkey.mkloader.MKLoader;

import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the rewarded-ad callbacks below because onCreate registers this activity as the
 * listener of the rewarded video ad instance.
 */
public class NavigationAstroActivity extends BaseActivity implements RewardedVideoAdListener {

    /**
     * Class.toString() adds the "class " prefix before the qualified name, so log tags read "class
     * com.beldatix...NavigationAstroActivity".
     */
    String TAG = NavigationAstroActivity.class.toString();

    CoordinatorLayout mainCoordinatorLayout;
    private ListView messagesContainer;
    private Button sendBtn;
    private Button imageSendBtn;
    private EditText chatMessageEditText;
    private ChatAdapter adapter;
    /**
     * Replaced on every loadChatHistory call by a fresh list read from the chat message table, so
     * it never holds messages that are not stored locally.
     */
    private ArrayList<ChatMessage> chatHistory;
    private TextView questionsCount;
    /**
     * Set to GENERIC in onCreate and sent as the category of every new question. Nothing in this
     * class changes it afterwards.
     */
    EnumUtility.Categories currentCategory;
    /**
     * Stays false until the first sync answers, whether it succeeds or fails. Until then onResume
     * skips its own sync, so a launch does not fire a second sync request while the one from
     * onCreate is still running.
     */
    boolean doWeNeedToDropSyncCallOnLaunch;
    /**
     * Request code for the storage permission request made from onActivityResult before a picked
     * or captured image is written to a file.
     */
    private static final int REQUEST = 112;
    private String selectedImageURL = null;

    /**
     * This flag and the next are overwritten by each sync response and only matter together
     * through isReferralFeatureEnabled. The starting values keep referral text and the referral
     * dialog off until a sync has arrived.
     */
    private boolean isReferralRewardOnPlatform = false;
    private boolean isReferralGratifyDisableForUser = true;
    /**
     * Created in onCreate. onPause, onResume and onDestroy forward the lifecycle to it, and the
     * null checks cover lifecycle calls that happen before it exists.
     */
    private RewardedVideoAd mRewardedVideoAd;
    private InterstitialAd mInterstitialAd;

    /**
     * Ad unit identifiers passed to the rewarded-ad load request and the interstitial set-up.
     */
    private String rewardAdvertisement = "YOUR_REWARDED_AD_UNIT_ID";
    private String interstitalAdvertisement = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.v(TAG, "onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.v(TAG, "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.v(TAG, "onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.v(TAG, "onRewardedVideoAdClosed");
        // Starts loading the next rewarded ad as soon as one is dismissed, so a later tap on the
        // earn button can show it at once.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.v(TAG, "onRewarded");

        // Only a non-null reward item leads to the server call. That call grants the free topic
        // and returns the new counts.
        if (rewardItem != null) {
            informServerAboutReward();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.v(TAG, "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.v(TAG, "onRewardedVideoAdFailedToLoad:" + errorCode);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.v(TAG, "onRewardedVideoCompleted");
    }

    /**
     * Must only run after onCreate has assigned mRewardedVideoAd. It skips loading for a finishing
     * screen, and it skips when an ad is already loaded so a ready ad is not replaced.
     */
    private void loadRewardedVideoAd() {
        if (!isFinishing() && !mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(rewardAdvertisement,
                    new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so push broadcasts with this action reach the
        // screen only while it is visible. The action string must match the one the sender uses.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("MyPushData"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    boolean isDebugEnabled = false;


    /**
     * Expects an "action" extra in the broadcast. An answer arrival or a topic update, matched
     * case-insensitively, triggers a full sync that pulls the new messages and counts.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            String action = bundle.getString("action");

            if (action.equalsIgnoreCase("ANSWERRECEIVED") || action.equalsIgnoreCase("AVAILABLETOPICUPDATE")) {
                syncUserDetails();
            }
        }
    };

    @Override
    public void onPause() {
        // Pauses the rewarded ad only when the activity is not being finished. On finish,
        // onDestroy destroys the ad instead.
        if (mRewardedVideoAd != null && !isFinishing()) {
            mRewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
        super.onDestroy();
    }

    /**
     * Builds a plain text of the user id, the current time in whole seconds followed by three
     * zeros, and the package name, all between fixed markers. It encrypts that text with
     * AESUtility and sends it together with the bare seconds value. The server's answer replaces
     * the locally stored free-message, question and photo counts.
     */
    private void informServerAboutReward() {

        String encriptedStr = "";

        // Integer division drops the milliseconds, for example 12345678 ms gives "12345". The
        // plain text then carries "12345000" while the request itself carries "12345".
        String timeStamp = "" + System.currentTimeMillis() / 1000;
        String plainText = "stas@#" + SharedPreferenceUtility.getInstance().getUserId(NavigationAstroActivity.this) + "#" + timeStamp + "000#" + getPackageName() + "#@sats#";
        try {
            encriptedStr = AESUtility.encrypt(plainText);
        } catch (Exception e) {
        }

        // The loader stays visible until one of the two callbacks below hides it.
        showLoader(true);

        UserDataNetworkService.getInstance().getRewardsFromServer(encriptedStr, timeStamp, new DataResponseListener() {
            @Override
            public void onSuccess(Object data) {

                showLoader(false);

                if (data != null) {
                    showLoader(false);

                    PurchaseTransactionResponse response = (PurchaseTransactionResponse) data;

                    if (response != null) {

                        // The server values replace the stored counts rather than adding to them,
                        // so the server stays the source of the totals.
                        SharedPreferenceUtility.getInstance().updateFreeMessagesCount(NavigationAstroActivity.this, response.getFreeTextAllowedPerQuestions());
                        SharedPreferenceUtility.getInstance().updateAvailableQuestionsCount(NavigationAstroActivity.this, response.getAvailableQuestions());
                        SharedPreferenceUtility.getInstance().updateAvailablePhotosCount(NavigationAstroActivity.this, response.getAvailablePhotoUpload());

                        // No toast once the activity is finishing, since its context is about to
                        // go away.
                        if (!isFinishing()) {
                            Toast.makeText(NavigationAstroActivity.this, "Congratulations, You've got a FREE TOPIC", Toast.LENGTH_LONG).show();
                        }
                    }

                }
            }

            @Override
            public void onfailure(int statusCode, Object message, String errorMes) {
                showLoader(false);
            }
        });
    }

    /**
     * Sets up the screen in a fixed order. Views are found first, then initControls binds the chat
     * widgets, and only then does syncUserDetails run, because the sync path calls hideKeyboard
     * and fills the chat list, both of which need those widgets. The ad objects are created last.
     * Only the earn button's click handler and the lifecycle methods use them, and those guard
     * against a missing instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navigation_bar_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        currentCategory = EnumUtility.Categories.GENERIC;


        // Status and navigation bar colours can only be set this way from API 21, and the
        // translucent flag must be cleared for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.themeTitleColor));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.themeTitleColor));
        }

        mainCoordinatorLayout = findViewById(R.id.mainCoordinatorLayout);

        drawer = findViewById(R.id.drawer_layout);

        earnATopic = findViewById(R.id.referUser);

        NavigationView navigationView = findViewById(R.id.nav_left_view);
        // The available-questions counter sits in the first (index 0) header view of the drawer
        // rather than in the main layout.
        View headerview = navigationView.getHeaderView(0);
        questionsCount = headerview.findViewById(R.id.questions_count);

        // Hides the soft keyboard whenever the drawer finishes opening or closing, so it does not
        // stay over the drawer or the chat.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                hideKeyboard();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                hideKeyboard();
            }

        };
        drawer.setDrawerListener(toggle);
        // Keeps the display awake for as long as this layout is shown.
        drawer.setKeepScreenOn(true);
        toggle.syncState();
        addNavigationViews();
        initControls();

        // First sync at launch. The flag that lets onResume re-sync becomes true only when this
        // call answers.
        syncUserDetails();
        // Preloads the Razorpay checkout ahead of any purchase flow.
        Checkout.preload(this);


        // The send button starts disabled and dimmed. The text watcher below enables it once
        // non-blank text is typed.
        sendBtn.setAlpha(.5f);
        sendBtn.setEnabled(false);

        // Shows the stored question count straight away, before the sync answer refreshes it.
        questionsCount.setText(SharedPreferenceUtility.getInstance().getAvailableQuestionsCount(this) + "");

        chatMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Compares the raw length, spaces included, with the server-supplied maximum.
                // Above it, only the alert is shown and the button state is left as it was.
                // Otherwise the button follows the trimmed text, for example "   " trims to empty,
                // giving a disabled button at alpha 0.5.
                if (s.length() > SharedPreferenceUtility.getInstance().getMaxTextCount(NavigationAstroActivity.this)) {
                    showMaxTextAlert();
                } else {
                    String typed = s.toString().trim();
                    sendBtn.setEnabled(!typed.isEmpty());
                    sendBtn.setAlpha(!typed.isEmpty() ? 1 : .5f);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }
        });

        // Checks whether the app was opened through a referral dynamic link and, if so, reports
        // the referrer to the server.
        getReferralParams();

        // isAwardsOn comes from the last sync response. When it is true the tap offers a rewarded
        // ad, otherwise the referral dialog.
        this.earnATopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAwardsOn) showFullScreenAdvertisementForTopic();
                else showEarnATopicAlert();
            }
        });
        // Must run before the rewarded and interstitial ad objects below are created and loaded.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // Loaded now so it is ready to show when the user returns from the birth details screen
        // (request code 1001) in onActivityResult.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitalAdvertisement);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        loadRewardedVideoAd();
    }

    Button earnATopic;

    /**
     * Explains the referral reward. Its positive button starts the app-invite flow, whose result
     * returns with request code 10001.
     */
    private void showEarnATopicAlert() {
        new HeaderDialog(this)
                .setColor(ResourcesCompat.getColor(mContext.getResources(), R.color.themeTitleColor, null))
                .setTitle("Refer And Earn")
                .setMessage("Invite a friend to get a free topic. As soon as your friend joins Starvista, you will be credited with 1 Topic discussion.")
                .justifyContent(true)
                .setTitleColor(Color.BLACK)
                .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        inviteFriends();
                    }
                })
                .show();
    }

    /**
     * Set while a short dynamic link is being built, so repeated taps on the share item start only
     * one request. Both the success and the failure callbacks clear it.
     */
    boolean isDynamicLinkInProgress;

    /**
     * Offers a free topic for watching an ad. On confirmation it shows the ad if one is loaded,
     * otherwise it starts a load so a later attempt can succeed. The reward itself arrives through
     * onRewarded.
     */
    private void showFullScreenAdvertisementForTopic() {
        new HeaderDialog(this)
                .setColor(ResourcesCompat.getColor(mContext.getResources(), R.color.themeTitleColor, null))
                .setTitle("Watch advertisement")
                .setMessage("Watch an advertisement to get a FREE TOPIC.")
                .justifyContent(true)
                .setTitleColor(Color.BLACK)
                .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (mRewardedVideoAd.isLoaded() && !isFinishing()) {
                            mRewardedVideoAd.show();
                        } else {
                            loadRewardedVideoAd();
                        }
                    }
                })
                .show();
        // Starts a load while the dialog is still open, which gives the ad time to be ready before
        // the user taps Sure. loadRewardedVideoAd does nothing if an ad is already loaded.
        loadRewardedVideoAd();
    }

    /**
     * Makes the earn button blink by fading from invisible to opaque. Each pass is 500 ms, and
     * reverse mode with 20 repeats gives 21 passes, about 10.5 s after the 20 ms start offset.
     */
    private void animateEarnButton() {

        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(20);
        this.earnATopic.startAnimation(anim);
    }

    /**
     * Shown from the send button when the typed text is treated as empty. Confirming only
     * dismisses the keyboard.
     */
    private void showEmptyTextAlert() {


        new HeaderDialog(this)
                .setColor(ResourcesCompat.getColor(mContext.getResources(), R.color.themeTitleColor, null))
                .setTitle("Astro Solutions")
                .setMessage("Please submit a valid story for discussion.")
                .justifyContent(true)
                .setTitleColor(Color.BLACK)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideKeyboard();
                    }
                })
                .show();
    }

    /**
     * Shown while the typed text is longer than the server maximum. Confirming leaves the text as
     * it is, so the user has to shorten it.
     */
    private void showMaxTextAlert() {


        new HeaderDialog(this)
                .setTitle("Astro Solutions")
                .setColor(ResourcesCompat.getColor(mContext.getResources(), R.color.themeTitleColor, null))
                .setMessage("Please shorten your discussion. You are exceeding the character length.")
                .justifyContent(true)
                .setTitleColor(Color.BLACK)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    /**
     * Shown when no questions remain, or when the server rejects a fresh question with status 405.
     * Buy hides the keyboard and opens PurchaseActivity, and Later only hides the keyboard.
     */
    private void showPleasePurchaseAPack() {


        new HeaderDialog(this)
                .setTitle("Astro Solutions")
                .setColor(ResourcesCompat.getColor(mContext.getResources(), R.color.themeTitleColor, null))
                .setMessage("Please purchase a pack to start a conversation.")
                .justifyContent(true)
                .setTitleColor(Color.BLACK)
                .setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideKeyboard();
                        openPurchaseScreen();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideKeyboard();

                    }
                })

                .show();
    }

    /**
     * Shown by postAQuestionOnServer when the stored free-message count is zero or below, meaning
     * no more follow-up messages can be sent for now.
     */
    private void showPleaseWaitForMessages() {


        new HeaderDialog(this)
                .setColor(ResourcesCompat.getColor(mContext.getResources(), R.color.themeTitleColor, null))
                .setTitle("Please wait")
                .setMessage("Please wait while our astrologers are looking into your shared information.")
                .justifyContent(true)
                .setTitleColor(Color.BLACK)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideKeyboard();
                    }
                })
                .show();
    }

    /**
     * Shown by postAQuestionOnServer when the question is null or only whitespace.
     */
    private void showAlertForInvalidQuestion() {


        new HeaderDialog(this)
                .setColor(ResourcesCompat.getColor(mContext.getResources(), R.color.themeTitleColor, null))
                .setTitle("Astro Solutions")
                .setMessage("Please describe your story in detail.")
                .justifyContent(true)
                .setTitleColor(Color.BLACK)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideKeyboard();
                    }
                })
                .show();
    }

    /**
     * Used from the drawer's purchase item when no full name is stored. It opens the profile
     * screen for result 1001, which leads to the interstitial check in onActivityResult.
     */
    private void updateDetailsFirst() {


        new HeaderDialog(this)
                .setColor(ResourcesCompat.getColor(mContext.getResources(), R.color.themeTitleColor, null))
                .setTitle("Incomplete User Profile")
                .setMessage("Hi, In order to buy a topic you need to fill in your profile information first.")
                .justifyContent(true)
                .setTitleColor(Color.BLACK)
                .setPositiveButton("Fill Profile", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        openBirthDetailsScreen();
                    }
                })
                .show();
    }

    /**
     * Used before sending when no full name is stored. Like updateDetailsFirst, it opens the
     * profile screen for result 1001.
     */
    private void showUpdateDetailsAlert() {


        new HeaderDialog(this)
                .setColor(ResourcesCompat.getColor(mContext.getResources(), R.color.themeTitleColor, null))
                .setTitle("Incomplete User Profile")
                .setMessage("Hi, In order to provide you a solution, we will be needing you to fill in your profile information.")
                .justifyContent(true)
                .setTitleColor(Color.BLACK)
                .setPositiveButton("Fill Profile", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        openBirthDetailsScreen();
                    }
                })
                .show();
    }

    /**
     * loadChatHistory needs messagesContainer, so the views are looked up before the stored
     * history is drawn. The button listeners are attached afterwards.
     */
    private void initControls() {
        messagesContainer = findViewById(R.id.messagesContainer);
        chatMessageEditText = findViewById(R.id.messageEdit);
        sendBtn = findViewById(R.id.chatSendButton);
        imageSendBtn = findViewById(R.id.imageSendButton);
        loadChatHistory();

        imageSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        // Checks run in a fixed order: stored name, remaining questions, connectivity, then empty
        // text. Each failed check shows its own dialog or snackbar and stops.
        // postAQuestionOnServer repeats these checks and adds the free-message check.
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a missing name is caught here. An empty stored name is caught by the check
                // inside postAQuestionOnServer.
                if (SharedPreferenceUtility.getInstance().getFullName(NavigationAstroActivity.this) == null) {
                    showUpdateDetailsAlert();
                    return;
                }
                String messageText = chatMessageEditText.getText().toString();

                if (SharedPreferenceUtility.getInstance().getAvailableQuestionsCount(NavigationAstroActivity.this) <= 0) {
                    showPleasePurchaseAPack();
                    return;
                }

                if (!checkInternetAndShowSnackbar(false, mainCoordinatorLayout)) {
                    return;
                }


                if ((messageText == null) || (messageText != null && messageText.trim().length() <= 0) && TextUtils.isEmpty(messageText)) {

                    showEmptyTextAlert();
                    return;
                }

                postAQuestionOnServer(messageText, true);
                chatMessageEditText.setText("");

            }

        });
    }

    /**
     * Reloads the list first so a just-cached pending message is visible while the request runs.
     * On success, parseQuestionResponse stores the returned messages and counts. isPendingMessage
     * decides how status 405 is handled: a fresh question opens the purchase dialog, while a
     * resubmitted pending one is deleted locally by its client message id and the list is redrawn.
     */
    private void submitQuestionOnServer(final QuestionInfo tempQuestionInfo, final boolean isPendingMessage) {
        loadChatHistory();
        UserDataNetworkService.getInstance().submitQuestion(tempQuestionInfo, new DataResponseListener() {
            @Override
            public void onSuccess(Object data) {

                PostQuestionResponse response = (PostQuestionResponse) data;

                if (response != null) {
                    parseQuestionResponse(response);
                }

                showLoader(false);

                hideKeyboard();

            }

            @Override
            public void onfailure(int statusCode, Object message, String errorMes) {
                showLoader(false);

                hideKeyboard();

                if (!isPendingMessage) {
                    if (statusCode == 405) {
                        showPleasePurchaseAPack();//open purchase screen or show alert to buy
                    }
                }

                if (isPendingMessage) {
                    if (statusCode == 405) {
                        ChatMessagesDAO dao = (ChatMessagesDAO) (DAOManager.getInstance().getDAO(Table.CHAT_MESSAGE_INFO, NavigationAstroActivity.this));
                        dao.deleteAChatMessageOnTheBasisOfClientMessageId(tempQuestionInfo.getClientMessageId());
                        loadChatHistory();
                    }
                }


                // Status 0 is the no-response case. After one second the connectivity check runs,
                // and it shows the snackbar when the device is offline.
                if (statusCode == 0) {
                    //check internet
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            checkInternetAndShowSnackbar(true, mainCoordinatorLayout);
                        }
                    }, 1000);

                }
            }
        });
    }

    /**
     * Tries the Play Store app first and falls back to the web store page when no activity handles
     * the market scheme. The flags open the store as a separate document task that is not kept in
     * history.
     */
    private void rateUs(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Runs its checks in order: non-blank text, connectivity, remaining questions, non-empty name,
     * remaining free messages. It then builds a QuestionInfo from the trimmed text. The message is
     * first cached locally as pending and only submitted once the insert succeeds. A send that
     * fails therefore stays in the table for fetchPendingMessages to resubmit on the next sync.
     */
    public void postAQuestionOnServer(String questionStr, boolean pendingMessages) {

        hideKeyboard();

        if (questionStr == null || (questionStr != null && questionStr.trim().equalsIgnoreCase(""))) {
            showAlertForInvalidQuestion();
            return;
        } else {

            questionStr = questionStr.trim();

        }


        if (!checkInternetAndShowSnackbar(false, mainCoordinatorLayout)) {
            return;
        }

        if (SharedPreferenceUtility.getInstance().getAvailableQuestionsCount(this) <= 0) {
            showPleasePurchaseAPack();
            return;
        }

        if (SharedPreferenceUtility.getInstance().getFullName(this) == null || SharedPreferenceUtility.getInstance().getFullName(this).isEmpty()) {//got no birthdetails
            showUpdateDetailsAlert();
            return;
        }


        if (SharedPreferenceUtility.getInstance().getFreeMessagesCount(this) <= 0) {
            showPleaseWaitForMessages();
            return;
        }


        final QuestionInfo tempQuestionInfo = new QuestionInfo();
        tempQuestionInfo.setUserId(SharedPreferenceUtility.getInstance().getUserId(this));
        tempQuestionInfo.setClient(true);
        tempQuestionInfo.setCategory(currentCategory.getValue());
        tempQuestionInfo.setMsg(questionStr);
        // The current time in milliseconds becomes the client message id. cacheTemporaryMessage
        // reuses it as the local message id and date, and filterMessages later uses it to match
        // the server's copy to this local row.
        tempQuestionInfo.setClientMessageId("" + System.currentTimeMillis());
        tempQuestionInfo.setMsgType(EnumUtility.MessageType.TEXT.getValue());
        // Sends the last sync time stored by syncUserDetails or parseQuestionResponse, parsed as a
        // long.
        tempQuestionInfo.setTime(Long.parseLong(SharedPreferenceUtility.getInstance().getTime(this)));

        // Hidden by the callbacks of submitQuestionOnServer.
        showLoader(true);

        cacheTemporaryMessage(tempQuestionInfo, new DatabaseInsertionSuccessListener() {
            @Override
            public void onSuccess() {
                submitQuestionOnServer(tempQuestionInfo, false);

                loadChatHistory();
            }

            @Override
            public void onFailure() {

            }
        });


    }


    /**
     * Appends one message, refreshes the list and scrolls to the newest entry. loadChatHistory
     * calls it once for each stored message.
     */
    public void displayMessage(ChatMessage message) {
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll();
    }

    /**
     * Copies the DAO's results into a new ArrayList, so the caller iterates a plain list of the
     * stored messages.
     */
    private ArrayList<ChatMessage> getAllChatMessages() {
        ChatMessagesDAO dao = (ChatMessagesDAO) (DAOManager.getInstance().getDAO(Table.CHAT_MESSAGE_INFO, this));
        return new ArrayList<>(dao.getChatMessages());
    }

    /**
     * Selects the last row so the newest message is in view.
     */
    private void scroll() {
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    /**
     * Rebuilds the whole list from the local table on each call. It reuses the adapter but clears
     * it, re-attaches it and then adds every stored message in DAO order. Each filterMessages
     * batch and each submit ends here, so the screen always mirrors the table.
     */
    private void loadChatHistory() {
        chatHistory = getAllChatMessages();

        if (adapter == null) {
            adapter = new ChatAdapter(NavigationAstroActivity.this, new ArrayList<ChatMessage>());
        } else {
            adapter.clearAllMessages();
        }
        messagesContainer.setAdapter(adapter);

        for (int i = 0; i < chatHistory.size(); i++) {
            ChatMessage message = chatHistory.get(i);
            displayMessage(message);
        }
    }

    /**
     * Uses the chat field's window token, so it must not run before initControls has found that
     * field.
     */
    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(chatMessageEditText.getWindowToken(), 0);

    }

    /**
     * Chooses the share text from the referral setting and the kind of link. Only a generated
     * short link with referral enabled gets the "invite a friend" wording. The fallback link, or
     * any link with referral off, gets the plain download wording.
     */
    private void shareWithFriends(String link, boolean isShortLink) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String message = isReferralFeatureEnabled() ? (!isShortLink ? "Astro Solutions is India’s No. 1 App to guide you through your life’s journey to make the most of it. Here is the link to download the app: " + link : "Astro Solutions is India’s No. 1 App to guide you through your life’s journey. Invite a friend to get a free topic: " + link) : "Astro Solutions is India’s No. 1 App to guide you through your life’s journey to make the most of it. Here is the link to download the app: " + link;
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sendIntent, "Invite friends.."));
    }

    /**
     * Starts the app-invite flow with request code 10001. onActivityResult logs the ids of the
     * invitations that were sent.
     */
    private void inviteFriends() {
        Intent intent = new AppInviteInvitation.IntentBuilder("Astro Solutions")
                .setMessage("Starvista is India’s No. 1 App to guide you through your life’s journey to make the most of it.")
                .setDeepLink(Uri.parse("https://links.example/Zi7X"))
                .setCallToActionText("Join me!")
                .build();
        startActivityForResult(intent, 10001);
    }


    /**
     * Each drawer item opens its screen with CLEAR_TOP. The profile item uses
     * startActivityForResult with 1001 so the interstitial can show on return. The purchase item
     * requires a stored non-empty name first. The drawer closes after any item, and returning true
     * marks the item as handled.
     */
    private void addNavigationViews() {
        NavigationView navigationView = findViewById(R.id.nav_left_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        int selectedItemId = menuItem.getItemId();

                        if (selectedItemId == R.id.user_profile) {

                            Intent intent = new Intent(NavigationAstroActivity.this, BirthDetailsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent, 1001);
                        } else if (selectedItemId == R.id.payment_history) {
                            Intent intent = new Intent(NavigationAstroActivity.this, PaymentsHistoryActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else if (selectedItemId == R.id.puchase_topics) {

                            if (SharedPreferenceUtility.getInstance().getFullName(NavigationAstroActivity.this) == null || SharedPreferenceUtility.getInstance().getFullName(NavigationAstroActivity.this).isEmpty()) {
                                updateDetailsFirst();
                            } else {
                                Intent intent = new Intent(NavigationAstroActivity.this, PurchaseActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        } else if (selectedItemId == R.id.topics_history) {

                            Intent intent = new Intent(NavigationAstroActivity.this, TopicsHistoryActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else if (selectedItemId == R.id.faqs) {
                            Intent browserIntent = BrowserActivity.getBrowserActivityIntent(mContext, "http://app.example/as/FAQ.html", "FAQ");
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(browserIntent);
                        } else if (selectedItemId == R.id.nav_share) {
                            createDynamicLink();
                        } else if (selectedItemId == R.id.contact_us) {
                            openContactUs();
                        } else if (selectedItemId == R.id.rate_us) {
                            rateUs(NavigationAstroActivity.this);
                        } else if (selectedItemId == R.id.nav_aboutus) {
                            Intent browserIntent = BrowserActivity.getBrowserActivityIntent(mContext, "http://app.example/as/Aboutus.html", "About us");
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(browserIntent);
                        }

                        DrawerLayout drawer = findViewById(R.id.drawer_layout);

                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    }
                }
        );
        // A null tint list keeps the menu icons in their own colours instead of tinting them.
        navigationView.setItemIconTintList(null);
    }

    private void openContactUs() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Assigned in onCreate for the drawer toggle. onBackPressed and the item listener look the
     * layout up again instead of using this field.
     */
    DrawerLayout drawer;


    /**
     * Back first closes an open left drawer. Only with the drawer closed does it fall through to
     * the default behaviour.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.navigation_astro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar action opens the profile screen for result 1001, the same path as the
        // drawer's profile item.
        if (id == R.id.action_openRight) {

            openBirthDetailsScreen();

            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    MKLoader mkLoader;

    /**
     * Looks the loader view up again on every call, so it works even before anything else has set
     * mkLoader.
     */
    private void showLoader(boolean isVisible) {
        mkLoader = findViewById(R.id.loadingView);
        mkLoader.setVisibility(isVisible ? View.VISIBLE : View.GONE);

    }

    /**
     * Remembers which image source was picked, so onRequestPermissionsResult can launch it once
     * the permission is granted.
     */
    private String userChoosenTask;

    /**
     * Marks whether the latest image result came from the gallery or the camera. onActivityResult
     * sets it before handling the image.
     */
    public enum IMAGE_FETCHING {
        GALLERY,
        CAMERA
    }

    /**
     * If AstroUtility.checkPermission returns false, nothing is launched here. The choice is still
     * stored in userChoosenTask, and onRequestPermissionsResult launches it when a request with
     * AstroUtility.PERMISSIONS_REQUEST_CODE is granted.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationAstroActivity.this);
        builder.setTitle("Send Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = AstroUtility.checkPermission(NavigationAstroActivity.this);

                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    if (result) {
                        cameraIntent();

                    }
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    if (result) galleryIntent();
                } else if (items[item].equals("Cancel")) {

                    dialog.dismiss();
                }
            }
        });
        builder.show();


    }

    /**
     * Without EXTRA_OUTPUT the camera app returns only a small bitmap in the "data" extra, which
     * onCaptureImageResult reads. The result arrives with request code 1003.
     */
    private void cameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, 1003);
    }

    /**
     * Checks only the first grant result, and acts only if an image source was chosen earlier in
     * selectImage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AstroUtility.PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (userChoosenTask != null) {
                    if (userChoosenTask.equals("Take Photo"))
                        cameraIntent();
                    else if (userChoosenTask.equals("Choose from Library")) galleryIntent();
                }
            }
        }
    }

    /**
     * Returns true below API 23 or when the context or permission list is null, since runtime
     * checks do not apply then. Otherwise every listed permission must be granted, and the first
     * missing one returns false.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Code 1001 (back from the profile screen) is handled whatever the result code and may show
     * the interstitial. All other codes need RESULT_OK. For gallery (1002) and camera (1003)
     * results on API 23 and above, both storage permissions must be granted before the image is
     * written. If they are not, the permission request is made and this result is not processed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001) {

            if (mInterstitialAd.isLoaded() && !isFinishing()) {
                mInterstitialAd.show();
                // The listener is attached after show() and its close handler is empty, so closing
                // the ad changes nothing on this screen.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {


                    }
                });
            } else {
                Log.d("NAS", "The interstitial wasn't loaded yet.");
            }

        } else if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                this.image_fetching = IMAGE_FETCHING.GALLERY;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    if (!hasPermissions(mContext, PERMISSIONS)) {
                        ActivityCompat.requestPermissions((Activity) mContext, PERMISSIONS, REQUEST);
                    } else onSelectFromGalleryResult(data);
                } else {
                    onSelectFromGalleryResult(data);
                }

            } else if (requestCode == 1003) {
                this.image_fetching = IMAGE_FETCHING.CAMERA;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    if (!hasPermissions(mContext, PERMISSIONS)) {
                        ActivityCompat.requestPermissions((Activity) mContext, PERMISSIONS, REQUEST);
                    } else onCaptureImageResult(data);
                } else {
                    onCaptureImageResult(data);
                }

            } else if (requestCode == 10001) {
                // Repeats the RESULT_OK check already made by the enclosing branch.
                if (resultCode == RESULT_OK) {
                    // Get the invitation IDs of all sent messages
                    String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                    for (String id : ids) {
                        Log.d("NAVIGATION ACIVITY", "onActivityResult: sent invitation " + id);
                    }
                }


            }
        }

    }

    IMAGE_FETCHING image_fetching;

    private File sharedFileObj;

    /**
     * Takes the camera thumbnail from the "data" extra, compresses it as JPEG at quality 90 and
     * writes it to a file in external storage named after the current milliseconds. That file is
     * then uploaded. When file creation or writing throws, the trace is printed and nothing is
     * uploaded.
     */
    private void onCaptureImageResult(Intent data) {

        Bitmap bitmap = (Bitmap) data.getExtras().get("data");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        sharedFileObj = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        try {
            sharedFileObj.createNewFile();
            FileOutputStream fo = new FileOutputStream(sharedFileObj);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            uploadFileOnServer(sharedFileObj);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The server answers an upload in the same form as a question post, so success goes through
     * parseQuestionResponse, which also refreshes the photo button. On failure, 209 and 500 show
     * toasts, 0 runs the connectivity check, and any other code is ignored.
     */
    private void uploadFileOnServer(File shareFileObj) {

        UserDataNetworkService.getInstance().uploadPhotoStreamOnServer(this, shareFileObj, new DataResponseListener() {
            @Override
            public void onSuccess(Object data) {
                Log.v("success", "success");

                PostQuestionResponse response = (PostQuestionResponse) data;

                if (response != null) {
                    parseQuestionResponse(response);
                }

                showLoader(false);

                hideKeyboard();
            }

            @Override
            public void onfailure(int statusCode, Object message, String errorMes) {
                Log.v("failure", "failure");

                switch (statusCode) {


                    case 200:
                        break;

                    case 209:
                        Toast.makeText(NavigationAstroActivity.this, getString(R.string.invalid_user), Toast.LENGTH_LONG).show();
                        break;

                    case 500:
                        Toast.makeText(NavigationAstroActivity.this, getString(R.string.try_again_laster), Toast.LENGTH_LONG).show();
                        break;

                    case 0:
                        if (!checkInternetAndShowSnackbar(false, mainCoordinatorLayout))
                            return;
                        break;
                }
            }
        });
    }


    /**
     * isUpdated false means no local row took the server data, so the message is inserted as
     * non-pending. True means an existing row was updated, so nothing is inserted. Either way the
     * list is reloaded only for the batch's last message, so a batch redraws once rather than once
     * per message.
     */
    private void performInsertionOrUpdationOperation(boolean isUpdated, final ChatMessage chatMessage, final ArrayList<ChatMessage> filteredArrayList, final boolean isLastMessage) {
        if (!isUpdated) {
            chatMessage.setPending(false);

            insertMessageInTheDatabase(chatMessage, new DatabaseInsertionSuccessListener() {
                @Override
                public void onSuccess() {
                    if (isLastMessage) {
                        loadChatHistory();
                    }

                }

                @Override
                public void onFailure() {
                    if (isLastMessage) {
                        loadChatHistory();
                    }
                }
            });


        } else {
            if (isLastMessage) {
                loadChatHistory();
            }

        }
    }

    /**
     * Stores the returned messages, then the server time used as the next sync point, then the
     * three counts. Finally it refreshes the photo button and the question counter from the stored
     * values.
     */
    private void parseQuestionResponse(PostQuestionResponse response) {

        filterMessages(response.getMessageInfoList());
        SharedPreferenceUtility.getInstance().saveTime(this, response.getTime() + "");

        SharedPreferenceUtility.getInstance().updateFreeMessagesCount(this, response.getFreeTextAllowedPerQuestions());
        SharedPreferenceUtility.getInstance().updateAvailableQuestionsCount(this, response.getAvailableQuestions());
        SharedPreferenceUtility.getInstance().updateAvailablePhotosCount(this, response.getAvailablePhotoUpload());

        updateImageUploadIconUI();
        questionsCount.setText(SharedPreferenceUtility.getInstance().getAvailableQuestionsCount(this) + "");
    }


    /**
     * Turns server messages into ChatMessage rows and merges them into the local table. A message
     * with no client message id gets "0" and is inserted directly. Any other message is first
     * looked up by its server id and skipped if already stored. Otherwise the pending local row
     * with the same client id is updated with the server id and date. If no row is updated, the
     * message is inserted.
     */
    private void filterMessages(ArrayList<MessageInfoList> messageInfoList) {
        if (messageInfoList == null || messageInfoList.isEmpty()) {
            return;
        }

        ArrayList<ChatMessage> messagesArrayList = new ArrayList<ChatMessage>();

        for (MessageInfoList messageInfo : messageInfoList) {
            ChatMessage message = new ChatMessage();

            message.setMessageId(messageInfo.getId());
            message.setCompundChatMessageID(messageInfo.getId());

            // Messages marked as not client-generated are filed under GENERIC. A null flag means
            // the message is shown as coming from the other side, and its category is left unset.
            if (messageInfo.getIsClientGen() != null) {
                if (!messageInfo.getIsClientGen()) {
                    message.setCategoryId(EnumUtility.Categories.GENERIC.getValue());
                } else {
                    message.setCategoryId(messageInfo.getCategory());
                }
                message.setMe(messageInfo.getIsClientGen());
            } else {
                message.setMe(false);
            }

            message.setMessageType(messageInfo.getMsgType());

            message.setMessage(messageInfo.getMsg());

            if (messageInfo.getClientMessageId() != null) {
                message.setClientMessageId(messageInfo.getClientMessageId());
            } else {
                // "0" marks a message with no local counterpart, which the loop below inserts
                // without looking for a pending row.
                message.setClientMessageId("0");
            }

            message.setPending(false);
            message.setMessageDateTime("" + messageInfo.getCreatedAt());

            messagesArrayList.add(message);
        }

        ArrayList<ChatMessage> allChatMessagesArray = new ArrayList<>();
        allChatMessagesArray.addAll(messagesArrayList);
        for (final ChatMessage chatMessage : messagesArrayList) {
            // True only for the entry equal to the last converted message. That one entry triggers
            // the final loadChatHistory in performInsertionOrUpdationOperation.
            final boolean isLastMessage = (chatMessage.equals(allChatMessagesArray.get(allChatMessagesArray.size() - 1))) ? true : false;


            if (chatMessage.getClientMessageId() != null && chatMessage.getClientMessageId().equalsIgnoreCase("0")) {
                performInsertionOrUpdationOperation(false, chatMessage, allChatMessagesArray, isLastMessage);
                continue;
            }


            ChatMessagesDAO chatMessagesDAO = ((ChatMessagesDAO) DAOManager.getInstance().getDAO(Table.CHAT_MESSAGE_INFO, this));
            ChatMessage messageMetadata = chatMessagesDAO.getChatMessageOnTheBasisOfMessageId(chatMessage.getCompundChatMessageID());
            // Example: a local pending row has client id "555" and the server returns id "s9" with
            // that client id. The lookup by "s9" finds nothing, so updateChatMessage rewrites row
            // "555" with "s9" and the server date. It reports an update, so no duplicate is
            // inserted.
            if (messageMetadata == null) {

                updateMessageInTheDatabase(chatMessage, new DatabaseUpdationSuccessListener() {
                    @Override
                    public void hasUpdatedChatMessage(boolean isUpdated) {
                        performInsertionOrUpdationOperation(isUpdated, chatMessage, allChatMessagesArray, isLastMessage);
                    }
                });

            }
        }
    }


    /**
     * Reads the full-size image from the returned content URI, then writes it as JPEG at quality
     * 90 to a timestamp-named file in external storage and uploads it. Null data does nothing, and
     * a read error prints the trace and returns before any file is made.
     */
    private void onSelectFromGalleryResult(Intent data) {

        Bitmap bm = null;
        selectedImageURL = null;
        if (data != null) {

            selectedImageURL = getPath(data.getData());

            try {
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

            sharedFileObj = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

            try {
                sharedFileObj.createNewFile();
                FileOutputStream fo = new FileOutputStream(sharedFileObj);
                try {
                    fo.write(bytes.toByteArray());
                } finally {
                    fo.close();
                }
                uploadFileOnServer(sharedFileObj);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves a content URI to a file path through the media DATA column. It returns null if the
     * column is missing or the cursor is empty, and falls back to the URI's own path only when the
     * query returns no cursor.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();

            return path;
        }

        // this is our fallback here
        return uri.getPath();
    }


    /**
     * Lets any app that returns images be picked through a chooser. The result comes back with
     * request code 1002.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 1002);
    }


    /**
     * The photo button is shown and enabled only while the stored photo count is above zero. With
     * zero it is removed from the layout, not just disabled.
     */
    private void updateImageUploadIconUI() {
        imageSendBtn.setEnabled(SharedPreferenceUtility.getInstance().getAvailablePhotosCount(this) > 0);
        imageSendBtn.setVisibility(SharedPreferenceUtility.getInstance().getAvailablePhotosCount(this) <= 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * Resubmits pending local messages first, then requests everything newer than the stored sync
     * time. When no time is stored it sends "0", which asks for the full history. The success
     * handler merges messages, saves only non-null profile fields and counts, sets the referral
     * and ad flags, checks for new product packs and refreshes the photo button. Both outcomes set
     * the flag that lets onResume sync again.
     */
    private void syncUserDetails() {

        fetchPendingMessages();

        SyncRequest syncRequest = new SyncRequest();
        syncRequest.setDeviceId("DEFAULT");
        syncRequest.setUserId(SharedPreferenceUtility.getInstance().getUserId(this));

        String time = SharedPreferenceUtility.getInstance().getTime(this);

        // The time is saved as response.getTime() + "", so a missing server time is stored as the
        // text "null". Both that text and a real null fall back to "0".
        if (time == null || time.equalsIgnoreCase("null")) {
            time = "0";
        }

        syncRequest.setTime(time);

        showLoader(true);

        hideKeyboard();

        UserDataNetworkService.getInstance().syncData(syncRequest, new DataResponseListener() {
            @Override
            public void onSuccess(Object data) {

                showLoader(false);

                doWeNeedToDropSyncCallOnLaunch = true;

                hideKeyboard();

                SyncResponse response = (SyncResponse) data;

                if (response != null) {
                    ArrayList<MessageInfoList> messageInfoList = new ArrayList(response.getMessageInfoList());

                    filterMessages(messageInfoList);

                    UserProfile userProfile = response.getUserProfile();

                    if (userProfile != null) {

                        String userId = userProfile.getId();
                        if (userId != null) {
                            SharedPreferenceUtility.getInstance().updateUserId(NavigationAstroActivity.this, userId);
                        }

                        String fullName = userProfile.getFullName();
                        if (fullName != null) {
                            SharedPreferenceUtility.getInstance().updateFullName(NavigationAstroActivity.this, fullName);
                        }

                        String gender = userProfile.getGender();
                        if (gender != null) {
                            // Gender is stored as a boolean: "MALE" in any case gives true, and
                            // any other non-null value gives false.
                            if (gender.equalsIgnoreCase("MALE")) {
                                SharedPreferenceUtility.getInstance().setGenderStatus(NavigationAstroActivity.this, true);
                            } else {
                                SharedPreferenceUtility.getInstance().setGenderStatus(NavigationAstroActivity.this, false);
                            }

                        }

                        String tob = userProfile.getTob();
                        if (tob != null) {
                            SharedPreferenceUtility.getInstance().saveTOB(NavigationAstroActivity.this, tob);
                        }

                        String dob = userProfile.getDob();
                        if (dob != null) {
                            SharedPreferenceUtility.getInstance().saveDOB(NavigationAstroActivity.this, dob);
                        }

                        if (userProfile.getIsTimeAccurate() != null) {
                            SharedPreferenceUtility.getInstance().setTimeAccuracyStatus(NavigationAstroActivity.this, userProfile.getIsTimeAccurate());
                        }

                        String cityState = userProfile.getCityState();
                        if (cityState != null) {
                            SharedPreferenceUtility.getInstance().updateCity(NavigationAstroActivity.this, cityState);
                        }

                        String country = userProfile.getCountry();
                        if (country != null) {
                            SharedPreferenceUtility.getInstance().updateCountry(NavigationAstroActivity.this, country);
                        }

                        String phone = userProfile.getPhone();
                        if (phone != null) {
                            SharedPreferenceUtility.getInstance().updateContactNumber(NavigationAstroActivity.this, phone);
                        }
                    }

                    // Saved before the counts, and sent as the "since" time by the next sync and
                    // by new questions.
                    SharedPreferenceUtility.getInstance().saveTime(NavigationAstroActivity.this, response.getTime() + "");

                    if (response.getFreeTextAllowedPerQuestions() != null) {
                        SharedPreferenceUtility.getInstance().updateFreeMessagesCount(NavigationAstroActivity.this, response.getFreeTextAllowedPerQuestions().intValue());
                    }

                    if (response.getAvailablePhotoUpload() != null) {
                        SharedPreferenceUtility.getInstance().updateAvailablePhotosCount(NavigationAstroActivity.this, response.getAvailablePhotoUpload().intValue());
                    }

                    if (response.getAvailableQuestions() != null) {
                        SharedPreferenceUtility.getInstance().updateAvailableQuestionsCount(NavigationAstroActivity.this, response.getAvailableQuestions().intValue());
                        // The counter text is refreshed only when the response carries a question
                        // count.
                        questionsCount.setText(SharedPreferenceUtility.getInstance().getAvailableQuestionsCount(NavigationAstroActivity.this) + "");
                    }

                    if (response.getMaxTextAllowed() != null) {
                        SharedPreferenceUtility.getInstance().updateMaxTextCount(NavigationAstroActivity.this, response.getMaxTextAllowed().intValue());
                    }

                    isReferralGratifyDisableForUser = response.isReferralGratifyDisableForUser();
                    isReferralRewardOnPlatform = response.isReferralRewardOnPlatform();

                    // The button appears when either referral or ad rewards are enabled.
                    // isAwardsOn is set only in this branch and selects what a tap does. For
                    // example, referral on with ads off gives false, so a tap opens the referral
                    // dialog.
                    if (isReferralFeatureEnabled() || response.isViewAdsRewardOnPlatform()) {
                        isAwardsOn = response.isViewAdsRewardOnPlatform();
                        earnATopic.setVisibility(View.VISIBLE);
                        animateEarnButton();
                    } else {
                        earnATopic.setVisibility(View.GONE);
                    }

                    // Passes the newest pack date as text for comparison with the stored products
                    // time.
                    decideWhetherToMakeProductsCall("" + response.getMostRecentPackCreatedDate());

                    updateImageUploadIconUI();
                }

                showLoader(false);

                hideKeyboard();

            }

            @Override
            public void onfailure(int statusCode, Object message, String errorMes) {

                showLoader(false);

                doWeNeedToDropSyncCallOnLaunch = true;

                hideKeyboard();

                // 209 and 500 get toasts, 0 runs the connectivity check, and 200 or any other code
                // shows nothing.
                switch (statusCode) {
                    case 200:
                        break;

                    case 209:
                        Toast.makeText(NavigationAstroActivity.this, getString(R.string.invalid_user), Toast.LENGTH_LONG).show();
                        break;

                    case 500:
                        Toast.makeText(NavigationAstroActivity.this, getString(R.string.try_again_laster), Toast.LENGTH_LONG).show();
                        break;

                    case 0:

                        if (!checkInternetAndShowSnackbar(false, mainCoordinatorLayout))
                            return;
                        break;
                }
            }


        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first sync has answered, every return to the screen (for example from purchase
        // or profile) syncs again so the counts and messages are current.
        if (doWeNeedToDropSyncCallOnLaunch)
            syncUserDetails();

        // Refreshes the counter from the stored count, which other screens may have changed while
        // this one was paused.
        questionsCount.setText(SharedPreferenceUtility.getInstance().getAvailableQuestionsCount(this) + "");

        if (mRewardedVideoAd != null && !isFinishing()) {
            mRewardedVideoAd.resume(this);
        }
    }

    /**
     * Set from the sync response's view-ads flag. It decides whether the earn button offers an ad
     * or a referral.
     */
    private boolean isAwardsOn;

    protected void openPurchaseScreen() {
        Intent intent = new Intent(this, PurchaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void openBirthDetailsScreen() {
        Intent intent = new Intent(this, BirthDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1001);
    }


    /**
     * A stored products time of "0" fetches all packs. Otherwise the server's newest pack date is
     * compared with the stored time, and only a newer one triggers a fetch from the stored time.
     * For example, stored "100" and server "150" call getProducts("100"), while "150" and "150"
     * fetch nothing. A null stored time fetches nothing.
     */
    private void decideWhetherToMakeProductsCall(String mostRecentPackCreatedDate) {
        String time = SharedPreferenceUtility.getInstance().getProductsTime(this);


        if (time != null && time.equalsIgnoreCase("0")) {
            getProducts("0");
        } else if (time != null && mostRecentPackCreatedDate != null) {

            Long oldTime = Long.parseLong(time);
            Long newPackAvailableTime = Long.parseLong(mostRecentPackCreatedDate);

            if (newPackAvailableTime > oldTime) {
                getProducts("" + oldTime);
            }

        }


    }

    /**
     * Stores each active pack only when no pack with that id is stored yet, and deletes packs the
     * server marks inactive. It then advances the stored products time to the server's newest pack
     * date when that is above zero, and records whether the country code is "IND"
     * (case-insensitive).
     */
    private void getProducts(String time) {
        if (time == null) {
            return;
        }

        PurchaseRequest purchaseRequest = new PurchaseRequest();
        purchaseRequest.setTime(time);
        purchaseRequest.setUserId(SharedPreferenceUtility.getInstance().getUserId(this));

        UserDataNetworkService.getInstance().getProducts(purchaseRequest, new DataResponseListener() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    PurchaseDto responseDto = (PurchaseDto) data;
                    if (responseDto != null) {
                        List<PackList> packList = responseDto.getPackList();

                        ProductsDAO productsDAO = ((ProductsDAO) DAOManager.getInstance().getDAO(Table.PRODUCTS_INFO, NavigationAstroActivity.this));


                        if (productsDAO != null && packList != null && packList.size() > 0) {

                            for (int i = 0; i < packList.size(); i++) {
                                PackList packListItem = packList.get(i);

                                if (packListItem != null) {
                                    if (packListItem.isActive()) {

                                        PackList productOnTheBasisOfPackId = productsDAO.getProductOnTheBasisOfPackId(packListItem.getId());
                                        if (productOnTheBasisOfPackId == null) {
                                            productsDAO.insertProductOrUpdate(packList.get(i), new DatabaseInsertionSuccessListener() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onFailure() {

                                                }
                                            });
                                        }
                                    } else {
                                        productsDAO.deleteAPacklistOnTheBasisOfPackId(packListItem.getId());
                                    }
                                }
                            }
                        }


                        if (responseDto.getMostRecentPackCreatedDate() != null && responseDto.getMostRecentPackCreatedDate() > 0) {
                            SharedPreferenceUtility.getInstance().saveProductsTime(NavigationAstroActivity.this, responseDto.getMostRecentPackCreatedDate() + "");
                        }

                        if (responseDto.getCountryIsoCode() != null && !responseDto.getCountryIsoCode().isEmpty()) {
                            SharedPreferenceUtility.getInstance().setIsIndianPack(NavigationAstroActivity.this, responseDto.getCountryIsoCode().equalsIgnoreCase("IND"));
                        }

                    }

                }
            }

            @Override
            public void onfailure(int statusCode, Object message, String errorMes) {
                // 305 and 200 are ignored, 207 reports that no packs are available, 500 asks to
                // retry and 0 runs the connectivity check.
                switch (statusCode) {
                    case 305:
                        break;


                    case 200:
                        break;

                    case 207:
                        Toast.makeText(NavigationAstroActivity.this, getString(R.string.no_packs), Toast.LENGTH_LONG).show();
                        break;
                    case 500:
                        Toast.makeText(NavigationAstroActivity.this, getString(R.string.try_again_laster), Toast.LENGTH_LONG).show();
                        break;

                    case 0:
                        if (!checkInternetAndShowSnackbar(false, mainCoordinatorLayout))
                            return;
                        break;
                }
            }


        });
    }

    /**
     * Stores a question as a pending outgoing message before it is sent. The client message id
     * fills the message id, the compound id, the client id and the date field, which is how
     * filterMessages finds this row when the server echoes it back. The category is always stored
     * as GENERIC.
     */
    private void cacheTemporaryMessage(final QuestionInfo tempQuestionInfo, DatabaseInsertionSuccessListener databaseInsertionSuccessListener) {
        final ChatMessage messageMetadata = new ChatMessage();

        messageMetadata.setMessageId(tempQuestionInfo.getClientMessageId() + "");
        messageMetadata.setCompundChatMessageID(tempQuestionInfo.getClientMessageId() + "");
        messageMetadata.setClientMessageId(tempQuestionInfo.getClientMessageId() + "");
        messageMetadata.setMe(true);
        messageMetadata.setCategoryId(EnumUtility.Categories.GENERIC.getValue());
        messageMetadata.setMessageType(tempQuestionInfo.getMsgType());
        messageMetadata.setMessage(tempQuestionInfo.getMsg());
        messageMetadata.setMessageDateTime("" + tempQuestionInfo.getClientMessageId());

        messageMetadata.setPending(true);

        ChatMessagesDAO chatMessagesDAO = ((ChatMessagesDAO) DAOManager.getInstance().getDAO(Table.CHAT_MESSAGE_INFO, NavigationAstroActivity.this));
        chatMessagesDAO.insertChatMessage(messageMetadata, NavigationAstroActivity.this, databaseInsertionSuccessListener);


    }

    /**
     * Passes the client id to identify the local row, together with the server date and server id
     * to write into it. The listener receives whether a row was updated, and filterMessages
     * decides from that whether to insert.
     */
    private void updateMessageInTheDatabase(final ChatMessage chatMessage, final DatabaseUpdationSuccessListener databaseUpdationSuccessListener) {
        ChatMessagesDAO chatMessagesDAO = ((ChatMessagesDAO) DAOManager.getInstance().getDAO(Table.CHAT_MESSAGE_INFO, this));
        chatMessagesDAO.updateChatMessage(chatMessage.getClientMessageId(), chatMessage.getMessageDateTime() + "", chatMessage.getMessageId(), databaseUpdationSuccessListener);
    }

    private void insertMessageInTheDatabase(ChatMessage chatMessage, DatabaseInsertionSuccessListener databaseInsertionSuccessListener) {
        ChatMessagesDAO chatMessagesDAO = ((ChatMessagesDAO) DAOManager.getInstance().getDAO(Table.CHAT_MESSAGE_INFO, this));
        chatMessagesDAO.insertChatMessage(chatMessage, this, databaseInsertionSuccessListener);
    }

    /**
     * Each message the DAO returns as pending is rebuilt as a QuestionInfo and submitted with
     * isPendingMessage true, so a 405 deletes it locally instead of opening the purchase dialog. A
     * row without a client id gets a new one from the clock.
     */
    private void fetchPendingMessages() {
        ChatMessagesDAO dao = ((ChatMessagesDAO) DAOManager.getInstance().getDAO(Table.CHAT_MESSAGE_INFO, this));
        dao.fetchPendingMessages(new PendingMessagesListener() {
            @Override
            public void getPendingMessages(RealmResults<ChatMessage> savedMessagesInTheLocalDb) {
                if (savedMessagesInTheLocalDb != null && savedMessagesInTheLocalDb.size() > 0) {
                    for (ChatMessage chatMessage : savedMessagesInTheLocalDb) {
                        QuestionInfo questionInfo = new QuestionInfo();
                        questionInfo.setUserId(SharedPreferenceUtility.getInstance().getUserId(NavigationAstroActivity.this));
                        questionInfo.setClient(chatMessage.isMe());
                        questionInfo.setCategory(chatMessage.getCategoryId());
                        questionInfo.setMsg(chatMessage.getMessage());
                        // Resubmissions are always sent as TEXT, whatever type the stored message
                        // had.
                        questionInfo.setMsgType(EnumUtility.MessageType.TEXT.getValue());

                        if (chatMessage.getClientMessageId() == null || chatMessage.getClientMessageId().isEmpty()) {

                            questionInfo.setClientMessageId("" + System.currentTimeMillis());
                        } else {
                            questionInfo.setClientMessageId("" + chatMessage.getClientMessageId());
                        }
                        questionInfo.setTime(Long.parseLong(SharedPreferenceUtility.getInstance().getTime(NavigationAstroActivity.this)));
                        showLoader(true);

                        submitQuestionOnServer(questionInfo, true);
                    }
                }
            }
        });

    }

    /**
     * Builds a short dynamic link that carries the user id. A successful link is shared with the
     * short-link wording. A failed request shares the fixed link with the plain wording. A success
     * with no link shares nothing but still clears the in-progress flag.
     */
    private void createDynamicLink() {
        if (isDynamicLinkInProgress) {

        } else {
            isDynamicLinkInProgress = true;
            // The "invitedby" parameter holds the inviting user's id. getReferralParams reads the
            // same key on the invited device.
            String link = "https://app.example/?invitedby=" + SharedPreferenceUtility.getInstance().getUserId(this);
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(link))
                    .setDomainUriPrefix("https://links.example/Zi7X")
                    .setAndroidParameters(
                            new DynamicLink.AndroidParameters.Builder("com.beldatix.astrosolutions")
                                    .setMinimumVersion(8)
                                    .build())
                    .buildShortDynamicLink()
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            shareWithFriends("https://links.example/Zi7X", false);
                            isDynamicLinkInProgress = false;
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                        @Override
                        public void onSuccess(ShortDynamicLink shortDynamicLink) {
                            if (shortDynamicLink == null || shortDynamicLink.getShortLink() == null) {

                            } else {

                                shortLink = shortDynamicLink.getShortLink().toString();
                                if (shortLink != null) {
                                    shareWithFriends(shortLink, true);
                                } else {
                                    shareWithFriends("https://links.example/Zi7X", false);

                                }
                            }
                            isDynamicLinkInProgress = false;
                        }
                    });
        }
    }

    String shortLink;

    /**
     * Reads any dynamic link that launched the activity. When it carries "invitedby", the current
     * user id and the inviter's id are sent to the server. Failures and links without the
     * parameter are ignored.
     */
    private void getReferralParams() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                })
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        // Uri.getBooleanQueryParameter is true when the parameter is present and
                        // its value is not "false" or "0". An inviter id of "0" is therefore not
                        // reported.
                        if (deepLink != null && deepLink.getBooleanQueryParameter("invitedby", false)) {
                            String referral = deepLink.getQueryParameter("invitedby");

                            makeRequestOnServerForReferral(SharedPreferenceUtility.getInstance().getUserId(NavigationAstroActivity.this), referral);
                        }
                    }
                });
    }

    /**
     * The current user's id goes into setReferral and the inviter's id into setReferee. Both
     * callbacks are empty, so the outcome has no effect on this screen.
     */
    private void makeRequestOnServerForReferral(String refereeId, String referrer) {

        ReferralRequest referralRequest = new ReferralRequest();
        referralRequest.setReferral(refereeId);
        referralRequest.setReferee(referrer);

        UserDataNetworkService.getInstance().submitReferralInfo(referralRequest, new DataResponseListener() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onfailure(int statusCode, Object message, String errorMes) {

            }
        });
    }

    /**
     * Both sync flags must agree: referral rewards on for the platform and not disabled for this
     * user. For example, platform on and user disabled gives false.
     */
    private boolean isReferralFeatureEnabled() {
        return isReferralRewardOnPlatform && !isReferralGratifyDisableForUser;
    }

}
