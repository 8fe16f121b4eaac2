/*
 * Shows one catalogue item's detail screen: images, description, likes, related items, offers and
 * a main button whose label and action follow the item from locked, through unlocked and
 * downloading, to downloaded or opened. onCreate builds the Item either from a name loaded through
 * ItemViewModel or from a serialized JSON extra, and then initViews binds the views and
 * initViewModels wires the LiveData observers that drive updateDownloadButton, onDownloadEvent,
 * setLiked, showRelated and showOffers. A download starts in startDownload, goes through
 * PermissionManager into onPermissionResult, and comes back as DownloadEvent objects that
 * onDownloadEvent routes to onDownloadUpdate or handleDownloadResult. Coins come from rewarded ads
 * through grantCoinsReward and from Play Billing purchases in onPurchasesUpdated, and the adShown
 * and rewardGranted flags are shared by these paths to limit how often a rewarded ad appears.
 */
package com.calrovan.project.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.calrovan.project.App;
import com.calrovan.project.ads.abs.AbstractInterstitial;
import com.calrovan.project.ads.abs.AbstractNative;
import com.calrovan.project.ads.abs.AbstractVideoRewarded;
import com.calrovan.project.ads.admob.AdMobManager;
import com.calrovan.project.ads.yandex.YandexAdsManager;
import com.calrovan.project.apps.buildings.activity.ActivityBuildingSetting;
import com.calrovan.project.model.Reward;
import com.calrovan.project.ui.RecyclerViewManager;
import com.calrovan.project.util.network.NetworkManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.rd.PageIndicatorView;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.io.FilesKt;

import unnamed.AnalyticsLogger;
import unnamed.AppConfig;
import unnamed.ButtonStyle;
import unnamed.ButtonUtils;
import unnamed.BuyViewModel;
import unnamed.CoinTracker;
import unnamed.CrashReporter;
import unnamed.DescriptionLoader;
import unnamed.DialogUtils;
import unnamed.DimensionUtils;
import unnamed.DownloadEvent;
import unnamed.DownloadViewModel;
import unnamed.ErrorDialog;
import unnamed.FavoriteViewModel;
import unnamed.FileNameUtils;
import unnamed.ImagePagerAdapter;
import unnamed.Item;
import unnamed.ItemJson;
import unnamed.ItemViewModel;
import unnamed.LikesViewModel;
import unnamed.LocaleUtils;
import unnamed.MinecraftUtils;
import unnamed.Offer;
import unnamed.OffersAdapter;
import unnamed.OffersViewModel;
import unnamed.PathUtils;
import unnamed.PermissionDialog;
import unnamed.PermissionManager;
import unnamed.PermissionRequestDialog;
import unnamed.PrefsStorage;
import unnamed.PremiumUtils;
import unnamed.PurchaseManager;
import unnamed.PurchaseUpdateListener;
import unnamed.RelatedAdapter;
import unnamed.RelatedViewModel;
import unnamed.ReportDialog;
import unnamed.ReviewManager;
import unnamed.RewardAdCallback;
import unnamed.RewardAdHelper;
import unnamed.RewardDialog;
import unnamed.RewardDispatcher;
import unnamed.ServerJoiner;
import unnamed.SessionManager;
import unnamed.SettingsManager;
import unnamed.ShareUtils;
import unnamed.StorageUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.ViewClickListener;
import unnamed.h62;

/**
 * Registers itself in three roles: PermissionManager calls back into onPermissionResult, the
 * purchase flow reports to onPurchasesUpdated, and an AdMob rewarded interstitial shown with this
 * as listener reaches onUserEarnedReward.
 */
public class ActivityItem extends ActivityProfileMenu implements PermissionManager.Callback, PurchaseUpdateListener, OnUserEarnedRewardListener {
    public static final String TAG = ActivityItem.class.getSimpleName();
    public ContentLoadingProgressBar loadingProgressBar;
    public ConstraintLayout loadingLayout;
    public AbstractVideoRewarded videoRewarded;
    public TextView downloadingText;
    public TextView progressText;
    public ImageButton cancelButton;
    public RewardedInterstitialAd rewardedInterstitialAd;
    public RewardedAd rewardedAd;
    /**
     * Set when showRewardOnce starts an ad and cleared by onReward, so the after-download ad is
     * not started twice while one is pending.
     */
    public boolean rewardGranted = false;
    /**
     * True for two seconds after the first back press during a download; a second press inside
     * that window cancels the download and leaves the screen.
     */
    public boolean exitPending = false;

    /**
     * Set only when the item came from ItemViewModel by name; it enables the one-time ownership
     * reward in initViews and forces the plain download branch in updateDownloadButton.
     */
    public boolean newItemLoaded = false;

    public RecyclerViewManager relatedRecycler;
    public RelatedAdapter relatedAdapter;
    public RecyclerViewManager offersRecycler;
    public OffersAdapter offersAdapter;

    public View infoPanel;

    public ViewPager viewPager;
    public PageIndicatorView pageIndicator;

    public Button downloadButton;
    public AppCompatImageView downloadIcon;
    public Button deleteButton;

    public LinearLayout nativeAdsLayout;
    public AbstractNative nativeAd;
    public TextView removeAdsText;

    public TextView descriptionText;
    public TextView likesText;
    public TextView versionText;
    public TextView sizeText;

    public TextView relatedMoreText;
    public TextView offerMoreText;
    public TextView descriptionMoreText;

    /**
     * Set by every rewarded-ad show, dismiss, show failure or reward callback; once true,
     * canShowRewardAd returns false for the rest of this instance.
     */
    public boolean adShown = false;
    /**
     * Mirrors the like icon; onLikeClick reads it before flipping, and setLiked writes it even
     * when the like button is absent from the layout.
     */
    public boolean liked = false;
    /**
     * Must be assigned before initViews runs, because nearly every method here reads its category,
     * name, file name or JSON.
     */
    public Item item;
    public ItemViewModel itemViewModel;
    public RelatedViewModel relatedViewModel;
    public DownloadViewModel downloadViewModel;
    public OffersViewModel offersViewModel;
    public FavoriteViewModel favoriteViewModel;
    public BuyViewModel buyViewModel;
    public LikesViewModel likesViewModel;

    public ImageView likeButton;
    public ImageView reportButton;

    private void onDescriptionMoreClick(final View view) {
        // Reveals the full description and hides the "more" link; showDescription registers this
        // as that link's click handler.
        descriptionText.setVisibility(View.VISIBLE);
        descriptionMoreText.setVisibility(View.GONE);
    }

    private void onOfferWallClick(final View view) {
        Intent intent = new Intent(this, ActivityOfferWall.class);
        startActivity(intent);
    }

    private void onRelatedMoreClick(final View view) {
        Intent intent = new Intent(this, ActivityRelated.class);
        // Passes both the item name and its JSON form so the related screen can rebuild the item
        // without another lookup.
        intent.putExtra("FRAGMENT_DATA_ITEM", item.getName());
        intent.putExtra("FRAGMENT_DATA", PathUtils.toJson(item));
        startActivity(intent);
    }

    private void resetExitPending() {
        // Posted by onBackPressed with a two second delay, closing the double-press window.
        exitPending = false;
    }

    private void onProgressChanged(Boolean inProgress) {
        // Receives the rewarded-video loading state from the AbstractVideoRewarded progress
        // callback set in initViews.
        setProgressVisible(inProgress);
    }

    private void onLikeClick(final View view) {
        // The view model is created in initViewModels, so a tap before the item has loaded does
        // nothing.
        if (favoriteViewModel == null) return;
        favoriteViewModel.toggleFavorite();
        likeButton.clearAnimation();
        // Clears any running animation first so repeated taps restart the scale effect instead of
        // stacking.
        Animation anim = AnimationUtils.loadAnimation(likeButton.getContext(), R.anim.scale_reverse);
        likeButton.startAnimation(anim);
        // A like is sent to the server only when switching from unliked to liked and only if the
        // favorite model has not recorded one already; un-liking never sends anything, while the
        // local count is toggled in both directions.
        if (!liked && !favoriteViewModel.isLikeSent()) {
            likesViewModel.sendLike();
        }
        likesViewModel.toggleLike();
        setLiked(!liked);
    }

    private void onReportClick(final View view) {
        ReportDialog reportDialog = ReportDialog.newInstance(item.getName());
        reportDialog.showDialog(getSupportFragmentManager(), "ReportDialog");
    }

    /**
     * Static so other screens can reuse it; orientation is passed in so onConfigurationChanged can
     * rebuild the pager for the new orientation.
     */
    public static void setupPages(Activity activity, Item item, ViewPager viewPager, PageIndicatorView pageIndicatorView, int orientation) {
        final String fileName = item.getImageLink();
        // Without an image link nothing is attached, and the pager and indicator keep whatever
        // they had.
        if (fileName != null) {
            String[] pages;
            // Items listed under the "hot" category keep their images in their original category
            // folder; for example a link with "hot" and original category "Maps" becomes the same
            // link with "maps", and String.replace swaps every occurrence of "hot".
            if (!item.getImageLink().contains("hot")) {
                pages = StringUtils.splitLinks(fileName);
            } else {
                pages = StringUtils.splitLinks(fileName.replace("hot", item.getOriginalCategory().toLowerCase()));
            }
            // splitLinks turns the link field into one page per image, and attaching the adapter
            // before setViewPager lets the indicator read the page count.
            final ImagePagerAdapter adapter = new ImagePagerAdapter(Arrays.asList(pages));
            adapter.setOrientation(orientation);
            adapter.attach(viewPager);
            pageIndicatorView.setViewPager(viewPager);
            pageIndicatorView.setRadius(activity.getResources().getDimension(R.dimen.page_indicator_radius));
            pageIndicatorView.setAnimationType(h62.SLIDE);
        }
    }

    private void onDeleteClick(final View view) {
        // Same local path formula as isItemDownloaded and showInstalled: app external files
        // directory, then the item's relative folder, then the file name taken from the download
        // URL.
        String tmpFileName = this.getExternalFilesDir(null) + PathUtils.getItemPath(item) + FileNameUtils.fromUrl(item.getFileName());
        // deleteRecursively also handles a folder and returns false on any failure, which leads to
        // the error toast and leaves the buttons unchanged.
        if (FilesKt.deleteRecursively(new File(tmpFileName))) {
            // Items that are not freely downloadable must refresh the favorite state so the
            // downloaded flag drops and the locked button logic applies again.
            if (!item.isDownloadable()) {
                favoriteViewModel.updateState();
            }
            deleteButton.setVisibility(View.GONE);
            // Passing false keeps the paid branch out of the choice, so the button is rebuilt from
            // premium, category, unlock and free-download state.
            updateDownloadButton(false);
        } else {
            ToastUtils.show(getApplicationContext(), R.string.error);
        }
    }

    private void onDownloadClick(final View view) {
        startDownload();
    }

    private void onRewardClick(final View view) {
        // Disabled so the ad cannot be requested twice; both callbacks enable it again whether the
        // video fails or pays out.
        downloadButton.setEnabled(false);
        videoRewarded.loadStandardAd(this, new RewardAdCallback() {
            @Override
            public void onFailed() {
                downloadButton.setEnabled(true);
            }

            @Override
            public void onRewarded() {
                // onReward unlocks the item before the button comes back, so the next tap shows a
                // download action.
                onReward();
                downloadButton.setEnabled(true);
            }
        });
    }

    /**
     * The alternate, paid and open handlers all end in startDownload; they exist as separate
     * methods so each button state in updateDownloadButton sets its own listener.
     */
    private void onDownloadAltClick(final View view) {
        startDownload();
    }

    private void onDownloadPayClick(final View view) {
        startDownload();
    }

    private void onBuyClick(final View view) {
        startPurchase();
    }

    private void onOpenClick(final View view) {
        startDownload();
    }

    private void onBuildingsClick(final View view) {
        final ActivityItem activity = this;
        PermissionRequestDialog requestDialog;
        String permissionDescription;
        // Android 11 and newer get a two-part description for all-files access; older versions get
        // a single bullet about external storage access.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            permissionDescription = this.getString(R.string.buildings_building_requires_permissions_r_d1) +
                    "\n\n" + this.getString(R.string.buildings_building_requires_permissions_r_d2);
            requestDialog = new PermissionRequestDialog(R.string.buildings_building_requires_permissions_r, permissionDescription);
        } else {
            permissionDescription = "\u2022 " + this.getString(R.string.buildings_complete_access_to_external_memory);
            requestDialog = new PermissionRequestDialog(R.string.buildings_building_requires_permissions, permissionDescription);
        }
        final PermissionRequestDialog dialog = requestDialog;

        // The callback object owns the whole permission round trip: the dialog asks, onReturn
        // rechecks when the user comes back from settings, and onResult either opens the builder
        // or shows a denial toast.
        PermissionDialog.Callback registration = new PermissionDialog.Callback() {

            @Override
            public Fragment getFragment() {
                return dialog;
            }

            @Override
            public void onResult(boolean isGranted, boolean dismissAfterGrant) {
                // Clears the dialog's pending flag first so a later tap can start a new request.
                dialog.permissionState.setPending(false, this);
                if (isGranted) {
                    // dismissAfterGrant is true only when the grant came from returning from
                    // settings; the direct path through isGranted never showed the dialog, so
                    // there is nothing to dismiss.
                    if (dismissAfterGrant) {
                        dialog.dismiss();
                    }
                    final Intent intent = new Intent(activity, ActivityBuildingSetting.class);
                    // The builder screen receives the item as serialized JSON under the same key
                    // onCreate reads, and request code 984 identifies its result in
                    // onActivityResult.
                    intent.putExtra("JSON_OBJECT_KEY", new ItemJson(item.getJson()));
                    startActivityForResult(intent, 984);
                } else {
                    ToastUtils.show(activity, R.string.permission_denied);
                }
            }

            @Override
            public void attach(PermissionDialog.Callback callback) {
                // Adds itself to the shared static callback list of PermissionDialog; the argument
                // is not used.
                PermissionDialog.callbacks.add(this);
                PermissionDialog.track(this);
            }

            @Override
            public void onReturn() {
                // Only Android 11 and newer recheck on return, since storage access there is
                // granted from a system settings page rather than a runtime prompt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    onResult(StorageUtils.hasStorageAccess(activity), true);
                }
            }
        };
        dialog.setCallback(registration);
        // With access already granted the builder opens at once and no dialog is shown.
        if (PermissionDialog.isGranted(this)) {
            registration.onResult(true, false);
        } else {
            // Skipped while finishing so no fragment transaction runs on a closing activity.
            if (!this.isFinishing()) {
                dialog.showDialog(getSupportFragmentManager(), "permissionExternalStorageManager");
            }
        }
    }

    private void onOpenMinecraftClick(final View view) {
        MinecraftUtils.open(this);
    }

    private void onOpenFileClick(final String destPath, File file, final View view) {
        // The stored file path is turned into a Uri and handed, with the item name and destination
        // tag, to the game import.
        Uri docUri = Uri.parse(file.toString());
        MinecraftUtils.importFile(this, item.getName(), destPath, docUri);
    }

    public final void startDownload() {
        downloadButton.setEnabled(false);
        // Content with a warning only shows the warning dialog; nothing is downloaded and the
        // button is enabled again.
        if (downloadViewModel.hasWarning()) {
            DialogUtils.show(this, R.string.warning, R.string.content_warning, true);
            downloadButton.setEnabled(true);
            return;
        }
        // Request code 2 asks for storage access; PermissionManager then calls onPermissionResult,
        // which starts the actual item download or server join.
        PermissionManager.requestPermission(this, 2);
        // Counts the download before it actually happens, so a later failure or cancel is still
        // recorded.
        PrefsStorage.instance.record(item.downloadCount);
        AnalyticsLogger.logDownload(this, item.getCategory(), item.getName());
        AnalyticsLogger.logEvent(this, "activity_item_download", "item", item.getName());
        // Hides the pager, info panel and like button to make room for the progress layout;
        // handleDownloadResult and showInstalled show them again.
        viewPager.setVisibility(View.GONE);
        if (this.infoPanel != null) {
            this.infoPanel.setVisibility(View.GONE);
        }
        if (this.likeButton != null) {
            this.likeButton.setVisibility(View.GONE);
        }
        // Enabled again right away, since onDownloadUpdate hides the button only while it is
        // enabled.
        downloadButton.setEnabled(true);
    }

    public final void startPurchase() {
        downloadButton.setEnabled(false);
        // When the stored coins cover the price, the purchase is settled locally: coins are spent,
        // the dispatcher and favorite state refresh, and the button is rebuilt at once.
        if (buyViewModel.canBuy()) {
            buyViewModel.buy();
            profile.onCoinsSpent(item.getPrice());
            RewardDispatcher.refresh(this);
            favoriteViewModel.updateState();
            downloadButton.setEnabled(true);
            updateDownloadButton(false);
        } else {
            // Otherwise a coin pack matched to the item price is bought through billing, and the
            // button stays disabled until onPurchasesUpdated enables it.
            PurchaseManager.getInstance().launchPurchase(this, this, CoinTracker.getSku(item.getPrice()));
        }
        AnalyticsLogger.logEvent(this, "activity_item_buy", "item", item.getName());
    }

    public void initViews() {
        videoRewarded = AbstractVideoRewarded.getInstance();
        videoRewarded.setProgressCallback((Boolean inProgress) -> onProgressChanged(inProgress));
        // One-time bonus of 50 coins when an item opened by name is already on disk; CoinTracker
        // decides whether this item has paid out before.
        if (newItemLoaded && isItemDownloaded() && CoinTracker.firstHavingReward(item)) {
            DialogUtils.show(this, R.string.reward, R.string.reward_for_having_item, true);
            CoinTracker.addCoins(50);
            profile.onCoinsEarned(50);
        }
        loadingLayout = findViewById(R.id.constraintLayoutLoading);
        loadingProgressBar = findViewById(R.id.progressBarLoading);
        progressText = findViewById(R.id.textViewProgress);
        downloadingText = findViewById(R.id.textViewDownloading);
        removeAdsText = findViewById(R.id.textViewRemoveAds);
        cancelButton = findViewById(R.id.imageButtonCancel);
        relatedRecycler = findViewById(R.id.recycleViewRelated);
        offersRecycler = findViewById(R.id.recycleViewOffers);
        pageIndicator = findViewById(R.id.pageIndicatorView);
        viewPager = findViewById(R.id.viewPager);
        nativeAdsLayout = findViewById(R.id.layoutNativeAds);
        descriptionText = findViewById(R.id.textViewDescription);
        descriptionMoreText = findViewById(R.id.textViewDescriptionMore);
        relatedMoreText = findViewById(R.id.textViewRelatedMore);
        offerMoreText = findViewById(R.id.textViewOfferMore);

        infoPanel = findViewById(R.id.infoPanel);
        if (infoPanel != null) {
            likesText = infoPanel.findViewById(R.id.tvLikes);
            versionText = infoPanel.findViewById(R.id.tvVersion);
            sizeText = infoPanel.findViewById(R.id.tvSize);
        }

        downloadButton = findViewById(R.id.buttonDownload);
        downloadIcon = findViewById(R.id.buttonDownloadIcon);
        deleteButton = findViewById(R.id.buttonDelete);

        likeButton = findViewById(R.id.ivLikeBtn);
        reportButton = findViewById(R.id.btnReport);

        // Must run after the findViewById calls: the observers it registers may fire right away
        // and touch downloadButton, likeButton and the recyclers.
        initViewModels();

        if (likeButton != null)
            likeButton.setOnClickListener(view -> onLikeClick(view));

        if (reportButton != null)
            reportButton.setOnClickListener(view -> onReportClick(view));

        // Building items show their X, Y and Z dimensions in one summary line and in three
        // separate fields; these views are only looked up for this category.
        if (item.getCategory().equals("Buildings")) {
            final TextView sizesText = findViewById(R.id.textView_buildings_sizes);
            final TextView xText = findViewById(R.id.textView_buildings_sizes_x);
            final TextView yText = findViewById(R.id.textView_buildings_sizes_y);
            final TextView zText = findViewById(R.id.textView_buildings_sizes_z);
            final LinearLayout sizeLayout = findViewById(R.id.buildings_sizes);

            sizesText.setText("X:" + item.getSizeX() + "    Y:" + item.getSizeY() + "    Z:" + item.getSizeZ());
            xText.setText(String.valueOf(item.getSizeX()));
            yText.setText(String.valueOf(item.getSizeY()));
            zText.setText(String.valueOf(item.getSizeZ()));
            sizeLayout.setVisibility(View.VISIBLE);
        }

        relatedAdapter = new RelatedAdapter(relatedRecycler);
        offersAdapter = new OffersAdapter(offersRecycler);

        // The recyclers get a default layout here; showRelated and showOffers replace it once
        // their data arrives.
        relatedRecycler.setLayoutManager(RecyclerViewManager.LayoutType.GRID);
        relatedRecycler.setAdapter(relatedAdapter);

        offersRecycler.setLayoutManager(RecyclerViewManager.LayoutType.VERTICAL);
        offersRecycler.setAdapter(offersAdapter);

        if (sizeText != null)
            sizeText.setText(StringUtils.formatSize(item.getSize()));

        if (versionText != null)
            versionText.setText(StringUtils.formatVersion(item.getVersion()));

        setupRemoveAds();

        // Sets up the shared reward display for this screen and refreshes it so the current coin
        // balance shows.
        RewardDispatcher.setup(this, true);
        RewardDispatcher.refresh(this);

        // A description path without "/descriptions/" is a bare file name and gets a category
        // folder in front; for example category "Maps" and path "castle.txt" give
        // "/maps/descriptions/castle.txt", and "Hot" items use their original category.
        if (!item.getDescriptionPath().contains("/descriptions/")) {
            if (!item.getCategory().equals("Hot"))
                DescriptionLoader.load((String description) -> showDescription(description), "/" + item.getCategory().toLowerCase() + "/descriptions/" + item.getDescriptionPath());
            else
                DescriptionLoader.load((String description) -> showDescription(description), "/" + item.getOriginalCategory().toLowerCase() + "/descriptions/" + item.getDescriptionPath());
        } else {
            DescriptionLoader.load((String description) -> showDescription(description), item.getDescriptionPath());
        }

        setTitle(item.getName());

        setupPages(this, item, viewPager, pageIndicator, this.getResources().getConfiguration().orientation);
        // The ads are loaded now so they can be ready when a download finishes or the user presses
        // back.
        loadNativeAd();
        loadRewardedInterstitial();
        loadYandexRewarded();
        setupCancelButton();
        AnalyticsLogger.logEvent(this, "activity_item_view", "item", item.getName());
    }

    public void handleDownloadResult(DownloadEvent event, final boolean showReward) {
        // Events can still arrive while the activity closes; nothing is updated then.
        if (this.isFinishing()) return;
        if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
        if (downloadButton != null) downloadButton.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.VISIBLE);
        // Status 0 is the success path; status 1 never gets here because onDownloadEvent turns it
        // into showInstalled first.
        if (event.status == 0) {
            // Server items join a server instead of saving a file, so only they may succeed
            // without one; any other category is logged to the crash reporter and shown as an
            // error.
            if (event.file == null && !"Servers".equals(item.getCategory())) {
                CrashReporter.getInstance().log(item.getName());
                Log.d("errorMods", String.valueOf(event.file));
                ToastUtils.show(this, R.string.error);
                return;
            }
            // Request code 2 is the item itself, request code 4 is an image fetched for sharing.
            switch (event.requestCode) {
                case 2:
                    // Servers leave nothing on disk, so they get no delete button.
                    if (!item.getCategory().equals("Servers") && !item.getOriginalCategory().equals("Servers")) {
                        showDeleteButton();
                    }
                    if (viewPager != null) viewPager.setVisibility(View.VISIBLE);
                    if (likeButton != null) likeButton.setVisibility(View.VISIBLE);
                    if (infoPanel != null) infoPanel.setVisibility(View.VISIBLE);
                    // The category chooses the finished action: file-based content is imported
                    // into the game, servers open the game, buildings open the world picker, and
                    // hot items follow their original category.
                    switch (item.getCategory()) {
                        case "Addons":
                        case "Textures":
                        case "Maps":
                        case "Mods":
                        case "Packs":
                        case "Seeds":
                            setButtonImport("import", event.file);
                            break;
                        case "Servers":
                            setButtonMainOpenMinecraft();
                            break;
                        case "Hot":
                            if (item.getOriginalCategory().equals("Servers")) {
                                setButtonMainOpenMinecraft();
                                break;
                            }
                            setButtonImport("import", event.file);
                            break;
                        case "Buildings":
                            setButtonMainBuilder();
                            break;
                    }
                    // Only a fresh download shows the follow-up dialog and the rewarded ad;
                    // replays from onDownloadedChanged pass false.
                    if (showReward) {
                        DialogUtils.showAfterDownload(this);
                        showRewardOnce();
                    }
                    break;
                case 4:
                    AnalyticsLogger.logShare(this, item.getCategory(), item.getName());
                    ShareUtils.share(this, event.file, item.getName() + "\nDownload it in the app \nhttps://play.google.com/store/apps/details?id=" + this.getPackageName());
                    break;
            }
        } else if (event.status > 1) {
            if (viewPager != null) viewPager.setVisibility(View.VISIBLE);
            if (infoPanel != null) infoPanel.setVisibility(View.VISIBLE);
            if (likeButton != null) likeButton.setVisibility(View.VISIBLE);
            switch (event.status) {
                case 4:
                    DialogUtils.show(this, R.string.file_network_error, R.string.file_network_error_description, true);
                    break;
                case 3:
                    DialogUtils.show(this, R.string.file_storage_error, R.string.file_storage_error_description, true);
                    break;
                case 7:
                    DialogUtils.show(this, R.string.file_server_error, R.string.file_server_error_description, true);
                    break;
                default:
                    Log.d(TAG, "onDownloadComplete STATUS_CANCELED: ERROR");
                    ToastUtils.show(this, R.string.error);
            }
        }
    }

    public void onDownloadEvent(DownloadEvent event) {
        Log.d(TAG, "onDownloadEvent");
        // Status 1 bypasses the type switch and restores the screen through showInstalled.
        if (event.status == 1) {
            showInstalled();
            return;
        }
        // Type 0 is a progress update, type 1 a freshly finished download that also counts for
        // review prompts, session use and profile statistics, and type 2 a replayed result that
        // only restores the buttons.
        switch (event.type) {
            case 0:
                onDownloadUpdate(event);
                break;
            case 1:
                handleDownloadResult(event, true);
                ReviewManager.getInstance().onDownload(this);
                SessionManager.getInstance().onContentUsed();
                // Hot items are credited to their original category so profile statistics stay per
                // real category.
                if (!item.getCategory().equals("Hot"))
                    profile.onContentDownloaded(item.getCategory());
                else
                    profile.onContentDownloaded(item.getOriginalCategory());
                break;
            case 2:
                handleDownloadResult(event, false);
                break;
        }
    }

    @SuppressLint("StringFormatInvalid")
    public void onDownloadUpdate(final DownloadEvent event) {
        Log.d(TAG, "onDownloadUpdate");
        Log.d(TAG, "Event requestCode " + event.requestCode);
        Log.d(TAG, "DOWNLOAD_IMAGE_SHARE requestCode 4");
        // Progress for the share image (request code 4) is ignored, so sharing never shows the
        // progress layout.
        if (event.requestCode != 4) {
            // Zero progress means the size is not known yet, so the bar spins and the sizes are
            // left out.
            if (event.progress == 0) {
                downloadingText.setText(R.string.loading);
                loadingProgressBar.setIndeterminate(true);
                progressText.setText("");
            } else {
                downloadingText.setText(getString(R.string.downloading_progress_format, event.downloadedSize, event.totalSize));
                progressText.setText(event.progressLabel);
            }
            if (loadingLayout.getVisibility() == View.GONE) loadingLayout.setVisibility(View.VISIBLE);
            // The enabled check ties hiding to startDownload, which enables the button again
            // before the first update arrives.
            if (downloadButton.isEnabled()) {
                downloadButton.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    public final void onItemLoaded(Item item) {
        this.item = item;
        // Marks the item as freshly loaded before initViews, which reads the flag for the
        // ownership reward and the button choice.
        newItemLoaded = true;
        initViews();
    }

    public void onReward() {
        Log.d(TAG, "onReward");
        SessionManager.getInstance().onRewardReceived();
        // Unlocks the item in CoinTracker, rebuilds the button, and clears rewardGranted so
        // showRewardOnce may run after a later download.
        CoinTracker.unlock(item);
        updateDownloadButton(false);
        setRewardGranted(false);
    }

    public final void showInstalled() {
        viewPager.setVisibility(View.VISIBLE);
        if (this.infoPanel != null)
            this.infoPanel.setVisibility(View.VISIBLE);
        if (this.likeButton != null)
            this.likeButton.setVisibility(View.VISIBLE);
        pageIndicator.setVisibility(View.VISIBLE);
        descriptionMoreText.setVisibility(View.VISIBLE);
        progressText.setText("");
        progressText.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.GONE);
        if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
        // Removes the local copy with the same path formula as onDeleteClick; on success the
        // favorite state refreshes, on failure an error toast appears.
        String tmpFileName = this.getExternalFilesDir(null) + PathUtils.getItemPath(item) + FileNameUtils.fromUrl(item.getFileName());
        if (FilesKt.deleteRecursively(new File(tmpFileName))) {
            favoriteViewModel.updateState();
        } else {
            ToastUtils.show(getApplicationContext(), R.string.error);
        }
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem item) {
        // AdMob reward callback; the RewardItem is not read because the coin amount comes from
        // SettingsManager.
        grantCoinsReward();
    }

    public void grantCoinsReward() {
        // Example: a configured value of 20 adds 20 coins, refreshes the shown balance, and builds
        // a reward dialog for 20 coins.
        int coins = SettingsManager.getInstance().getRewardCoins();
        AnalyticsLogger.logReward(this, "coins", coins, "Ads");
        // Marks the ad as used so canShowRewardAd blocks further rewarded ads here.
        adShown = true;
        CoinTracker.addCoins(coins);
        RewardDispatcher.refresh(this);
        Reward reward = new Reward("coins", coins, "", R.drawable.coins2, "");
        // A failure to show the dialog is only printed; the coins have already been added by then.
        try {
            new RewardDialog().setReward(reward).show(getSupportFragmentManager(), "Ads");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Item getItem() {
        return item;
    }

    public final void loadRewardedInterstitial() {
        // Only one network loads per screen: this loader gives way when the Yandex manager is
        // enabled, and loadYandexRewarded gives way when AdMob is enabled.
        if (YandexAdsManager.getInstance().isYandexAdsEnabled()) return;
        RewardedInterstitialAd.load(this, "YOUR_ADMOB_REWARDED_INTERSTITIAL_ID", new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                rewardedInterstitialAd = ad;
                if (rewardedInterstitialAd != null) {
                    // Show, dismiss and show failure all set adShown, so whatever the outcome the
                    // ad counts as used.
                    rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            adShown = true;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError e) {
                            adShown = true;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            adShown = true;
                        }
                    });
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A null ad makes canShowRewardAd return false on the AdMob path.
                rewardedInterstitialAd = null;
            }
        });
    }

    public final boolean isItemDownloaded() {
        // Checks only that the path exists; a partial file from an interrupted download also
        // counts as present.
        File file = new File(this.getExternalFilesDir(null) + PathUtils.getItemPath(item) + FileNameUtils.fromUrl(item.getFileName()));
        return file.exists();
    }

    public final void loadYandexRewarded() {
        if (AdMobManager.getInstance().isAdMobEnabled()) return;
        // The Yandex ad keeps its own loaded state, which canShowRewardAd and onBackPressed read
        // through isLoaded.
        rewardedAd = new RewardedAd(this);
        rewardedAd.setAdUnitId("YOUR_YANDEX_REWARDED_ID");
        com.yandex.mobile.ads.common.AdRequest adRequest = new com.yandex.mobile.ads.common.AdRequest.Builder().build();
        rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
            }

            @Override
            public void onAdShown() {
                adShown = true;
            }

            @Override
            public void onAdDismissed() {
                adShown = true;
            }

            @Override
            public void onRewarded(com.yandex.mobile.ads.rewarded.Reward reward) {
                // Pays coins through the same method as the AdMob path, so both networks grant the
                // same amount.
                grantCoinsReward();
            }

            @Override
            public void onLeftApplication() {
            }

            @Override
            public void onReturnedToApplication() {
            }

            @Override
            public void onImpression(ImpressionData impressionData) {
            }

            @Override
            public void onAdClicked() {
            }
        });
        rewardedAd.loadAd(adRequest);
    }

    public final boolean canShowRewardAd() {
        // Ads are never offered to premium users, when ads are disabled in config, or without a
        // network connection.
        boolean disabledForUser = AppConfig.adsDisabled || PremiumUtils.isPremium();
        if (disabledForUser || !NetworkManager.isConnected(this))
            return false;
        // AdMob counts as ready once an ad object is loaded, Yandex only when isLoaded reports
        // true; both also need the remote reward-ad switch and an unused ad.
        if (AdMobManager.getInstance().isAdMobEnabled()) {
            return rewardedInterstitialAd != null && !adShown && SettingsManager.getInstance().isRewardAdEnabled();
        } else {
            return rewardedAd != null && rewardedAd.isLoaded() && !adShown && SettingsManager.getInstance().isRewardAdEnabled();
        }
    }

    public final void setupCancelButton() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling goes through the view model, which reports back through the events
                // observed in initViewModels.
                downloadViewModel.cancel();
            }
        });
    }

    public final void showDeleteButton() {
        deleteButton.setVisibility(View.VISIBLE);
        ButtonUtils.setStyle(deleteButton, ButtonStyle.DELETE);
        deleteButton.setOnClickListener(view -> onDeleteClick(view));
    }

    /**
     * Chooses the label and handler in priority order: premium users always download; paid items
     * either download when unlocked or offer an unlock for coins; servers open; free, unlocked,
     * name-loaded or free-download items download; anything else asks for a rewarded video first.
     */
    public void updateDownloadButton(boolean paidItem) {
        Log.d(TAG, "setButtonDownload()");
        ButtonUtils.setStyle(downloadButton, ButtonStyle.PRIMARY);
        if (PremiumUtils.isPremium()) {
            downloadButton.setText(R.string.download);
            downloadIcon.setVisibility(View.GONE);
            downloadButton.setOnClickListener(view -> onDownloadClick(view));
            return;
        } else if (paidItem) {
            if (CoinTracker.isUnlocked(item.getJson())) {
                downloadButton.setText(R.string.download);
                downloadButton.setOnClickListener(view -> onDownloadAltClick(view));
            } else {
                // Example: a price of 100 gives the unlock string followed by the coin amount
                // string formatted with 100, and tapping goes to startPurchase.
                String coins = getString(R.string.unlock) + " " + getString(R.string.coins_amount_format, item.getPrice());
                downloadButton.setText(coins);
                downloadIcon.setVisibility(View.GONE);
                downloadButton.setOnClickListener(view -> onBuyClick(view));
            }
        } else if (item.getCategory().equals("Servers") || item.getOriginalCategory().equals("Servers")) {
            downloadButton.setText(R.string.open);
            downloadIcon.setVisibility(View.GONE);
            downloadButton.setOnClickListener(view -> onOpenClick(view));
        } else if (item.isDownloadable() || CoinTracker.isUnlocked(item.getJson()) || newItemLoaded || SettingsManager.getInstance().isFreeDownload()) {
            Log.d(TAG, "setButtonDownload 2");
            downloadButton.setText(R.string.download);
            downloadIcon.setVisibility(View.GONE);
            downloadButton.setOnClickListener(view -> onDownloadPayClick(view));
        } else {
            downloadButton.setText(R.string.open_fer_view);
            // Only the reward branch keeps the icon visible, marking the video-for-access action.
            downloadIcon.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(view -> onRewardClick(view));
        }
    }

    public void setButtonMainOpenMinecraft() {
        Log.d(TAG, "setButtonMainOpenMinecraft");
        setButtonMainOpen();
        downloadButton.setOnClickListener(view -> onOpenMinecraftClick(view));
    }

    public void setButtonMainBuilder() {
        Log.d(TAG, "setButtonMainBuilder");
        setButtonText(R.string.buildings_choose_world);
        downloadButton.setOnClickListener(view -> onBuildingsClick(view));
    }

    public final void setButtonMainOpen() {
        setButtonText(R.string.open);
    }

    public final void setButtonText(final int resId) {
        downloadButton.setVisibility(View.VISIBLE);
        // The icon is made visible and hidden again in the same call, so it ends hidden.
        downloadIcon.setVisibility(View.VISIBLE);
        downloadButton.setText(resId);
        downloadIcon.setVisibility(View.GONE);
        ButtonUtils.setStyle(downloadButton, ButtonStyle.PRIMARY);
    }

    public void setButtonImport(final String destPath, final File file) {
        Log.d(TAG, "setButtonMainOpenMinecraft");
        setButtonMainOpen();
        // The captured file is the one from the finished download event, so a later tap imports
        // exactly that file.
        downloadButton.setOnClickListener(view -> onOpenFileClick(destPath, file, view));
    }

    public final void setupRemoveAds() {
        // Users who already have no ads never see the remove-ads link.
        if (AppConfig.adsDisabled || PremiumUtils.isPremium()) {
            removeAdsText.setVisibility(View.GONE);
        } else {
            removeAdsText.setOnClickListener( new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    // A special-offer SKU takes the place of the plain remove-ads SKU when
                    // settings report an active offer; the result arrives in onPurchasesUpdated.
                    PurchaseManager.getInstance().launchPurchase(ActivityItem.this, ActivityItem.this, SettingsManager.getInstance().hasSpecialOffer() ? SettingsManager.getInstance().getSpecialOfferSku() : "removeads");
                }
            });
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // Runs before the activity's resources exist, so the chosen language is read from the
        // application's default preferences; "sys" means follow the system locale.
        final String languageToLoad = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("selected_language", "sys");
        Locale locale = languageToLoad.equalsIgnoreCase("sys") ? Resources.getSystem().getConfiguration().locale : new Locale(languageToLoad);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // Android 4.2 and newer set the locale on the configuration and let LocaleUtils apply it;
        // older versions update the resources with the changed configuration directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            LocaleUtils.updateLocale(context, locale);
        } else {
            config.locale = locale;
            //noinspection deprecation
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        // The configuration is changed before the context is handed on, so resources the activity
        // loads afterwards use the chosen locale.
        super.attachBaseContext(context);
    }

    public final void showDescription(@NonNull final String descriptionString) {
        descriptionMoreText.setOnClickListener(view -> onDescriptionMoreClick(view));
        // Seeds show the version in brackets and the seed_id field, and servers show address, port
        // and version, before the formatted text; other categories use the general layout below.
        switch (item.getCategory()) {
            case "Seeds":
                StringBuilder desc = new StringBuilder()
                        .append(getString(R.string.description))
                        .append("\n\n")
                        .append("[")
                        .append(item.getVersion())
                        .append("]")
                        .append("\n\n")
                        .append(item.getJson().optString("seed_id"))
                        .append("\n\n")
                        .append(StringUtils.formatDescription(descriptionString));
                descriptionText.setText(desc);
                break;
            case "Servers":
                desc = new StringBuilder()
                        .append(getString(R.string.server_address))
                        .append(" ")
                        .append(item.getJson().optString("address"))
                        .append("\n\n")
                        .append(getString(R.string.server_port))
                        .append(" ")
                        .append(item.getJson().optString("port"))
                        .append("\n\n")
                        .append(getString(R.string.version))
                        .append(" ")
                        .append("[")
                        .append(item.getVersion())
                        .append("]")
                        .append("\n\n")
                        .append(StringUtils.formatDescription(descriptionString));
                descriptionText.setText(desc);
                break;
            default:
                // Example: empty text and version "1.2" give "\n\n[1.2]"; text plus an empty
                // version gives only the formatted text; both empty hide the description and its
                // "more" link.
                String description = "";
                if (!descriptionString.isEmpty())
                    description = description + StringUtils.formatDescription(descriptionString);
                if (!item.getVersion().isEmpty())
                    description = description + "\n\n[" + item.getVersion() + "]";
                if (!description.isEmpty()) {
                    descriptionText.setText(description);
                    // Freely downloadable items show the full text at once; other items keep the
                    // current visibility and rely on the "more" link.
                    if (item.isDownloadable()) {
                        descriptionText.setVisibility(View.VISIBLE);
                        descriptionMoreText.setVisibility(View.GONE);
                    }
                } else {
                    descriptionText.setVisibility(View.GONE);
                    descriptionMoreText.setVisibility(View.GONE);
                }

        }
    }

    public final void onDownloadedChanged(Boolean downloaded) {
        Log.d(TAG, "setFavorite: downloaded " + downloaded);
        // Only a true value with a file still on disk replays a result; false or a missing file
        // leaves the buttons as they are.
        if (downloaded) {
            File f = item.getFile(this);
            if (f.exists()) {
                Log.d(TAG, "setFavorite: file.exists() " + f.exists());
                DownloadEvent event = new DownloadEvent(f, 0, 2);
                // Type 2 makes onDownloadEvent call handleDownloadResult with showReward false,
                // restoring the post-download buttons without a dialog or ad.
                event.type = 2;
                onDownloadEvent(event);
            }
        }
    }

    public final void setLiked(Boolean like) {
        liked = like;
        // The field is updated first so later taps flip from the right state even when the layout
        // has no like button.
        if (likeButton == null) return;
        if (like) {
            likeButton.setImageResource(R.drawable.like_on);

        } else {
            likeButton.setImageResource(R.drawable.like_off);
        }
    }

    public void onLikesChanged(Integer likesCount) {
        if (likesText != null)
            likesText.setText(StringUtils.formatCount(likesCount));
    }

    public void loadNativeAd() {
        if (AdMobManager.getInstance().isAdMobEnabled())
            nativeAd = AbstractNative.getInstance("YOUR_ADMOB_NATIVE_ID", ActivityItem.this);
        else
            nativeAd = AbstractNative.getInstance("YOUR_YANDEX_NATIVE_ID");
        nativeAd.addNativeAdvanceView(nativeAdsLayout);
    }

    public final void showOffers(List<Offer> items) {
        offerMoreText.setOnClickListener(view -> onOfferWallClick(view));
        // The offer wall link works even when the list is empty; only the inline list is hidden.
        if (items == null || items.isEmpty() || offersAdapter == null) {
            offersRecycler.setVisibility(View.GONE);
            return;
        }
        List<Offer> filtered = new ArrayList<>(items);
        offersAdapter.setItems(filtered);
        // Old child views are removed before the adapter is attached again with a horizontal
        // layout.
        offersRecycler.removeAllViews();
        offersRecycler.setNestedScrollingEnabled(false);
        offersRecycler.setHasFixedSize(true);
        offersRecycler.setLayoutManager(RecyclerViewManager.LayoutType.HORIZONTAL);
        offersRecycler.setAdapter(offersAdapter);
        offersRecycler.getAdapter().notifyDataSetChanged();
        // Only children that already exist when this loop runs are shrunk horizontally to a tenth
        // of their width.
        for (int i = 0; i < offersRecycler.getChildCount(); i++) {
            offersRecycler.getChildAt(i).setScaleX(0.1f);
        }
    }

    public final void showRelated(List<Item> items) {
        relatedMoreText.setOnClickListener(view -> onRelatedMoreClick(view));
        // The "more" link stays active with an empty list, so the related screen can still be
        // opened.
        if (items == null || items.isEmpty() || relatedAdapter == null) {
            relatedRecycler.setVisibility(View.GONE);
            return;
        }
        List<Item> filtered = new ArrayList<>(items);

        // drop leading items so the count fills whole grid rows
        filtered.subList(0, filtered.size() % DimensionUtils.getSpanCount(2, this)).clear();
        relatedAdapter.setItems(filtered);
        relatedRecycler.removeAllViews();
        relatedRecycler.setHasFixedSize(false);
        relatedRecycler.setLayoutManager(RecyclerViewManager.LayoutType.GRID, DimensionUtils.getSpanCount(2, this));
        relatedRecycler.setAdapter(relatedAdapter);
        relatedRecycler.getAdapter().notifyDataSetChanged();
    }

    public final void setRewardGranted(boolean rewardGranted) {
        this.rewardGranted = rewardGranted;
    }

    /** After a download, shows the rewarded ad once, if one is ready. */
    public void showRewardOnce() {
        // Returns early when an ad is already pending or canShowRewardAd refuses; the flag is set
        // before showing so a second call in the meantime does nothing.
        if (rewardGranted || !canShowRewardAd()) return;
        setRewardGranted(true);
        if (AdMobManager.getInstance().isAdMobEnabled()) {
            // This activity is also the reward listener, so a completed view reaches
            // onUserEarnedReward and grantCoinsReward.
            rewardedInterstitialAd.show(this, this);
        } else {
            rewardedAd.show();
        }
    }

    public final void initViewModels() {
        // The buy and favorite models get the item through their factories, so item must be set
        // before this runs.
        buyViewModel = new ViewModelProvider(this, new BuyViewModel.Factory(this.getApplication(), item)).get(BuyViewModel.class);
        // The paid flag decides between the coin-unlock branch and the rest in
        // updateDownloadButton.
        buyViewModel.getPaid().observe(this, (Boolean show) -> updateDownloadButton(show));

        favoriteViewModel = new ViewModelProvider(this, new FavoriteViewModel.Factory(this.getApplication(), item)).get(FavoriteViewModel.class);
        // A downloaded flag replays the finished result so a returning user sees import or open
        // instead of download.
        favoriteViewModel.getDownloaded().observe(this, (Boolean downloaded) -> onDownloadedChanged(downloaded));
        favoriteViewModel.getLiked().observe(this, (Boolean liked) -> setLiked(liked));

        // The download model takes only the application, and its event stream feeds
        // onDownloadEvent for progress, completion and replays.
        downloadViewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(this.getApplication())).get(DownloadViewModel.class);
        downloadViewModel.getEvents().observe(this, this::onDownloadEvent);

        relatedViewModel = new ViewModelProvider(this, new RelatedViewModel.Factory(this.getApplication(), item)).get(RelatedViewModel.class);
        relatedViewModel.getRelated().observe(this, (List<Item> items) -> showRelated(items));

        offersViewModel = OffersViewModel.create(this);
        offersViewModel.getOffers().observe(this, (List<Offer> offers) -> showOffers(offers));

        likesViewModel = LikesViewModel.create(this, item.getName());
        // Likes are observed only when the model provides a LiveData for them; otherwise the count
        // text keeps its layout value.
        if (likesViewModel.getLikes() != null)
            likesViewModel.getLikes().observe(this, this::onLikesChanged);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // A closing activity only gets its button back; the purchase result is not acted on.
        if (this.isFinishing()) {
            downloadButton.setEnabled(true);
            return;
        }
        // Any non-OK response or a missing list shows the error dialog; an OK result asks for a
        // store review before the purchases are handled.
        if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
            ReviewManager.getInstance().requestReview(this);
            for (Purchase purchase : list) {
                // A purchase not yet in the purchased state shows failure, re-enables the button,
                // and schedules showSuccess 180000 ms (three minutes) later.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    showFailure();
                    downloadButton.setEnabled(true);
                    new Handler().postDelayed(this::showSuccess, 180000);
                    continue;
                }
                showSuccess();
                downloadButton.setEnabled(true);
                // The 100 coin pack settles this item's purchase at once: it is bought, the price
                // is recorded as spent, and the button rebuilds.
                if (purchase.getSkus().contains("100_coins")) {
                    buyViewModel.buy();
                    profile.onCoinsSpent(item.getPrice());
                    updateDownloadButton(false);
                } else if (purchase.getSkus().contains("500_coins") ||
                        purchase.getSkus().contains("2000_coins") ||
                        purchase.getSkus().contains("6000_coins") ||
                        purchase.getSkus().contains("20000_coins") ||
                        purchase.getSkus().contains("50000_coins")) {
                    // Larger coin packs only refresh the shown balance; the item stays locked
                    // until the user taps unlock again.
                    RewardDispatcher.refresh(this);
                } else if (purchase.getSkus().contains("removeads") ||
                        purchase.getSkus().contains("subscription_special")) {
                    // Removing ads recreates the activity so initViews runs again and
                    // setupRemoveAds and the ad checks see the new premium state.
                    recreate();
                }
            }
        } else {
            ErrorDialog.showError(this);
            downloadButton.setEnabled(true);
        }
    }

    public void setProgressVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so nothing jumps
        // while the video loads.
        this.findViewById(R.id.progressBar).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        downloadButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        downloadIcon.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onPermissionResult(final int requestCode) {
        Log.d(TAG, "onPermissionSuccessResult code" + requestCode);
        // Permission results arriving while the activity closes are ignored.
        if (isFinishing()) return;
        switch (requestCode) {
            case 4:
                // Share request: the image link is rewritten for hot items and downloaded as a
                // full URL into the download folder, but the file name comes from the unchanged
                // link.
                String fileLink = item.getImageLink();
                if (item.getImageLink().contains("hot")) {
                    fileLink = fileLink.replace("hot", item.getOriginalCategory().toLowerCase());
                }
                downloadViewModel.download(StringUtils.toFullUrl(fileLink), "/Download/", FileNameUtils.fromUrl(item.getImageLink()), 4);
                break;

            case 2:
                // Game checks come first: it must be installed and not running, otherwise an error
                // dialog ends the request.
                if (!MinecraftUtils.isInstalled(this)) {
                    DialogUtils.show(this, R.string.error, R.string.minecraft_not_installed, false);
                    break;
                }

                if (MinecraftUtils.isRunning(this)) {
                    DialogUtils.show(this, R.string.error, R.string.close_minecraft, false);
                    break;
                }

                // Servers never download anything; a successful join reports request code 2 as
                // done, which reaches handleDownloadResult through the event stream.
                if ("Servers".equals(item.getCategory()) || "Servers".equals(item.getOriginalCategory())) {
                    SessionManager.getInstance().onContentUsed();
                    if (ServerJoiner.join(this, item.getName(), item.getJson().optString("address"), item.getJson().optString("port")))
                        downloadViewModel.done(2);
                    break;
                }

                String fileUrl = item.getFileName();
                // The test is on the image link, while the rewrite is applied to the file URL that
                // is then downloaded into the item's own folder.
                if (item.getImageLink().contains("hot")) {
                    fileUrl = fileUrl.replace("hot", item.getOriginalCategory().toLowerCase());
                }
                downloadViewModel.download(fileUrl, PathUtils.getItemPath(item), FileNameUtils.fromUrl(item.getFileName()), 2);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A result without data is ignored, so a cancelled picker changes nothing.
        if (resultData != null) {
            Uri uri = resultData.getData();
            File file = new File(uri.getPath());
            String path = file.getPath();
            String[] segments = path.split(":");
            String firstSegment = segments[1];
            // Read and write access to the returned Uri is granted and made persistable so it
            // survives restarts, and the request code is then handled as a permission result.
            grantUriPermission(getPackageName(), resultData.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(resultData.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            onPermissionResult(requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press during a download only warns; a second press within two seconds, or
        // any press when no download runs, cancels the download and moves on.
        if (downloadViewModel != null && downloadViewModel.isDownloading() && !exitPending) {
            ToastUtils.show(this, R.string.press_again_to_cancell);
            exitPending = true;
            new Handler().postDelayed(this::resetExitPending, 2000);
        } else {
            if (downloadViewModel != null)
                downloadViewModel.cancel();
            // Before leaving, a ready rewarded ad is offered through RewardAdHelper; positive and
            // neutral answers show it, and the negative answer marks it used and leaves.
            if (canShowRewardAd()) {
                final ActivityItem activity = this;
                RewardAdHelper.getInstance().show(this, new RewardAdHelper.Callback() {
                    @Override
                    public void onPositive() {
                        if (AdMobManager.getInstance().isAdMobEnabled()) {
                            rewardedInterstitialAd.show(activity, activity);
                        } else {
                            // Yandex is checked again here because its ad may have expired since
                            // canShowRewardAd ran.
                            if (rewardedAd.isLoaded()) {
                                rewardedAd.show();
                            }
                        }
                    }

                    @Override
                    public void onNeutral() {
                        if (AdMobManager.getInstance().isAdMobEnabled()) {
                            rewardedInterstitialAd.show(activity, activity);
                        } else {
                            if (rewardedAd.isLoaded()) {
                                rewardedAd.show();
                            }
                        }
                    }

                    @Override
                    public void onNegative() {
                        adShown = true;
                        // The outer class's super call leaves the screen without running this
                        // override's ad logic again.
                        ActivityItem.super.onBackPressed();
                    }
                });
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the pager for the new orientation and attaches the native ad view to its layout
        // again; null checks cover a change that arrives before initViews.
        if (item != null && viewPager != null && pageIndicator != null) {
            ActivityItem.setupPages(this, item, viewPager, pageIndicator, newConfig.orientation);
        }
        if (nativeAd != null && nativeAdsLayout != null)
            nativeAd.addNativeAdvanceView(nativeAdsLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Posting with zero delay runs the interstitial check after onCreate returns on the main
        // thread, once the screen is set up.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AbstractInterstitial.getInstance().onShowAd(ActivityItem.this);
            }
        }, 0);
        // A StackOverflowError while inflating the layout closes the screen with an error toast.
        try {
            setContentView(R.layout.activity_item);
        } catch (StackOverflowError e) {
            ToastUtils.show(this, R.string.error);
            finish();
        }

        // A name extra wins: the item loads asynchronously and initViews runs from onItemLoaded;
        // otherwise a serialized JSON item builds the views at once; with neither the screen
        // closes with an error.
        if (getIntent() != null && getIntent().getStringExtra("ITEM_NAME") != null) {
            itemViewModel = ItemViewModel.create(this);
            itemViewModel.loadItem(getIntent().getStringExtra("ITEM_NAME"));
            itemViewModel.getItem().observe(this, (Item item) -> onItemLoaded(item));
            return;
        } else if (getIntent() != null) {
            Object object = getIntent().getSerializableExtra("JSON_OBJECT_KEY");
            if (object != null) {
                ItemJson jsonSavedInstance = (ItemJson) object;
                item = new Item(jsonSavedInstance.getJson());
                initViews();
                SessionManager.getInstance().logScreen(this, "CardScreen", item.getCategory());
                return;
            }
        }
        ToastUtils.show(this, R.string.error);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.content_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.shop:
                SessionManager.getInstance().logScreen(this, "ShopScreen");
                Intent intent = new Intent(this, ActivityShop.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the skins group in the shared content menu before the parent prepares it.
        menu.setGroupVisible(R.id.group_skins, false);
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // IronSource gets the lifecycle calls it needs, and invalidating the menu makes
        // onPrepareOptionsMenu run again on every return.
        IronSource.onResume(this);
        invalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
