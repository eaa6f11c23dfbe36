/*
 * Copies a dashboard response into screen state and splits its items into three lists. The six
 * count states are written first. Then response.data is appended to list, and every item in list
 * is routed to newList, workerList or equipmentList by its vendor code. Writing these states lets
 * Compose readers recompose with the new values.
 */
package com.ellanix.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.ellanix.DashBoard
import com.ellanix.DashBoardResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class FetchDashBoardBody(
    private val response: DashBoardResponse,
    private val list: Ref.ObjectRef<SnapshotStateList<DashBoard>>,
    private val totCount10: MutableState<String>,
    private val totCount11: MutableState<String>,
    private val totCountDi: MutableState<String>,
    private val totCountLu: MutableState<String>,
    private val totCountMo: MutableState<String>,
    private val totCountMs: MutableState<String>,
    private val newList: Ref.ObjectRef<SnapshotStateList<DashBoard>>,
    private val workerList: Ref.ObjectRef<SnapshotStateList<DashBoard>>,
    private val equipmentList: Ref.ObjectRef<SnapshotStateList<DashBoard>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        totCount10.value = response.tot_count_10
        totCount11.value = response.tot_count_11
        totCountDi.value = response.tot_count_di
        totCountLu.value = response.tot_count_lu
        totCountMo.value = response.tot_count_mo
        totCountMs.value = response.tot_count_ms
        list.element.addAll(response.data)

        // 업체 코드가 없으면 신규, Q0/Q3를 포함하면 작업자, 그 외는 장비 목록으로 분류
        list.element.forEach {
            val vendorCode = it.vendor_code
            when {
                vendorCode == null -> newList.element.add(it)
                // For example, the code AQ3 goes to workerList, while Q1 fails both checks and
                // lands in equipmentList.
                vendorCode.contains("Q0") || vendorCode.contains("Q3") -> workerList.element.add(it)
                else -> equipmentList.element.add(it)
            }
        }
    }
}
