/*
 * Drives ActivityBuildingSetting end to end. world() writes game-style world folders to disk, and
 * start() launches the screen with the building as an intent extra and waits for its static
 * loadThread to finish. The tests then click views and read the activity's fields directly.
 * Building and undo run on the static buildThread, so finishBuild joins that thread and then idles
 * the main looper so results reach the views. placement() reopens a world's database to check
 * whether the build left its key, and tearDown joins any remaining build before destroying the
 * activity.
 */
package com.calrovan.project.apps.buildings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.calrovan.project.apps.buildings.activity.ActivityBuildingSetting;
import com.calrovan.project.leveldb.LeveldbLib;
import com.calrovan.stubs.ContentServer;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import unnamed.ContentServerRule;
import unnamed.ItemJson;
import unnamed.PurchaseManager;
import unnamed.WorldItem;
import unnamed.WorldLoader;

/**
 * The building setting screen as the item screen starts it, with worlds in the game's worlds folder
 * on (Robolectric's) external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingSettingTest {

    /**
     * size_y 5 is the height behind the clamping checks, and the file path ends in the same name
     * buildWithTheModel stores the model under.
     */
    private static final String BUILDING = "{\"name\":\"Stone Hut\",\"category\":\"Buildings\","
            + "\"file\":\"/buildings/files/stone_hut.zip\",\"size_x\":7,\"size_y\":5,\"size_z\":7}";
    /**
     * Kept from start() so that tearDown and recreate act on the activity the test launched.
     */
    private ActivityController<ActivityBuildingSetting> controller;

    @After
    public void tearDown() throws Exception {
        // buildThread is static and may still be running when the test ends; joining first keeps
        // it from reaching views after destroy.
        Thread build = ActivityBuildingSetting.buildThread;
        if (build != null) {
            build.join();
        }
        controller.pause().stop().destroy();
        // Idling after destroy lets queued main-thread work finish before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noWorldsShowsTheDialogThenCloses() {
        ActivityBuildingSetting activity = start();
        // With no world folders, the screen shows this dialog and stays open; only the positive
        // button makes it finish.
        AlertDialog dialog = dialog(activity, "buildings_no_maps_detected");
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void worldsListedOldestFirstAndChoosingOneShowsClampedSettings() throws Exception {
        // w1 was last played at 300 and w2 at 100, so oldest first puts w2 at index 0; both
        // level.dat names are "x", so the titles must come from levelname.txt.
        world("w1", "New world", 300, 0, 70, 0);
        world("w2", "Old world", 100, 8, 32767, 8);
        ActivityBuildingSetting activity = start();
        assertEquals("Old world", title(activity.chooseMapLayout.getChildAt(0)));
        assertEquals("New world", title(activity.chooseMapLayout.getChildAt(1)));

        activity.chooseMapLayout.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, activity.settingLayout.getVisibility());
        // Spawn height 32767 is above the limit: the building's top is put at 255.
        assertEquals("250", activity.heightText.getText().toString());
        // At the height limit the plus icon uses the off drawable, while minus stays active.
        assertEquals(R.drawable.buildings_plus_off, resId(activity.heightPlusButton));
        assertEquals(R.drawable.buildings_minus, resId(activity.heightMinusButton));
        // Rotation 0 is selected by default; choosing 90 turns the 0 icon off and sets the
        // minimap's rotation to 90.
        assertEquals(R.drawable.buildings_rotate_on, resId(activity.rotation0Icon));
        activity.rotation90Icon.performClick();
        assertEquals(R.drawable.buildings_rotate_on, resId(activity.rotation90Icon));
        assertEquals(R.drawable.buildings_rotate_off, resId(activity.rotation0Icon));
        assertEquals(90, activity.miniMapView.getRotationBuildInt());
    }

    @Test
    public void buildWritesThePlacementAndUndoRestoresTheBackup() throws Exception {
        // Spawn (8, 64, 8) lies in chunk 0, inside the chunk square world() writes, so the build
        // runs without the unexplored warning.
        File world = world("w1", "My world", 100, 8, 64, 8);
        ActivityBuildingSetting activity = buildWithTheModel();
        assertEquals(activity.getString(R.string.buildings_construction_successful), activity.messageText1.getText().toString());
        assertEquals(View.VISIBLE, activity.undoBuildingLayout.getVisibility());
        // A finished build leaves LeveldbLib.PLACEMENT_KEY in the world's database; undo must
        // remove it.
        assertNotNull(placement(world));

        activity.undoBuildingLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(placement(world));
        assertEquals(View.GONE, activity.undoBuildingLayout.getVisibility());
        assertNotNull(dialog(activity, "buildings_world_recovered"));
    }

    @Test
    public void undoFromADamagedBackupLeavesTheWorldAndKeepsUndo() throws Exception {
        File world = world("w1", "My world", 100, 8, 64, 8);
        ActivityBuildingSetting activity = buildWithTheModel();
        // Three bytes written over the backup path make the backup unreadable for the undo that
        // follows.
        Files.write(new File(WorldItem.getBackupDir()).toPath(), new byte[]{1, 2, 3});
        activity.undoBuildingLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog failed = dialog(activity, "buildings_world_recovered");
        // Failure uses the same dialog tag, so its text decides the outcome; the world, its
        // placement and the undo button must all stay for another try.
        assertTrue(shows(failed.getWindow().getDecorView(), activity.getString(R.string.buildings_recovery_failed)));
        assertTrue(new File(world, "level.dat").exists());
        assertNotNull(placement(world));
        assertEquals(View.VISIBLE, activity.undoBuildingLayout.getVisibility());
    }

    @Test
    public void unexploredLandWarnsAndAMissingModelEndsWithItsMessage() throws Exception {
        // Spawn x and z of 500 lie far outside the chunks written around the origin, so the screen
        // marks the land unexplored.
        world("w1", "Far world", 100, 500, 64, 500);
        ActivityBuildingSetting activity = start();
        activity.chooseMapLayout.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, activity.unexploredMapLayout.getVisibility());
        activity.buildStartButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog warning = dialog(activity, "buildings_no_maps_detected");
        // 496 is 31 × 16, the multiple of 16 at or below the spawn's 500.
        assertTrue(shows(warning.getWindow().getDecorView(), "(496, 496)"));
        // The negative button does not stop the build; with no model in the files dir it ends with
        // the unpack failure, try again shown and undo hidden.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        finishBuild();
        assertEquals(activity.getString(R.string.buildings_failed_to_unpack_the_model),
                activity.messageText2.getText().toString());
        assertEquals(View.VISIBLE, activity.tryAgainLayout.getVisibility());
        assertEquals(View.GONE, activity.undoBuildingLayout.getVisibility());
    }

    @Test
    public void minimapWithoutProLeadsToThePurchaseAndStaysOffUntilBought() throws Exception {
        world("w1", "My world", 100, 8, 64, 8);
        ActivityBuildingSetting activity = start();
        activity.chooseMapLayout.getChildAt(0).performClick();
        // Without pro, the gold switch starts a purchase; the 300 ms of looper time and the wait
        // for purchaseInProgress let that attempt end before the switch is checked as back off.
        activity.minimapGoldSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        ContentServerRule.await(() -> !activity.purchaseInProgress);
        assertFalse(activity.minimapGoldSwitch.isChecked());
        assertEquals(View.GONE, activity.minimapLayout.getVisibility());
        assertTrue(activity.atPlayerPositionSwitch.isChecked());

        // The store's answer to the flow the switch started reaches this screen: the offer bought, the minimap is on.
        PurchaseManager.getInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(
                new Purchase("{\"productId\":\"" + activity.offerSku + "\",\"purchaseState\":0,\"acknowledged\":true}", "")));
        // Handling the purchase update for offerSku on the looper turns the minimap switch on and
        // shows its layout.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertTrue(activity.minimapSwitch.isChecked());
        assertEquals(View.VISIBLE, activity.minimapLayout.getVisibility());
    }

    @Test
    public void settingsSurviveRecreation() throws Exception {
        world("w1", "My world", 100, 8, 64, 8);
        ActivityBuildingSetting activity = start();
        activity.chooseMapLayout.getChildAt(0).performClick();
        activity.rotation180Icon.performClick();
        activity.heightPlusButton.performClick();
        // recreate() makes a new activity instance; the chosen world, the open settings, height 64
        // + 1 = 65 and rotation 180 must carry over to it.
        controller.recreate();
        ActivityBuildingSetting restored = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My world", restored.selectedWorld.toString());
        assertEquals(View.VISIBLE, restored.settingLayout.getVisibility());
        assertEquals("65", restored.heightText.getText().toString());
        assertEquals(R.drawable.buildings_rotate_on, resId(restored.rotation180Icon));
    }

    private ActivityBuildingSetting start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBuildingSetting.class);
        try {
            // A JSON error becomes an AssertionError, so callers need no checked exception.
            intent.putExtra("JSON_OBJECT_KEY", new ItemJson(new JSONObject(BUILDING)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        controller = Robolectric.buildActivity(ActivityBuildingSetting.class, intent).setup();
        // Waiting for loadThread to become null means every test starts from the finished world
        // list.
        ContentServerRule.await(() -> ActivityBuildingSetting.loadThread == null);
        return controller.get();
    }

    /** Builds into the first world with the model the item screen downloads from the content server. */
    private ActivityBuildingSetting buildWithTheModel() throws Exception {
        // The model is stored under the app's external files dir; without it, a build fails as in
        // the unexplored test.
        File model = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "buildings/stone_hut.zip");
        model.getParentFile().mkdirs();
        ContentServer server = ContentServer.start(0);
        try (InputStream in = new URL(server.getUrl() + "/buildings/files/stone_hut.zip").openStream()) {
            Files.copy(in, model.toPath());
        } finally {
            // The stub server is stopped in finally, even when the download fails.
            server.stop();
        }
        ActivityBuildingSetting activity = start();
        activity.chooseMapLayout.getChildAt(0).performClick();
        build(activity);
        return activity;
    }

    private static void build(ActivityBuildingSetting activity) throws Exception {
        activity.buildStartButton.performClick();
        finishBuild();
    }

    private static void finishBuild() throws Exception {
        // With no build started, buildThread is null, so only the looper is idled.
        Thread build = ActivityBuildingSetting.buildThread;
        if (build != null) {
            build.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog(ActivityBuildingSetting activity, String tag) {
        // Throws NullPointerException when no fragment has the tag, so a missing dialog fails at
        // the lookup.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Depth-first search of the view tree for a TextView containing the text, so dialog messages
     * can be read without knowing their view ids.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String title(View item) {
        return ((TextView) item.findViewById(R.id.textView_title)).getText().toString();
    }

    private static int resId(ImageView view) {
        // Robolectric records which resource a drawable came from, so icon states compare against
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * A world folder as the game keeps it: levelname.txt, level.dat (header, then little-endian NBT
     * with a nested compound and a list among the values) and a database holding the chunks around
     * the origin.
     */
    private static File world(String folder, String name, long lastPlayed, int x, int y, int z) throws Exception {
        File dir = new File(WorldLoader.getWorldsDir(), folder);
        // db is created first so that LevelDB can open it below.
        new File(dir, "db").mkdirs();
        Files.write(new File(dir, "levelname.txt").toPath(), name.getBytes(StandardCharsets.UTF_8));
        // The header is two little-endian ints: the first written as 10, the second a placeholder
        // for the body length.
        ByteBuffer nbt = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN).putInt(10).putInt(0);
        tag(nbt, 10, "");
        // The nested compound holds a SpawnX of -999 and a float and is closed by the 0 byte after
        // the float, so a reader must use the top-level SpawnX, not the first one it meets.
        tag(nbt, 10, "abilities");
        tag(nbt, 3, "SpawnX").putInt(-999);
        tag(nbt, 5, "flySpeed").putFloat(0.05f).put((byte) 0);
        // A list whose element type is 3, with count 2 and values 1 and 20; a reader must skip it
        // correctly to reach the fields that follow.
        tag(nbt, 9, "lastOpenedWithVersion").put((byte) 3).putInt(2).putInt(1).putInt(20);
        tag(nbt, 8, "LevelName").putShort((short) 1).put((byte) 'x');
        tag(nbt, 4, "LastPlayed").putLong(lastPlayed);
        tag(nbt, 3, "SpawnX").putInt(x);
        tag(nbt, 3, "SpawnY").putInt(y);
        tag(nbt, 3, "SpawnZ").putInt(z);
        // The last 0 byte closes the root compound; the body length, position minus the 8 header
        // bytes, is written at offset 4.
        nbt.put((byte) 0).putInt(4, nbt.position() - 8);
        Files.write(new File(dir, "level.dat").toPath(), Arrays.copyOf(nbt.array(), nbt.position()));
        // try-with-resources closes the database so its lock is released before the activity opens
        // it.
        try (DB db = Iq80DBFactory.factory.open(new File(dir, "db"), new Options())) {
            for (int cx = -2; cx <= 2; cx++) {
                for (int cz = -2; cz <= 2; cz++) {
                    // Keys are 9 bytes: little-endian chunk x, chunk z, then the byte 44; the 5 ×
                    // 5 loop covers chunks -2 to 2.
                    db.put(ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).putInt(cx).putInt(cz).put((byte) 44).array(), new byte[]{1});
                }
            }
        }
        return dir;
    }

    private static ByteBuffer tag(ByteBuffer buffer, int type, String name) {
        // The name length is a char count, which equals the byte count only for ASCII names such
        // as these.
        return buffer.put((byte) type).putShort((short) name.length()).put(name.getBytes(StandardCharsets.UTF_8));
    }

    private static String placement(File world) throws Exception {
        try (DB db = Iq80DBFactory.factory.open(new File(world, "db"), new Options())) {
            // A null result means the key is absent, which is how a successful undo shows.
            byte[] value = db.get(LeveldbLib.PLACEMENT_KEY.getBytes(StandardCharsets.UTF_8));
            return value == null ? null : new String(value, StandardCharsets.UTF_8);
        }
    }
}
