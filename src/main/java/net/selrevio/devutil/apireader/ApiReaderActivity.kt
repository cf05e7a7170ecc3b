/*
 * Hosts the API reader in the shared toolbar-and-container layout.
 */
package net.selrevio.devutil.apireader

import android.os.Bundle
import net.selrevio.BaseActivity
import net.selrevio.R

/** Hosts ApiFragment. */
class ApiReaderActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general)
        setSupportActionBar(findViewById(R.id.toolbar))
        // On recreation the fragment manager restores the existing ApiFragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container_view, ApiFragment.newInstance())
                .commit()
        }
    }
}
