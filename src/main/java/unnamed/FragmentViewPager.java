package unnamed;

import androidx.fragment.app.Fragment;

public class FragmentViewPager extends Fragment {
    public void onSortApplied(int sortMode, int dateFilter, int sortOrder) {}
    public void onVersionSelected(int position) {}
}
