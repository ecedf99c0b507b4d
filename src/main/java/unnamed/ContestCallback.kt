/*
 * Handles the network and ad callbacks of a contest screen, with requestKind choosing how each
 * reply updates the wrapped ContestActivity. Kind 0 fills the contest banner and a masked
 * leaderboard from JSON, and kind 2 stores three point totals and refreshes their text. Any other
 * kind treats the reply as a success or failure word. For errors, kinds 1 and 3 show their own
 * toasts and every other kind shows a failure toast. An earned ad reward shows a toast, starts a
 * 60 second timer and sends an AddPointsRequest whose callbacks are new instances with kinds 5 and
 * 6.
 */
package unnamed

import android.graphics.Color
import android.view.View
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.presentation.ContestActivity
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * onErrorResponse matches kinds 1 and 3 while onResponse matches 0 and 2, so a kind named in one
 * method falls to the else branch of the other.
 */
class ContestCallback(private val activity: ContestActivity, private val requestKind: Int) :
    Response.Listener<Any?>,
    Response.ErrorListener,
    OnUserEarnedRewardListener {
    override fun onErrorResponse(error: VolleyError) {
        activity.apply {
            when (requestKind) {
                1 -> {
                    // A ranking error also hides the contest card before the toast.
                    viewBinding.cvContest.visibility = View.INVISIBLE
                    val messageNoConnection = getString(R.string.toast_error_getting_ranking)
                    MessageDialogUtil.showToast(this, false, messageNoConnection, 0, 4, 4)

                }

                3 -> {
                    val messageNoConnection = getString(R.string.toast_error_getting_points)
                    MessageDialogUtil.showToast(this, false, messageNoConnection, 0, 4, 4)
                }

                else -> {
                    val errorWhenFailed = getString(R.string.toast_points_update_failed)
                    MessageDialogUtil.showToast(this, true, errorWhenFailed, 0, 4, 4)
                }
            }
        }
    }

    override fun onResponse(response: Any?) {
        activity.apply {
            when (requestKind) {
                0 -> {
                    // The cast throws ClassCastException for a non-String reply; the exact text
                    // "no contest" shows the red notice instead of parsing.
                    val result = (response as String)
                    val isEmptyContest = result == "no contest"
                    if (isEmptyContest) {
                        viewBinding.tvContestInfo.text =
                            getString(R.string.noContest)
                        viewBinding.tvContestInfo.setTextColor(Color.RED)
                        viewBinding.cvContest.visibility = View.VISIBLE
                    }

                    if (!isEmptyContest) {
                        // Clearing first keeps a refresh from appending to the earlier ranking.
                        leaderBoardList.clear()

                        try {
                            val responseBody = JSONObject(result)
                            val jsonArrayDetails =
                                responseBody.getJSONArray("details")

                            // The dates come from the first details entry; an empty details array
                            // throws JSONException, which the catch below only prints.
                            viewBinding.tvContestInfo.text = String.format(
                                getString(R.string.pattern_contest_data),
                                jsonArrayDetails.getJSONObject(0).getString("startDate"),
                                jsonArrayDetails.getJSONObject(0).getString("endDate")
                            )
                            viewBinding.tvContestInfo.setTextColor(Color.GREEN)
                            val results = responseBody.getJSONArray("result")
                            val resultsList = ArrayList<JSONObject>()

                            for (i in 0 until results.length()) {
                                val jsonObject = results.getJSONObject(i)
                                resultsList.add(jsonObject)
                            }
                            // An empty result array leaves the ranking views as they were.
                            if (resultsList.size != 0) {
                                // The list is sorted with SelectorComparator(9) and then reversed,
                                // so rank #1 is the last element in that comparator's order.
                                val ranking = resultsList.sortedWith(SelectorComparator(9)).asReversed()
                                ranking.forEachIndexed { index, it ->
                                    val position = (index + 1).toString()
                                    val userId = it.getString("deviceId")
                                    leaderBoardList.add(
                                        "#$position   ${
                                            userId.substring(
                                                0,
                                                6
                                            )
                                        }*****${userId.substring(26)}   ${it.getString("earnPoints")}"
                                    )
                                }
                                // A null adapter skips the refresh notice, but the views are still
                                // made visible.
                                pointsAdapter?.notifyDataSetChanged()
                                viewBinding.lvRanking.visibility = View.VISIBLE
                                viewBinding.tvRankingTitle.visibility = View.VISIBLE
                                viewBinding.cvContest.visibility = View.VISIBLE
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                2 -> {
                    val result = (response as String)
                    // The three keys are used in order for today's, the month's and the overall
                    // total, both as JSON names and as storage keys.
                    val pointNames = pointNames
                    try {
                        val jsonPointsArray = JSONObject(result).getJSONArray("result")
                        // All three values are parsed before anything is saved, so one bad value
                        // stores none. A non-numeric string throws NumberFormatException, which
                        // the JSONException catch does not handle.
                        jsonPointsArray.getJSONObject(0).getString(pointNames[0]).toInt()
                            .also { todayPoints ->
                                jsonPointsArray.getJSONObject(0).getString(pointNames[1]).toInt()
                                    .also { monthTotalPoints ->
                                        jsonPointsArray.getJSONObject(0).getString(pointNames[2]).toInt()
                                            .also { overallTotalPoints ->
                                                mmkv.savePoints(todayPoints, pointNames[0])
                                                mmkv.savePoints(monthTotalPoints, pointNames[1])
                                                mmkv.savePoints(overallTotalPoints, pointNames[2])
                                                updatePointsText()
                                            }
                                    }
                            }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                else -> {
                    val result = (response as String)
                    // The comparison ignores case, and a reply that is neither word changes
                    // nothing.
                    if (result.equals("failed", ignoreCase = true)) {
                        val errorWhenFailed = getString(R.string.toast_points_update_failed)
                        MessageDialogUtil.showToast(this, true, errorWhenFailed, 0, 4, 4)
                    }
                    if (result.equals("success", ignoreCase = true)) {
                        // A successful update refetches today's and the month's points.
                        fetchTodayPoints()
                        fetchMonthPoints()
                    }
                }
            }
        }
    }

    override fun onUserEarnedReward(reward: RewardItem) {
        activity.apply {
            // reward.amount both selects the plural form and fills its placeholder.
            val earnPointsMessage = resources.getQuantityString(R.plurals.addPoints, reward.amount, reward.amount)
            MessageDialogUtil.showToast(this, false, earnPointsMessage, 0, 2, 4)
            btnEarnPoints.isEnabled = false
            // 60000L is the timer length in milliseconds, that is 60 seconds; the timer is kept in
            // adCountDownTimer.
            EarnPointsTimer(60000L, this).also { adCountDownTimer = it }.start()
            isTimerRunning = true
            // Each reward stops the previous request queue, builds a new one and keeps it in
            // pointsMonthRequest.
            pointsMonthRequest?.stop()
            Volley.newRequestQueue(this).also { pointsMonthRequest = it }
                .add(
                    AddPointsRequest(
                        this, reward.amount, encryptedKey,
                        ContestCallback(this, 5), ContestCallback(this, 6)
                    )
                )
        }
    }
}
