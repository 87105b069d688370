/*
 * Shows a grid of pictures built from ServerData.items inside a screen with a navigation drawer,
 * and its tabs switch between all pictures, the user's designs and liked items. onViewCreated
 * first checks that the server response is ready and otherwise hands control back to the main
 * screen. Then setupGrid sizes the grid from the display, builds one PicItemRow per item, wires
 * the tab bar and calls setupNavigation for the drawer entries. The tab listeners,
 * populateSections and PicsLoader all share one Section object, so each tab replaces that
 * section's contents rather than the adapter. String events from EventBus drive back navigation,
 * retry, billing refresh and the rate bar, and they are ignored while resumed is false or the view
 * is gone.
 */
package app.pics

import com.xwray.groupie.GroupieAdapter as PicsAdapter
import com.xwray.groupie.Section as SectionAdapter
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.RemoveAdsBilling
import com.sytenia.glitter.live.wallpaper.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.ui.binding.NavDrawerBinding
import dialogs.AboutDialog
import dialogs.FeedbackDialog
import dialogs.FragmentPopup
import dialogs.MoreAppsDialog
import androidx.drawerlayout.widget.DrawerLayout
import app.photo.PicItemRow
import items.PicsLoader
import app.photo.SectionHeaderRow
import placeholders.EmptyStateItem
import io.reactivex.disposables.Disposable
import app.session.AppPrefs
import app.session.FragmentNavigator
import valsaVio.customs.ImageButtonView
import valsaVio.customs.NavItemView
import valsaVio.customs.PremiumNavItemView
import valsaVio.server.DialogRateUS
import valsaVio.server.DialogUpdateApp
import valsaVio.server.ServerData
import com.sytenia.glitter.live.wallpaper.activities.MyDrawerLayout
import android.widget.Toast as Toaster
import androidx.transition.TransitionInflater
import app.util.EventBus
import links.StoreLinkOpener
import utils.ViewBindingHelper
import kotlin.math.sqrt

/**
 * The layout-id constructor inflates R.layout.screen_pics_screen, and that view is then read
 * through NavDrawerBinding.
 */
class PicsScreenFragment : Fragment(R.layout.screen_pics_screen) {

    /**
     * Assigned from requireActivity in onAttach, so nothing may read it before the fragment is
     * attached.
     */
    private lateinit var activity: FragmentActivity
    /**
     * Both screen sizes are refilled from displayMetrics every time setupGrid runs and feed the
     * column and item width calculation.
     */
    private var screenHeight = 0f
    private var screenWidth = 0f
    private lateinit var prefs: AppPrefs
    /**
     * Kept by the drawer listener set up in setupNavigation; it decides whether the menu button
     * opens the drawer and whether back closes it instead of navigating.
     */
    private var drawerOpen = false

    /**
     * Found in the activity's layout, so it stays null when the activity has no R.id.drawer_layout
     * view; every use goes through a safe call.
     */
    private var drawerLayout: MyDrawerLayout? = null
    /**
     * Created in setupGrid with the shared section; the designs tab calls reset on it and
     * onHiddenChanged calls resume.
     */
    private var picsController: PicsLoader? = null
    /**
     * The EventBus subscription made in onViewCreated, disposed in onDestroyView so events stop
     * reaching a destroyed view.
     */
    private var subscription: Disposable? = null
    /**
     * Set by onAttach, onStart and onHiddenChanged(false), cleared by onStop; the EventBus handler
     * drops every event while it is false.
     */
    private var resumed = false
    /**
     * All picture rows, kept so the All tab can re-add them and so stopOtherItemsDownload can
     * cancel each row's download.
     */
    private var itemList: MutableList<PicItemRow>? = null

    /**
     * The binding lives only while the fragment's view exists, which is why the UI-thread and
     * EventBus callbacks check view for null before using it.
     */
    private val bindingDelegate = ViewBindingHelper.viewBinding(this, NavDrawerBinding::bind)
    private val binding: NavDrawerBinding by bindingDelegate

    private fun setupGrid() {
        // The rate bar appears only once the user has interacted inside the app and has not yet
        // tapped rate; dislike opens feedback and hides the bar when the dialog's callback runs.
        if (ServerData.interactedInside.v && !ServerData.rateUsClicked.v) {
            binding.rateApp.root.visibility = View.VISIBLE
            binding.rateApp.likeFinger.setOnClickListener {
                DialogRateUS().createDialog(activity)
            }
            binding.rateApp.dislikeFinger.setOnClickListener {
                FeedbackDialog().show(activity) {
                    binding.rateApp.root.visibility = View.GONE
                }
            }
        }

        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()

        // The geometric mean of width and height gives one size that is the same in either
        // orientation; for 1080 by 1920 it is sqrt(2073600) = 1440.
        val screenArea = sqrt(screenWidth * screenHeight)
        val screenNormal = 0.0022f * screenArea
        val cardDensity = 130f

        // For 1080 by 1920, screenNormal is 0.0022 * 1440 = 3.168, times 130 gives 411.84, and
        // 1080 / 411.84 = 2.62 truncates to 2 columns; wide screens are capped at 4.
        val spanCount = minOf((screenWidth / (screenNormal * cardDensity)).toInt(), 4)
        // With 2 columns on that screen this is 1080 * 1.46 / 2 = 788.4, and the same width goes
        // to every row and to PicsLoader so all tabs size items alike.
        val itemWidth = (screenWidth * 1.46f) / spanCount

        val adapter = PicsAdapter()
        adapter.setSpanCount(spanCount)
        // The span count set on the Groupie adapter is reused here and its spanSizeLookup is
        // handed over, so rows can declare how many columns they take.
        val layoutManager = GridLayoutManager(activity, adapter.spanCount)
        layoutManager.spanSizeLookup = adapter.spanSizeLookup

        // For the 1440 example this is 25.92, truncated to 25 px, used both as list padding and as
        // each item's offset.
        val padding = (screenArea * 0.018f).toInt()
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.apply {
            setPadding(padding, padding, padding, padding)
            // With clipToPadding off, items scroll through the padded edge instead of being cut at
            // it.
            clipToPadding = false
            clipChildren = false
            setHasFixedSize(true)
        }
        // Every item gets the padding on all four sides, so neighbours are two paddings apart
        // while the outer edge gets the decoration plus the list padding.
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.set(padding, padding, padding, padding)
            }
        })

        // Drops the rows of an earlier run, such as after a retry event, before a new list
        // replaces them.
        itemList?.clear()
        // Rows are built by index from ServerData.items; a null or out-of-range read is logged to
        // Crashlytics and the main screen fragment is added, leaving this grid empty and skipping
        // the rest of the setup.
        try {
            itemList = MutableList(ServerData.items.size) {
                PicItemRow(ServerData.items[it], activity, itemWidth, spanCount)
            }
        } catch (npe: NullPointerException) {
            npe.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(npe)
            FragmentNavigator.INSTANCE.addFragment(activity, "mainScreenFrag")
            return
        } catch (iob: IndexOutOfBoundsException) {
            iob.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(iob)
            FragmentNavigator.INSTANCE.addFragment(activity, "mainScreenFrag")
            return
        }

        // The update check is reached only when all rows were built, because both failure paths
        // return first.
        DialogUpdateApp().checkAppUpdate(activity)

        // The All tab refills this outer section with a nested section of itemList, favourites
        // fills it through populateSections, and PicsLoader is given the same instance.
        val section = SectionAdapter()

        section.add(SectionAdapter(itemList!!))
        adapter.add(section)

        // The red circle stays on the designs tab until its first tap, which also clears the
        // preference so it stays hidden later.
        if (prefs.showRedCircle.value) binding.tabBar.redCircle.visibility = View.VISIBLE
        val radioAll = binding.tabBar.allPics
        // All starts checked because the section is first filled with every row.
        radioAll.isChecked = true
        radioAll.setOnClickListener {
            section.clear()
            section.add(SectionAdapter(itemList!!))
        }

        picsController = PicsLoader(activity, section, itemWidth, spanCount)

        binding.tabBar.myDesigns.setOnClickListener {
            if (prefs.showRedCircle.value) {
                binding.tabBar.redCircle.visibility = View.INVISIBLE
                prefs.showRedCircle.value = false
            }
            picsController!!.reset()
        }

        setupNavigation()

        val nav = binding.mainToolbar.menuMain
        // The drawer opens only when the button's ripple ends, and not at all when drawerOpen is
        // already true.
        bindImageButton(nav) {
            if (!drawerOpen) {
                drawerLayout?.openDrawer(Gravity.START)
            }
        }

        binding.tabBar.favorites.setOnClickListener {
            // Scrolls back to the first position before the section is rebuilt from liked items.
            layoutManager.scrollToPosition(0)
            populateSections(section, itemWidth, spanCount)
        }
    }

    /**
     * Rebuilds the shared section for the favourites tab from two sources, the user's liked files
     * and the liked server items.
     */
    private fun populateSections(section: SectionAdapter, itemWidth: Float, spanCount: Int) {
        section.clear()

        val myList = ArrayList<PicItemRow>()
        val sections = ArrayList<SectionHeaderRow>()

        // The preference is one string joined by ", ", so "a.png, b.png" splits into two names;
        // blank names are dropped and a name is kept only if photoItemLikeStatus is true for it.
        val checkedFileNames = prefs.myPicFilesList.value
            .split(", ")
            .filter { it.isNotBlank() && prefs.photoItemLikeStatus.getValue(it) }

        checkedFileNames.forEach { imageFile ->
            sections.add(SectionHeaderRow(activity, itemWidth, spanCount, imageFile, prefs, false) {

            })
        }

        ServerData.items.forEach { item ->
            if (ServerData.itemLikeStatus.get(item.id)) {
                // A server item gets a row only when itemLikeStatus is true for its id.
                myList.add(PicItemRow(item, activity, itemWidth, spanCount))
            }
        }

        // Header rows always come before server rows, and EmptyStateItem is added only when both
        // lists are empty.
        if (sections.isNotEmpty()) section.addAll(sections)
        if (myList.isNotEmpty()) section.addAll(myList)
        if (sections.isEmpty() && myList.isEmpty()) section.add(EmptyStateItem())
    }

    private fun refreshPremiumNav() {
        // Runs on the UI thread, so both EventBus events and the drawer listener can call it, and
        // it returns early once the view is gone because binding would not be available.
        activity.runOnUiThread {
            if (view == null) return@runOnUiThread
            // 0 and 1 hide the premium entry, 2 marks a premium member, 3 offers the purchase
            when (RemoveAdsBilling.companion.billingState) {
                0, 1 -> binding.menuItems.premiumNav.visibility = View.GONE
                2 -> {
                    binding.menuItems.premiumNav.apply {
                        visibility = View.VISIBLE
                        setTexts("Premium Member", arrayOf("You are a premium", "member"))
                    }
                }
                3 -> {
                    binding.menuItems.premiumNav.apply {
                        visibility = View.VISIBLE
                        // The price text is read from priceForeverStore at the moment of the
                        // refresh and is not updated later.
                        val k = RemoveAdsBilling.companion.getInstance(activity.applicationContext)
                        setTexts("Become Premium", arrayOf("Unlock wallpapers", "forever for ${k.priceForeverStore.value}"))
                    }
                }
            }
        }
    }

    /**
     * The action runs when the ripple ends rather than on touch start, so the animation plays
     * before a drawer or dialog opens.
     */
    private fun bindImageButton(view: ImageButtonView, action: () -> Unit) {
        view.listener = object : ImageButtonView.ClickListener {
            override fun onStart() {
                view.playRipple()
            }

            override fun onRippleEnd() {
                action()
            }
        }
    }

    /**
     * Forwards NavItemView's select and ripple-end callbacks to the given lambdas.
     */
    private fun bindNavItem(view: NavItemView, onSelect: () -> Unit, onRippleEnd: () -> Unit) {
        view.listener = object : NavItemView.SelectionListener {
            override fun onSelect() { onSelect() }
            override fun onRippleEnd() { onRippleEnd() }
        }
    }

    private fun bindPremiumNavItem(view: PremiumNavItemView, onClickStarted: () -> Unit, onClickEnded: () -> Unit) {
        view.listener = object : PremiumNavItemView.ClickListener {
            override fun onClickStarted() { onClickStarted() }
            override fun onClickEnded() { onClickEnded() }
        }
    }

    /**
     * A selected entry ripples only when none of the back, info, more and share entries is
     * rippling, and its action runs at ripple end; feedback and premium are left out of that
     * check.
     */
    private fun setupNavigation() {
        val navItems = arrayListOf(
            binding.menuItems.backNav,
            binding.menuItems.infoNav,
            binding.menuItems.moreNav,
            binding.menuItems.shareNav
        )

        // Back only closes the drawer, and only when drawerOpen is true.
        bindNavItem(
            navItems[0],
            onSelect = {
                if (allNavItemsHidden(navItems)) binding.menuItems.backNav.playRipple()
            },
            onRippleEnd = {
                if (drawerOpen) drawerLayout?.closeDrawer(Gravity.START)
            }
        )

        bindNavItem(
            navItems[1],
            onSelect = {
                if (allNavItemsHidden(navItems)) binding.menuItems.infoNav.playRipple()
            },
            onRippleEnd = {
                AboutDialog().show(activity)
            }
        )

        // When controlPojo or its storeName is null a toast is shown; otherwise a store search by
        // publisher is tried, and StoreLinkOpener opens the web developer page if no app handles
        // market links.
        bindNavItem(
            navItems[2],
            onSelect = {
                if (allNavItemsHidden(navItems)) binding.menuItems.moreNav.playRipple()
            },
            onRippleEnd = {
                val pojo = ServerData.controlPojo
                val devName = pojo?.storeName
                if (devName == null) {
                    Toaster.makeText(activity.applicationContext, "No internet, try again", Toast.LENGTH_LONG).show()
                } else {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:$devName"))
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    } catch (anf: ActivityNotFoundException) {
                        StoreLinkOpener.open(activity, "https://play.google.com/store/apps/developer?id=$devName")
                    }
                }
            }
        )

        // Shares the app's store page link, built from the package name, as plain text through a
        // chooser; any failure is logged and a toast is shown.
        bindNavItem(
            navItems[3],
            onSelect = {
                if (allNavItemsHidden(navItems)) binding.menuItems.shareNav.playRipple()
            },
            onRippleEnd = {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                val shareMessage = "https://play.google.com/store/apps/details?id=" + activity.applicationContext.packageName
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                try {
                    startActivity(Intent.createChooser(shareIntent, "Share this app with your friends..."))
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    Toaster.makeText(activity, "We found no apps on your phone to handle sharing functionality!", Toast.LENGTH_LONG).show()
                }
            }
        )

        bindNavItem(
            binding.menuItems.feedbackNav,
            onSelect = {
                if (allNavItemsHidden(navItems)) binding.menuItems.feedbackNav.playRipple()
            },
            onRippleEnd = {
                FeedbackDialog().show(activity)
            }
        )

        // Called before binding so the premium entry's visibility and texts match the billing
        // state when the drawer first opens.
        refreshPremiumNav()
        bindPremiumNavItem(
            binding.menuItems.premiumNav,
            onClickStarted = {
                if (allNavItemsHidden(navItems)) binding.menuItems.premiumNav.startRipple()
            },
            onClickEnded = {
                if (RemoveAdsBilling.companion.isForeverUnlocked) {
                    FragmentPopup().show(activity, this)
                }
            }
        )
        // The drawer belongs to the activity's layout, so it is looked up on the activity instead
        // of through binding.
        drawerLayout = activity.findViewById(R.id.drawer_layout)
        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerOpened(drawerView: View) {
                // Each opening refreshes the premium entry, so billing changes made while the
                // drawer was closed show up.
                refreshPremiumNav()
                drawerOpen = true
            }

            override fun onDrawerStateChanged(newState: Int) {

            }

            override fun onDrawerClosed(drawerView: View) {
                drawerOpen = false
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }
        })

        bindImageButton(binding.mainToolbar.moreMain) {
            MoreAppsDialog().show(activity)
        }
    }

    private fun allNavItemsHidden(items: ArrayList<NavItemView>): Boolean {
        // True when no entry is rippling, and also for an empty list.
        return items.all { !it.isRippling }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // activity and prefs must be set here, before onViewCreated and setupGrid read them; tag!!
        // throws if the fragment was added without a tag.
        activity = requireActivity()
        prefs = AppPrefs.getInstance(activity.applicationContext)
        resumed = true
        FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
    }

    override fun onDestroyView() {
        // Disposed before super so no event handler runs against a view being torn down.
        subscription?.dispose()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Shown again after hiding: marks itself resumed and current, records PicsAlreadyShown in
        // jsonStatus and lets PicsLoader resume.
        if (!hidden) {
            resumed = true
            ServerData.jsonStatus = ServerData.St.PicsAlreadyShown
            FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
            picsController?.resume()
        }
    }

    override fun onStart() {
        resumed = true
        // Coming back from a preview or the design screens reattaches this screen without onAttach.
        FragmentNavigator.INSTANCE.currentFragmentTag = tag!!
        super.onStart()
    }

    override fun onStop() {
        // Events arriving after this are ignored until onStart or onHiddenChanged sets it again.
        resumed = false
        super.onStop()
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // Without a ready server response, ServerData is initialised again, the main screen
        // replaces this one and the case is logged; no grid or subscription is created.
        if (!ServerData.serverLifeResponseReady()) {
            ServerData.initialise(activity.applicationContext)
            FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(activity, "mainScreenFrag", "picsScreenFrag")
            FirebaseCrashlytics.getInstance().recordException(Exception("serverLifeResponseReady is false on PicsScreenFragment"))
            return
        }

        setupGrid()

        // Subscribing after setupGrid means itemList and the bound views already exist when the
        // first event arrives.
        subscription = EventBus.listen(String::class.java)
            .subscribe { event ->
                if (!resumed || view == null) return@subscribe

                when (event) {
                    "myPicsScreenBack" -> {
                        // Back closes an open drawer first; otherwise unlocked users exit the app
                        // and others return to the main screen.
                        if (drawerOpen) drawerLayout?.closeDrawer(Gravity.START)
                        else if (RemoveAdsBilling.companion.isUnlocked)
                            ServerData.appExit(activity)
                        else {
                            FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(activity, "mainScreenFrag", "picsScreenFrag")
                        }
                    }
                    "myNoInternetRetry" -> {
                        // Retry puts this screen back in place of the no-internet screen and runs
                        // setupGrid again, which clears and recreates itemList.
                        FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(activity, "picsScreenFrag", "noInternetFrag")
                        setupGrid()
                    }
                    "billingStateChange" -> refreshPremiumNav()
                    "stopOtherItemsDownload" -> itemList?.forEach { it.cancelDownload() }
                    "hideRateBar" -> activity.runOnUiThread { binding.rateApp.root.visibility = View.GONE }
                    "showRateBar" -> activity.runOnUiThread {
                        // Shows the bar without the ServerData checks used in setupGrid and binds
                        // the same like and dislike actions.
                        binding.rateApp.root.visibility = View.VISIBLE
                        binding.rateApp.likeFinger.setOnClickListener {
                            DialogRateUS().createDialog(activity)
                        }
                        binding.rateApp.dislikeFinger.setOnClickListener {
                            FeedbackDialog().show(activity) {
                                binding.rateApp.root.visibility = View.GONE
                            }
                        }
                    }
                }
            }
    }
}
