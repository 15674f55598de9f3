/*
 * Runs one of several deferred actions, chosen by the integer kind given at construction. What
 * target, position and extra hold depends on kind: for kind 0 they are an activity, a progress
 * value and status text; for kind 2 and for any kind other than 0 or 1 they are a result registry,
 * a request code and a result payload. Kind 1 does nothing.
 */
package api

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import com.welmetia.arazinavigasyon.SurferDatActivity
import java.io.Serializable

class DispatchRunnable(
    private val target: Any?,
    private val position: Int,
    private val extra: Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as SurferDatActivity
                // The views are updated only while the activity is alive, so a late run after it
                // finishes does not touch them.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // Clamping means a position of 150 shows as 100 and -5 shows as 0, both in the
                    // bar and in the text.
                    activity.binding.analysisProgress.progress = position.coerceIn(0, 100)
                    activity.binding.analysisStatusText.text = "%" + position.coerceIn(0, 100) + " — " + (extra as String)
                }
            }
            1 -> Unit
            2 -> (target as ActivityResultRegistry).dispatchResult(position, (extra as ActivityResultContract.SynchronousResult<*>).value)
            else -> {
                val intent = Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", extra as IntentSender.SendIntentException)
                (target as ActivityResultRegistry).dispatchResult(position, Activity.RESULT_CANCELED, intent)
            }
        }
    }
}
