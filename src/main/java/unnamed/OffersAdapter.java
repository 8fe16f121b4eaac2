/*
 * Shows offers as plain padded text rows, the task title above the coin count. Every row opens the
 * offer wall screen, not a per-offer target. setItems replaces the list without notifying, so the
 * caller must call notifyDataSetChanged afterwards.
 */
package unnamed;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.calrovan.project.activity.ActivityOfferWall;
import com.calrovan.project.ui.RecyclerViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers, each with its task and its coins; a tap opens the offer wall.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.Holder> {
    private final List<Offer> offers = new ArrayList<>();

    public OffersAdapter(RecyclerViewManager recyclerView) {
    }

    public void setItems(List<Offer> list) {
        offers.clear();
        offers.addAll(list);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        // 8 dp turned into pixels by the screen density, e.g. 8 × 2.0 = 16 px.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Offer offer = offers.get(position);
        TextView text = (TextView) holder.itemView;
        // The coin count is placed through the coins_amount_format string resource.
        text.setText(offer.title + "\n" + text.getContext().getString(R.string.coins_amount_format, offer.coins));
        text.setOnClickListener(v -> v.getContext().startActivity(new Intent(v.getContext(), ActivityOfferWall.class)));
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
