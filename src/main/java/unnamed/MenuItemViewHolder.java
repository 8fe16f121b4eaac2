/*
 * Binds one row of a menu RecyclerView and handles its clicks. bind sets the title, loads the
 * image from storage or the app assets, hides rows for disabled features and shows the row's
 * stored "new" badge. A click switches on the item's action string to start an activity, show a
 * dialog, play a rewarded video or launch a purchase, then clears that item's badge. Purchase
 * results come back to this holder through onPurchasesUpdated. The static NewItemBadges instance
 * is shared by all holders; its stored int array keeps a reset stamp in slot 0 and item i's badge
 * value in slot i + 1.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.bumptech.glide.Glide;
import com.calrovan.project.activity.ActivityCategory;
import com.calrovan.project.activity.ActivityWebViewSurvey;
import com.calrovan.project.activity.youtube.ActivityGoogleSignIn;
import com.calrovan.project.ads.abs.AbstractInterstitial;
import com.calrovan.project.ads.abs.AbstractVideoRewarded;
import com.calrovan.project.apps.addonscreator.activity.ActivityCreator;
import com.calrovan.project.apps.craftguide.activity.ActivityCraftGuide;
import com.calrovan.project.apps.skins.ActivitySkinsStealer;
import com.calrovan.project.editor.ui.activity.ActivitySkinEditor;
import com.calrovan.project.model.Reward;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class MenuItemViewHolder extends RecyclerView.ViewHolder implements PurchaseUpdateListener {

    /**
     * Set just before each purchase launch, to the custom SKU from settings if there is one and to
     * "removeads" otherwise; being static, it is shared by every holder.
     */
    public static String       currentSku;
    /**
     * A single instance for all holders, so every row reads and writes the same stored badge
     * array.
     */
    public static NewItemBadges badges             = new NewItemBadges();
    /**
     * Static guard that stops any row from launching another purchase; it is only cleared in
     * onPurchasesUpdated, and only when the host activity is present and not finishing.
     */
    public static boolean      removeAdsPending    = false;

    public final TextView       titleView;
    public final ImageView      itemImage;
    public final RelativeLayout itemLayout;
    public final RelativeLayout menuRootLayout;
    public final TextView       newCountText;
    public final RelativeLayout newCountLayout;
    public       ImageView      rewardProgress;
    /**
     * Stays null until initRewardedAd runs, which bind does only for the "#Get_Coins" row.
     */
    public       AbstractVideoRewarded rewardedAd;
    public       CustomDialog         progressDialog;

    public final Context context;
    public String imagePath  = "";

    /**
     * The billing manager and host activity are set by bind and read later by the click handlers
     * and the purchase callback.
     */
    public BillingClientManager billingManager;
    public HostActivity         activity;

    /**
     * Looks up the child views once per holder and gives the reward indicator a white spinning
     * drawable that starts animating at once; setLoading only toggles its visibility.
     */
    public MenuItemViewHolder(View view) {
        super(view);
        titleView      = view.findViewById(R.id.textViewTitle);
        itemImage      = view.findViewById(R.id.imageViewItem);
        itemLayout     = view.findViewById(R.id.layoutItem);
        menuRootLayout = view.findViewById(R.id.menuItemRootLayout);
        context        = this.itemView.getContext();
        newCountLayout = view.findViewById(R.id.layout_newCount);
        newCountText   = view.findViewById(R.id.textView_newCount);
        rewardProgress = view.findViewById(R.id.pbVideoReward);

        SpinnerDrawable drawable = new SpinnerDrawable(view.getContext());
        drawable.setColor(Color.WHITE);
        drawable.setStrokeWidth(16F);
        drawable.start();
        rewardProgress.setImageDrawable(drawable);
    }

    public void bind(HostActivity activity, BillingClientManager billing,
                     MenuItemData menuItem, List<MenuItemData> items) {

        this.activity       = activity;
        this.billingManager = billing;

        // May regenerate every badge first, when the stored array is empty or its stamp is stale,
        // and then shows this item's count.
        badges.refreshBadge(newCountText, newCountLayout, menuItem, items);
        titleView.setText(menuItem.getTitle());

        // A new listener is made on each bind, so a recycled holder acts on its current item and
        // list.
        View.OnClickListener clickListener = view ->
                onItemClick(activity, menuItem, items, view);

        // Only the coins row creates the rewarded ad reference, which that row's click handler
        // needs.
        if (menuItem.getAction().equals("#Get_Coins")) {
            initRewardedAd(activity);
        }

        imagePath = menuItem.getImage();

        // If any of the seven read flags is still false, "new_back" in the path becomes
        // "new_unread"; the original path is kept only once all seven are true.
        if (!PrefsStorage.get().getBoolean("mapsRead", false)     ||
            !PrefsStorage.get().getBoolean("modsRead", false)     ||
            !PrefsStorage.get().getBoolean("texturesRead", false) ||
            !PrefsStorage.get().getBoolean("serversRead", false)  ||
            !PrefsStorage.get().getBoolean("seedsRead", false)    ||
            !PrefsStorage.get().getBoolean("packsRead", false)    ||
            !PrefsStorage.get().getBoolean("skinsRead", false)) {
            imagePath = imagePath.replace("new_back", "new_unread");
        }

        if (imagePath.contains("storage::")) {
            ImageLoader.load(itemImage.getContext(), imagePath.replace("storage::", ""), itemImage);
        } else {
            Glide.with(itemView.getContext())
                    .load("file:///android_asset" + imagePath)
                    .placeholder(R.drawable.empty_image)
                    .into(itemImage);
        }

        itemLayout.setOnClickListener(clickListener);
        // Reset to visible before the checks below, because a recycled holder may have been hidden
        // by the item it showed before.
        menuRootLayout.setVisibility(View.VISIBLE);

        if (!SettingsManager.getInstance().isPublishEnabled() && menuItem.getAction().equalsIgnoreCase("#PublishAddon"))
            menuRootLayout.setVisibility(View.GONE);

        // The YouTube row is hidden when the feature is off or a subscription is already recorded.
        if ((!SettingsManager.getInstance().isYoutubeEnabled() || PrefsStorage.get().getBoolean("YOUTUBE_SUBSCRIPTION_KEY", false)) && menuItem.getAction().equalsIgnoreCase("#Youtube"))
            menuRootLayout.setVisibility(View.GONE);

        if (menuItem.getAction().equalsIgnoreCase("#Survey") && !shouldShowSurvey())
            menuRootLayout.setVisibility(View.GONE);
    }

    /**
     * Empty or null actions do nothing. Any other action, including unknown ones handled by the
     * default branch and taps that end up doing nothing, ends by clearing the item's badge.
     */
    private void onItemClick(final HostActivity activity,
                             final MenuItemData item,
                             List<MenuItemData> data,
                             View v) {

        if (context == null) return;

        if (item.getAction() != null && !item.getAction().isEmpty()) {
            switch (item.getAction()) {

                case "#SkinsEditor":
                    context.startActivity(new Intent(context, ActivitySkinEditor.class));
                    // Posting with zero delay queues the interstitial on the main looper, so it
                    // runs after this click handler returns and the activity start has been
                    // requested.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AbstractInterstitial.getInstance().onShowAd(activity);
                        }
                    }, 0);
                    break;

                case "#Creator":
                    context.startActivity(new Intent(context, ActivityCreator.class));
                    break;

                case "#PublishAddon":
                    PublishDialog.getInstance().show(activity.getSupportFragmentManager(), "PublishAddon");
                    break;

                case "#CraftGuide":
                    context.startActivity(new Intent(context, ActivityCraftGuide.class));
                    break;

                case "#Get_Coins":
                    // The null check guards only the load call; rewardedAd must already be set,
                    // which bind does for this action. Only onRewarded grants coins, and closing
                    // the ad does nothing.
                    if (activity != null)
                    rewardedAd.loadMenuAd(activity, new RewardAdCallback() {
                        @Override public void onRewarded() { grantCoinsReward(); }
                        @Override public void onAdClosed() {}
                    });
                    break;

                case "#Youtube":
                    if (!PrefsStorage.get().getBoolean("YOUTUBE_SUBSCRIPTION_KEY", false)) {
                        startGoogleSignIn();
                    }
                    break;

                case "#Survey":
                    openSurvey();
                    break;

                case "#Remove_Ads":
                    // The pending flag blocks repeated taps until a result arrives; passing this
                    // holder as the listener routes that result to onPurchasesUpdated.
                    if (!removeAdsPending && activity != null) {
                        removeAdsPending = true;
                        if (SettingsManager.getInstance().hasCustomSku()) {
                            currentSku = SettingsManager.getInstance().getCustomSku();
                        } else {
                            currentSku = "removeads";
                        }
                        PurchaseManager.getInstance().launchPurchase(activity, this, currentSku);
                    }
                    break;

                case "#SkinsStealer":
                    context.startActivity(new Intent(context, ActivitySkinsStealer.class));
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AbstractInterstitial.getInstance().onShowAd(activity);
                        }
                    }, 0);
                    break;

                case "#BuildingsCategory":
                    try {
                        // The title is copied into the item's JSON so the category screen receives
                        // it inside the FRAGMENT_DATA_ITEM string. Any exception is printed and
                        // the screen does not open, but the badge is still cleared.
                        item.json.put("title", item.getTitle());
                        JsonDataItem dataItem = new FragmentDataItem(item.json);
                        Intent intent = new Intent(context, ActivityCategory.class);
                        intent.putExtra("FRAGMENT_NAME",      item.getAction());
                        intent.putExtra("FRAGMENT_DATA_ITEM", dataItem.json.toString());
                        context.startActivity(intent);
                    } catch (Exception e) { e.printStackTrace(); }
                    break;

                default: {
                    // Any action not matched above is treated as a fragment name for the category
                    // screen.
                    Intent intent = new Intent(context, ActivityCategory.class);
                    intent.putExtra("FRAGMENT_NAME", item.getAction());
                    context.startActivity(intent);
                    break;
                }
            }
            badges.hideBadge(newCountLayout, item, data);
        }
    }

    public final void initRewardedAd(HostActivity activity) {
        // The ad is a shared singleton, so each coins-row bind repoints its progress callback to
        // the holder bound most recently.
        rewardedAd = AbstractVideoRewarded.getInstance();
        rewardedAd.setProgressCallback(isLoading -> setLoading(isLoading));
    }

    /**
     * While an ad loads, the spinner shows and the item stops taking clicks, so a tap cannot start
     * a second load.
     */
    private void setLoading(Boolean isLoading) {
        rewardProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        itemLayout.setEnabled(!isLoading);
    }
    public void showProgressDialog() {
        // Builds a non-cancelable indicator dialog and keeps it in the field so dismissDialog can
        // close it later.
        progressDialog = new CustomDialog.DialogBuilder(this.activity)
                .setLayout(R.layout.indicator_dialog)
                .setCancelable(false)
                .build();
    }

    public void dismissDialog() {
        // Does nothing when no dialog exists or it is already closed, so the delayed dismissal
        // still has nothing to do if the dialog went away earlier.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (activity == null || activity.isFinishing()) return;
        removeAdsPending = false;
        // Only an OK result with a non-null list is processed; anything else just ends the flow.
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            // A review is requested on every OK result with a list, even an empty one, before any
            // purchase is looked at.
            ReviewManager.getInstance().requestReview(activity);
            for (Purchase purchase : purchases) {
                // A purchased item closes the dialog. Any other state shows the dialog, schedules
                // its dismissal after 180000 ms (three minutes) and asks the billing manager to
                // refresh.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    dismissDialog();

                } else {
                    showProgressDialog();
                    new Handler(Looper.getMainLooper()).postDelayed(this::dismissDialog, 180000L);
                    billingManager.refresh();
                }
            }
        }
    }

    /**
     * Ends the session, adds the configured coin amount and dispatches the reward, then shows the
     * reward dialog and logs it. If the dialog throws, the error is printed and the ad reward is
     * still logged.
     */
    public void grantCoinsReward() {
        SessionManager.getInstance().endSession();
        int coins = SettingsManager.getInstance().getRewardCoins();
        AnalyticsLogger.logReward(context, "coins", coins, "Ads");
        CoinTracker.addCoins(coins);
        RewardDispatcher.dispatch(activity);
        Reward reward = new Reward("coins", coins, "", R.drawable.coins2, "");
        try { new RewardDialog().setReward(reward).show(activity.getSupportFragmentManager(), "Ads"); }
        catch (Exception e) { e.printStackTrace(); }
        AnalyticsLogger.logAdReward(activity, rewardedAd.getMenuRewardId(), true, coins);
    }

    public final void openSurvey() {
        Intent intent = new Intent(activity, ActivityWebViewSurvey.class);
        // The user id goes to the survey screen as the "EXTRA" value.
        intent.putExtra("EXTRA", SettingsManager.getInstance().getUserId());
        intent.putExtra("BACK_ACTIVITY_MAIN", true);
        activity.startActivity(intent);
    }

    public final void startGoogleSignIn() {
        Intent intent = new Intent(activity, ActivityGoogleSignIn.class);
        intent.putExtra("BACK_ACTIVITY_MAIN", true);
        // 777 is the request code, so the sign-in result is delivered to the host activity's
        // onActivityResult.
        activity.startActivityForResult(intent, 777);
    }

    /**
     * Worked cases: a registered user with no completed surveys gives true without checking the
     * id; a user whose id is in the completed set gives false; otherwise the result is true only
     * for a registered user with a non-empty id.
     */
    public final boolean shouldShowSurvey() {
        String userId = SettingsManager.getInstance().getUserId();
        Set<String> completedSurveys = PrefsStorage.get().getStringSet("COMPLETED_SURVEYS");
        boolean hasPrefs = !completedSurveys.isEmpty();
        if (!hasPrefs && SettingsManager.getInstance().isRegistered()) return true;
        if (!completedSurveys.contains(userId)) {
            return SettingsManager.getInstance().isRegistered() &&
                   SettingsManager.getInstance().getUserId() != null &&
                   !SettingsManager.getInstance().getUserId().isEmpty();
        }
        return false;
    }

    /**
     * Keeps the "new" counters shown on menu items; they are regenerated once the
     * daily reset time has passed.
     */
    public static class NewItemBadges {

        /**
         * At most three items get a badge in each generation, even when more items are new.
         */
        public final int maxBadgeCount = 3;
        public final int badgeValueLimit = 10;

        /**
         * Computed once per class load as 04:00:00.000 of the following day in local time. A load
         * at 15:30 or at 02:00 both give 04:00 of the next day.
         */
        public static final long resetTimeMillis;

        static {
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), 4, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.HOUR, 24);
            resetTimeMillis = calendar.getTimeInMillis();
        }

        /**
         * Counts the new items, caps the count at three, then picks random indexes until that many
         * different new items hold a value. The loop ends because the target never exceeds the
         * number of new items. Example: five items, two new, gives a length-6 array with the stamp
         * in slot 0, values in the two slots of the new items and zeros elsewhere.
         */
        public final void generateBadges(List<MenuItemData> items) {
            int badgeCount     = 0;
            int generatedCount = 0;
            for (int i = 0; i < items.size(); i++)
                if (items.get(i).isNew()) badgeCount++;
            if (badgeCount > maxBadgeCount) badgeCount = maxBadgeCount;
            // One extra slot, so item i maps to slot i + 1 and slot 0 stays free for the stamp.
            int[] badgeArray = new int[items.size() + 1];
            Calendar reset   = Calendar.getInstance();
            reset.setTime(new Date(resetTimeMillis));
            // slot 0 holds the reset time in seconds, with the year rolled to 1980 so it fits in an int
            reset.roll(Calendar.YEAR, 1980 - reset.get(Calendar.YEAR));
            badgeArray[0]    = (int)(reset.getTimeInMillis() / 1000L);
            Random rng       = new Random();
            while (badgeCount > generatedCount) {
                // Badge values range from 1 to 9; an empty list never reaches here because
                // badgeCount is 0.
                int key = rng.nextInt(badgeValueLimit - 1) + 1;
                int idx = rng.nextInt(items.size());
                if (items.get(idx).isNew() && badgeArray[idx + 1] == 0) {
                    badgeArray[idx + 1] = key; generatedCount++;
                }
            }
            // Replaces the whole stored array, which drops any badges hidden since the last
            // generation.
            PrefsStorage.editor.setBadgeArray(badgeArray);
        }

        /**
         * Position 0 means the title was not found; that case and an array shorter than the
         * position leave everything unchanged. The stored zero keeps the badge hidden until the
         * next generation.
         */
        public void hideBadge(View badgeView, MenuItemData item, List<MenuItemData> items) {
            int pos           = findPosition(item, items);
            PrefsStorage.PrefsEditor editor = PrefsStorage.editor;
            int[] badges      = editor.getBadgeArray();
            if (pos != 0 && badges.length > pos) {
                badges[pos] = 0;
                editor.setBadgeArray(badges);
                badgeView.setVisibility(View.GONE);
            }
        }

        /**
         * A badge shows only for a found position holding a non-zero value; every other case hides
         * the view.
         */
        public final void showBadge(TextView badgeText, View badgeView, MenuItemData item, List<MenuItemData> items) {
            int pos       = findPosition(item, items);
            int[] badges  = PrefsStorage.editor.getBadgeArray();
            if (pos != 0 && badges.length > pos) {
                int count = badges[pos];
                if (count != 0) { badgeView.setVisibility(View.VISIBLE); badgeText.setText(String.valueOf(count)); return; }
            }
            badgeView.setVisibility(View.GONE);
        }

        public void refreshBadge(TextView badgeText, View badgeView, MenuItemData item, List<MenuItemData> items) {
            int[] badges = PrefsStorage.editor.getBadgeArray();
            // An empty stored array means badges were never generated.
            if (badges.length == 0) {
                generateBadges(items);
            } else {
                Calendar cal = Calendar.getInstance();
                // The int seconds are multiplied as a long, so the millisecond value does not
                // overflow.
                cal.setTime(new Date(badges[0] * 1000L));
                // The stamp is moved back to the reset time's year before comparing. A stamp from
                // this process equals resetTimeMillis and is kept; any other stamp is from an
                // earlier reset time, even one in the year before, and regenerates.
                Calendar reset = Calendar.getInstance();
                reset.setTimeInMillis(resetTimeMillis);
                cal.roll(Calendar.YEAR, reset.get(Calendar.YEAR) - 1980);
                if (cal.getTimeInMillis() != resetTimeMillis) generateBadges(items);
            }
            showBadge(badgeText, badgeView, item, items);
        }

        /**
         * Matches by title and returns the first match's index plus one, or 0 if there is none;
         * items with the same title share the first one's slot.
         */
        public final int findPosition(MenuItemData item, List<MenuItemData> items) {
            int pos = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getTitle().equals(item.getTitle())) { pos = i + 1; break; }
            }
            return pos;
        }
    }
}
