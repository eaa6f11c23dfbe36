/*
 * Supplies lazy-list slot content for newList, which holds the items whose vendor code was null,
 * and draws each one through DashBoardCard. invoke merges the index change state into dirty, skips
 * when it can, and otherwise reads newList at index.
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

internal class DashboardNewListItem(
    private val newList: Ref.ObjectRef<SnapshotStateList<DashBoard>>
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
        if (isTraceInProgress()) {
            traceEventStart(
                -683755426, dirty, -1,
                "com.ellanix.ui.Dashboard.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Dashboard.kt:393)"
            )
        }
        // index must stay below the current size of the list held in newList, or the lookup
        // throws.
        DashBoardCard(null, newList.element[index], composer, 0, 1)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
