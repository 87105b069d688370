/*
 * Keeps the user on a waiting screen while server data loads, then moves to the pictures screen or
 * the no-internet screen. A main-thread coroutine started in onCreate first polls every 200 ms
 * until the server has responded. It then keeps polling the data status for a time that depends on
 * that status, and navigates as soon as a conclusive status appears. If the time runs out, a final
 * choice is made from the status at that moment. The job is cancelled in onDestroyView, and each
 * navigation step is skipped unless isHostAlive holds.
 */
package app.screens

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionInflater
import app.session.FragmentNavigator
import com.sytenia.glitter.live.wallpaper.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import valsaVio.server.ServerData
import valsaVio.server.ServerData.St

class WaitScreenFragment : Fragment(R.layout.screen_wait_sceen) {

    /**
     * The polling coroutine, kept so onDestroyView can stop it.
     */
    private var job: Job? = null
    private var hostActivity: FragmentActivity? = null

    /**
     * Navigation is attempted only while the view exists and the activity is neither finishing nor
     * destroyed.
     */
    private fun isHostAlive(): Boolean =
        view != null && hostActivity != null && !hostActivity!!.isDestroyed && !hostActivity!!.isFinishing

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stored here rather than in onViewCreated because the coroutine launched in onCreate
        // needs it.
        hostActivity = requireActivity()
        FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterTransition = TransitionInflater.from(requireContext())
            .inflateTransition(R.transition.fade)
        job = CoroutineScope(Dispatchers.Main).launch {
            // No timeout applies to this first wait; it ends only when the server response is
            // ready or the job is cancelled.
            while (!ServerData.serverLifeResponseReady()) delay(200L)
            // Statuses where a download is still running get longer waits. For example,
            // WaitingNewData gives 6200 ms, about 31 polls at 200 ms; any other status gets 150
            // ms, so the loop body runs once before the deadline passes.
            val maxWait = when (ServerData.jsonStatus) {
                St.WaitingNewData -> 6200L
                St.OldDataWaitingNew -> 2500L
                else -> 150L
            }
            val deadline = SystemClock.uptimeMillis() + maxWait
            while (SystemClock.uptimeMillis() < deadline) {
                // isActive turns false after a cancel() below, so no second navigation is
                // attempted on a later pass.
                if (isActive && isHostAlive()) {
                    when (ServerData.jsonStatus) {
                        St.NewData -> {
                            hostActivity?.let { activity ->
                                activity.runOnUiThread {
                                    FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(
                                        activity,
                                        "picsScreenFrag",
                                        "waitScreenFrag",
                                    )
                                }
                                // Cancelling the job makes the following delay throw
                                // CancellationException, which ends the coroutine and skips the
                                // fallback after the loop.
                                cancel()
                            }
                        }
                        St.OldData -> {
                            hostActivity?.let { activity ->
                                activity.runOnUiThread {
                                    FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(
                                        activity,
                                        "picsScreenFrag",
                                        "waitScreenFrag",
                                    )
                                }
                                cancel()
                            }
                        }
                        St.NoData -> {
                            hostActivity?.let { activity ->
                                activity.runOnUiThread {
                                    FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(
                                        activity,
                                        "noInternetFrag",
                                        "waitScreenFrag",
                                    )
                                }
                            }
                            // NoData leads to the no-internet screen and ends the job the same
                            // way.
                            cancel()
                        }
                    }
                }
                delay(200L)
            }
            // Reached only when the deadline passed without a cancel. Statuses that have pictures
            // to show go to the pictures screen, while NoData or a still-pending WaitingNewData
            // leads to the no-internet screen.
            if (isHostAlive()) {
                when (ServerData.jsonStatus) {
                    St.OldDataWaitingNew,
                    St.PicsAlreadyShown,
                    St.NewData,
                    St.OldData,
                    -> hostActivity?.let { activity ->
                        activity.runOnUiThread {
                            FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(
                                activity,
                                "picsScreenFrag",
                                "waitScreenFrag",
                            )
                        }
                    }

                    St.NoData,
                    St.WaitingNewData,
                    -> hostActivity?.let { activity ->
                        activity.runOnUiThread {
                            FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(
                                activity,
                                "noInternetFrag",
                                "waitScreenFrag",
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Stops polling so no navigation happens after the view is gone; the coroutine's scope is
        // not tied to the fragment lifecycle, so it would otherwise keep running.
        job?.let { if (it.isActive) it.cancel() }
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Restores the current tag when a hidden instance is shown again, since onAttach does
            // not run then.
            FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
        }
    }
}
