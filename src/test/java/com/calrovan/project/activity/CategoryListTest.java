/*
 * Robolectric tests of the category list and its sort dialog, run against the content server. open
 * starts ActivityCategory with a "#"-prefixed fragment name and waits for rows, and names lays the
 * list out at a fixed size and reads each row's title. dialog and apply drive the
 * SortDialogFragment held by the first fragment, and they idle the main looper so each choice
 * reaches the list.
 */
package com.calrovan.project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appblockgames.buildings.autobuilder.mcpe.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContentServerRule;
import unnamed.FragmentViewPager;
import unnamed.ItemJson;
import unnamed.SortDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {
    @Rule
    public ContentServerRule content = new ContentServerRule();

    private ActivityCategory activity;

    private void open(String name) {
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", name);
        activity = Robolectric.buildActivity(ActivityCategory.class, intent).setup().get();
        // Waits until rows appear, since the items load in the background.
        ContentServerRule.await(() -> !names().isEmpty());
    }

    /** The names the list shows, top to bottom. */
    private List<String> names() {
        RecyclerView list = activity.findViewById(R.id.itemsRecyclerView);
        // A fixed 480 by 1600 pixel layout makes the list create its row views; rows beyond that
        // height are not counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.itemName)).getText().toString());
        }
        return names;
    }

    /** Opens the sort dialog and picks the spinner's category. */
    private View dialog(int category) {
        activity.findViewById(R.id.sortButton).performClick();
        // Idling runs the pending show, so the dialog fragment can then be found by its "sort"
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentViewPager list = (FragmentViewPager) activity.getSupportFragmentManager().getFragments().get(0);
        View view = ((SortDialogFragment) list.getChildFragmentManager().findFragmentByTag("sort")).requireView();
        ((Spinner) view.findViewById(R.id.categorySpinner)).setSelection(category);
        // Idles again so the spinner's selection listener runs before any option is picked.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private List<String> apply(View dialog, int radioButton) {
        dialog.findViewById(radioButton).performClick();
        dialog.findViewById(R.id.applyButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return names();
    }

    @Test
    public void dialogResultReachesTheList() {
        open("#Maps");
        assertEquals(List.of("Sky Island", "Maze Run", "Parkour Tower"), names());
        // Ascending order, the 2 to 5 range, yesterday and the last 14 days each give the rows
        // listed.
        assertEquals(List.of("Sky Island", "Parkour Tower", "Maze Run"), apply(dialog(0), R.id.ascRadioButton));
        assertEquals(List.of("Parkour Tower"), apply(dialog(0), R.id.radioButton_2_5));
        assertEquals(List.of("Sky Island"), apply(dialog(1), R.id.yesterdayRadioButton));
        assertEquals(List.of("Sky Island", "Parkour Tower"), apply(dialog(1), R.id.last14DaysRadioButton));

        RecyclerView versions = dialog(2).findViewById(R.id.versionsListRecyclerView);
        // measure(0, 0) uses unspecified specs, and the later layout gives the version list a size
        // so its rows exist.
        versions.measure(0, 0);
        versions.layout(0, 0, 480, 600);
        assertEquals("1.18", ((TextView) versions.getChildAt(1)).getText().toString());
        // Tapping the second version, 1.18, filters at once without the apply button, leaving Maze
        // Run.
        versions.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Maze Run"), names());
    }

    @Test
    public void serversOfferVersionAndDownloadsAndApplyWaitsForAChoice() {
        open("#Servers");
        View dialog = dialog(1);
        // Servers offer only two spinner categories, and apply stays disabled until an order is
        // chosen.
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.categorySpinner)).getCount());
        assertFalse(dialog.findViewById(R.id.applyButton).isEnabled());
        dialog.findViewById(R.id.descRadioButton).performClick();
        assertTrue(dialog.findViewById(R.id.applyButton).isEnabled());
        // Descending then ascending: the last choice wins, putting Survival Land before Block
        // Party.
        assertEquals(List.of("Survival Land", "Block Party"), apply(dialog, R.id.ascRadioButton));
    }

    @Test
    public void tapOpensTheItemScreenWithTheItemsJson() throws Exception {
        open("#Mods");
        ((RecyclerView) activity.findViewById(R.id.itemsRecyclerView)).getChildAt(1).performClick();
        // Started by tapping the second row, so its ItemJson extra must be that row's item.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityItem.class.getName(), started.getComponent().getClassName());
        ItemJson json = (ItemJson) started.getSerializableExtra("JSON_OBJECT_KEY");
        assertNotNull(json);
        assertEquals("Pet Dragons", json.getJson().getString("name"));
        assertEquals("1.19", json.getJson().getString("version"));
    }
}
