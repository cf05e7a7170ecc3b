/*
 * Shows short toasts from text or string resources; every overload ends in showText, so thread and
 * context handling live in one place.
 */
package net.selrevio.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Every toast of the app. Callable from any thread: off the main thread the toast is posted to it.
 */
object ToastUtil {
    fun showText(context: Context, text: CharSequence) {
        // The application context keeps a pending toast from holding on to an activity.
        val appContext = context.applicationContext
        val show = Runnable { Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
    }

    fun showToast(context: Context, @StringRes resId: Int) {
        // The resource is resolved with the caller's context before any posting.
        showText(context, context.getString(resId))
    }

    fun show(context: Context, text: CharSequence) {
        showText(context, text)
    }

    fun show(context: Context, @StringRes resId: Int) {
        showToast(context, resId)
    }

    fun showRes(context: Context, @StringRes resId: Int) {
        showToast(context, resId)
    }
}
