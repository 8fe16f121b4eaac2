package unnamed

import androidx.fragment.app.DialogFragment

/**
 * Base of the app's dialog fragments. Subclasses inflate their own views in onCreateView.
 */
open class BaseDialogFragment : DialogFragment()
