/*
 * Shows one catalogue category as a list. onCreateView derives the category from the tile action,
 * and loadItems fetches it on a worker thread. The result goes back to the main thread, where
 * onItemsLoaded stores the full list and collects the distinct versions. The sort dialog, a child
 * fragment, reports back through onSortApplied and onVersionSelected. Each of these copies the
 * full list, sorts or filters the copy and gives it to the adapter, so items itself is never
 * reordered. Tapping a row opens the item screen with that item's JSON.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.bumptech.glide.Glide;
import com.calrovan.project.activity.ActivityItem;
import com.calrovan.project.util.network.NetworkManager;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One category's items from the content server, with the sort dialog as its child fragment.
 * Every sort or filter starts again from the whole category.
 */
public class FragmentViewPager extends Fragment {
    /**
     * Bytes in a mebibyte; turns the weight-range bounds into byte counts comparable with
     * Item.getSize.
     */
    private static final long MB = 1024 * 1024;

    /**
     * The whole category as last loaded; all sorting and filtering work on copies of it.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * Distinct non-empty versions in first-seen order; the dialog gets this list, and
     * onVersionSelected indexes it by the position the dialog returns, so the two must stay in
     * step.
     */
    private final ArrayList<String> versions = new ArrayList<>();
    private final ItemsAdapter adapter = new ItemsAdapter();
    private String category;
    /**
     * 0 until the first sort or version filter is applied, then 1; handed to the dialog.
     */
    private int sortingExist;

    /** The tile's action, e.g. "#Maps" or "#BuildingsCategory", names the category. */
    public static FragmentViewPager newInstance(String name) {
        FragmentViewPager fragment = new FragmentViewPager();
        Bundle args = new Bundle();
        args.putString("FRAGMENT_NAME", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // Strips "#" and "Category" from the action, e.g. "#BuildingsCategory" becomes "Buildings"
        // and "#Maps" becomes "Maps"; the result goes into the request path and the Servers check.
        category = requireArguments().getString("FRAGMENT_NAME", "").replace("#", "").replace("Category", "");
        RecyclerView list = view.findViewById(R.id.itemsRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        view.findViewById(R.id.sortButton).setOnClickListener(v -> showSortDialog());
        // The fields live as long as the fragment instance, so a recreated view reuses the loaded
        // list and the adapter instead of fetching again.
        if (items.isEmpty()) loadItems();
        return view;
    }

    private void loadItems() {
        // Created on the calling (main) thread so the worker can hand its result back to the UI
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<Item> loaded = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(NetworkManager.get("/catalogue/" + category));
                for (int i = 0; i < array.length(); i++) loaded.add(new Item(array.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posting keeps every change to items, versions and the adapter on the main thread.
            handler.post(() -> onItemsLoaded(loaded));
        }).start();
    }

    private void onItemsLoaded(List<Item> loaded) {
        items.clear();
        items.addAll(loaded);
        versions.clear();
        for (Item item : items) {
            if (!item.getVersion().isEmpty() && !versions.contains(item.getVersion())) versions.add(item.getVersion());
        }
        adapter.show(items);
    }

    private void showSortDialog() {
        // Weight ranges only make sense for items that have a file size.
        boolean hasBasket = false;
        for (Item item : items) hasBasket |= item.getSize() > 0;
        // The last flag is true only for the Servers category, ignoring case.
        SortDialogFragment.Companion.newInstance(hasBasket, versions, sortingExist, "Servers".equalsIgnoreCase(category))
                .show(getChildFragmentManager(), "sort");
    }

    /**
     * sortMode 1 weight, 2 date, 3 version, 4 downloads; sortOrder 1 ascending, 2 descending,
     * 3 to 7 a weight range; dateFilter 1 today, 2 yesterday, 3 this week, 4 last 14 days, 5 this month.
     */
    public void onSortApplied(int sortMode, int dateFilter, int sortOrder) {
        List<Item> result = new ArrayList<>(items);
        // Orders 1 and 2 sort; orders 3 to 7 only filter by weight and keep the server's order.
        if (sortOrder == 1 || sortOrder == 2) {
            Collections.sort(result, comparator(sortMode));
            // Descending is the ascending sort reversed, so items that compare equal also come out
            // in reverse.
            if (sortOrder == 2) Collections.reverse(result);
        } else if (sortOrder >= 3 && sortOrder <= 7) {
            // Bounds in MiB give the ranges [0,1), [1,2), [2,5), [5,10) and 10 and up; e.g.
            // sortOrder 4 keeps 1048576 <= size < 2097152. The last bound is divided by MB so
            // multiplying it back cannot overflow. Items with size 0 fall into the first range.
            long[] bounds = {0, 1, 2, 5, 10, Long.MAX_VALUE / MB};
            long from = bounds[sortOrder - 3] * MB, to = bounds[sortOrder - 2] * MB;
            result.removeIf(item -> item.getSize() < from || item.getSize() >= to);
        }
        // The date filter applies on top of whichever sort or weight filter ran above.
        if (dateFilter >= 1 && dateFilter <= 5) {
            // Starts from today's local midnight; for dateFilter 1 the window is midnight onward
            // with no upper end.
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            long today = start.getTimeInMillis(), end = Long.MAX_VALUE;
            // Yesterday is the half-open day [yesterday's midnight, today's midnight).
            if (dateFilter == 2) {
                end = today;
                start.add(Calendar.DAY_OF_YEAR, -1);
            } else if (dateFilter == 3) {
                while (start.get(Calendar.DAY_OF_WEEK) != start.getFirstDayOfWeek()) start.add(Calendar.DAY_OF_YEAR, -1);
            } else if (dateFilter == 4) {
                // Midnight fourteen days ago onward, so today plus the fourteen days before it.
                start.add(Calendar.DAY_OF_YEAR, -14);
            } else if (dateFilter == 5) {
                start.set(Calendar.DAY_OF_MONTH, 1);
            }
            long from = start.getTimeInMillis(), to = end;
            // An item without a parsable date has dateOf 0, which is before any from, so every
            // date filter drops it.
            result.removeIf(item -> dateOf(item) < from || dateOf(item) >= to);
        }
        sortingExist = 1;
        adapter.show(result);
    }

    /** Keeps the items of the version at that position of the list the dialog was given. */
    public void onVersionSelected(int position) {
        List<Item> result = new ArrayList<>();
        for (Item item : items) {
            // position must be a valid index into versions. Items whose version is empty never
            // match a listed version.
            if (item.getVersion().equals(versions.get(position))) result.add(item);
        }
        sortingExist = 1;
        adapter.show(result);
    }

    /**
     * Any sortMode other than 1 to 3 sorts by downloads.
     */
    private static Comparator<Item> comparator(int sortMode) {
        switch (sortMode) {
            case 1: return Comparator.comparingLong(Item::getSize);
            case 2: return Comparator.comparingLong(FragmentViewPager::dateOf);
            case 3: return (a, b) -> compareVersions(a.getVersion(), b.getVersion());
            default: return Comparator.comparingInt(item -> item.downloadCount);
        }
    }

    /** "1.9" comes before "1.20". */
    private static int compareVersions(String a, String b) {
        // Compares numerically part by part; e.g. "1.9" vs "1.20" gives 9 < 20, so -1. A missing
        // part counts as 0, so "1.2" equals "1.2.0".
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * A non-numeric part also counts as 0, so "1.x" equals "1.0", and an empty version equals "0".
     */
    private static long part(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The day the item was added ("date", yyyy-MM-dd) in milliseconds; 0 if it has none. */
    private static long dateOf(Item item) {
        try {
            // A missing "date" reads as an empty string, which fails to parse and yields 0. The
            // parsed day is midnight in the default time zone, the same zone the date filter's
            // midnights use.
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(item.getJson().optString("date"));
            return date == null ? 0 : date.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.Holder> {
        private final List<Item> shown = new ArrayList<>();

        /**
         * Copies the entries, so later changes to the caller's list don't reach the shown rows
         * until show is called again.
         */
        void show(List<Item> list) {
            shown.clear();
            shown.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Item item = shown.get(position);
            holder.name.setText(item.getName());
            String link = item.getImageLink();
            // Only the first of the comma-separated picture links is shown; with no image key
            // nothing is loaded.
            if (link != null) Glide.with(holder.image).load(StringUtils.toFullUrl(StringUtils.splitLinks(link)[0])).into(holder.image);
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), ActivityItem.class);
                // The whole item JSON travels to the item screen as a serializable extra under
                // this key.
                intent.putExtra("JSON_OBJECT_KEY", new ItemJson(item.getJson()));
                v.getContext().startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView name;

            Holder(View view) {
                super(view);
                image = view.findViewById(R.id.itemImage);
                name = view.findViewById(R.id.itemName);
            }
        }
    }
}
