/*
 * Builds the main menu screen. onCreate reads the menu asset into menuItems and shows the entries
 * as a two-column grid. Every tile holder gets the billing manager and the full list. It then
 * starts a background thread that fetches the content server's hot list, inserts ad placeholders
 * and hands the pages back to the UI thread, where showSlider builds the pager adapter. A
 * successful sign-in result stores a preference flag and rebinds every tile.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.calrovan.project.adapter.ItemViewPagerAdapter;
import com.calrovan.project.util.network.NetworkManager;

import org.json.JSONArray;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The main menu: the tiles of the menu asset, and a slider over the content server's hot list
 * with an ad page after every second item unless ads are off.
 */
public class AppActivity extends HostActivity {
    /**
     * Filled once in onCreate before the adapter is attached; the adapter reads this list
     * directly, so a later change needs a notify call.
     */
    public final List<MenuItemData> menuItems = new ArrayList<>();
    public BillingClientManager billingManager;
    public ItemViewPagerAdapter sliderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        // Created before the grid is bound so that every tile gets the same manager.
        billingManager = new BillingClientManager(this);
        try (InputStream in = getAssets().open("menu.json")) {
            JSONArray tiles = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // A malformed tile ends the loop; tiles parsed before it stay in the list, and the
            // screen still opens.
            for (int i = 0; i < tiles.length(); i++) menuItems.add(new MenuItemData(tiles.getJSONObject(i)));
        } catch (Exception e) {
            CrashReporter.getInstance().log(e);
        }
        RecyclerView menu = findViewById(R.id.recyclerViewMenu);
        menu.setLayoutManager(new GridLayoutManager(this, 2));
        menu.setAdapter(new RecyclerView.Adapter<MenuItemViewHolder>() {
            @NonNull
            @Override
            public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new MenuItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
                // Each tile gets the activity, the billing manager, its own entry and the whole
                // list.
                holder.bind(AppActivity.this, billingManager, menuItems.get(position), menuItems);
            }

            @Override
            public int getItemCount() {
                return menuItems.size();
            }
        });
        // Runs off the main thread because NetworkManager.get blocks on the network.
        new Thread(this::loadSlider).start();
    }

    /** The YouTube sign-in (request 777): once signed in, the subscription is kept and the tiles rebound. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 777 && resultCode == RESULT_OK) {
            // Only a successful result for request 777 gets here; the flag is written with apply,
            // and then every tile is bound again.
            PrefsStorage.prefs().edit().putBoolean("YOUTUBE_SUBSCRIPTION_KEY", true).apply();
            ((RecyclerView) findViewById(R.id.recyclerViewMenu)).getAdapter().notifyDataSetChanged();
        }
    }

    private void loadSlider() {
        List<SliderItem> items = new ArrayList<>();
        // Ad pages are left out when the build turns ads off or the player is premium.
        boolean disabledForUser = AppConfig.adsDisabled || PremiumUtils.isPremium();
        try {
            JSONArray hot = new JSONArray(NetworkManager.get("/catalogue/hot"));
            for (int i = 0; i < hot.length(); i++) {
                items.add(new SliderItem(hot.getJSONObject(i)));
                // An ad placeholder follows every odd index: 5 hot items give item, item, ad,
                // item, item, ad, item, which is 7 pages.
                if (!disabledForUser && i % 2 == 1) items.add(new SliderItem(null));
            }
        } catch (Exception e) {
            // A network, HTTP or JSON failure keeps the pages built before it; a failure on the
            // request itself leaves the list empty.
            CrashReporter.getInstance().log(e);
        }
        // The adapter works on views, so the list goes back to the UI thread.
        runOnUiThread(() -> showSlider(items));
    }

    private void showSlider(List<SliderItem> items) {
        // The activity can be destroyed while the request runs, and an empty list means no slider
        // at all.
        if (isDestroyed() || items.isEmpty()) return;
        sliderAdapter = new ItemViewPagerAdapter(items, this);
        sliderAdapter.attachViewPager((ViewPager) findViewById(R.id.viewPagerSlider));
        sliderAdapter.startTimer();
    }
}
