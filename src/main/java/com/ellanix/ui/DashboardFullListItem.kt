/*
 * Feeds the lazy list for list, the ref holding every fetched dashboard item, and turns each index
 * into a DashBoardCard call. The index flags are merged into dirty first, so an unchanged index on
 * a skipping composer returns before the list is read.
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

// 인덱스에 해당하는 대시보드 카드를 그리는 리스트 아이템 함수
internal class DashboardFullListItem(
    private val list: Ref.ObjectRef<SnapshotStateList<DashBoard>>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        if ((dirty and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skipping also needs bit 7 set and bit 0 clear, because 144 is 0x90 against the mask
        // 0x91.
        if ((dirty and 0x91) == 144 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                162413861, dirty, -1,
                "com.ellanix.ui.Dashboard.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Dashboard.kt:377)"
            )
        }
        DashBoardCard(null, list.element[index], composer, 0, 1)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
