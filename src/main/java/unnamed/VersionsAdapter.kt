/*
 * Binds each name to the platform's simple_list_item_1 row, whose text1 view shows it; the adapter
 * never changes its list.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One row per version name; a tap reports the row's position to the listener.
 */
class VersionsAdapter(
    private val versions: List<String>,
    private val listener: OnVersionPickedListener
) : RecyclerView.Adapter<VersionsAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text = view.findViewById<View>(android.R.id.text1) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = versions[position]
        // The position is read at tap time, not at bind time, so the listener gets the row's
        // current index; a row no longer in the adapter reports RecyclerView.NO_POSITION.
        holder.itemView.setOnClickListener { listener.onVersionPicked(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = versions.size
}
