package com.ellanix

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.ellanix.AppHarness.waitFor
import com.ellanix.AppHarness.waitForText
import com.ellanix.workon_worker_new1.MainActivity
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAndRouteTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Nullable, so tearDown does nothing when a test fails before launch.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun setUp() { AppHarness.reset(); AppHarness.grantPermissions() }

    @After fun tearDown() { scenario?.close() }

    @Test fun startPickSiteLogInAndReachHome() {
        scenario = AppHarness.launch()
        compose.waitForText("서울 강남 현장")
        compose.onNodeWithText("부산 해운대 현장").assertExists()
        compose.onNodeWithText("서울 강남 현장").performClick()
        compose.waitForText("로그인")
        // Picking a site stores its field code before any login.
        assertEquals("F001", AppHarness.prefs.getString("FIELD_CODE", null))
        val fields = compose.onAllNodes(hasSetTextAction())
        // performTextInput appends, which is enough here because the fields start empty.
        fields[0].performTextInput("900101")
        fields[1].performTextInput("김철수")
        fields[2].performTextInput("01012345678")
        compose.onNode(isToggleable()).performClick()
        // [0] takes the first clickable node labelled 로그인.
        compose.onAllNodes(androidx.compose.ui.test.hasText("로그인") and androidx.compose.ui.test.hasClickAction())[0].performClick()
        compose.waitForText("김철수 님, 안녕하세요.")
        assertEquals("900101", AppHarness.prefs.getString("WORKON_ID", null))
    }

    @Test fun pickingAnotherSiteKeepsOnlyThatSitesCircles() {
        scenario = AppHarness.launch()
        compose.waitForText("서울 강남 현장")
        compose.onNodeWithText("서울 강남 현장").performClick()
        compose.waitForText("로그인")
        // Back from the login form returns to the site list.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("부산 해운대 현장")
        compose.onNodeWithText("부산 해운대 현장").performClick()
        // The new site's data may be saved after the click returns, so the test polls the
        // preferences.
        compose.waitFor { AppHarness.prefs.getString("FIELD_CODE", null) == "F002" }
        // GPSES holds a JSON array of GPSInfo. After picking the second site it must hold that
        // site's single circle, with neither of the first site's two circles.
        val saved = Gson().fromJson(AppHarness.prefs.getString("GPSES", null), Array<GPSInfo>::class.java).toList()
        assertEquals(listOf(GPSInfo("35.158698", "129.160384", "300")), saved)
    }

    @Test fun savedLoginGoesHomeWithUserAndGeofencesRestored() {
        // With a login stored, launch skips the site list.
        AppHarness.saveLogin()
        scenario = AppHarness.launch()
        compose.waitForText("김철수 님, 안녕하세요.")
        // Home's route is registered with a title argument, so this pattern is the current
        // destination.
        assertEquals("HOME?title={title}", Engine.activity?.navController?.currentDestination?.route)
        assertEquals("900101" to "01012345678", Engine.user?.workon_id to Engine.user?.hp_number)
        assertEquals("F001", Engine.selectedFieldCode)
        scenario!!.onActivity { activity ->
            val gpses = ViewModelProvider(activity)[GeofenceViewModel::class.java].gpses
            assertEquals(listOf(GPSInfo("37.497942", "127.027621", "200"), GPSInfo("37.501274", "127.039585", "150")), gpses)
        }
    }

    @Test fun newerServerVersionShowsForcedUpdateAndDoesNotRoute() {
        // 1.0.1 is above the 1.0.0 the app sends, as checked below, so an update is required.
        val newer = stubServerWithVersion("1.0.1")
        val base = System.getProperty("workon.server")
        System.setProperty("workon.server", newer.baseUrl)
        try {
            AppHarness.saveLogin()
            scenario = AppHarness.launch()
            compose.waitForText("업데이트 필요")
            // Routing would run in the same step that raised the dialog, so it would show by now.
            assertEquals("GREETING", Engine.activity?.navController?.currentDestination?.route)
            assertEquals(null, Engine.user)
            // singleOrNull fails the check if no request, or more than one, sent version 1.0.0 as
            // its first query parameter.
            assertNotNull(newer.requests.singleOrNull { "setVersion_new.php?version=1.0.0&" in it })
        } finally {
            System.setProperty("workon.server", base)
            newer.stop()
        }
    }
}
