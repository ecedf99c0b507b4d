/*
 * Zero-argument action that opens this app's store listing from activity and then finishes the
 * activity, with isHuawei choosing the app gallery link over a market: URI. If no app can handle
 * that intent, the ActivityNotFoundException branch opens the Play Store web page instead. It then
 * shows a message and calls ServiceStarter.terminate. invoke always returns Unit.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.welrovio.anjvpn.presentation.StartingActivity

class OpenMarketAction(private val activity: StartingActivity, private val isHuawei: Boolean) : LambdaBase(0),
    () -> Any? {
    public override fun invoke(): Any? {
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW, if (isHuawei) {
                        Uri.parse("https://appgallery.cloud.huawei.com/ag/n/app/APP_ID_PLACEHOLDER")
                    } else {
                        // The market: URI is built from the running package name, so it follows
                        // whatever package the activity belongs to.
                        Uri.parse("market://details?id=" + activity.packageName)
                    }
                )
            )
            // Runs only when startActivity succeeded, since a thrown exception jumps straight to
            // the fallback.
            activity.finish()
        } catch (e: ActivityNotFoundException) {
            // No store app installed: open the Play Store web page instead
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)
                )
            )
            MessageDialogUtil.showMessage(
                activity,
                true,
                activity.getString(R.string.message_store_page_opened), 1
            )
            ServiceStarter.terminate(activity)
        }
        return Unit
    }
}
