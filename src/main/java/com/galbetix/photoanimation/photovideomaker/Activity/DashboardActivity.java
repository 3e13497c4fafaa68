/*
 * Runs the app's home screen. onCreate inflates the layout, starts rewarded, banner and
 * interstitial ad loading through AdManager, and wires each tile and link to a screen or to a
 * store, share or rate intent. An AccessGate is checked at startup and again on the start and
 * creation taps, and while locked it shows its lock dialog instead of navigating. MyApplication is
 * initialized only when the gate starts unlocked. Stored update settings from PreferenceHelper
 * decide whether the main layout, a slow-update panel, a hard-update panel or an optional-update
 * dialog is shown. Back presses open an exit dialog that promotes one of six apps picked at
 * random, and onResume moves a legacy folder and clears the cache.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.galbetix.photoanimation.photovideomaker.ExitActivity1;
import com.galbetix.photoanimation.photovideomaker.Lyrical.Activity.LyricalActivity;
import com.galbetix.photoanimation.photovideomaker.Magic.Activity.MagicActivity;
import com.galbetix.photoanimation.photovideomaker.MyApplication;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.Utill.AccessGate;
import com.galbetix.photoanimation.photovideomaker.Utill.AdFlags;
import com.galbetix.photoanimation.photovideomaker.Utill.AppPaths;
import com.galbetix.photoanimation.photovideomaker.Utill.CacheManager;
import com.galbetix.photoanimation.photovideomaker.Utill.PreferenceHelper;

import ads.AdManager;

import java.io.File;
import java.util.Random;

/**
 * Holds five parallel promo tables that the exit dialog reads at one shared index, plus the views
 * and parsed update settings that onCreate fills.
 */
public class DashboardActivity extends AppCompatActivity {

    Context context;
    RecyclerView gridView;
    boolean rewardAdShown = false;
    /**
     * Banner drawables for the exit dialog's promo card. Entry i goes with iconImages[i],
     * storeUrls[i], appTitles[i] and appDescriptions[i], so all five arrays must keep the same
     * order and hold at least six entries to cover Random.nextInt(6).
     */
    Integer[] bannerImages = {
            R.drawable.ic_invitation_banner,
            R.drawable.ic_love_bnaner,
            R.drawable.ic_baby_baner,
            R.drawable.ic_birthday_video_banner,
            R.drawable.ic_text_on_photo_banner,
            R.drawable.ic_social_media_banner
    };
    Integer[] iconImages = {
            R.drawable.ic_invitation_icon,
            R.drawable.ic_love_icon,
            R.drawable.ic_baby_icon,
            R.drawable.ic_birthday_video_icon,
            R.drawable.ic_text_on_phot_logo,
            R.drawable.ic_social_media_icon
    };
    /**
     * Store links opened by both the promo card and its install button. Index i must point to the
     * app that appTitles[i] names, or the card opens a different listing than it shows.
     */
    String storeUrls[] = {
        "https://play.google.com/store/apps/details?id=com.invitationcardmaker.greetingcard.birthdayinvitation",
            "https://play.google.com/store/apps/details?id=com.loveeffectvideomakerwithmusic.loveanimation.videomaker",
            "https://play.google.com/store/apps/details?id=com.babyphotoeditor.photo.frame.babypicseditor",
            "https://play.google.com/store/apps/details?id=animation.effect.birthdayvideomaker.moviemaker",
            "https://play.google.com/store/apps/details?id=com.textart.textonphoto.quotecreator.photo.editor",
            "https://play.google.com/store/apps/details?id=com.socialmediapostmaker.postermaker.story.editor"
    };
    String[] appTitles = {"Invitation Card Maker",
            "Love Photo Effect Video maker",
            "Baby Photo Editor",
            "Birthday Video Maker",
            "Text On Photo",
            "Social Media Poster Maker"};
    String[] appDescriptions = {
            "Free online invitation card template !",
            "Free animation effect photo video maker",
            "Baby milestone/Collage/Frame/Story photo editor",
            "Capture your special birthday moments with Birthday video maker app",
            "Create a beautiful photo with adding text on photo",
            "Creative Post Maker For Social Media Marketing."
    };




    /**
     * Builds a full-width dialog that outside touches do not cancel, showing one promo card with
     * exit, rate and cancel actions. Only the exit action goes on to the default back behavior.
     */
    private void showExitDialog() {

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_back, null);
        final Dialog dialog = new Dialog(this, R.style.FullWidth_Dialog);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        // nextInt(6) yields 0 to 5, and this single index selects the same slot from every promo
        // array. For example, 3 shows the fourth banner, icon, title and description, and links to
        // the fourth store URL.
        final int index = new Random().nextInt(6);


        LinearLayout ads_ly = (LinearLayout) dialog.findViewById(R.id.lnr_ads);
        ImageView img_banner = (ImageView) dialog.findViewById(R.id.img_banner);
        ImageView img_icon = (ImageView) dialog.findViewById(R.id.img_icon);
        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        TextView txt_subtitle = (TextView) dialog.findViewById(R.id.txt_subtitle);
        img_banner.setImageResource(bannerImages[index]);
        img_icon.setImageResource(iconImages[index]);
        txt_title.setText(appTitles[index]);
        txt_subtitle.setText(appDescriptions[index]);

        Button install = (Button) dialog.findViewById(R.id.install);


        // Tapping the whole card and tapping install both open storeUrls[index]. The final index
        // is captured by both lambdas, so the link always matches the card shown.
        ads_ly.setOnClickListener(v -> {
            String url = storeUrls[index];
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        install.setOnClickListener(v -> {

            String url = storeUrls[index];
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
       });

        TextView exit = (TextView) dialog.findViewById(R.id.txtExit);
        TextView rate = (TextView) dialog.findViewById(R.id.txtRateUs);
        TextView cancel = (TextView) dialog.findViewById(R.id.txtCancel);


        rate.setOnClickListener(view -> {
            dialog.dismiss();

            // The rate link is built from this package's name rather than a fixed id, so it opens
            // the running app's own listing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        });

        cancel.setOnClickListener(view -> dialog.dismiss());

        exit.setOnClickListener(view -> {
            dialog.dismiss();
            // Calls the superclass handler directly, because this class's onBackPressed only
            // reopens this dialog and would never leave the screen.
            DashboardActivity.super.onBackPressed();
        });

        dialog.show();

    }

    /**
     * Back is intercepted so that leaving goes through the exit dialog, where the exit action runs
     * the default back behavior.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    LinearLayout creationLayout , rateLayout, shareLayout;


    RelativeLayout slideshowLayout, magicLayout, lyricalLayout;
    RelativeLayout newAppUpdateLayout;
    // app update user flow for app
    int requiredVersion,
            updateType;
    String updateUrl, updateMessage;



    RelativeLayout hardUpdateLayout,mainLayout;
    AccessGate accessGate;
    PreferenceHelper updatePrefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is inflated into a
        // window without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launcher2);

        // Starts loading a rewarded ad as soon as the layout exists, with no callback passed.
        AdManager.loadRewardedAd(this, null);
        slideshowLayout = findViewById(R.id.rl_slideshow);
        magicLayout = findViewById(R.id.rl_magic);
        lyricalLayout = findViewById(R.id.rl_lyrical);
        creationLayout = findViewById(R.id.lv_creation);
        rateLayout = findViewById(R.id.lv_rateas);
        shareLayout = findViewById(R.id.lv_shareapp);

        LottieAnimationView giftLottie = findViewById(R.id.giftAd);
        // The gift animation opens a fixed store listing, the same app as the third promo entry.
        giftLottie.setOnClickListener(view -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.babyphotoeditor.photo.frame.babypicseditor"));
            startActivity(i);

        });

        LinearLayout moreApps = findViewById(R.id.lv_Moreapps);
        moreApps.setOnClickListener(v -> {
            AdManager.bounceView(moreApps);

            // A non-empty moreApps list opens the in-app list, and an empty one opens the store
            // developer page.
            if (MyApplication.moreApps.size() > 0) {
                Intent l = new Intent(DashboardActivity.this, ExitActivity1.class);
                startActivity(l);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(DashboardActivity.this, "No app can open the store link", Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout bannerLayout = findViewById(R.id.adView);
        // Hands the adView container to AdManager, which places the banner inside it.
        AdManager.showBannerAd(this, bannerLayout);

        context = this;


        gridView = findViewById(R.id.gridview);

        // The gate is checked once at creation. When locked, it shows its dialog and MyApplication
        // initialization is skipped. The start and creation handlers below check it again before
        // navigating.
        accessGate = new AccessGate(this);
        if (accessGate.isLocked())
            accessGate.showLockDialog();
        else {
            MyApplication.getInstance().initialize();
        }

        AdManager.loadInterstitial(this);


        RelativeLayout start = findViewById(R.id.start);
        RelativeLayout creation = findViewById(R.id.creation);
        RelativeLayout rate = findViewById(R.id.rate);
        RelativeLayout share = findViewById(R.id.share);
        share.setOnClickListener(v -> {
            // Shares plain text holding this package's store link through a system chooser.
            String shareBody = "Downlaod App : https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share Using"));
        });


        // Tries the market: scheme first so a store app opens the listing. If no app handles it,
        // the ActivityNotFoundException falls back to the web listing. The flags open the listing
        // in a separate task that is kept out of history.
        rate.setOnClickListener(view -> {
            Uri uri1 = Uri.parse("market://details?id=" + getPackageName());
            Intent myAppLinkToMarket1 = new Intent(Intent.ACTION_VIEW, uri1);
            myAppLinkToMarket1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(myAppLinkToMarket1);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });


        //shared preferences using update functionality
        updatePrefs = new PreferenceHelper(context);

        mainLayout = findViewById(R.id.rl_mainlayout);
        newAppUpdateLayout = findViewById(R.id.rl_newApp_apdate);
        hardUpdateLayout = findViewById(R.id.rl_hard_apdate);

        // Stays 0 if the package lookup fails. With 0, any positive required version counts as
        // newer.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;//check the version code of app
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The update flow runs only when the stored status reads true, with equalsIgnoreCase
        // letting "TRUE" or "True" count. Any other value or a missing value just shows the main
        // layout.
        if (updatePrefs.getUpdateStatus() != null && updatePrefs.getUpdateStatus().equalsIgnoreCase("true")) {

            if (updatePrefs.getUpdateVersionCode() != null)
                requiredVersion = Integer.parseInt(updatePrefs.getUpdateVersionCode());

            if (updatePrefs.getUpdateType() != null)
                updateType = Integer.parseInt(updatePrefs.getUpdateType());

            if (updatePrefs.getUpdateUrl() != null)
                updateUrl = updatePrefs.getUpdateUrl();

            if (updatePrefs.getUpdateMessage() != null)
                updateMessage = updatePrefs.getUpdateMessage();

            Log.e("onCreatespider: ", requiredVersion + "");

            // A panel appears only when the installed version is below the required one and
            // AdFlags.showUpdate is still set. Clearing that static flag first means later
            // onCreate calls in the same process skip the update UI. For example, versionCode 10,
            // requiredVersion 12 and updateType 2 show the hard-update panel.
            if (versionCode < requiredVersion && AdFlags.showUpdate) {

                AdFlags.showUpdate = false;
                switch (updateType) {
                    // Slow update: shows the new-update panel with the stored message and a tap
                    // that opens the stored URL. It also hides both the hard panel and the main
                    // layout.
                    case 1:// if the  update type 1
                        /*Slow Update*/
                        String finalUpdateUrl = updateUrl;//getting here update url from shared prefrence
                        String finalUpdateMessage = updateMessage;//getting here update message from shared prefrence

                        /*Display the new update Layout*/
                        newAppUpdateLayout.setVisibility(View.VISIBLE);

                        LinearLayout newAppUpadateLayout = findViewById(R.id.ll_bottom_new_update);
                        TextView rateApp = findViewById(R.id.tv_bottom_new_update);
                        rateApp.setText(finalUpdateMessage);

                        newAppUpadateLayout.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalUpdateUrl))));//if user want to make a update fo the app


                        /*Update Process end here*/

                        hardUpdateLayout.setVisibility(View.GONE);

                        mainLayout.setVisibility(View.GONE);
                        break;
                    // Hard update: works like case 1 but uses the hard panel, and the main layout
                    // is also hidden.
                    case 2://hard update

                        String finalUpdateUrl1 = updateUrl;//getting here update url from shared prefrence
                        String finalUpdateMessage1 = updateMessage;//getting here update message from shared prefrence
                        /*Display the hard update Layout*/
                        hardUpdateLayout.setVisibility(View.VISIBLE);

                        LinearLayout hardAppUpadateLayout = findViewById(R.id.ll_bottom_hard_update);
                        TextView hardrateApp = findViewById(R.id.tv_bottom_hard_update);
                        hardrateApp.setText(finalUpdateMessage1);

                        hardAppUpadateLayout.setOnClickListener(view -> {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalUpdateUrl1)));
                        });//if user want to make a update fo the app


                        /*Update Process end here*/

                        newAppUpdateLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.GONE);
                        break;
                    // Optional update: the main layout stays visible. A dialog is offered only if
                    // the optional-update flag in preferences is still false and a network is
                    // available. Don't-show-again and rate both set the flag so the dialog is not
                    // offered again, while cancel leaves it unset.
                    case 3://optional update like rate on play store
                        hardUpdateLayout.setVisibility(View.GONE);
                        newAppUpdateLayout.setVisibility(View.GONE);

                        String finalUpdateUrl2 = updateUrl;
                        String finalUpdateMessage2 = updateMessage;

                        if (!updatePrefs.preferences.getBoolean(updatePrefs.optionalUpdateKey, false)) {

                            if (AdManager.isNetworkAvailable(DashboardActivity.this)) {

                                Dialog dialog = new Dialog(DashboardActivity.this);
                                dialog.setContentView(R.layout.dialog_optional_upadate);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                TextView dontshowAgain = dialog.findViewById(R.id.tv_dontshowagain);
                                LinearLayout cancle = dialog.findViewById(R.id.tv_cancel);
                                LinearLayout rateUpdate = dialog.findViewById(R.id.tv_rate_update);
                                TextView rateText = dialog.findViewById(R.id.tv_rate_text_optional);
                                rateText.setText(finalUpdateMessage2);
                                dialog.show();
                                dontshowAgain.setOnClickListener(view -> {
                                    updatePrefs.setOptionalUpdateShown(true);
                                    dialog.dismiss();
                                });
                                cancle.setOnClickListener(view -> dialog.dismiss());
                                rateUpdate.setOnClickListener(view -> {
                                    dialog.dismiss();
                                    updatePrefs.setOptionalUpdateShown(true);
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalUpdateUrl2)));
                                });
                            }
                        }
                        hardUpdateLayout.setVisibility(View.GONE);
                        newAppUpdateLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // On exactly the required version, the optional flag is reset so a later, higher
                // required version can offer the dialog again. This branch is also reached when
                // the version is lower but showUpdate is already cleared; then only the main
                // layout is shown.
                if (versionCode == requiredVersion) {
                    updatePrefs.setOptionalUpdateShown(false); //have to make shared preference set false
                }
                mainLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mainLayout.setVisibility(View.VISIBLE);
        }

        // Empties the .SelectedImage folder under AppPaths.appFolder on each creation, deleting
        // only its direct children. listFiles returns null when the path is not a readable
        // directory, and the null check covers that case.
        File saveFile = new File(AppPaths.appFolder, ".SelectedImage");
        if (saveFile.exists()) {
            File[] list = saveFile.listFiles();
            if (list != null) {
                for (int i1 = 0; i1 < list.length; i1++) {
                    list[i1].delete();
                }
            }
        }
        // Edit mode and music data are reset before opening SelectOptionActivity, here and on the
        // slideshow tile (which presses start), so the new flow does not start with the previous edit mode or music.
        start.setOnClickListener(v -> {
            if (accessGate.isLocked())
                accessGate.showLockDialog();
            else {
                MyApplication.isEditMode = false;
                MyApplication.getInstance().setMusicData(null);
                startActivity(new Intent(DashboardActivity.this, SelectOptionActivity.class));
            }
        });

        // When showInterstitial(this, true) returns true, navigation waits for the ad's
        // onAdClosed, which calls showInterstitial again with false and then opens
        // CreationActivity. A false return opens CreationActivity at once.
        creation.setOnClickListener(view -> {
            if (accessGate.isLocked())
                accessGate.showLockDialog();
            else if (AdManager.showInterstitial(this, true)) {
                AdManager.interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(DashboardActivity.this, false);
                        startActivity(new Intent(DashboardActivity.this, CreationActivity.class));
                    }
                });
            } else
                startActivity(new Intent(DashboardActivity.this, CreationActivity.class));
        });
        // Reuses start's handler through performClick, so the gate check and the edit-mode and
        // music reset stay in one place.
        slideshowLayout.setOnClickListener(v -> {
            AdManager.bounceView(slideshowLayout);
            start.performClick();
        });
        // Magic and lyrical do not check the gate. With no network reported by AdManager, they
        // show a toast and return before starting their screens.
        magicLayout.setOnClickListener(v -> {
            AdManager.bounceView(magicLayout);
            if (!AdManager.isNetworkAvailable(DashboardActivity.this)) {
                Toast.makeText(DashboardActivity.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(DashboardActivity.this, MagicActivity.class));
        });

        lyricalLayout.setOnClickListener(v -> {

            AdManager.bounceView(lyricalLayout);
            if (!AdManager.isNetworkAvailable(DashboardActivity.this)) {
                Toast.makeText(DashboardActivity.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(DashboardActivity.this, LyricalActivity.class));
        });


        // Uses the same gate check and interstitial-then-navigate flow as the creation tile, with
        // a bounce animation added first.
        creationLayout.setOnClickListener(v -> {
            AdManager.bounceView(creationLayout);
            if (accessGate.isLocked())
                accessGate.showLockDialog();
            else if (AdManager.showInterstitial(this, true)) {
                AdManager.interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdManager.showInterstitial(DashboardActivity.this, false);
                        startActivity(new Intent(DashboardActivity.this, CreationActivity.class));
                    }
                });
            } else
                startActivity(new Intent(DashboardActivity.this, CreationActivity.class));

        });

        // Same market-then-web fallback as the rate tile, with a bounce animation first.
        rateLayout.setOnClickListener(v ->{

            AdManager.bounceView(rateLayout);

            Uri uri2 = Uri.parse("market://details?id=" + getPackageName());
            Intent myAppLinkToMarket2 = new Intent(Intent.ACTION_VIEW, uri2);
            myAppLinkToMarket2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_DOCUMENT|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(myAppLinkToMarket2);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        // Same plain-text share through a chooser as the share tile, with a bounce animation
        // first.
        shareLayout.setOnClickListener(v -> {
            AdManager.bounceView(shareLayout);
            String shareBody = "Downlaod App : https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share Using"));

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The gate is built afresh on each resume. The legacy folder is moved to AppPaths.appFolder
        // only while unlocked. renameTo returns false instead of throwing when the move cannot be
        // done.
        if (!new AccessGate(this).isLocked()) {
            File oldFile = new File(AppPaths.appFolder, "Love Effect Video Status Maker");
            if (oldFile.exists()) {
                oldFile.renameTo(AppPaths.appFolder);
            }
        }
        // Clears the cache on every resume, whether or not the gate is locked.
        CacheManager.clearCache();
    }
}
