/*
 * Exercises GeofenceViewModel's live inside-or-outside state and its result pair, location
 * permission handling, and the Room queue of location reports. Fixes go in through
 * AppHarness.feedLocation, and the main looper is idled after each one so the view model's
 * callback runs before the assertions. The report test works directly on the DAO and counts rows
 * with raw SQL.
 */
package com.ellanix

import android.Manifest
import android.location.Location
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GeofenceAndReportsTest {
    @Before fun setUp() { AppHarness.reset(); AppHarness.grantPermissions() }

    @Test fun geofenceLiveStatusAndResult() {
        // Built directly on the application, with no activity or Compose involved.
        val vm = GeofenceViewModel(AppHarness.app)
        // With no fix yet the result is the unknown-position failure, even before any circle is
        // added.
        assertEquals("F" to "현재 위치를 알 수 없습니다.", vm.getGeofenceResult())
        // A single circle with a 200 m radius around the same point that other tests use as the
        // centre.
        vm.gpses.add(GPSInfo("37.497942", "127.027621", "200"))
        // Needs permission; setUp grants it.
        vm.startLocationUpdates()
        // Idling the main looper delivers the fix to the view model's location callback.
        fun fix(lat: Double, lon: Double) { AppHarness.feedLocation(lat, lon); shadowOf(Looper.getMainLooper()).idle() }

        fix(37.4985, 127.0280) // about 70 m from the centre
        // 70 m is inside the 200 m radius.
        assertTrue(vm.isInsideGeofence.value)
        assertEquals("S" to "정상 처리 되었습니다.", vm.getGeofenceResult())
        fix(37.5100, 127.0280) // about 1.3 km away
        assertFalse(vm.isInsideGeofence.value)

        // The exact distance from the last fix (37.5100, 127.0280) to the centre, used as a radius
        // so the fix sits exactly on the boundary.
        val d = vm.currentLocation.value!!.distanceTo(Location("c").apply { latitude = 37.497942; longitude = 127.027621 }).toDouble()
        // A distance equal to the radius counts as inside.
        vm.gpses[0] = GPSInfo("37.497942", "127.027621", "$d") // on the boundary: inside
        assertEquals("S", vm.getGeofenceResult().first)
        // The radius is now 30.6 m short of the distance, so the overshoot is reported in whole
        // metres.
        vm.gpses[0] = GPSInfo("37.497942", "127.027621", "${d - 30.6}") // 30.6 m out: truncated to 30
        assertEquals("F" to "30m 벗어났습니다.", vm.getGeofenceResult())
        // With no circles at all, the result is a plain out-of-range failure, not the
        // unknown-position message.
        vm.gpses.clear()
        assertEquals("F" to "범위에서 벗어 났습니다.", vm.getGeofenceResult())
    }

    @Test fun startRefusedForPermissionWorksOnceGranted() {
        // Denied only here; setUp granted it earlier.
        shadowOf(AppHarness.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val vm = GeofenceViewModel(AppHarness.app)
        // This start is refused, and it must not block a later start.
        vm.startLocationUpdates()
        shadowOf(Looper.getMainLooper()).idle()
        AppHarness.grantPermissions()
        // A second start after granting has to register for updates.
        vm.startLocationUpdates()
        AppHarness.feedLocation(37.4985, 127.0280)
        shadowOf(Looper.getMainLooper()).idle()
        // The fed fix arrives, which shows that the earlier refused start left no stale state
        // behind.
        assertEquals(37.4985, vm.currentLocation.value!!.latitude, 1e-9)
    }

    @Test fun locationReportQueueOnTheDatabase() = runBlocking {
        val db = AppDatabase.getDatabase(AppHarness.app)
        val dao = db.locationReportDao()
        // Raw SQL counts every row, sent or not, which the DAO queries do not show.
        fun count() = db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM location_reports").use { it.moveToFirst(); it.getInt(0) }
        fun report(at: Long) = LocationReportEntity(workonId = "900101", workonSeq = "1", workonFieldCode = "F001", workonDate = "20250101",
            workonTime = "090000", hpNumber = "01012345678", lat = "37.4979", lon = "127.0276", gpsStatus = "S", gpsMsg = "GPS_NORMAL", timestamp = at)
        val now = System.currentTimeMillis()
        // One day in milliseconds: 86,400,000.
        val day = 24 * 3600_000L
        // Insert returns the generated row id, which the later calls use.
        val fresh = dao.insertLocationReport(report(now))
        val old = dao.insertLocationReport(report(now - 3 * day))
        // Although fresh was inserted first, old comes first because its timestamp is older.
        assertEquals(listOf(old, fresh), dao.getUnsentReports().map { it.id }) // oldest first
        // A sent row drops out of the unsent list but stays in the table.
        dao.markAsSent(fresh)
        assertEquals(listOf(old), dao.getUnsentReports().map { it.id })
        // Removes only fresh, the sent row; old is still unsent, so 1 row remains.
        dao.deleteSentReports()
        assertEquals(1, count())
        // The cutoff is now minus one day; old is three days back, so it is deleted even though it
        // was never sent.
        dao.deleteOldReports(now - day)
        assertEquals(0, count())
    }
}
