/*
 * Renders one dashboard card per lazy-list slot from the list inside equipmentList. It reads the
 * ref on every call, so it follows whatever list the ref holds. The change flags for index decide
 * whether the slot can be skipped.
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

internal class DashboardEquipmentListItem(
    private val equipmentList: Ref.ObjectRef<SnapshotStateList<DashBoard>>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        if ((dirty and 0x30) == 0) {
            // composer.changed is asked only when the caller left bits 0x30 empty: 32 marks a new
            // index and 16 an unchanged one.
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // When 32 is set, bit 4 is clear, so the mask can never equal 144 and the card is drawn
        // again.
        if ((dirty and 0x91) == 144 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1663481437, dirty, -1,
                "com.ellanix.ui.Dashboard.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Dashboard.kt:388)"
            )
        }
        DashBoardCard(null, equipmentList.element[index], composer, 0, 1)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
