/*
 * Binds the contest screen's views from an inflated LinearLayout root. Every view except the
 * banner is required, so a missing id throws when the binding is built. The banner is looked up
 * with findViewById and is null when the layout has no ad_view. pointsList is the same ListView
 * object as lvRanking, not a second view.
 */
package unnamed

import android.view.LayoutInflater
import androidx.core.view.ViewCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton

/** View binding of layout activity_contest. */
class ContestBinding(val root: LinearLayout) {
    /**
     * The toolbar is reached through the include's id.
     */
    val toolbar: ToolbarBinding = ToolbarBinding.bind(ViewCompat.requireViewById(root, R.id.include_toolbar))
    val deviceIdText: TextView = ViewCompat.requireViewById(root, R.id.tv_device_id)
    val btnEarnPoints: MaterialButton = ViewCompat.requireViewById(root, R.id.btn_earn_points)
    val pbLoadingAd: ProgressBar = ViewCompat.requireViewById(root, R.id.pb_loading_ad)
    val bannerAd: AdView? = root.findViewById(R.id.ad_view)
    val thisMonthDateText: TextView = ViewCompat.requireViewById(root, R.id.tv_this_month_date)
    val lastMonthDateText: TextView = ViewCompat.requireViewById(root, R.id.tv_last_month_date)
    val pointsTodayText: TextView = ViewCompat.requireViewById(root, R.id.tv_points_today)
    val pointsThisMonthText: TextView = ViewCompat.requireViewById(root, R.id.tv_points_this_month)
    val pointsLastMonthText: TextView = ViewCompat.requireViewById(root, R.id.tv_points_last_month)
    val cvContest: View = ViewCompat.requireViewById(root, R.id.cv_contest)
    val tvContestInfo: TextView = ViewCompat.requireViewById(root, R.id.tv_contest_info)
    val tvRankingTitle: View = ViewCompat.requireViewById(root, R.id.tv_ranking_title)
    val lvRanking: ListView = ViewCompat.requireViewById(root, R.id.lv_ranking)
    /** The ranking list under the name ContestActivity gives it. */
    val pointsList: ListView = lvRanking

    companion object {
        /**
         * Inflates with no parent, so the root's XML layout parameters are not applied. A root
         * that is not a LinearLayout throws ClassCastException.
         */
        fun inflate(inflater: LayoutInflater) =
            ContestBinding(inflater.inflate(R.layout.activity_contest, null, false) as LinearLayout)
    }
}
