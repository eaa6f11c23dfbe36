package com.ellanix

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import com.ellanix.AppHarness.waitForText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAndRouteTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() { AppHarness.reset(); AppHarness.grantPermissions() }

    @Test fun startPickSiteLogInAndReachHome() {
        AppHarness.launch()
        compose.waitForText("서울 강남 현장")
        compose.onNodeWithText("부산 해운대 현장").assertExists()
        compose.onNodeWithText("서울 강남 현장").performClick()
        compose.waitForText("로그인")
        assertEquals("F001", AppHarness.prefs.getString("FIELD_CODE", null))
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("900101")
        fields[1].performTextInput("김철수")
        fields[2].performTextInput("01012345678")
        compose.onNode(isToggleable()).performClick()
        compose.onAllNodes(androidx.compose.ui.test.hasText("로그인") and androidx.compose.ui.test.hasClickAction())[0].performClick()
        compose.waitForText("김철수 님, 안녕하세요.")
        assertEquals("900101", AppHarness.prefs.getString("WORKON_ID", null))
    }
}
