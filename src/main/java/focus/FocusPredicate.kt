package focus

import android.view.View

/**
 * Tells whether a view counts as focused.
 */
fun interface FocusPredicate {
    fun isFocused(view: View): Boolean
}
