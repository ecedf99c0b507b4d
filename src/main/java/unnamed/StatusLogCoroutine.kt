/*
 * Suspend lambda that logs logText through VpnStatus and, unless the text mentions "took", adds a
 * second waiting line from resources. invoke builds a fresh copy bound to the given continuation
 * and runs its body straight away with Unit.
 */
package unnamed

import android.content.Context
import com.welrovio.vpn_status.VpnStatus

class StatusLogCoroutine(
    private val logText: String,
    private val context: Context,
    completion: ContinuationHandle?
) : SuspendLambdaBase(2, completion), BinaryFunction {
    override fun create(value: Any?, completion: ContinuationHandle): ContinuationHandle = StatusLogCoroutine(logText, context, completion)
    override fun invoke(scope: Any, continuation: Any): Any? = (create(scope, continuation as ContinuationHandle) as StatusLogCoroutine).invokeSuspend(Unit)

    override fun invokeSuspend(value: Any?): Any? {
        MessageDialogUtil.checkResult(value)
        VpnStatus.logInfo(logText)

        // A second status line is logged unless the text contains "took"
        if (!logText.lowercase().contains("took")) {
            VpnStatus.logInfo(context.getString(R.string.status_log_waiting))
        }

        return Unit
    }
}
