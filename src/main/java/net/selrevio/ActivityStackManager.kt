/*
 * Keeps one shared list of live BaseActivity instances, created lazily through Accessor.obtain.
 * Activities join in addActivity and leave when their lifecycle reports ON_DESTROY, and
 * findActivity looks them up by class.
 */
package net.selrevio

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class ActivityStackManager private constructor() {
    class Accessor {
        fun obtain(): ActivityStackManager {
            if (instance == null) {
                instance = ActivityStackManager()
            }
            return instance!!
        }
    }

    private val activities = ArrayList<BaseActivity>()

    /**
     * Returns the first entry whose simple class name equals that of activityClass; when none
     * matches, Class.cast(null) yields null.
     */
    fun <T> findActivity(activityClass: Class<T>): T? {
        return accessor.obtain()
            .activities
            .find { activity -> activity.javaClass.simpleName == activityClass.simpleName }
            .let { activityClass.cast(it) }
    }

    fun addActivity(activity: BaseActivity) {
        activities.add(activity)
        // Removal on ON_DESTROY keeps destroyed activities out of later findActivity lookups.
        activity.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    activities.remove(activity)
                }
            })
    }

    companion object {
        private var instance: ActivityStackManager? = null
        val accessor = Accessor()
    }
}
