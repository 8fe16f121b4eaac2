/*
 * Runs the flow for placing a building model into a Minecraft world. The user picks a world, sets
 * position, height and rotation, then a native build runs on a background thread. On create, the
 * activity reads the building from the intent and registers itself as the static `instance`.
 * `initialize()` then dispatches on `step` to the world list, the settings screen, the build, or a
 * result screen. Three static threads share state through the activity's fields: `loadThread`
 * fills the world list, `buildThread` calls `LeveldbLib.build` on a temp copy of the world, and
 * `progressThread` polls the shared progress counters. Results reach the UI through
 * `runOnUiThread`. `step`, the chosen world and the placement are saved to and restored from the
 * instance-state bundle.
 */
package com.calrovan.project.apps.buildings.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.bumptech.glide.Glide;
import com.calrovan.project.App;
import com.calrovan.project.activity.ActivityItem;
import com.calrovan.project.activity.ActivityShop;
import com.calrovan.project.ads.abs.AbstractBanner;
import com.calrovan.project.ads.abs.AbstractInterstitial;
import com.calrovan.project.apps.buildings.view.MiniMap;
import com.calrovan.project.leveldb.LeveldbLib;
import com.ironsource.mediationsdk.IronSource;
import com.rd.PageIndicatorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AdController;
import unnamed.AppConfig;
import unnamed.BaseActivity;
import unnamed.BuildingInfo;
import unnamed.CrashReporter;
import unnamed.CustomDialog;
import unnamed.FileNameUtils;
import unnamed.FontUtils;
import unnamed.MessageDialog;
import unnamed.MinecraftUtils;
import unnamed.PathUtils;
import unnamed.PremiumUtils;
import unnamed.PurchaseManager;
import unnamed.PurchaseUpdateListener;
import unnamed.ReviewManager;
import unnamed.RewardDispatcher;
import unnamed.SerializedItem;
import unnamed.SessionManager;
import unnamed.SettingsManager;
import unnamed.ToastUtils;
import unnamed.WorldFile;
import unnamed.WorldFiles;
import unnamed.WorldItem;
import unnamed.WorldLoader;

/**
 * Keeps all screen and build state in public fields. Background threads and callbacks reach those
 * fields through the static `instance`, so they follow whichever activity object is current.
 */
public class ActivityBuildingSetting extends BaseActivity implements AdController.Callback, PurchaseUpdateListener {

    /**
     * Set by `initialize()` and cleared in `onDestroy()`. Many UI methods compare against it and
     * skip work when they run on an activity that has been replaced.
     */
    public static ActivityBuildingSetting instance;
    /**
     * `buildThread` is non-null only while `runBuild` is running, and `runBuild` clears it as its
     * last step. `startBuild` starts a `progressThread` only when none is running, and
     * `runProgressUpdates` clears the field when it exits.
     */
    public static Thread buildThread, progressThread;
    /**
     * Non-null while the world list is loading. `showChooseMap` either starts this thread or waits
     * on it, and `populateWorldList` clears it.
     */
    public static volatile Thread loadThread;
    /**
     * Top limit for the building's highest block.
     */
    public final int maxHeight = 255;
    /**
     * Built from the serialized item in the launching intent. Its Y size bounds the height in
     * `adjustHeight`, and its X/Z sizes feed the minimap.
     */
    public BuildingInfo buildingInfo;
    public List<WorldItem> worldList;
    public WorldItem selectedWorld;
    /**
     * `buildY` starts at `Integer.MIN_VALUE` as a "not chosen yet" marker. The first
     * `showSettings()` replaces it, along with `buildX` and `buildZ`, by the player's coordinates.
     */
    public int buildX, buildY = Integer.MIN_VALUE, buildZ;
    /**
     * Degrees handed to `setRotation`. After a restore it holds the minimap's saved rotation
     * value.
     */
    public int rotation = 0;
    /**
     * Drives which screen `initialize()` rebuilds. It is volatile because the progress thread
     * polls it to decide when to stop.
     */
    public volatile BuildStep step = BuildStep.LIST_WORLD;
    /**
     * Remembered so a restored `FAILED` step can show the same message again.
     */
    public BuildError error = BuildError.OTHER;
    public AbstractBanner bannerAd;
    /**
     * `purchaseInProgress` blocks a second purchase launch until `onPurchasesUpdated` runs.
     * `applyButtonEnabled` is cleared after the first unexplored-territory warning on the settings
     * screen, so that warning is shown once, and the flag survives a restore.
     */
    public boolean purchaseInProgress = false, applyButtonEnabled = true;
    /**
     * Non-null while a switch update is pending. `scheduleSwitchUpdate` drops every call made
     * during that window.
     */
    public Handler delayHandler;
    /**
     * Chosen by `resolveOfferSku`. It names the product bought from the minimap purchase prompt
     * and is matched against completed purchases.
     */
    public String offerSku;
    public CustomDialog loadingDialog;
    public ViewPager viewPager;
    public PageIndicatorView pageIndicator;
    public View buildingLayout;
    public LinearLayout settingLayout, minimapLayout, finishButtonsLayout, chooseMapLayout, unexploredMapLayout,
            switchMinimapLayout, switchMinimapGoldLayout;
    public CoordinatorLayout settingsContainer;
    public NestedScrollView scrollView;
    public TextView titleText, heightText, sizeXText, sizeZText, messageText1, messageText2, messageText3, minimapGoldText;
    public Button buildStartButton, applyXZButton;
    public ImageButton heightPlusButton, heightMinusButton;
    public EditText editX, editZ;
    public ProgressBar buildProgressBar, chooseProgressBar;
    public ImageView rotation0Icon, rotation90Icon, rotationMinus90Icon, rotation180Icon, successIcon,
            errorIcon, progressIcon, buildingMiniIcon, newPatchIcon;
    public Switch atPlayerPositionSwitch, minimapSwitch;
    public SwitchCompat minimapGoldSwitch;
    public ConstraintLayout progressLayout, openMinecraftLayout, backToCatalogueLayout, tryAgainLayout, undoBuildingLayout;
    public MiniMap miniMapView;

    public static ActivityBuildingSetting getInstance() {
        return instance;
    }

    public static TextView getSizeXText(ActivityBuildingSetting activity) {
        return activity.sizeXText;
    }

    public static TextView getSizeZText(ActivityBuildingSetting activity) {
        return activity.sizeZText;
    }

    public static LinearLayout getUnexploredLayout(ActivityBuildingSetting activity) {
        return activity.unexploredMapLayout;
    }

    public static boolean isApplyEnabled(ActivityBuildingSetting activityBuildingSetting) {
        return activityBuildingSetting.applyButtonEnabled;
    }

    public static boolean setApplyEnabled(ActivityBuildingSetting activityBuildingSetting, boolean enabled) {
        activityBuildingSetting.applyButtonEnabled = enabled;
        return enabled;
    }

    /**
     * Runs on `loadThread`. It first waits for any running build thread to finish, then reads the
     * worlds only when the list is still empty, because a list restored from the bundle is reused.
     */
    private void loadWorldList() {
        Thread thread = buildThread;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }
        if (worldList == null || worldList.size() == 0) {
            worldList = WorldLoader.loadWorlds(false, this);
        }
        // The sort is ascending by `lastPlayed`, so the least recently played world comes first. A
        // null result from the loader becomes an empty list, which `populateWorldList` reports
        // with the "no maps" dialog.
        if (worldList != null) {
            Collections.sort(worldList, (o1, o2) -> Long.compare(o1.lastPlayed, o2.lastPlayed));
        } else {
            worldList = new ArrayList<>();
        }
        runOnUiThread(this::populateWorldList);
    }

    private void onOpenMinecraftClick(View view) {
        handleAction(BuildAction.OPEN_MINECRAFT);
    }

    /**
     * Resets the shared counters so the progress bar starts at 0 of 100. It then checks the chosen
     * spot for unexplored territory, either the player's position or the minimap point. The
     * callback leads to `showUnexploredWarning`, which builds straight away when nothing
     * unexplored is reported.
     */
    private void onBuildClick(View view) {
        LeveldbLib.progressAll = 100;
        LeveldbLib.progressCurrent = 0;
        miniMapView.checkUnexplored(this::onUnexploredTerritory, atPlayerPositionSwitch.isChecked() ? selectedWorld.playerX : miniMapView.getXBuild(), atPlayerPositionSwitch.isChecked() ? selectedWorld.playerZ : miniMapView.getZBuild());
    }

    /**
     * A non-numeric or empty entry makes `parseInt` throw. Any exception here, including one from
     * `setBuildPosition`, puts the minimap's current build coordinates back into both fields.
     */
    private void onApplyXZClick(View view) {
        try {
            miniMapView.setBuildPosition(() -> instance, Integer.parseInt(editX.getText().toString()), Integer.parseInt(editZ.getText().toString()));
            miniMapView.invalidate();
        } catch (Exception e) {
            editX.setText(String.valueOf(miniMapView.getXBuild()));
            editZ.setText(String.valueOf(miniMapView.getZBuild()));
        }
    }

    private void onHeightPlusClick(View view) {
        adjustHeight(true, true);
    }

    private void onHeightMinusClick(View view) {
        adjustHeight(false, true);
    }

    private void onRotate0Click(View view) {
        setRotation(0);
    }

    private void onRotate90Click(View view) {
        setRotation(90);
    }

    private void onRotateMinus90Click(View view) {
        setRotation(-90);
    }

    private void onRotate180Click(View view) {
        setRotation(180);
    }

    /**
     * The result code is the enum ordinal (`NEW_GET_PERMISSION` is 4), which lets the calling
     * screen tell this exit from `BACK_TO_CATALOGUE` (2).
     */
    private void onGetPermissionClick(View view) {
        setResult(BuildAction.NEW_GET_PERMISSION.ordinal());
        instance.newPatchIcon.setOnClickListener(null);
        instance.finish();
    }

    private void onTryAgainClick(View view) {
        handleAction(BuildAction.TRY_AGAIN);
    }

    private void onBackToCatalogueClick(View view) {
        handleAction(BuildAction.BACK_TO_CATALOGUE);
    }

    private void onUndoClick(View view) {
        handleAction(BuildAction.UNDO_BUILDING);
    }

    /**
     * Buys the special subscription when settings mark it as active, and otherwise the remove-ads
     * product.
     */
    private void onRemoveAdsClick(View view) {
        PurchaseManager.getInstance().launchPurchase(ActivityBuildingSetting.this, ActivityBuildingSetting.this, SettingsManager.getInstance().isSubscriptionSpecial()
                ? "subscription_special" : "removeads");
    }

    /**
     * Every switch handler goes through `scheduleSwitchUpdate`. The first argument is true for the
     * minimap switches and false for the at-player switch; `updateSwitches` turns the pair into
     * one placement mode.
     */
    private void onMinimapSwitchChanged(CompoundButton compoundButton, boolean checked) {
        scheduleSwitchUpdate(true, checked);
    }

    private void onMinimapGoldSwitchChanged(CompoundButton compoundButton, boolean checked) {
        scheduleSwitchUpdate(true, checked);
    }

    /**
     * A tap on the gold label acts as if the gold switch had been toggled to the opposite of its
     * current state.
     */
    private void onMinimapGoldClick(View view) {
        scheduleSwitchUpdate(true, !minimapGoldSwitch.isChecked());
    }

    private void onAtPlayerSwitchChanged(CompoundButton compoundButton, boolean checked) {
        scheduleSwitchUpdate(false, checked);
    }

    /**
     * Used by the "use minimap" dialog button; it behaves like switching the minimap on.
     */
    private void onUseMinimapClick(View view) {
        scheduleSwitchUpdate(true, true);
    }

    private void onBuildAnywayClick(View view) {
        startBuild();
    }

    private void onFinishClick(View view) {
        finish();
    }

    private void onMapSelected(WorldItem worldItem, View view) {
        selectedWorld = worldItem;
        showSettings();
    }

    /**
     * Guards the re-entry made after waiting on another load, so a replaced activity does not
     * touch its views.
     */
    private void reloadIfCurrent() {
        if (this == instance) {
            showChooseMap();
        }
    }

    /**
     * Runs on its own short-lived thread when a load is already under way. It joins that load,
     * then reopens the choose-map screen on the UI thread.
     */
    private void waitAndRefreshList() {
        Thread thread = loadThread;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        runOnUiThread(this::reloadIfCurrent);
    }

    /**
     * Fills the list only on the current activity. `loadThread` is still cleared at the end either
     * way, so the next `showChooseMap` can start a fresh load.
     */
    private void populateWorldList() {
        if (this == instance) {
            chooseProgressBar.setVisibility(View.GONE);
            chooseMapLayout.removeAllViews();
            for (final WorldItem worldItem : worldList) {
                View mapItem = createWorldItem(worldItem);
                chooseMapLayout.addView(mapItem);
            }

            // On Android versions above Q (API 30 and up), shows the permission icon and adds a
            // notice under the world entries.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                newPatchIcon.setVisibility(View.VISIBLE);
                TextView textView = new TextView(this);
                textView.setText(R.string.buildings_building_requires_permissions_info);
                textView.setTypeface(FontUtils.load(this, R.font.pixel_font));
                textView.setTextColor(getResources().getColor(R.color.light_gray, null));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(20, 20, 20, 5);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                chooseMapLayout.addView(textView);
            }

            // When no worlds are found, a dialog appears whose only button finishes the activity.
            if (worldList.size() == 0) {
                new MessageDialog(R.string.buildings_no_maps_detected)
                        .addLine(MessageDialog.Section.FIRST, R.string.buildings_no_maps_detected_description_1)
                        .addLine(MessageDialog.Section.SECOND, R.string.buildings_no_maps_detected_description_2)
                        .setButton(R.string.ok, this::onFinishClick)
                        .show(instance.getSupportFragmentManager(), "buildings_no_maps_detected");
            }
        }
        loadThread = null;
    }

    /**
     * Dismisses only a dialog that exists and is showing, so extra calls are harmless.
     */
    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Only replaces the `loadingDialog` reference with a new non-cancelable indicator dialog;
     * whether the builder also displays it is up to `CustomDialog`.
     */
    @Override
    public void showLoading() {
        loadingDialog = new CustomDialog.DialogBuilder(instance)
                .setLayout(R.layout.indicator_dialog).setCancelable(false).build();
    }

    /**
     * Posts to the UI thread so the build thread can report failures directly.
     */
    public final void showError(final BuildError buildError) {
        runOnUiThread(() -> showFailure(buildError));
    }

    /**
     * Switches to the progress screen and starts polling. Only when the step is not already
     * `BUILDING` does it prepare and launch a new build: unpack the model, read its bounds, copy
     * the rotation asset, copy the world to a temp dir, then start `buildThread`. When the step is
     * already `BUILDING`, for example after an activity restart with the thread still alive, the
     * call only reattaches the UI.
     */
    public final void startBuild() {
        settingsContainer.setVisibility(View.GONE);
        buildingLayout.setVisibility(View.VISIBLE);
        instance.showBuildState(true, true, BuildError.OTHER);

        if (progressThread == null) {
            startProgressThread();
        }

        // The step is set before the preparation work, so each early return below relies on
        // `showError` to move it to `FAILED`.
        if (step != BuildStep.BUILDING) {
            step = BuildStep.BUILDING;
            boolean useRotationFile = false;
            WorldFiles.BuildArea rotationArea = null;

            // The model archive lives under the app's external files dir, in the item's folder,
            // with a file name derived from the building's URL.
            String modelPath = getExternalFilesDir(null) + PathUtils.getItemPath(buildingInfo) + FileNameUtils.fromUrl(buildingInfo.getFileName());
            WorldFile rotationFile = new WorldFile(modelPath);

            if (rotationFile.fileExists() && WorldFiles.unzip(ActivityBuildingSetting.this, rotationFile, WorldItem.getRotationDir(), true)) {
                useRotationFile = true;
            }

            if (useRotationFile) {
                rotationArea = WorldFiles.readArea(WorldItem.getRotationDir());
            }

            // A failed unzip reports `COPY_WORLD_MODEL`, while an unzipped model whose area cannot
            // be read reports `WORLD_MODEL_READ`.
            if (!useRotationFile || rotationArea == null) {
                if (useRotationFile) {
                    showError(BuildError.WORLD_MODEL_READ);
                } else {
                    showError(BuildError.COPY_WORLD_MODEL);
                }
                return;
            }

            String filesPath = App.getInstance().getFilesDir().getPath();
            if (!WorldFiles.copyAsset(this, "rotation.rfn", filesPath)) {
                showError(BuildError.ROTATION);
                return;
            }

            // The native build edits this temp copy, never the world itself. `runBuild` copies it
            // back only after a successful build and the checks that follow.
            selectedWorld.workPath = WorldItem.getTempDir();
            WorldFiles.copyDir(this, selectedWorld.worldPath, selectedWorld.workPath);
            try {
                // The placement values are captured as finals for the thread lambda. X and Z come
                // from the player when the at-player switch is on, and from the minimap otherwise;
                // Y is always `buildY`.
                final int x = atPlayerPositionSwitch.isChecked() ? selectedWorld.playerX : miniMapView.getXBuild();
                final int y = buildY;
                final int z = atPlayerPositionSwitch.isChecked() ? selectedWorld.playerZ : miniMapView.getZBuild();
                final short rotationBuild = miniMapView.getRotationBuild();
                final WorldFiles.BuildArea area = rotationArea;
                buildThread = new Thread(() -> runBuild(area, x, y, z, rotationBuild, (short) 0));
                buildThread.start();
            } catch (Exception e) {
                showError(BuildError.OTHER);
            }
        }
    }

    /**
     * Passes the model bounds, the model centre and the target centre to the native call. Each
     * centre is its start plus half the size, using integer division. Example: startX 10 with
     * sizeX 21 gives a model centre of 20, and x 100 gives a target of 110. The result is a
     * seven-slot report.
     */
    private void runBuild(WorldFiles.BuildArea buildArea, int x, int y, int z, short rotationBuild, short rotationShort) {
        int[] results = LeveldbLib.build(buildArea.startX, buildArea.startY, buildArea.startZ, buildArea.endX, buildArea.endY, buildArea.endZ,
                buildArea.getSizeX() / 2 + buildArea.startX,
                buildArea.getSizeY() / 2 + buildArea.startY,
                buildArea.getSizeZ() / 2 + buildArea.startZ,
                x + buildArea.getSizeX() / 2,
                y + buildArea.getSizeY() / 2,
                z + buildArea.getSizeZ() / 2, 5, rotationBuild, rotationShort);
        // Forces the bar to full once the native call returns, whatever the result.
        LeveldbLib.progressCurrent = LeveldbLib.progressAll;

        // A missing report is treated as all zeros but stays flagged, so it can never count as
        // success and is reported as `LIB_NO_REPORT`.
        boolean libNoReport = results == null;
        if (libNoReport) {
            results = new int[]{0, 0, 0, 0, 0, 0, 0};
        }

        // Each slot of the native report flags one kind of failure
        boolean libGetSlice = results[0] >= 1;
        boolean libOpenDb = results[1] >= 1;
        boolean libOpenDbModel = results[2] >= 1;
        boolean libSetSlice = results[3] >= 1;
        boolean libGetSlice2 = results[4] >= 1;
        boolean libOther = results[5] >= 1;
        boolean libMemory = results[6] >= 1;
        // Success requires a report with every slot at zero or below.
        boolean success = !libGetSlice && !libOpenDb && !libOpenDbModel &&
                !libSetSlice && !libGetSlice2 &&
                !libOther && !libMemory && !libNoReport;
        // When there is a backup (`hasBackup`), the temp world is copied back if the first world
        // file exists. Otherwise it needs both the second verify against that file and
        // `isCompatible` for this building. In every other case the outcome is `BACKUP_WORLD`, and
        // the real world is left untouched.
        if (success) {
            WorldItem.ensureDirectories();
            boolean hasBackup = WorldFiles.verify(this, selectedWorld.worldPath, new WorldFile(WorldItem.getBackupDir()));
            boolean backupExists = selectedWorld.getWorldFiles()[0].exists();
            boolean valid = backupExists || !hasBackup || WorldFiles.verify(this, selectedWorld.worldPath, new WorldFile(selectedWorld.getWorldFiles()[0]));
            boolean validWorld = backupExists || !hasBackup || !valid || selectedWorld.isCompatible(buildingInfo.getName());
            if (hasBackup && valid && validWorld) {
                WorldItem world = selectedWorld;
                if (WorldFiles.copyDir(this, world.workPath, world.worldPath)) {
                    showSuccess();
                } else {
                    showError(BuildError.NO_COPY_TO_WORLD);
                }
            } else {
                showError(BuildError.BACKUP_WORLD);
            }
        } else if (libNoReport) {
            showError(BuildError.LIB_NO_REPORT);
        } else if (libGetSlice) {
            showError(BuildError.LIB_GET_SLICE);
        } else if (libOpenDb) {
            showError(BuildError.LIB_OPEN_DB);
        } else if (libOpenDbModel) {
            showError(BuildError.LIB_OPEN_DB_MODEL);
        } else if (libSetSlice) {
            showError(BuildError.LIB_SET_SLICE);
        } else if (libGetSlice2) {
            showError(BuildError.LIB_GET_SLICE);
        } else if (libOther) {
            showError(BuildError.OTHER);
        } else {
            showError(BuildError.MEMORY);
        }
        // Temp and rotation dirs are removed after every outcome. `buildThread` is cleared last,
        // which is how `persistState` tells a finished build from a running one.
        WorldFiles.deleteDir(WorldItem.getTempDir());
        WorldFiles.deleteDir(WorldItem.getRotationDir());
        buildThread = null;
    }

    /**
     * Polls every 100 ms until `step` leaves `BUILDING` or the activity is gone. The bar is looked
     * up through `instance` on each tick, so it follows a recreated activity, and any error there
     * is ignored for that tick.
     */
    private void runProgressUpdates() {
        while (instance != null && instance.step == BuildStep.BUILDING) {
            try {
                runOnUiThread(() -> {
                    try {
                        ProgressBar progressBar = instance.findViewById(R.id.progressBar_build);
                        progressBar.setProgress(LeveldbLib.progressCurrent);
                        progressBar.setMax(LeveldbLib.progressAll);
                    } catch (Exception ignored) {
                    }
                });
                Thread.sleep(100L);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }
        progressThread = null;
    }

    /**
     * Ignored when there is no activity or the user is back on the world list. An already-undone
     * success keeps `SUCCESSFULLY_AND_UNDO_BUILDING` so the undo button stays hidden.
     */
    private void onBuildSuccess() {
        if (instance != null && step != BuildStep.LIST_WORLD && instance.step != BuildStep.LIST_WORLD) {
            instance.step = instance.step == BuildStep.SUCCESSFULLY || instance.step == BuildStep.SUCCESSFULLY_AND_UNDO_BUILDING
                    ? instance.step : BuildStep.SUCCESSFULLY;
            instance.showBuildState(false, true, BuildError.OTHER);
        }
    }

    /**
     * With `apply` false it only clamps and refreshes. The top (`buildY + sizeY`) may not pass
     * 255, and the bottom is held at -63 or above. Example with sizeY 30: at 225 the top is
     * exactly 255, so plus stays enabled; one press gives 226, which clamps back to 225 and turns
     * plus off. Likewise minus at -63 gives -64, which clamps to -63 and turns minus off.
     */
    public final void adjustHeight(boolean increase, boolean apply) {
        if (apply) {
            if (increase) {
                buildY++;
            } else {
                buildY--;
            }
        }
        boolean canIncrease = buildY + buildingInfo.getSizeY() <= maxHeight;
        boolean canDecrease = buildY > -64;
        buildY = canIncrease ? buildY : maxHeight - buildingInfo.getSizeY();
        buildY = canDecrease ? buildY : -63;
        heightText.setText(String.valueOf(buildY));
        heightPlusButton.setImageResource(canIncrease ? R.drawable.buildings_plus : R.drawable.buildings_plus_off);
        heightMinusButton.setImageResource(canDecrease ? R.drawable.buildings_minus : R.drawable.buildings_minus_off);
    }

    /**
     * Debounces for 300 ms: only the first request in that window is applied. `new Handler()`
     * binds to the calling thread's looper, so callers are expected to be on the UI thread.
     */
    public final void scheduleSwitchUpdate(boolean clicked, boolean checked) {
        if (delayHandler != null) {
            return;
        }
        delayHandler = new Handler();
        delayHandler.postDelayed(() -> updateSwitches(clicked, checked), 300L);
    }

    /**
     * `isMinimap` is the requested mode. For the minimap switch (`clicked` true) it equals
     * `checked`; for the at-player switch it is the opposite of `checked`. A non-premium request
     * for the minimap from the minimap switch opens the purchase prompt. From the at-player switch
     * it is refused, and either way at-player stays on. Example: a premium user unchecks
     * at-player, giving `clicked` false and `checked` false, so the minimap turns on and at-player
     * turns off.
     */
    private void updateSwitches(boolean clicked, boolean checked) {
        boolean atPlayer = true;
        boolean isMinimap = checked == clicked;
        boolean notMinimap = !isMinimap;
        if (PremiumUtils.isPremium() || !isMinimap || clicked) {
            if (PremiumUtils.isPremium() || !isMinimap || !clicked) {
                atPlayer = notMinimap;
            } else {
                showPurchaseDialog();
                isMinimap = false;
            }
        } else {
            isMinimap = false;
        }
        // These `setChecked` calls fire the switch listeners again. Those calls are dropped
        // because `delayHandler` is cleared only at the very end.
        atPlayerPositionSwitch.setChecked(atPlayer);
        minimapSwitch.setChecked(isMinimap);
        minimapGoldSwitch.setChecked(isMinimap);
        switchMinimapLayout.setVisibility(PremiumUtils.isPremium() ? View.VISIBLE : View.GONE);
        switchMinimapGoldLayout.setVisibility(PremiumUtils.isPremium() ? View.GONE : View.VISIBLE);
        minimapLayout.setVisibility(isMinimap ? View.VISIBLE : View.GONE);
        delayHandler = null;
    }

    /**
     * An empty territory string means nothing unexplored was found, so the build starts without a
     * dialog. Otherwise non-premium users get a "use minimap" button and the minimap gif, while
     * premium users get a plain okay button; both can build anyway.
     */
    private void showUnexploredWarning(String territoryInfo) {
        boolean pro = PremiumUtils.isPremium();
        if (territoryInfo.isEmpty()) {
            startBuild();
            return;
        }

        MessageDialog dialog = new MessageDialog(R.string.warning, getResources().getColor(R.color.gnt_red))
                .addLine(MessageDialog.Section.FIRST, R.string.buildings_unexplored_territory_are)
                .addText(MessageDialog.Section.SECOND, territoryInfo)
                .addLine(MessageDialog.Section.WARNING, R.string.buildings_unexplored_territory_warring)
                .setButtons(
                        pro ? R.string.dialog_okay_button : R.string.use_minimap,
                        pro ? v -> {} : this::onUseMinimapClick,
                        R.string.build_anyway,
                        this::onBuildAnywayClick
                )
                .setIconRes(R.drawable.buildings_build_progress_error);

        if (!pro) {
            dialog.setGif("/gifs/minimap.gif");
        }

        dialog.show(instance.getSupportFragmentManager(), "buildings_no_maps_detected");
    }

    /**
     * Moves to the UI thread before the dialog is built.
     */
    private void onUnexploredTerritory(String territoryInfo, int territoryCount) {
        runOnUiThread(() -> showUnexploredWarning(territoryInfo));
    }

    /**
     * Dropped when the activity is gone or back on the world list. Otherwise the error is recorded
     * so a restored `FAILED` step shows the same message.
     */
    private void showFailure(BuildError buildError) {
        if (instance == null || step == BuildStep.LIST_WORLD || instance.step == BuildStep.LIST_WORLD) {
            return;
        }
        error = buildError;
        instance.step = BuildStep.FAILED;
        instance.showBuildState(false, false, buildError);
    }

    /**
     * Covers three screens: building (progress icon and gif), success, and failure with the
     * error's message. "Open Minecraft" also appears for a `LIB_GET_SLICE` failure. "Undo" appears
     * only after a success that has not been undone.
     */
    public final void showBuildState(boolean building, boolean success, BuildError buildError) {
        settingsContainer.setVisibility(View.GONE);
        buildingLayout.setVisibility(View.VISIBLE);
        successIcon.setVisibility((building || !success) ? View.GONE : View.VISIBLE);
        errorIcon.setVisibility((!building && !success) ? View.VISIBLE : View.GONE);
        progressIcon.setVisibility(building ? View.VISIBLE : View.GONE);
        if (building) {
            Glide.with(progressIcon.getContext()).load("file:///android_asset/gifs/bricks_advanced.gif").into(progressIcon);
        }
        // The mini building icon and the progress layout mirror the success and progress icons, so
        // they switch on and off together.
        buildingMiniIcon.setVisibility(successIcon.getVisibility());
        messageText1.setText(building ? R.string.buildings_building : success ? R.string.buildings_construction_successful : R.string.buildings_construction_failed);
        messageText2.setText(building ? R.string.buildings_don_close_window : success ? R.string.buildings_now_you_can_launch_minecraft : buildError.messageResId);
        messageText3.setVisibility(success ? View.GONE : View.VISIBLE);
        if (!success) {
            messageText3.setText(R.string.buildings_this_error_may);
        }
        progressLayout.setVisibility(progressIcon.getVisibility());
        finishButtonsLayout.setVisibility(!building ? View.VISIBLE : View.GONE);
        if (!building) {
            openMinecraftLayout.setVisibility((success || buildError == BuildError.LIB_GET_SLICE) ? View.VISIBLE : View.GONE);
            tryAgainLayout.setVisibility(success ? View.GONE : View.VISIBLE);
            undoBuildingLayout.setVisibility((!success || step == BuildStep.SUCCESSFULLY_AND_UNDO_BUILDING) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * For `UNDO_BUILDING`, the backup archive is unzipped over the selected world. Only a
     * successful unzip marks the step as undone and hides the button, but a result dialog appears
     * either way.
     */
    public final void handleAction(BuildAction buildAction) {
        switch (buildAction) {
            case OPEN_MINECRAFT:
                MinecraftUtils.open(this);
                break;
            case TRY_AGAIN:
                startBuild();
                break;
            case BACK_TO_CATALOGUE:
                instance.setResult(BuildAction.BACK_TO_CATALOGUE.ordinal());
                instance.finish();
                break;
            case UNDO_BUILDING:
                boolean unzipResult = WorldFiles.unzip(ActivityBuildingSetting.this, new WorldFile(WorldItem.getBackupDir()),
                        selectedWorld.worldPath, false);
                Log.d("ActivityBuildingSetting", "unpackZip = " + unzipResult);
                if (unzipResult) {
                    step = BuildStep.SUCCESSFULLY_AND_UNDO_BUILDING;
                    undoBuildingLayout.setVisibility(View.GONE);
                }

                new MessageDialog(unzipResult ? R.string.buildings_recovery_complete : R.string.buildings_recovery_failed)
                        .setIconRes(unzipResult ? R.drawable.buildings_build_progress_successfully : R.drawable.buildings_build_progress_error)
                        .setButton(R.string.continue_button, v -> {})
                        .show(getSupportFragmentManager(), "buildings_world_recovered");
                break;
        }
    }

    /**
     * A load starts only while the list has no rows. When a load is already running, a second
     * thread waits for it and then reopens this screen instead of starting another load.
     */
    public void showChooseMap() {
        chooseProgressBar.setVisibility(View.VISIBLE);
        chooseMapLayout.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.GONE);

        if (chooseMapLayout.getChildCount() == 0) {
            if (loadThread != null) {
                Thread waitThread = new Thread(this::waitAndRefreshList);
                waitThread.start();
            } else {
                loadThread = new Thread(this::loadWorldList);
                loadThread.start();
            }
        }
    }

    /**
     * Copies `sourcePath` to `targetPath` and the world to the temp dir, then sets up the settings
     * screen. The player's coordinates are used only while `buildY` still holds its
     * `Integer.MIN_VALUE` marker, so a restored placement survives.
     */
    public void showSettings() {
        selectedWorld.workPath = WorldItem.getTempDir();
        WorldFiles.copyDir(this, selectedWorld.sourcePath, selectedWorld.targetPath);
        WorldFiles.copyDir(this, selectedWorld.worldPath, selectedWorld.workPath);

        newPatchIcon.setVisibility(View.GONE);
        step = BuildStep.SETTING;
        scrollView.scrollTo(0, 0);

        if (buildY == Integer.MIN_VALUE) {
            buildX = selectedWorld.playerX;
            buildZ = selectedWorld.playerZ;
            buildY = selectedWorld.playerY;
        }

        atPlayerPositionSwitch.setChecked(true);
        minimapSwitch.setChecked(false);
        minimapGoldSwitch.setChecked(false);
        boolean pro = PremiumUtils.isPremium();

        miniMapView.setBuildingSize(buildingInfo.getSizeX(), buildingInfo.getSizeZ());
        miniMapView.setPlayerPosition(selectedWorld.playerX, selectedWorld.playerZ);
        miniMapView.setBuild(buildX, buildZ, rotation);
        // Both size labels show the same value, because the callback reports one map size.
        miniMapView.setOnCalkMap(new MiniMap.OnCalkMapListener() {
            @Override
            public void onSizeChanged(int mapSize) {
                sizeXText.setText(String.valueOf(mapSize));
                sizeZText.setText(String.valueOf(mapSize));
            }

            // Shows the dialog only when the build section is visible, unexplored area is present,
            // and the warning has not yet been shown. Clearing the flag stops it from repeating.
            @Override
            public void onUnexplored(boolean isBuildSectionVisible, boolean hasUnexplored, String sectionName) {
                runOnUiThread(() -> {
                    unexploredMapLayout.setVisibility(hasUnexplored ? View.VISIBLE : View.GONE);
                    if (isBuildSectionVisible && isApplyEnabled(instance) && hasUnexplored) {
                        setApplyEnabled(instance, false);
                        new MessageDialog(R.string.warning, getResources().getColor(R.color.gnt_red))
                                .addLine(MessageDialog.Section.FIRST, R.string.buildings_unexplored_territory_are)
                                .addText(MessageDialog.Section.SECOND, sectionName)
                                .addLine(MessageDialog.Section.WARNING, R.string.buildings_unexplored_territory_warring)
                                .setButton(R.string.dialog_okay_button, v -> {})
                                .setIconRes(R.drawable.buildings_build_progress_error)
                                .show(getInstance().getSupportFragmentManager(), "buildings_no_maps_detected");
                    }
                });
            }
        });
        miniMapView.refresh(() -> instance, true, false);
        setRotation(rotation);
        heightText.setText(String.valueOf(buildY));
        editX.setText(String.valueOf(miniMapView.getXBuild()));
        editZ.setText(String.valueOf(miniMapView.getZBuild()));
        // Clamps the starting height, for example the player's own Y, into the allowed range
        // without stepping it.
        adjustHeight(true, false);
        minimapLayout.setVisibility(View.GONE);
        switchMinimapLayout.setVisibility(pro ? View.VISIBLE : View.GONE);
        switchMinimapGoldLayout.setVisibility(pro ? View.GONE : View.VISIBLE);
        chooseMapLayout.setVisibility(View.GONE);
        settingLayout.setVisibility(View.VISIBLE);
        titleText.setText(R.string.buildings_choose_location);

        // The listeners are attached after the `setChecked` resets above, so the first reset does
        // not schedule a switch update.
        atPlayerPositionSwitch.setOnCheckedChangeListener(this::onAtPlayerSwitchChanged);
        minimapGoldText.setOnClickListener(this::onMinimapGoldClick);
        minimapSwitch.setOnCheckedChangeListener(this::onMinimapSwitchChanged);
        minimapGoldSwitch.setOnCheckedChangeListener(this::onMinimapGoldSwitchChanged);
    }

    /**
     * Highlights the one icon matching `degrees`. Any value other than 0, 90, -90 or 180 leaves
     * all four icons off.
     */
    public final void setRotation(int degrees) {
        miniMapView.setRotationBuild(() -> instance, degrees);
        miniMapView.invalidate();
        rotation0Icon.setImageResource(degrees == 0 ? R.drawable.buildings_rotate_on : R.drawable.buildings_rotate_off);
        rotation90Icon.setImageResource(degrees == 90 ? R.drawable.buildings_rotate_on : R.drawable.buildings_rotate_off);
        rotationMinus90Icon.setImageResource(degrees == -90 ? R.drawable.buildings_rotate_on : R.drawable.buildings_rotate_off);
        rotation180Icon.setImageResource(degrees == 180 ? R.drawable.buildings_rotate_on : R.drawable.buildings_rotate_off);
    }

    public void bindListeners() {
        // Pages are laid out for the current orientation; `onConfigurationChanged` redoes this
        // after a rotation.
        ActivityItem.setupPages(this, buildingInfo, viewPager, pageIndicator, getResources().getConfiguration().orientation);
        openMinecraftLayout.setOnClickListener(this::onOpenMinecraftClick);
        tryAgainLayout.setOnClickListener(this::onTryAgainClick);
        backToCatalogueLayout.setOnClickListener(this::onBackToCatalogueClick);
        undoBuildingLayout.setOnClickListener(this::onUndoClick);
        buildStartButton.setOnClickListener(this::onBuildClick);
        applyXZButton.setOnClickListener(this::onApplyXZClick);
        heightPlusButton.setOnClickListener(this::onHeightPlusClick);
        heightMinusButton.setOnClickListener(this::onHeightMinusClick);
        rotation0Icon.setOnClickListener(this::onRotate0Click);
        rotation90Icon.setOnClickListener(this::onRotate90Click);
        rotationMinus90Icon.setOnClickListener(this::onRotateMinus90Click);
        rotation180Icon.setOnClickListener(this::onRotate180Click);
        newPatchIcon.setOnClickListener(this::onGetPermissionClick);
    }

    /**
     * Returns early when this activity is already `instance`. `onCreate` and
     * `onRestoreInstanceState` can both reach this method through `persistState`, and the early
     * return keeps the second call from rebuilding the screen.
     */
    public void initialize() {
        if (instance == this) {
            return;
        }
        instance = this;
        // Views are looked up and listeners bound only once, on the first initialization.
        if (viewPager == null) {
            bindViews();
        }
        RewardDispatcher.setup(this, true);
        RewardDispatcher.register(this);
        RewardDispatcher.prepare(this);
        setTitle(buildingInfo.getName());
        // The remove-ads button is hidden when ads are disabled or the user is premium, but its
        // click handler is still attached.
        if (AppConfig.adsDisabled || PremiumUtils.isPremium()) {
            findViewById(R.id.buttonBuyRemoveAds).setVisibility(View.GONE);
        }
        findViewById(R.id.buttonBuyRemoveAds).setOnClickListener(this::onRemoveAdsClick);
        bannerAd = AbstractBanner.getInstance(this);
        if (bannerAd != null) {
            bannerAd.onCreate();
        }
        resolveOfferSku(SettingsManager.getInstance().isSubscriptionEnabled()
                ? SettingsManager.getInstance().getSubscriptionSku() : SettingsManager.getInstance().getRemoveAdsSku());
        // Rebuilds the screen for the current step, which may have come from the intent or the
        // saved bundle.
        switch (step) {
            case LIST_WORLD:
                showChooseMap();
                break;
            case SETTING:
                showSettings();
                break;
            case BUILDING:
                startBuild();
                break;
            case SUCCESSFULLY:
            case SUCCESSFULLY_AND_UNDO_BUILDING:
                showSuccess();
                break;
            case FAILED:
                showError(error);
                break;
        }
    }

    /**
     * Keeps the requested SKU only when it names a special offer or subscription and billing knows
     * its details. Otherwise it falls back to the special subscription or the special offer,
     * depending on the subscription setting.
     */
    public final void resolveOfferSku(String sku) {
        SkuDetails skuDetails = PurchaseManager.getInstance().getSkuDetails(sku);
        if ((sku.contains("offer_special") || sku.contains("subscription_special")) && skuDetails != null) {
            offerSku = sku;
        } else {
            offerSku = SettingsManager.getInstance().isSubscriptionEnabled()
                    ? "subscription_special" : "offer_special";
        }
    }

    public final void showSuccess() {
        runOnUiThread(this::onBuildSuccess);
    }

    /**
     * The flag stops repeated taps from stacking purchase flows; `onPurchasesUpdated` clears it.
     */
    public final void showPurchaseDialog() {
        if (!purchaseInProgress) {
            purchaseInProgress = true;
            PurchaseManager.getInstance().launchPurchase(instance, this, instance.offerSku);
        }
    }

    /**
     * Sets the bar from the shared counters once before the polling thread takes over.
     */
    public final void startProgressThread() {
        instance.buildProgressBar.setProgress(LeveldbLib.progressCurrent);
        instance.buildProgressBar.setMax(LeveldbLib.progressAll);
        progressThread = new Thread(this::runProgressUpdates);
        progressThread.start();
    }

    /**
     * On save it writes the step, then either the selected world and placement (past `LIST_WORLD`)
     * or the whole world list. The switch and apply flags are added on the settings screen.
     * Restoring reads the same keys back, so `step` and `errors` must be present or `valueOf`
     * throws.
     */
    public final void persistState(Bundle bundle, boolean isSaving) {
        if (isSaving) {
            bundle.putString("step", step.name());
            if (step.ordinal() > BuildStep.LIST_WORLD.ordinal()) {
                bundle.putByteArray("dirWorld", selectedWorld.serialize());
                bundle.putInt("x", miniMapView.getXBuild());
                bundle.putInt("y", buildY);
                bundle.putInt("z", miniMapView.getZBuild());
                bundle.putInt("rotationBuildInt", miniMapView.getRotationBuildInt());
            } else if (worldList != null) {
                bundle.putInt("dirWorldsList_size", worldList.size());
                for (int i = 0; i < worldList.size(); i++) {
                    bundle.putByteArray("dirWorld_" + i, worldList.get(i).serialize());
                }
            }
            if (step == BuildStep.SETTING) {
                bundle.putBoolean("clickedSwitch", atPlayerPositionSwitch.isChecked());
                bundle.putBoolean("buttonApply", applyButtonEnabled);
            }
            bundle.putString("errors", error.name());
        } else {
            step = BuildStep.valueOf(bundle.getString("step"));
            // A `BUILDING` step whose build thread is gone cannot be resumed, so it is shown as
            // failed.
            if (step == BuildStep.BUILDING && buildThread == null) {
                step = BuildStep.FAILED;
            }
            if (step.ordinal() > BuildStep.LIST_WORLD.ordinal()) {
                selectedWorld = WorldItem.deserialize(bundle.getByteArray("dirWorld"));
                // The saved minimap X/Z become `buildX`/`buildZ`, which `showSettings` passes back
                // to the minimap.
                buildX = bundle.getInt("x");
                buildY = bundle.getInt("y");
                buildZ = bundle.getInt("z");
                rotation = bundle.getInt("rotationBuildInt");
            } else {
                int size = bundle.getInt("dirWorldsList_size");
                worldList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    worldList.add(WorldItem.deserialize(bundle.getByteArray("dirWorld_" + i)));
                }
            }
            if (step == BuildStep.SETTING) {
                // Replays the saved at-player state through the same debounced path as a user
                // toggle.
                scheduleSwitchUpdate(false, bundle.getBoolean("clickedSwitch"));
                applyButtonEnabled = bundle.getBoolean("buttonApply");
            }
            error = BuildError.valueOf(bundle.getString("errors"));
            // Restoring ends by initializing the screen for the restored step.
            initialize();
        }
    }

    @Override
    public void onInterstitialRequested(boolean show) {
        // The ad is shown from a zero-delay post on the main looper, so the callback can arrive on
        // any thread.
        if (show) new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AbstractInterstitial.getInstance().onShowAd(ActivityBuildingSetting.this);
            }
        }, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing layout is reported to the crash reporter and the activity is finished.
            setContentView(R.layout.activity_building_setting);
        } catch (Resources.NotFoundException e) {
            CrashReporter.getInstance().log(e);
            finish();
        }
        // The building must arrive as a serialized item under `JSON_OBJECT_KEY`. Without it, the
        // user gets an error toast and the activity closes.
        Serializable intentExtra = getIntent() != null ? getIntent().getSerializableExtra("JSON_OBJECT_KEY") : null;
        if (intentExtra != null) {
            SerializedItem serializedItem = (SerializedItem) intentExtra;
            buildingInfo = new BuildingInfo(serializedItem.getJson());
            String intentStep = getIntent().getStringExtra("step");
            String intentErrors = getIntent().getStringExtra("errors");
            // Overrides the step and error only when the intent carries both.
            if (intentStep != null && intentErrors != null) {
                step = BuildStep.valueOf(intentStep);
                error = BuildError.valueOf(intentErrors);
            }
            // A saved bundle takes priority; `persistState` then calls `initialize()` itself.
            if (savedInstanceState != null) {
                persistState(savedInstanceState, false);
            } else {
                initialize();
            }
            SessionManager.getInstance().logScreen(this, "BuildingSettingScreen",
                    buildingInfo != null ? buildingInfo.getId() : "");
        } else {
            ToastUtils.show(this, R.string.error);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.content_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.shop) return super.onOptionsItemSelected(menuItem);
        SessionManager.getInstance().logScreen(this, "ShopScreen");
        startActivity(new Intent(this, ActivityShop.class));
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        IronSource.onPause(ActivityBuildingSetting.this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        persistState(savedInstanceState, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        IronSource.onResume(ActivityBuildingSetting.this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        persistState(bundle, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LeveldbLib.stop();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ActivityItem.setupPages(this, buildingInfo, viewPager, pageIndicator, configuration.orientation);
    }

    /**
     * purchaseInProgress is reset only while the activity is alive.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Reads the static `instance` because this listener may be called after this object was
        // replaced.
        Activity activity = instance;
        if (activity != null && !activity.isFinishing()) {
            purchaseInProgress = false;
            if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
                ReviewManager.getInstance().requestReview(ActivityBuildingSetting.instance);
                for (Purchase purchase : list) {
                    // A purchase that is not yet `PURCHASED` shows the loading dialog and
                    // schedules its dismissal after 180000 ms (3 * 60 * 1000). A completed
                    // purchase hides the dialog and, when it includes `offerSku`, switches the
                    // minimap on.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        showLoading();
                        new Handler(Looper.getMainLooper()).postDelayed(this::hideLoading, 3 * 60 * 1000L);
                    } else {
                        hideLoading();
                        if (purchase.getSkus().contains(offerSku)) {
                            scheduleSwitchUpdate(true, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates a row without a parent. The texts are filled only when both text views exist, and a
     * tap selects the world and opens settings.
     */
    public View createWorldItem(WorldItem world) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_item_list_choose_map, null);
        TextView titleView = view.findViewById(R.id.textView_title);
        TextView lastGameView = view.findViewById(R.id.textView_lastGame);
        if (titleView != null && lastGameView != null) {
            titleView.setText(world.toString());
            lastGameView.setText(world.getLastPlayedText(instance));
        }
        view.setOnClickListener(v -> onMapSelected(world, v));
        return view;
    }

    /**
     * Ends by binding the listeners, which need every view above already resolved.
     */
    public final void bindViews() {
        viewPager = findViewById(R.id.viewPager);
        pageIndicator = findViewById(R.id.pageIndicatorView);
        settingLayout = findViewById(R.id.linearLayout_build_setting);
        chooseMapLayout = findViewById(R.id.linearLayout_chooseMap);
        titleText = findViewById(R.id.textView_title);
        buildStartButton = findViewById(R.id.button_buildStart);
        settingsContainer = findViewById(R.id.layout_setting);
        buildingLayout = findViewById(R.id.layout_building);
        atPlayerPositionSwitch = findViewById(R.id.switch_atPlayerPosition);
        minimapSwitch = findViewById(R.id.switch_minimap);
        minimapGoldText = findViewById(R.id.textView_minimap_gold);
        minimapGoldSwitch = findViewById(R.id.switch_minimap_gold);
        minimapLayout = findViewById(R.id.linearLayout_minimap);
        switchMinimapLayout = findViewById(R.id.linearLayout_switch_minimap);
        switchMinimapGoldLayout = findViewById(R.id.linearLayout_switch_minimap_gold);
        editX = findViewById(R.id.editTextNumberSigned_X);
        editZ = findViewById(R.id.editTextNumberSigned_Z);
        applyXZButton = findViewById(R.id.button_applyXZ);
        heightText = findViewById(R.id.textView_height);
        heightPlusButton = findViewById(R.id.imageButton_height_plus);
        heightMinusButton = findViewById(R.id.imageButton_height_minus);
        miniMapView = findViewById(R.id.miniMapView);
        sizeXText = findViewById(R.id.textView_miniMap_sizeX);
        sizeZText = findViewById(R.id.textView_miniMap_sizeZ);
        rotation0Icon = findViewById(R.id.imageView_rotation_0);
        rotationMinus90Icon = findViewById(R.id.imageView_rotation_m90);
        rotation90Icon = findViewById(R.id.imageView_rotation_90);
        rotation180Icon = findViewById(R.id.imageView_rotation_180);
        buildProgressBar = findViewById(R.id.progressBar_build);
        successIcon = findViewById(R.id.imageView_progress_successfully);
        errorIcon = findViewById(R.id.imageView_progress_error);
        progressIcon = findViewById(R.id.imageView_progress_icon);
        buildingMiniIcon = findViewById(R.id.imageView_building_mini);
        messageText1 = findViewById(R.id.textView_message_1);
        messageText2 = findViewById(R.id.textView_message_2);
        messageText3 = findViewById(R.id.textView_message_3);
        progressLayout = findViewById(R.id.layout_progress);
        finishButtonsLayout = findViewById(R.id.layout_finish_buttons);
        openMinecraftLayout = findViewById(R.id.layout_open_minecraft);
        backToCatalogueLayout = findViewById(R.id.layout_back_to_catalogue);
        tryAgainLayout = findViewById(R.id.layout_try_again);
        undoBuildingLayout = findViewById(R.id.layout_undo_building);
        scrollView = findViewById(R.id.scrollView);
        newPatchIcon = findViewById(R.id.imageView_new_patch);
        chooseProgressBar = findViewById(R.id.progressBar_choose);
        unexploredMapLayout = findViewById(R.id.linearLayout_unexploredMapDetected);
        bindListeners();
    }

    /**
     * Ordinals are used as activity result codes, so reordering these constants changes what
     * callers receive.
     */
    public enum BuildAction {
        OPEN_MINECRAFT,
        TRY_AGAIN,
        BACK_TO_CATALOGUE,
        UNDO_BUILDING,
        NEW_GET_PERMISSION
    }

    /**
     * Names are saved to the bundle and read back with `valueOf`, so renaming a constant breaks
     * restoring it. `messageResId` is the failure text shown on the result screen.
     */
    public enum BuildError {
        NO_COPY_TO_WORLD(R.string.buildings_something_went_wrong),
        LIB_NO_REPORT(R.string.buildings_something_went_wrong),
        LIB_GET_SLICE(R.string.buildings_failed_to_read_data_update_minecraft),
        LIB_OPEN_DB(R.string.buildings_failed_to_open_your_world),
        LIB_OPEN_DB_MODEL(R.string.buildings_ailed_to_open_the_model),
        LIB_SET_SLICE(R.string.buildings_something_went_wrong),
        ROTATION(R.string.buildings_failed_to_write_data),
        MEMORY(R.string.buildings_insufficient_internal_storage_on_device),
        COPY_WORLD_MODEL(R.string.buildings_failed_to_unpack_the_model),
        WORLD_MODEL_READ(R.string.buildings_failed_to_open_the_model_restart_app),
        BACKUP_WORLD(R.string.buildings_failed_to_create_spare_world_save),
        OTHER(R.string.buildings_something_went_wrong);

        public final int messageResId;

        BuildError(int messageResId) {
            this.messageResId = messageResId;
        }
    }

    /**
     * `persistState` compares ordinals against `LIST_WORLD` and saves the names, so both the order
     * and the names of these constants matter.
     */
    public enum BuildStep {
        LIST_WORLD,
        SETTING,
        BUILDING,
        SUCCESSFULLY,
        SUCCESSFULLY_AND_UNDO_BUILDING,
        FAILED
    }

}
