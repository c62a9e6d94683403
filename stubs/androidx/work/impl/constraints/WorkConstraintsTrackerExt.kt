// Stand-in for WorkManager's WorkConstraintsTracker.listen: tells the listener the constraints'
// state on the dispatcher until the returned job is cancelled.
@file:JvmName("WorkConstraintsTrackerKt")

package androidx.work.impl.constraints

import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

fun WorkConstraintsTracker.listen(
    spec: WorkSpec,
    dispatcher: CoroutineDispatcher,
    listener: OnConstraintsStateChangedListener
): Job = CoroutineScope(dispatcher).launch {
    listener.onConstraintsStateChanged(spec, areAllConstraintsMet(spec))
    awaitCancellation()
}
