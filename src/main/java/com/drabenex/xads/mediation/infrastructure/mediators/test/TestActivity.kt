/*
 * Shows a test fullscreen ad screen whose buttons simulate ad outcomes and report them to a
 * TestAdListener. newIntent stores the listener in the companion object before returning the
 * intent, so it must be called before the activity starts, and every instance reports to that one
 * listener.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.test

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.drabenex.xads.mediation.R

class TestActivity : AppCompatActivity() {

    companion object {

        private var listener: TestAdListener? = null

        fun newIntent(
            context: Context,
            listener: TestAdListener
        ): Intent {
            TestActivity.listener = listener
            return Intent(context, TestActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_test_fullscreen)

        findViewById<View>(R.id.fail_to_show_button).setOnClickListener {
            listener?.onFailedToShow()
            closeAd()
        }

        findViewById<View>(R.id.skip_button).setOnClickListener {
            listener?.onCanceled()
            closeAd()
        }

        val closeAdButton: View = findViewById(R.id.close_button)

        // Reports the impression and finishes, then reports onClosed about one second later
        // through the button's message queue.
        closeAdButton.setOnClickListener {
            listener?.onImpression()
            closeAd()

            closeAdButton.postDelayed({
                listener?.onClosed()
            }, 1000)
        }

        // Finishes without notifying the listener.
        findViewById<View>(R.id.close_silently_button).setOnClickListener {
            finish()
        }


    }

    private fun closeAd() {
        finish()
    }

}
