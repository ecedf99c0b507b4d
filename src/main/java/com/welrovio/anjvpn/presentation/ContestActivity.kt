/*
 * Runs the points contest screen: it shows the device id, the points for today, this month and
 * last month read from an MMKV store, a leaderboard list, and a button that earns points through
 * ads. onCreate must set encryptedKey before the two fetch methods run, since each builds a
 * PointsRequest with it on a fresh Volley queue and hands replies to ContestCallback objects. A
 * cooldown stored under timerAdContest disables the button and drives an AdCountDownTimer. Queues
 * are stopped in onStop and the timer is cancelled in onDestroy, while banner and IronSource calls
 * follow pause and resume.
 */
package com.welrovio.anjvpn.presentation

import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.material.button.MaterialButton
import com.ironsource.mediationsdk.IronSource
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.util.AppUtil
import com.tencent.mmkv.MMKV
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import unnamed.AdCountDownTimer
import unnamed.AdListenerImpl
import unnamed.AdLoadCallback
import unnamed.BindingInitializer
import unnamed.ButtonClickListener
import unnamed.ContestBinding
import unnamed.ContestCallback
import unnamed.InitializerConstants
import unnamed.PayloadRunnable
import unnamed.PointsRequest

class ContestActivity : AppCompatActivity() {

    /**
     * Created on first access, which is the setContentView call in onCreate; every view reference
     * goes through this binding.
     */
    val viewBinding: ContestBinding by lazy(BindingInitializer(this, 3))
    private val keyValueStore: MMKV by lazy(InitializerConstants.DEFAULT_MMKV)
    private var bannerAd: AdView? = null
    var interstitialAd: InterstitialAd? = null
    var rewardedAd: RewardedAd? = null
    /**
     * Backs the leaderboard: pointsAdapter wraps this same list object, so edits to it appear once
     * the adapter is notified.
     */
    private val pointsList: ArrayList<String> = ArrayList<String>()
    private var pointsTodayRequest: RequestQueue? = null
    var pointsMonthRequest: RequestQueue? = null
    private var pointsLastMonthRequest: RequestQueue? = null
    /**
     * Keys for today, this month and last month, read in that order by updatePointsText.
     */
    private val pointKeys: Array<out String?> = arrayOf("pointsToday", "pointsThisMonth", "pointsLastMonth")
    lateinit var btnEarnPoints: MaterialButton
    private var progressBar: ProgressBar? = null
    var adCountDownTimer: AdCountDownTimer? = null
    var isReady = false
    var isTimerRunning = false
    var deviceId: String? = null
    var encryptedKey: String? = null
    var pointsAdapter: ArrayAdapter<String>? = null
    /**
     * Read-only accessors for private fields; other code can read them but not reassign them.
     */
    val leaderBoardList get() = pointsList
    val pointNames get() = pointKeys
    val mmkv get() = keyValueStore
    val pbLoadingAd: ProgressBar get() = viewBinding.pbLoadingAd

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar.toolbar)
        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }
        loadInterstitialAd()

        deviceId = keyValueStore.g("deviceId", "")
        // The fixed string is handed to AppUtil.processData unchanged; the result goes into every
        // PointsRequest, so it has to be set before the fetches at the end of onCreate.
        encryptedKey = AppUtil.processData(
            this, "mLPjAmDPV4o2I3RzaJnEbw==:eXRWx6HnpGDMNaPciuiRklkhFJupSeQivrM9wYPB0dU=:yqBUfCPPgiRC1t7/qNVvF2D0Dd/JEQNFTJDYuUSHiU6HdvbcDaUPEyH6F1bpkSCE", false)

        val deviceIdText: TextView = viewBinding.deviceIdText
        deviceIdText.text = String.format(getString(R.string.format_device_id), deviceId)
        updatePointsText()

        btnEarnPoints = viewBinding.btnEarnPoints
        btnEarnPoints.setOnClickListener(ButtonClickListener(this, 4))

        progressBar = viewBinding.pbLoadingAd
        val bannerAd: AdView? = viewBinding.bannerAd
        this.bannerAd = bannerAd
        // The listener is attached right after loadAd starts the request.
        bannerAd?.loadAd(AdRequest.Builder().build())
        this.bannerAd?.setAdListener(AdListenerImpl(this, 0))
        pointsAdapter = ArrayAdapter<String>(this, R.layout.list_item_layout, pointsList)
        viewBinding.pointsList.setAdapter(pointsAdapter)

        // The stored value is the end of the ad cooldown in seconds; keep the button disabled until then.
        val currentTime: Long = System.currentTimeMillis() / 1000
        val lastRewardedTime: Long = keyValueStore.e(1559343601L, "timerAdContest")
        if (lastRewardedTime > currentTime) {
            // Converts the remaining seconds to milliseconds for the timer: a stored 1060 with a
            // current 1000 gives 60000 ms. When the stored value is not in the future, no timer
            // starts and the button keeps its layout state.
            val timeDifference: Long = (lastRewardedTime - currentTime) * 1000
            btnEarnPoints.isEnabled = false
            adCountDownTimer = AdCountDownTimer(timeDifference, this)
            adCountDownTimer?.start()
            isTimerRunning = true
        }

        fetchTodayPoints()
        fetchMonthPoints()
        isReady = true
        // isReady is set first; three seconds later a PayloadRunnable runs on the main looper.
        Handler(getMainLooper()).postDelayed(PayloadRunnable(this, 8), 3000)
    }

    private fun loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.interstitial_id), AdRequest.Builder().build(), AdLoadCallback(this, AdLoadCallback.AD_TYPE_CONTEST))
    }

    fun updatePointsText() {
        // Each count comes from keyValueStore under its key, with defaultPoints as the other
        // argument.
        val pointsToday: Int = keyValueStore.d(defaultPoints, pointKeys[0])
        val pointsThisMonth: Int = keyValueStore.d(defaultPoints, pointKeys[1])
        val pointsLastMonth: Int = keyValueStore.d(defaultPoints, pointKeys[2])

        val monthFormat: DateFormat = SimpleDateFormat("MMMM", Locale.getDefault())
        val calendar: Calendar = Calendar.getInstance()
        // Day 1 keeps the calendar inside the current month, whose name is printed next.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        viewBinding.thisMonthDateText.setText(String.format("%s :", monthFormat.format(calendar.getTime())))

        // A lenient calendar treats day 0 as the last day of the previous month and -1 as the day
        // before it, so on 1 March this gives 27 February and prints February.
        calendar.set(Calendar.DAY_OF_MONTH, -1)
        viewBinding.lastMonthDateText.setText(String.format("%s :", monthFormat.format(calendar.getTime())))

        // getQuantityString picks the plural form from the count and also passes the count as the
        // format argument, so 1 and 5 points can use different wordings.
        viewBinding.pointsTodayText.setText(getResources().getQuantityString(R.plurals.point_text, pointsToday, pointsToday))
        viewBinding.pointsThisMonthText.setText(getResources().getQuantityString(R.plurals.point_text, pointsThisMonth, pointsThisMonth))
        viewBinding.pointsLastMonthText.setText(getResources().getQuantityString(R.plurals.point_text, pointsLastMonth, pointsLastMonth))
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onDestroy() {
        if (this.bannerAd != null) {
            bannerAd?.destroy()
        }
        // Cancelling stops the countdown from ticking on after the activity is gone.
        adCountDownTimer?.cancel()
        super.onDestroy()
    }

    public override fun onPause() {
        if (this.bannerAd != null) {
            bannerAd?.pause()
        }
        IronSource.onPause(this)
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        if (this.bannerAd != null) {
            bannerAd?.resume()
        }
        IronSource.onResume(this)
    }

    override fun onStop() {
        // Stopping halts each queue's dispatchers, so requests still waiting are not sent while
        // the activity is stopped.
        if (pointsTodayRequest != null) {
            pointsTodayRequest?.stop()
        }
        if (pointsMonthRequest != null) {
            pointsMonthRequest?.stop()
        }
        if (pointsLastMonthRequest != null) {
            pointsLastMonthRequest?.stop()
        }
        super.onStop()
    }

    fun fetchTodayPoints() {
        // Every call stops the previous request queue and creates a new one.
        pointsTodayRequest?.stop()
        pointsTodayRequest = Volley.newRequestQueue(this)
        // Passes defaultPoints, which is 0, as the last argument where fetchMonthPoints passes 1;
        // the callback codes differ too, 2 and 3 here against 0 and 1 there.
        val pointsRequest: PointsRequest = PointsRequest(
            this,
            encryptedKey,
            ContestCallback(this, 2),
            ContestCallback(this, 3),
            defaultPoints
        )
        pointsTodayRequest?.add(pointsRequest)
    }

    fun fetchMonthPoints() {
        // This queue is kept in pointsLastMonthRequest, which onStop and the next call stop.
        pointsLastMonthRequest?.stop()
        pointsLastMonthRequest = Volley.newRequestQueue(this)
        val pointsRequest: PointsRequest = PointsRequest(
            this,
            encryptedKey,
            ContestCallback(this, 0),
            ContestCallback(this, 1),
            1
        )
        pointsLastMonthRequest?.add(pointsRequest)
    }

    companion object {
        /**
         * Serves both as the fallback for stored counts and as a PointsRequest argument.
         */
        private const val defaultPoints = 0
    }
}
