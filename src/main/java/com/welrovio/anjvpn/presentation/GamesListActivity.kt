/*
 * Lists the allowed games: onCreate inflates activity_games_list, checks each required view, wraps
 * them in a GamesListBinding and fills a ListView from ConfigUtil.allowedGamesList. Display
 * strings and package ids are added to two lists in step, so position i in the ListView and index
 * i in packageNames name the same game. A floating button gets a ClickActionListener holding the
 * binding. A banner ad loads into ad_view and follows pause, resume and destroy, and a two-item
 * PowerMenu is built and kept in powerMenu.
 */
package com.welrovio.anjvpn.presentation

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBindings
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.util.AppUtil
import com.welrovio.anjvpn.util.ConfigUtil
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem
import java.util.Locale
import unnamed.AdListenerImpl
import unnamed.CallbackAdapter
import unnamed.ClickActionListener
import unnamed.GameItemClickListener
import unnamed.GamesListBinding
import unnamed.ToolbarBinding

class GamesListActivity : AppCompatActivity() {

    /**
     * Filled in onCreate in the same order as the visible list; reading it before onCreate throws
     * because it is lateinit.
     */
    lateinit var packageNames: ArrayList<String?>
    private var bannerAd: AdView? = null
    var powerMenu: PowerMenu? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent; it is attached only after all lookups succeed.
        val view = layoutInflater.inflate(R.layout.activity_games_list, null, false)
        // Every required view must be present; the first missing one is reported below.
        var missingId = R.id.ad_container
        val adContainer = ViewBindings.findChildViewById(view, R.id.ad_container) as FrameLayout?
        if (adContainer != null) {
            missingId = R.id.ad_view
            val bannerAdView = ViewBindings.findChildViewById(view, R.id.ad_view) as AdView?
            if (bannerAdView != null) {
                missingId = R.id.container
                if ((ViewBindings.findChildViewById(view, R.id.container) as CardView?) != null) {
                    missingId = R.id.fab_disclaimer
                    val disclaimerFab = ViewBindings.findChildViewById(view, R.id.fab_disclaimer) as FloatingActionButton?
                    if (disclaimerFab != null) {
                        missingId = R.id.lv_games
                        val gamesListView = ViewBindings.findChildViewById(view, R.id.lv_games) as ListView?
                        if (gamesListView != null) {
                            missingId = R.id.include_toolbar
                            val toolbarView = ViewBindings.findChildViewById(view, R.id.include_toolbar) as View?
                            if (toolbarView != null) {
                                // The included toolbar is bound separately, then passed into
                                // GamesListBinding.
                                val toolbar: ToolbarBinding = ToolbarBinding.bind(toolbarView)
                                // Unlike the lookups above, missingId is not advanced before this
                                // one; the failure branch sets it instead.
                                val progressBar = ViewBindings.findChildViewById(view, R.id.progress_bar) as ProgressBar?
                                if (progressBar != null) {
                                    val root = view as RelativeLayout
                                    // Gathers the checked views into one binding, which the
                                    // disclaimer listener receives.
                                    val binding = GamesListBinding(root, adContainer, bannerAdView, disclaimerFab, gamesListView, toolbar, progressBar)
                                    setContentView(root)

                                    setSupportActionBar(toolbar.toolbar)
                                    if (getSupportActionBar() != null) {
                                        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
                                    }
                                    disclaimerFab.setOnClickListener(ClickActionListener(this, 4, binding))
                                    bannerAd = bannerAdView
                                    bannerAdView.loadAd(AdRequest.Builder().build())
                                    bannerAd?.setAdListener(AdListenerImpl(this, 2))

                                    val gamesList: ArrayList<String?> = ArrayList<String?>()
                                    packageNames = ArrayList<String?>()
                                    // Creates the shared ConfigUtil on first use; later calls
                                    // reuse the same instance.
                                    if (ConfigUtil.instance == null) {
                                        ConfigUtil.instance = ConfigUtil()
                                    }
                                    val configUtil = ConfigUtil.instance
                                    if (configUtil != null) {
                                        // When allowedGamesList is null, the list stays empty and the
                                        // progress bar remains visible.
                                        val games = configUtil.allowedGamesList
                                        if (games != null) {
                                            // Numbering starts at 1: games A and B become "1. A"
                                            // and "2. B". Locale.ENGLISH keeps the digits in
                                            // Western form whatever the device locale.
                                            for ((count, game) in games.withIndex()) {
                                                gamesList.add(String.format(Locale.ENGLISH, "%d. %s", (count + 1), game.name))
                                                // Added alongside the text so both lists keep equal
                                                // length and matching order.
                                                packageNames.add(game.id)
                                            }
                                            // Any non-null list hides the progress bar and shows
                                            // the ListView, even one with no games.
                                            progressBar.visibility = View.GONE
                                            gamesListView.visibility = View.VISIBLE
                                        }
                                    }
                                    // The adapter is set even when gamesList is empty, so the
                                    // ListView always has one.
                                    val adapter = ArrayAdapter<String?>(this, android.R.layout.simple_list_item_1, gamesList)
                                    gamesListView.adapter = adapter
                                    gamesListView.onItemClickListener = GameItemClickListener(this)

                                    val builder = PowerMenu.Builder(this)
                                    builder.addItem(PowerMenuItem("Facebook", false, R.drawable.facebook))
                                    builder.addItem(PowerMenuItem("Email", false, android.R.drawable.ic_dialog_email))
                                    // Binding the menu to this activity's lifecycle lets the
                                    // library dismiss it when the activity is destroyed.
                                    builder.setLifecycleOwner(this)
                                    builder.setShowBackground(false)
                                    builder.setAnimation(MenuAnimation.SHOWUP_BOTTOM_RIGHT)
                                    builder.setMenuRadius(10f)
                                    builder.setMenuShadow(10f)
                                    // Text is white, and the menu fill takes the theme's
                                    // colorPrimary as resolved by AppUtil.getThemeColor.
                                    builder.setTextColor(getResources().getColor(android.R.color.white, getTheme()))
                                    builder.setMenuColor(AppUtil.getThemeColor(this, android.R.attr.colorPrimary))
                                    builder.setTextGravity(Gravity.CENTER)
                                    builder.setOnMenuItemClickListener(CallbackAdapter(this, 13))
                                    // The menu is only built here and kept in the field; nothing
                                    // in onCreate shows it.
                                    powerMenu = builder.build()
                                    return
                                }
                                // Reached only when progress_bar is absent, so the exception below
                                // names it.
                                missingId = R.id.progress_bar
                            }
                        }
                    }
                }
            }
        }
        // missingId names the first view found absent, for example R.id.lv_games when the list
        // view is missing.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    public override fun onDestroy() {
        // The banner is destroyed with the activity, and the pause and resume hooks below stop and
        // restart its work in step with the activity.
        if (bannerAd != null) {
            bannerAd?.destroy()
        }
        super.onDestroy()
    }

    public override fun onPause() {
        if (bannerAd != null) {
            bannerAd?.pause()
        }
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        if (bannerAd != null) {
            bannerAd?.resume()
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
