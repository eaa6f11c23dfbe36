/*
 * Plain JVM unit tests, with no Robolectric runner, for two pure helpers: AttendanceUtil's mapping
 * of a work type and a time to an enter or leave code, and extractLatestTime's parsing of a
 * "<br>"-separated list of times.
 */
package com.ellanix

import com.ellanix.workon_worker_new1.extractLatestTime
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class HelperRulesTest {
    /**
     * Types are matched without regard to case or surrounding spaces; the switch happens exactly
     * at 12:00:00, so 11:59:59 still counts as morning.
     */
    @Test fun attendanceCodesFollowWorkTypeAndSwitchAtNoon() {
        val morning = LocalTime.of(11, 59, 59)
        val noon = LocalTime.NOON
        // day work: enter in the morning, leave from noon on; night work the other way round
        assertEquals(listOf(10, 11, 11, 10), listOf(
            AttendanceUtil.getAttendanceCode("n", morning), AttendanceUtil.getAttendanceCode(" N ", noon),
            AttendanceUtil.getAttendanceCode("Y", morning), AttendanceUtil.getAttendanceCode("y", noon)))
        assertEquals(listOf("ENTER", "LEAVE", "LEAVE", "ENTER"), listOf(
            AttendanceUtil.getAttendanceNavigationCode("n", morning), AttendanceUtil.getAttendanceNavigationCode("n", noon),
            AttendanceUtil.getAttendanceNavigationCode("y", morning), AttendanceUtil.getAttendanceNavigationCode(" Y", noon)))
        // Any type other than y or n is rejected, and so is a blank one.
        assertThrows(IllegalArgumentException::class.java) { AttendanceUtil.getAttendanceCode("d", morning) }
        assertThrows(IllegalArgumentException::class.java) { AttendanceUtil.getAttendanceNavigationCode("", noon) }
    }

    /**
     * Lines are split on "<br>", blanks are skipped, and a trailing "*" is removed.
     */
    @Test fun extractLatestTimeTakesTheLastNonBlankLineWithoutItsStar() {
        // The last entry wins: 09:00 at first, 18:00 at the end.
        assertEquals("18:00", extractLatestTime("09:00*<br>18:00*"))
        // Spaces around entries and trailing empty entries are ignored.
        assertEquals("18:00", extractLatestTime(" 09:00* <br> 18:00 <br>  <br>"))
        assertEquals("07:30", extractLatestTime("07:30*"))
        // Input with nothing but spaces gives an empty string, not an exception.
        assertEquals("", extractLatestTime("   "))
    }
}
