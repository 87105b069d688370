package dialogs

import android.util.Log
import androidx.fragment.app.FragmentActivity

// Interim: stands for dialogs/MessagePopup.kt (pending: its binding and SimpleTextButton) so that
// ServerData compiles; it writes the message to the log. Delete it when that one comes in.
class MessagePopup() {

    fun show(activity: FragmentActivity, message: String, duration: Long = 0) {
        Log.i("MessagePopup", message)
    }
}
