/*
 * Shows the main menu screen and sends each button press to another screen through
 * FragmentNavigator, which records this fragment's tag as current when it is attached or shown
 * again. Button handlers are set up in onViewCreated through bindPressAction, so an action fires
 * only after its ripple ends, and only one press is handled at a time. The remove-ads billing
 * state decides what happens to the ad-free button, both at setup and later through EventBus
 * events. A banner ad is requested when the view is created and destroyed with the view.
 */
package app.screens

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionInflater
import app.session.FragmentNavigator
import app.ui.binding.MainScreenBinding
import com.sytenia.glitter.live.wallpaper.R
import ads.RemoveAdsBilling
import ads.RewardAdManager
import app.util.EventBus
import dialogs.AboutDialog
import dialogs.FragmentPopup
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import valsaVio.customs.ImageButtonView
import valsaVio.server.ServerData
import valsaVio.server.ServerData.St

class MainScreenFragment : Fragment(R.layout.screen_main) {

    /**
     * Held from onCreateView until onDestroyView clears it, so it is null while no view exists.
     */
    private var binding: MainScreenBinding? = null
    private var hostActivity: FragmentActivity? = null
    private var subscription: Disposable? = null
    /**
     * Shared by every button bound through bindPressAction, so while one ripple is playing,
     * presses on any bound button are ignored.
     */
    private var busy = false

    /**
     * A press starts the ripple only when no other press is in progress. The action runs when the
     * ripple finishes, and busy is cleared afterwards so the next press is accepted.
     */
    private fun bindPressAction(button: ImageButtonView, action: () -> Unit) {
        button.setListener(object : ImageButtonView.ClickListener {
            override fun onStart() {
                if (!busy) {
                    busy = true
                    button.playRipple()
                }
            }

            override fun onRippleEnd() {
                action()
                busy = false
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // tag!! requires the fragment to be added with a tag; the navigator uses this value to
        // know which screen is showing.
        FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterTransition = TransitionInflater.from(requireContext())
            .inflateTransition(R.transition.fade)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = MainScreenBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        // Disposing here stops billing events from reaching a fragment whose binding is about to
        // be cleared.
        subscription?.dispose()
        hostActivity?.let { RewardAdManager.getInstance(it.applicationContext).destroyBanner() }
        super.onDestroyView()
        binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment that is shown and hidden rather than replaced doesn't get onAttach again, so
        // the current tag is restored here when this one becomes visible.
        if (!hidden) FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity = requireActivity()
        // Events may come from any thread, so the view changes below are posted with runOnUiThread
        // and skipped once the view is gone.
        subscription = EventBus.listen(String::class.java)
            .subscribe { eventId ->
                if (eventId == "billingStateChange") {
                    // billing state 1 hides the ad-free button, 2 returns to the wait screen
                    when (RemoveAdsBilling.companion.billingState) {
                        1 -> if (this@MainScreenFragment.view != null) {
                            hostActivity?.runOnUiThread { binding?.adFreeButton?.visibility = View.GONE }
                        }
                        2 -> if (this@MainScreenFragment.view != null) {
                            val activity = hostActivity
                            activity?.runOnUiThread {
                                FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(activity, "waitScreenFrag", "mainScreenFrag")
                            }
                        }
                    }
                }
            }

        bindPressAction(binding!!.button) {
            // Until the server has answered, the wait screen takes over and decides where to go
            // next.
            if (!ServerData.serverLifeResponseReady()) {
                hostActivity?.let {
                    FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(it, "waitScreenFrag", "mainScreenFrag")
                }
            } else {
                when (ServerData.jsonStatus) {
                    St.NewData, St.OldData, St.PicsAlreadyShown -> {
                        // Navigation to the pictures screen is deferred 50 ms in a new main-thread
                        // coroutine, so it runs after this ripple callback has returned.
                        CoroutineScope(Dispatchers.Main).launch {
                            delay(50L)
                            val activity = hostActivity
                            activity?.runOnUiThread {
                                FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(activity, "picsScreenFrag", "mainScreenFrag")
                            }
                        }
                    }
                    St.NoData -> {
                        // With nothing loaded, a fetch is started before the wait screen is shown;
                        // that screen then watches the status.
                        ServerData.fetchData(hostActivity!!.applicationContext)
                        hostActivity?.let {
                            FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(it, "waitScreenFrag", "mainScreenFrag")
                        }
                    }
                    // A download is already running, so only the wait screen is shown.
                    St.WaitingNewData, St.OldDataWaitingNew -> {
                        hostActivity?.let {
                            FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(it, "waitScreenFrag", "mainScreenFrag")
                        }
                    }
                }
            }
        }

        bindPressAction(binding!!.infoMain) {
            hostActivity?.let { AboutDialog().show(it) }
        }

        // billing state 1 hides the ad-free button, 2 returns to the wait screen, 3 lets the button open the popup
        when (RemoveAdsBilling.companion.billingState) {
            1 -> binding!!.adFreeButton.visibility = View.GONE
            2 -> hostActivity?.let {
                FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(it, "waitScreenFrag", "mainScreenFrag")
            }
            else -> bindPressAction(binding!!.adFreeButton) {
                if (RemoveAdsBilling.companion.billingState == 3) {
                    FragmentPopup().show(hostActivity, this@MainScreenFragment)
                }
            }
        }

        hostActivity?.let {
            // The banner is torn down again in onDestroyView.
            RewardAdManager.getInstance(it.applicationContext)
                .requestBanner(it, this@MainScreenFragment.binding, EmptyAction)
        }
    }
}
