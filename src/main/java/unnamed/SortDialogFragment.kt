/*
 * Shows a sorting dialog inside a parent FragmentViewPager and reports the user's choice back to
 * it. The category spinner's listener (SortSpinnerListener) sets sortMode and decides which
 * controls are visible. The sorting and date radio groups then fill sortOrder or dateFilter, and
 * the apply button sends all three values through onSortApplied. In the version category, tapping
 * a list row calls onVersionSelected and dismisses the dialog straight away. Instances must come
 * from newInstance, because onCreateView reads its arguments, and bindViews must run before any
 * listener touches the lateinit views.
 */
package unnamed

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appblockgames.buildings.autobuilder.mcpe.R

class SortDialogFragment : BaseDialogFragment() {
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Read from arguments in onCreateView; SortSpinnerListener uses it to decide whether the five
     * weight-range buttons appear under the first category.
     */
    internal var hasBasket = false

    /**
     * Written only by SortSpinnerListener (1 weight, 2 date, 3 version, 4 downloads); stays -1
     * until the spinner reports a selection.
     */
    internal var sortMode = -1
    /**
     * Codes 1 and 2 come from ascending and descending, 3 to 7 from the weight ranges; -1 means no
     * sorting choice.
     */
    private var sortOrder = -1
    /**
     * Codes 1 to 5 run from today to this month; -1 means no date choice.
     */
    private var dateFilter = -1
    private var sortingExist = 0
    private var contentMissing = false

    internal lateinit var applyButton: Button
    internal lateinit var categorySpinner: Spinner
    internal lateinit var sortingRadioGroup: RadioGroup
    internal lateinit var dateRadioGroup: RadioGroup
    internal lateinit var versionsRecyclerView: RecyclerView
    internal lateinit var radioWeight0To1: RadioButton
    internal lateinit var radioWeight1To2: RadioButton
    internal lateinit var radioWeight2To5: RadioButton
    internal lateinit var radioWeight5To10: RadioButton
    internal lateinit var radioWeight10Plus: RadioButton
    private lateinit var scrollView: NestedScrollView

    private lateinit var ascRadioButton: RadioButton
    private lateinit var descRadioButton: RadioButton
    private lateinit var todayRadioButton: RadioButton
    private lateinit var yesterdayRadioButton: RadioButton
    private lateinit var weekRadioButton: RadioButton
    private lateinit var last14DaysRadioButton: RadioButton
    private lateinit var thisMonthRadioButton: RadioButton

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        /**
         * The argument keys must match the ones onCreateView reads. A fragment built any other way
         * has no arguments, and requireArguments throws.
         */
        fun newInstance(hasBasket: Boolean, versionsList: ArrayList<String>, sortingExist: Int, flagForServer: Boolean): SortDialogFragment {
            val fragment = SortDialogFragment()
            val args = Bundle().apply {
                putBoolean("hasBasket", hasBasket)
                putBoolean("flagForServer", flagForServer)
                putStringArrayList("versions", versionsList)
                putInt("sortingExist", sortingExist)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The last matching check wins, but the group lets only one button be checked at a time. For
     * example, checking desc gives sortOrder 2 and clears dateFilter to -1, so only one kind of
     * choice reaches onSortApplied.
     */
    private fun onSortingChanged(group: RadioGroup, checkedId: Int) {
        if (ascRadioButton.isChecked) sortOrder = 1
        if (descRadioButton.isChecked) sortOrder = 2
        if (radioWeight0To1.isChecked) sortOrder = 3
        if (radioWeight1To2.isChecked) sortOrder = 4
        if (radioWeight2To5.isChecked) sortOrder = 5
        if (radioWeight5To10.isChecked) sortOrder = 6
        if (radioWeight10Plus.isChecked) sortOrder = 7
        dateFilter = -1
        applyButton.isEnabled = true
    }

    /**
     * This mirrors onSortingChanged. Checking the week button gives dateFilter 3 and resets
     * sortOrder to -1.
     */
    private fun onDateChanged(group: RadioGroup, checkedId: Int) {
        if (todayRadioButton.isChecked) dateFilter = 1
        if (yesterdayRadioButton.isChecked) dateFilter = 2
        if (weekRadioButton.isChecked) dateFilter = 3
        if (last14DaysRadioButton.isChecked) dateFilter = 4
        if (thisMonthRadioButton.isChecked) dateFilter = 5
        sortOrder = -1
        applyButton.isEnabled = true
    }

    /**
     * The cast throws unless the parent fragment is a FragmentViewPager. On success the dialog
     * dismisses itself after reporting.
     */
    private fun onApplyClick(view: View) {
        if (contentMissing) {
            Toast.makeText(requireContext(), getString(R.string.content_not_found), Toast.LENGTH_LONG).show()
        } else {
            val parentFragment = requireParentFragment() as FragmentViewPager
            parentFragment.onSortApplied(sortMode, dateFilter, sortOrder)
            dismiss()
        }
    }

    /**
     * The margin is changed only when the parameters support margins, and left, right and bottom
     * are forced to 0. requestLayout is needed because changing the parameters in place does not
     * trigger a new layout pass.
     */
    internal fun setTopMargin(view: View, topMargin: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(0, topMargin, 0, 0)
            view.requestLayout()
        }
    }

    /**
     * Repeats the orientation layout from bindViews: 100 px above the spinner in landscape, 0 in
     * portrait. Rotating therefore overwrites the 120 px that the version category sets.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scrollView.setPadding(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.sort_dialog_scroll_view_bottom_padding_landscape))
            setTopMargin(categorySpinner, 100)
        } else {
            setTopMargin(categorySpinner, 0)
            scrollView.setPadding(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.sort_dialog_scroll_view_bottom_padding_portrait))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.sorting_layout, container, false)

        hasBasket = requireArguments().getBoolean("hasBasket")
        val flagForServer = requireArguments().getBoolean("flagForServer")
        val versionsList: ArrayList<String> = (requireArguments().getStringArrayList("versions") ?: emptyList<String>()) as ArrayList<String>
        var categories = arrayOf(
            requireContext().getString(R.string.sort_by_weight),
            requireContext().getString(R.string.sort_by_date),
            requireContext().getString(R.string.sort_by_version),
            requireContext().getString(R.string.sort_by_number_of_downloads)
        )
        // Stored but not read anywhere in this class.
        sortingExist = requireArguments().getInt("sortingExist")

        bindViews(view, versionsList)

        // The server variant shows only version and downloads, so SortSpinnerListener adds 2 to
        // the position to keep the category indices aligned.
        if (flagForServer) {
            categories = arrayOf(
                getString(R.string.sort_by_version),
                getString(R.string.sort_by_number_of_downloads)
            )
        }

        val spinnerAdapter = SortOptionsAdapter(categories, requireContext())

        // These listeners are attached after bindViews, since the handlers read the lateinit
        // buttons. The spinner's adapter is set last, after its listener, so that the spinner's
        // first selection reaches SortSpinnerListener and sets the initial visibility.
        dateRadioGroup.setOnCheckedChangeListener { group, id -> onDateChanged(group, id) }
        sortingRadioGroup.setOnCheckedChangeListener { group, id -> onSortingChanged(group, id) }
        categorySpinner.onItemSelectedListener = SortSpinnerListener(flagForServer, this)
        categorySpinner.adapter = spinnerAdapter

        return view
    }

    private fun bindViews(view: View, versionsList: ArrayList<String>) {
        radioWeight0To1 = view.findViewById(R.id.radioButton_0_1)
        radioWeight1To2 = view.findViewById(R.id.radioButton_1_2)
        radioWeight2To5 = view.findViewById(R.id.radioButton_2_5)
        radioWeight5To10 = view.findViewById(R.id.radioButton_5_10)
        radioWeight10Plus = view.findViewById(R.id.radioButton_10)
        scrollView = view.findViewById(R.id.sortScrollView)
        ascRadioButton = view.findViewById(R.id.ascRadioButton)
        descRadioButton = view.findViewById(R.id.descRadioButton)
        todayRadioButton = view.findViewById(R.id.todayRadioButton)
        yesterdayRadioButton = view.findViewById(R.id.yesterdayRadioButton)
        weekRadioButton = view.findViewById(R.id.weekRadioButton)
        last14DaysRadioButton = view.findViewById(R.id.last14DaysRadioButton)
        thisMonthRadioButton = view.findViewById(R.id.thisMonthRadioButton)
        categorySpinner = view.findViewById(R.id.categorySpinner)
        applyButton = view.findViewById(R.id.applyButton)
        // Stays disabled until a radio button in either group is checked, or again after the
        // spinner reports no selection.
        applyButton.isEnabled = false
        applyButton.setOnClickListener { v -> onApplyClick(v) }
        sortingRadioGroup = view.findViewById(R.id.sortingRadioGroup)
        dateRadioGroup = view.findViewById(R.id.daysAddedRadioGroup)
        versionsRecyclerView = view.findViewById(R.id.versionsListRecyclerView)
        versionsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        versionsRecyclerView.setHasFixedSize(true)
        // Choosing a version does not go through the apply button: the row position goes straight
        // to the parent and the dialog closes.
        versionsRecyclerView.adapter = VersionsAdapter(versionsList, object : OnVersionPickedListener {
            override fun onVersionPicked(position: Int) {
                val parentFragment = requireParentFragment() as FragmentViewPager
                parentFragment.onVersionSelected(position)
                dismiss()
            }
        })

        // Same layout logic as onConfigurationChanged, applied once for the orientation at
        // creation time.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scrollView.setPadding(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.sort_dialog_scroll_view_bottom_padding_landscape))
            setTopMargin(categorySpinner, 100)
        } else {
            setTopMargin(categorySpinner, 0)
            scrollView.setPadding(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.sort_dialog_scroll_view_bottom_padding_portrait))
        }
    }
}
