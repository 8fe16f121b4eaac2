/*
 * Single-method callback interface; the implementer reacts to a version being chosen by its index.
 */
package unnamed

/**
 * Receives the list position of the version tapped in VersionsAdapter.
 */
interface OnVersionPickedListener {
    fun onVersionPicked(position: Int)
}
