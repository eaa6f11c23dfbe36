/*
 * Draws the worker slots of the dashboard, where each index of the list in workerList becomes one
 * DashBoardCard call. workerList is filled with items whose vendor code holds Q0 or Q3. The skip
 * check and trace markers run in the same order as in the other list item classes.
 */
package com.ellanix.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.ellanix.DashBoard
import kotlin.jvm.internal.Ref

internal class DashboardWorkerListItem(
    private val workerList: Ref.ObjectRef<SnapshotStateList<DashBoard>>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        if ((dirty and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        if ((dirty and 0x91) == 144 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Trace events are sent only while a trace is recording, and the same check after the card
        // pairs traceEventEnd with this start.
        if (isTraceInProgress()) {
            traceEventStart(
                -284248996, dirty, -1,
                "com.ellanix.ui.Dashboard.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Dashboard.kt:382)"
            )
        }
        DashBoardCard(null, workerList.element[index], composer, 0, 1)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
