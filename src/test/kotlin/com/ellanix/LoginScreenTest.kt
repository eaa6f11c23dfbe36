package com.ellanix

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.ellanix.AppHarness.waitFor
import com.ellanix.AppHarness.waitForText
import com.ellanix.workon_worker_new1.MainActivity
import com.ellanix.workon_worker_new1.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    /**
     * The rule is empty because ActivityScenario launches the activity, not the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * setUp always assigns this before any test runs, so tearDown can close it.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After fun tearDown() = scenario.close()

    @Before fun setUp() {
        AppHarness.reset(); AppHarness.grantPermissions()
        scenario = AppHarness.launch()
        compose.waitForText("서울 강남 현장")
        compose.onNodeWithText("서울 강남 현장").performClick()
        // The terms link marks that the login form is on screen.
        compose.waitForText("이용약관 및 개인정보처리방침 보기")
    }

    /**
     * Index 0 is the id, 1 the name and 2 the phone, in the order the editable nodes appear.
     * Replacement, unlike performTextInput, overwrites the old text, so repeated fills do not pile
     * up.
     */
    private fun fill(id: String, name: String, hp: String) {
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement(id)
        fields[1].performTextReplacement(name)
        fields[2].performTextReplacement(hp)
    }

    /** Taps 로그인: the one message shown must be [message]; then closes it. */
    private fun loginShows(message: String) {
        // The word 로그인 may also appear as plain text, so only the clickable node is chosen; onNode
        // fails if more than one node matches.
        compose.onNode(hasText("로그인") and hasClickAction()).performClick()
        // Waiting on Engine.msg first makes sure the expected message was raised, not one left
        // from the previous attempt.
        compose.waitFor { Engine.msg == message }
        compose.waitForText(message)
        compose.onNodeWithText("확인").performClick()
        // The next attempt must not find this dialog's 확인 button still present.
        compose.waitFor { compose.onAllNodesWithText("확인").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun formShowsOneMessagePerFaultInOrderIdNamePhone() {
        fill("900101", "김철수", "01012345678")
        // All three fields are valid, so the only fault is the unticked terms box.
        loginShows("이용 약관 및 개인정보 처리방침에 동의해주세요.")
        // The box stays ticked for the rest of the test.
        compose.onNode(isToggleable()).performClick()
        fill("900101", "", "01012345678")
        loginShows("모든 항목을 입력해 주세요.")
        // Three bad fields: the id first (2001 has no 29 February), then the name, then the phone.
        fill("010229", "김@", "0201234567")
        loginShows("입력된 사원주민번호 혹은 차량번호 값이 올바르지 않습니다.")
        // 000229 is a valid id, since 2000 is a leap year, so the name is now the first fault.
        fill("000229", "김@", "0201234567")
        loginShows("성명은 한글, 영문 숫자만 입력해 주세요.")
        // Four digits pass the id check, so the 020 phone prefix is the one fault left.
        fill("1234", "김철수", "0201234567")
        loginShows("휴대폰 번호 형식이 올바르지 않습니다.")
        assertEquals("USER_LOGIN", Engine.activity?.navController?.currentDestination?.route)
        assertEquals(0, AppHarness.server.requests.count { "loginSawon_new.php" in it })
    }

    @Test fun badLoginShowsServerMessageAndTermsOpenAndReturn() {
        fill("900101", "김철수", "01099999999")
        compose.onNode(isToggleable()).performClick()
        loginShows("휴대폰 번호가 일치하지 않습니다.")
        // A refused login must not store the worker id.
        assertNull(AppHarness.prefs.getString("WORKON_ID", null))
        assertEquals("USER_LOGIN", Engine.activity?.navController?.currentDestination?.route)

        compose.onNodeWithText("이용약관 및 개인정보처리방침 보기").performClick()
        // The terms screen shows the agreement text from the app's resources.
        compose.waitForText(AppHarness.app.getString(R.string.agreement))
        compose.onNodeWithContentDescription("뒤로").performClick()
        compose.waitForText("이용약관 및 개인정보처리방침 보기")
        assertEquals("USER_LOGIN", Engine.activity?.navController?.currentDestination?.route)
    }
}
