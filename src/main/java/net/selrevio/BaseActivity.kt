/*
 * Base activity that registers each created instance with ActivityStackManager and gives
 * subclasses a toolbar with an up button that finishes the activity; MainActivity keeps its
 * toolbar plain.
 */
package net.selrevio

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

open class BaseActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackManager.accessor.obtain().addActivity(this)
    }

    val self get() = this

    /**
     * Builds an explicit intent for activityClass; the result comes back to onActivityResult
     * tagged with requestCode.
     */
    fun startClassForResult(activityClass: Class<out Activity?>, requestCode: Int) {
        val intent = Intent()
        intent.setClass(this, activityClass)
        startActivityForResult(intent, requestCode)
    }

    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        // MainActivity skips the title, home button and finish-on-navigation setup below.
        if (this is MainActivity)   return
        supportActionBar?.title = toolbar?.title
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar?.setNavigationOnClickListener {
            finish()
        }
    }
}
