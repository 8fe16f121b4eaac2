/*
 * Spinner adapter that draws the selected category in black text on the closed spinner; it uses
 * the default single-line list item.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class SortOptionsAdapter(
    categories: Array<String>,
    context: Context,
) : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, categories) {
    /**
     * Only the closed view is recolored. The drop-down rows come from getDropDownView, which is
     * not overridden, so they keep the default text color.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val textView = view.findViewById<TextView>(android.R.id.text1)
        textView.setTextColor(Color.BLACK)
        return view
    }
}
