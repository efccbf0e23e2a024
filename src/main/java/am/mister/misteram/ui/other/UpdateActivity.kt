package am.mister.misteram.ui.other

import am.mister.misteram.R
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button

/** Shown when the API no longer serves this version: the user is sent to the store to update. */
class UpdateActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        findViewById<Button>(R.id.update_button).setOnClickListener {
            // Opens the store listing for this install's own package name, whatever build id is
            // running.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        }
    }
}
