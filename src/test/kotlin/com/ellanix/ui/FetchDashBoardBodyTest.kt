/*
 * Runs FetchDashBoardBody on one dashboard response with five rows. It checks that the six totals
 * land in their six states in order, that every row goes into the full list, and how rows are
 * sorted by vendor code into the new, worker and equipment lists. The expected split puts the
 * null-code row alone in new, "A1Q3" and "Q0" in workers, and "B200" and "q0" in equipment.
 */
package com.ellanix.ui

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.ellanix.DashBoard
import com.ellanix.DashBoardResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class FetchDashBoardBodyTest {
    /**
     * Each list sits in a Ref.ObjectRef, so the function under test can fill or replace the list
     * it holds.
     */
    private fun list() = Ref.ObjectRef<SnapshotStateList<DashBoard>>().apply { element = mutableStateListOf() }

    @Test fun totalsAreWrittenAndRowsSplitByVendorCode() {
        val rows = listOf("A1Q3", null, "Q0", "B200", "q0").map { DashBoard(it, "업체", "이름") }
        val totals = List(6) { mutableStateOf("") }
        val all = list(); val new = list(); val workers = list(); val equipment = list()
        // After the code and message, the six strings are the totals that must appear, in this
        // order, in totals[0] to totals[5].
        val response = DashBoardResponse("0", "", "1", "2", "3", "4", "5", "6", rows)
        runBlocking {
            // The call returns a function, which is run here with the runBlocking scope as its
            // argument.
            FetchDashBoardBody(response, all, totals[0], totals[1], totals[2], totals[3], totals[4], totals[5],
                new, workers, equipment).invoke(this)
        }
        assertEquals(listOf("1", "2", "3", "4", "5", "6"), totals.map { it.value })
        assertEquals(rows, all.element.toList())
        assertEquals(listOf(rows[1]), new.element.toList())
        assertEquals(listOf(rows[0], rows[2]), workers.element.toList())
        assertEquals(listOf(rows[3], rows[4]), equipment.element.toList())
    }
}
