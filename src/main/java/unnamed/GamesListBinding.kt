package unnamed

import android.widget.FrameLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** View binding of layout activity_games_list (built by GamesListActivity itself). */
class GamesListBinding(
    val root: RelativeLayout,
    val adContainer: FrameLayout,
    val bannerAd: AdView,
    val disclaimerFab: FloatingActionButton,
    val gamesList: ListView,
    val toolbar: ToolbarBinding,
    val progressBar: ProgressBar
)
