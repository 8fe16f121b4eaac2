/*
 * Robolectric tests of the item screen against the content server that ContentServerRule starts.
 * Each test opens ActivityItem with an item as the catalogue serves it, waits on background work
 * with ContentServerRule.await, then checks texts, dialogs, started intents and coin totals.
 * Several tests first register the game in the shadow package manager. Some point
 * "content.server.url", the property getServerUrl prefers, at a missing path or a silent socket so
 * that a download fails or hangs.
 */
package com.calrovan.project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.calrovan.project.apps.buildings.activity.ActivityBuildingSetting;
import com.calrovan.project.util.network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import unnamed.CoinTracker;
import unnamed.ContentServerRule;
import unnamed.DownloadViewModel;
import unnamed.ItemJson;
import unnamed.MinecraftUtils;
import unnamed.SerializedItem;

@RunWith(RobolectricTestRunner.class)
public class ActivityItemTest {
    /**
     * The tests below use the rule's server field to stop the server and to read its likes and
     * reports.
     */
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens the item screen for a catalogue item, with its JSON as the category list passes it. */
    private ActivityItem open(String category, String name) throws Exception {
        // Reads the category list from the server and keeps the entry whose name matches, the last
        // one if several match; with no match json stays null.
        JSONArray items = new JSONArray(NetworkManager.get("/catalogue/" + category));
        JSONObject json = null;
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("name").equals(name)) json = items.getJSONObject(i);
        }
        Intent intent = new Intent(context, ActivityItem.class).putExtra("JSON_OBJECT_KEY", new ItemJson(json));
        ActivityItem activity = Robolectric.buildActivity(ActivityItem.class, intent).setup().get();
        // Filled likes text is the sign that the item's data has arrived, so the checks that
        // follow see a loaded screen.
        ContentServerRule.await(() -> activity.likesText.getText().length() > 0);
        return activity;
    }

    private static void installGame() {
        // Registers the game package with a launcher main activity, so the game counts as
        // installed and its launch intent resolves.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = MinecraftUtils.PACKAGE;
        packages.installPackage(info);
        ComponentName main = new ComponentName(MinecraftUtils.PACKAGE, MinecraftUtils.PACKAGE + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the standard message view of the latest dialog, which an alert dialog uses for its
        // text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void showsDetailsPerCategory() throws Exception {
        // A building shows its sizes with four spaces between axes, its likes and a prefixed
        // version.
        ActivityItem building = open("Buildings", "Stone Hut");
        assertEquals("X:7    Y:5    Z:7", ((TextView) building.findViewById(R.id.textView_buildings_sizes)).getText().toString());
        assertEquals(View.VISIBLE, building.findViewById(R.id.buildings_sizes).getVisibility());
        assertEquals("34", building.likesText.getText().toString());
        assertEquals("v1.20", building.versionText.getText().toString());

        ActivityItem servers = open("Servers", "Block Party");
        // A server's description is waited for on its own, since it may fill after the likes. It
        // must name the host and port and keep the server's own text, and the sizes row is hidden.
        ContentServerRule.await(() -> servers.descriptionText.getText().length() > 0);
        String description = servers.descriptionText.getText().toString();
        assertTrue(description, description.contains("play.blockparty.example") && description.contains("19132"));
        assertTrue(description.contains("Mini games all day long."));
        assertEquals(View.GONE, servers.findViewById(R.id.buildings_sizes).getVisibility());
    }

    @Test
    public void downloadsFromTheServerThenDeletes() throws Exception {
        installGame();
        ActivityItem activity = open("Maps", "Sky Island");
        File file = activity.item.getFile(activity);
        activity.downloadButton.performClick();
        // The delete button showing marks the end of the download: the file is then present, the
        // button reads open and the loading layout is hidden.
        ContentServerRule.await(() -> activity.deleteButton.getVisibility() == View.VISIBLE);
        assertTrue(file.isFile());
        assertEquals(context.getString(R.string.open), activity.downloadButton.getText().toString());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());

        activity.deleteButton.performClick();
        // Deleting is checked at once, with no wait, so it happens on the click itself.
        assertFalse(file.exists());
        assertEquals(View.GONE, activity.deleteButton.getVisibility());
        assertEquals(context.getString(R.string.download), activity.downloadButton.getText().toString());
    }

    @Test
    public void downloadErrorsAreShown() throws Exception {
        installGame();
        ActivityItem activity = open("Maps", "Sky Island");
        // The property is set after the screen opened, so only the download sees the missing path
        // and gets the server error.
        System.setProperty("content.server.url", server.server.getUrl() + "/missing");
        activity.downloadButton.performClick();
        ContentServerRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context.getString(R.string.file_server_error_description), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // With the server stopped, the next try fails to connect and shows the network message
        // instead; no partial file is left and the button stays visible.
        server.server.stop();
        activity.downloadButton.performClick();
        ContentServerRule.await(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context.getString(R.string.file_network_error_description), dialogMessage());
        assertFalse(activity.item.getFile(activity).exists());
        assertEquals(View.VISIBLE, activity.downloadButton.getVisibility());
    }

    @Test
    public void lowSpaceWarnsAndStartsNoDownload() throws Exception {
        installGame();
        ActivityItem activity = open("Maps", "Sky Island");
        // Replacing the view model with one that always warns tests the low-space path without
        // filling storage.
        activity.downloadViewModel = new DownloadViewModel(activity.getApplication()) {
            @Override
            public boolean hasWarning() {
                return true;
            }
        };
        activity.downloadButton.performClick();
        assertEquals(context.getString(R.string.content_warning), dialogMessage());
        // After the warning nothing is downloading, the pages stay visible and the button still
        // works.
        assertFalse(activity.downloadViewModel.isDownloading());
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
        assertTrue(activity.downloadButton.isEnabled());
    }

    @Test
    public void theRewardForHavingAnItemComesOnce() throws Exception {
        // The map file is created before the screen opens, so the item is already present.
        File map = new File(context.getExternalFilesDir(null), "maps/sky_island.mcworld");
        map.getParentFile().mkdirs();
        assertTrue(map.createNewFile());
        for (int i = 0; i < 2; i++) {
            // The item is opened by name only, twice; a coin total of 50 after both openings shows
            // the reward was paid once.
            Intent intent = new Intent(context, ActivityItem.class).putExtra("ITEM_NAME", "Sky Island");
            ActivityItem activity = Robolectric.buildActivity(ActivityItem.class, intent).setup().get();
            ContentServerRule.await(() -> activity.item != null);
        }
        assertEquals(50, CoinTracker.getCoins());
    }

    @Test
    public void likeIsSentOnceAndReportReachesTheServer() throws Exception {
        ActivityItem activity = open("Buildings", "Stone Hut");
        // Likes go from 34 to 35, back to 34, then to 35, so each press toggles the like and the
        // server ends at 35.
        activity.likeButton.performClick();
        ContentServerRule.await(() -> "35".contentEquals(activity.likesText.getText()));
        assertTrue(activity.liked);
        activity.likeButton.performClick();
        ContentServerRule.await(() -> "34".contentEquals(activity.likesText.getText()));
        activity.likeButton.performClick();
        ContentServerRule.await(() -> "35".contentEquals(activity.likesText.getText()));
        assertEquals(35, server.server.getLikes("Stone Hut"));

        activity.reportButton.performClick();
        ContentServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the report list's second reason; the server records it as the name, a colon and
        // the reason text.
        shadowOf(report.getListView()).performItemClick(1);
        ContentServerRule.await(() -> !server.server.reports.isEmpty());
        assertEquals("Stone Hut: Wrong description", server.server.reports.get(0));
    }

    @Test
    public void unlocksWithCoinsElseGoesToThePurchase() throws Exception {
        ActivityItem activity = open("Buildings", "Watch Tower");
        // The unlock label is the word followed by the price of 100 coins in the coins format.
        String unlock = context.getString(R.string.unlock) + " " + context.getString(R.string.coins_amount_format, 100);
        assertEquals(unlock, activity.downloadButton.getText().toString());

        activity.downloadButton.performClick();
        ContentServerRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // With too few coins the click ends in the purchase error, and the button stays enabled
        // with its label unchanged.
        assertEquals(context.getString(R.string.purchase_error), dialogMessage());
        assertTrue(activity.downloadButton.isEnabled());
        assertEquals(unlock, activity.downloadButton.getText().toString());

        CoinTracker.addCoins(150);
        activity.downloadButton.performClick();
        // 150 coins added minus the price of 100 leaves 50, and the item counts as unlocked.
        assertEquals(50, CoinTracker.getCoins());
        assertTrue(CoinTracker.isUnlocked(activity.item.getJson()));
        assertEquals(context.getString(R.string.download), activity.downloadButton.getText().toString());
    }

    @Test
    public void unlocksWithARewardedVideo() throws Exception {
        ActivityItem activity = open("Maps", "Maze Run");
        // This map unlocks by video: the test waits until the item counts as unlocked, and then
        // the button offers the download.
        assertEquals(context.getString(R.string.open_fer_view), activity.downloadButton.getText().toString());
        activity.downloadButton.performClick();
        ContentServerRule.await(() -> CoinTracker.isUnlocked(activity.item.getJson()));
        assertEquals(context.getString(R.string.download), activity.downloadButton.getText().toString());
        assertTrue(activity.downloadButton.isEnabled());
    }

    @Test
    public void importOpenAndJoinSendTheGamesIntents() throws Exception {
        installGame();
        File map = new File(context.getExternalFilesDir(null), "maps/sky_island.mcworld");
        map.getParentFile().mkdirs();
        assertTrue(map.createNewFile());
        ActivityItem maps = open("Maps", "Sky Island");
        maps.downloadButton.performClick();
        // With the file present, the click sends a view intent to the game package with a content
        // link to the map file.
        Intent importIntent = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, importIntent.getAction());
        assertEquals(MinecraftUtils.PACKAGE, importIntent.getPackage());
        assertEquals("content://com.appblockgames.buildings.autobuilder.mcpe.files/files/maps/sky_island.mcworld", importIntent.getDataString());

        ActivityItem join = open("Servers", "Block Party");
        join.downloadButton.performClick();
        Intent joinIntent = shadowOf(join).getNextStartedActivity();
        // The join link carries the URL-encoded server name, then the host and port after a pipe.
        assertEquals("minecraft://?addExternalServer=Block%20Party|play.blockparty.example:19132", joinIntent.getDataString());
        ContentServerRule.await(() -> join.viewPager.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, join.infoPanel.getVisibility());
        assertEquals(View.VISIBLE, join.likeButton.getVisibility());
        // After joining, the screen shows its pages and panels again, and the next click launches
        // the game.
        join.downloadButton.performClick();
        Intent openIntent = shadowOf(join).getNextStartedActivity();
        assertEquals(MinecraftUtils.PACKAGE, openIntent.getComponent().getPackageName());
    }

    @Test
    public void chooseWorldWithAccessStartsTheBuildingSetting() throws Exception {
        File model = new File(context.getExternalFilesDir(null), "buildings/stone_hut.zip");
        model.getParentFile().mkdirs();
        assertTrue(model.createNewFile());
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // Allowing the all-files access op lets the screen see storage access, so its button
        // offers to choose a world.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ActivityItem activity = open("Buildings", "Stone Hut");
        assertEquals(context.getString(R.string.buildings_choose_world), activity.downloadButton.getText().toString());
        activity.downloadButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityBuildingSetting.class.getName(), intent.getComponent().getClassName());
        assertEquals("Stone Hut", ((SerializedItem) intent.getSerializableExtra("JSON_OBJECT_KEY")).getJson().getString("name"));
        // The building setting screen is started for a result with request code 984 and receives
        // the item as a SerializedItem.
        assertEquals(984, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void backDuringADownloadAsksForASecondPress() throws Exception {
        installGame();
        ActivityItem activity = open("Maps", "Sky Island");
        // A socket that is bound but never answered keeps the download running for the back press
        // checks.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("content.server.url", "http://localhost:" + silent.getLocalPort());
            activity.downloadButton.performClick();
            ContentServerRule.await(() -> activity.downloadViewModel.isDownloading());
            activity.onBackPressed();
            // The first back press only warns with a toast and leaves the screen open.
            assertEquals(context.getString(R.string.press_again_to_cancell), ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());

            activity.onBackPressed();
            // The second press cancels the download, and no partial file stays.
            ContentServerRule.await(() -> !activity.downloadViewModel.isDownloading());
            assertFalse(activity.item.getFile(activity).exists());
        }
    }
}
