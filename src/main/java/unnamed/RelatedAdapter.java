/*
 * Shows related items as vertical cards of picture and name, built in code without a layout file.
 * setItems replaces the list but does not notify the adapter, so the caller must trigger a redraw.
 * Each bind loads the item's first picture with Glide and sets a tap that opens ActivityItem with
 * the item's JSON.
 */
package unnamed;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrovan.project.activity.ActivityItem;
import com.calrovan.project.ui.RecyclerViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Related items, each with its first picture and its name; a tap opens the item.
 */
public class RelatedAdapter extends RecyclerView.Adapter<RelatedAdapter.Holder> {
    /**
     * This is the adapter's own list, so later changes to the list passed to setItems do not show.
     */
    private final List<Item> items = new ArrayList<>();

    public RelatedAdapter(RecyclerViewManager recyclerView) {
    }

    public void setItems(List<Item> list) {
        items.clear();
        items.addAll(list);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Item item = items.get(position);
        holder.name.setText(item.getName());
        // The image link can hold several links, and only the first is shown.
        String picture = StringUtils.splitLinks(item.getImageLink())[0];
        // Glide ties the load to the ImageView, so a recycled holder shows the new picture rather
        // than a stale one.
        Glide.with(holder.image).load(StringUtils.toFullUrl(picture)).into(holder.image);
        // The item's JSON travels as an extra under "JSON_OBJECT_KEY".
        holder.itemView.setOnClickListener(v -> v.getContext().startActivity(new Intent(v.getContext(), ActivityItem.class)
                .putExtra("JSON_OBJECT_KEY", new ItemJson(item.getJson()))));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(LinearLayout layout) {
            super(layout);
            layout.setOrientation(LinearLayout.VERTICAL);
            // This is 100 dp in pixels; at density 2.0 the picture is 200 px tall.
            int height = (int) (100 * layout.getResources().getDisplayMetrics().density);
            image = new ImageView(layout.getContext());
            // Cropping fills the fixed-height box without distorting the picture.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            name = new TextView(layout.getContext());
            layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            layout.addView(name);
            // RecyclerView needs its own LayoutParams type on item views; the card is full width,
            // and its height fits the picture and name.
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
