/*
 * Drives HOME's settings gear and the notice badge through the Compose UI. setUp launches HOME
 * with a saved login and permissions granted and waits for the greeting, and tearDown closes the
 * scenario. The route getter reads the current destination from Engine.activity's navController,
 * so tests can check navigation without matching screen text.
 */
package com.ellanix

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.ellanix.AppHarness.waitFor
import com.ellanix.AppHarness.waitForText
import com.ellanix.workon_worker_new1.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HomeMenuTest {
    /**
     * An empty rule; setUp launches the activity.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * lateinit is enough because setUp always assigns it before any test or tearDown runs.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    // An open scenario keeps its compose root registered and the next test never gets idle.
    @After fun tearDown() = scenario.close()

    /**
     * The greeting confirms HOME has composed before each test begins.
     */
    @Before fun setUp() {
        AppHarness.reset(); AppHarness.grantPermissions(); AppHarness.saveLogin()
        scenario = AppHarness.launch()
        compose.waitForText("김철수 님, 안녕하세요.")
    }

    /**
     * null while no activity is registered with Engine.
     */
    private val route get() = Engine.activity?.navController?.currentDestination?.route

    @Test fun gearOpensSettingsAndLogoutClearsLoginStopsServiceAndShowsLogin() {
        // The gear is HOME's only clickable node without any text or description.
        val unlabeled = SemanticsMatcher("no text or description") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }
        // Matching on a missing label finds the gear without needing its icon or any test tag.
        compose.onNode(hasClickAction() and unlabeled).performClick()
        compose.waitForText("로그아웃")
        assertEquals("SETTINGS", route)
        compose.onNodeWithText("로그아웃").performClick()
        // Logout ends on the login route.
        compose.waitFor { route == "USER_LOGIN" }
        compose.waitForText("이용약관 및 개인정보처리방침 보기")
        // Logout leaves the preferences completely empty, not just the login keys.
        assertEquals(emptyMap<String, Any>(), AppHarness.prefs.all)
        // Logout also stops the location service.
        assertEquals(LocationForegroundService::class.java.name, shadowOf(AppHarness.app).nextStoppedService?.component?.className)
    }

    /**
     * Opening the notices stores the newest notice date, and HOME hides the badge when it finds
     * that date already stored.
     */
    @Test fun noticeBadgeShowsUntilTheNoticesAreRead() {
        // The newest notice's date, which is also the value stored under NOTICE_DATE.
        val newest = "2025-01-20 10:30:00"
        compose.waitForText("새 공지")
        compose.onNodeWithText("공지사항").performClick()
        compose.waitForText("설 연휴 근무 안내")
        compose.onNodeWithText("안전모 착용 안내").assertExists()
        // The save can land after the list is drawn, so the test polls for it.
        compose.waitFor { AppHarness.prefs.getString("NOTICE_DATE", null) == newest }

        // The back arrow is found by its description, because it has no text.
        compose.onNodeWithContentDescription("뒤로").performClick()
        compose.waitForText("김철수 님, 안녕하세요.")
        // HOME checks the newest notice again on its return; the badge decision follows that log line.
        compose.waitFor { ShadowLog.getLogsForTag("HOME").count { it.msg == "checkNotice: $newest" } >= 3 }
        // Lets the recomposition that follows the logged check finish before the badge is checked.
        compose.waitFor { true }
        // The badge is gone now that the stored date matches the newest notice.
        assertTrue(compose.onAllNodesWithText("새 공지").fetchSemanticsNodes().isEmpty())
    }
}
