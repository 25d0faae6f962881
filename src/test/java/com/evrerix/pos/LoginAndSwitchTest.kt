package com.evrerix.pos

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class LoginAndSwitchTest {
    @get:Rule(order = 0)
    val standIn = StandIn(listOf(ADMIN, WORKER))

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun loginChecksTheChosenStaffPinRecoversTheAdminWithTheStoredPinAndLogsOut() {
        rule.onNodeWithText("ALICE").performClick()
        rule.onNodeWithText("AUTHENTICATE: Alice").assertExists()
        rule.pressKeys("222222", "OK") // Bob's PIN is not Alice's
        rule.onNodeWithText("AUTHENTICATE: Alice").assertExists()
        assertFalse(rule.model.isLoggedIn)
        rule.pressKeys("111111", "OK")
        rule.waitForText("STAFF: Alice")

        rule.onAllNodesWithContentDescription("")[3].performClick()
        rule.waitForText("SELECT OPERATOR TO BEGIN SESSION")
        assertFalse(rule.model.isLoggedIn)

        rule.onNodeWithText("RESET LOGIN(RECOVERY)").performClick()
        rule.onNodeWithText("Recovery PIN").performTextInput("987654")
        rule.onNodeWithText("EXECUTE RESET").performClick()
        rule.onNodeWithText("PIN Recovery").assertExists()
        assertFalse(rule.model.isLoggedIn)
        prefs.edit().putString("recovery_pin", "987654").commit()
        rule.onNodeWithText("EXECUTE RESET").performClick()
        rule.waitForText("STAFF: Alice")
        rule.onNodeWithText("PIN Recovery").assertDoesNotExist()
    }

    @Test
    fun switchingStaffFromTheHeaderAsksForTheirPinOnThePad() {
        rule.onNodeWithText("BOB").performClick()
        rule.waitForText("STAFF: Bob")

        rule.onNodeWithText("ALICE").performClick()
        rule.onNodeWithText("SWITCH STAFF: Alice").assertExists()
        rule.pressKeys("222222", "OK")
        rule.onNodeWithText("Invalid PIN").assertExists()
        rule.onNodeWithText("SWITCH STAFF: Alice").assertExists()
        rule.pressKeys("111111", "OK")
        rule.waitForText("STAFF: Alice")
        rule.onNodeWithText("SWITCH STAFF: Alice").assertDoesNotExist()
    }
}
