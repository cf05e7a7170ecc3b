/*
 * Shows a view while loading and removes it from layout otherwise; a null view is ignored.
 */
package net.selrevio.common.utils

import android.view.View

object LoadingHelper {
    fun setLoading(view: View?, loading: Boolean) {
        view?.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
