package unnamed

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * The loading dialog: shown at once, dismissed by whoever waits for the result.
 */
object MyDialog {

    fun getMyDialog(activity: Activity): Dialog {
        val dialog = Dialog(activity)
        dialog.setContentView(ProgressBar(activity))
        // Back and outside taps cannot close it; the caller must dismiss it.
        dialog.setCancelable(false)
        // The transparent window leaves only the spinner visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        return dialog
    }
}
