/*
 * Reacts to the category spinner in SortDialogFragment by writing its sortMode and switching which
 * controls are visible. It reads and changes the dialog's internal views directly, so it must run
 * only after the dialog's bindViews. The position is first mapped onto the full four-entry
 * category list, and one branch per category sets the mode and visibility.
 */
package unnamed

import android.view.View
import android.widget.AdapterView

class SortSpinnerListener(
    private val flagForServer: Boolean,
    private val sortDialog: SortDialogFragment
) : AdapterView.OnItemSelectedListener {

    /**
     * Nothing selected disables apply, so stale radio values cannot be sent.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        sortDialog.applyButton.isEnabled = false
    }

    /**
     * For example, with flagForServer true, position 1 (downloads) becomes n = 3, which gives
     * sortMode 4.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var n = position
        // The server list only shows the last two categories, so shift to their indices
        if (flagForServer) {
            n = n + 2
        }

        // Values of n outside 0 to 3 fall through with no change.
        when (n) {
            0 -> {
                sortDialog.sortMode = 1
                // Without a basket, the five weight buttons are hidden and only ascending or
                // descending can be chosen. With a basket, they are shown so sortOrder can take 3
                // to 7.
                if (!sortDialog.hasBasket) {
                    sortDialog.sortingRadioGroup.visibility = View.VISIBLE
                    sortDialog.dateRadioGroup.visibility = View.GONE
                    sortDialog.applyButton.visibility = View.VISIBLE
                    sortDialog.versionsRecyclerView.visibility = View.GONE
                    sortDialog.radioWeight0To1.visibility = View.GONE
                    sortDialog.radioWeight1To2.visibility = View.GONE
                    sortDialog.radioWeight2To5.visibility = View.GONE
                    sortDialog.radioWeight5To10.visibility = View.GONE
                    sortDialog.radioWeight10Plus.visibility = View.GONE
                } else {
                    sortDialog.radioWeight0To1.visibility = View.VISIBLE
                    sortDialog.radioWeight1To2.visibility = View.VISIBLE
                    sortDialog.radioWeight2To5.visibility = View.VISIBLE
                    sortDialog.radioWeight5To10.visibility = View.VISIBLE
                    sortDialog.radioWeight10Plus.visibility = View.VISIBLE
                    sortDialog.sortingRadioGroup.visibility = View.VISIBLE
                    sortDialog.dateRadioGroup.visibility = View.GONE
                    sortDialog.applyButton.visibility = View.VISIBLE
                    sortDialog.versionsRecyclerView.visibility = View.GONE
                }
            }
            1 -> {
                sortDialog.sortMode = 2
                sortDialog.dateRadioGroup.visibility = View.VISIBLE
                sortDialog.sortingRadioGroup.visibility = View.GONE
                sortDialog.versionsRecyclerView.visibility = View.GONE
                sortDialog.applyButton.visibility = View.VISIBLE
            }
            2 -> {
                sortDialog.sortMode = 3
                // The version list replaces the radio groups. The apply button is hidden because
                // picking a row reports and dismisses on its own. INVISIBLE keeps the spinner's
                // space in the layout.
                sortDialog.setTopMargin(sortDialog.categorySpinner, 120)
                sortDialog.dateRadioGroup.visibility = View.GONE
                sortDialog.sortingRadioGroup.visibility = View.GONE
                sortDialog.versionsRecyclerView.visibility = View.VISIBLE
                sortDialog.categorySpinner.visibility = View.INVISIBLE
                sortDialog.applyButton.visibility = View.GONE
            }
            3 -> {
                // Downloads reuses the sorting group with only ascending and descending, so the
                // weight buttons are hidden again.
                sortDialog.sortMode = 4
                sortDialog.dateRadioGroup.visibility = View.GONE
                sortDialog.sortingRadioGroup.visibility = View.VISIBLE
                sortDialog.applyButton.visibility = View.VISIBLE
                sortDialog.versionsRecyclerView.visibility = View.GONE
                sortDialog.radioWeight0To1.visibility = View.GONE
                sortDialog.radioWeight1To2.visibility = View.GONE
                sortDialog.radioWeight2To5.visibility = View.GONE
                sortDialog.radioWeight5To10.visibility = View.GONE
                sortDialog.radioWeight10Plus.visibility = View.GONE
            }
        }
    }
}
