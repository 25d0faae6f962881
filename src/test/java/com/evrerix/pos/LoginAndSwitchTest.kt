/*
 * Exercises staff sign-in with PIN security on, for an admin and a worker. The tests use Alice's
 * PIN 111111, Bob's PIN 222222 and Bob's fob FOB-B. The screen tests cover the keypad login,
 * logout, recovery with a stored recovery PIN and switching staff from the header. The last test
 * calls the model directly to pin down which PIN each check accepts.
 */
package com.evrerix.pos

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.evrerix.pos.ui.UserRole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
        // A wrong PIN leaves the pad open for the same staff and does not log anyone in.
        assertFalse(rule.model.isLoggedIn)
        rule.pressKeys("111111", "OK")
        rule.waitForText("STAFF: Alice")

        // The logout control has no content description and is taken as the fourth node with an
        // empty one, so adding or reordering such header icons changes what this taps.
        rule.onAllNodesWithContentDescription("")[3].performClick()
        rule.waitForText("SELECT OPERATOR TO BEGIN SESSION")
        assertFalse(rule.model.isLoggedIn)

        // With no recovery PIN stored yet, 987654 is refused and the recovery dialog stays open.
        rule.onNodeWithText("RESET LOGIN(RECOVERY)").performClick()
        rule.onNodeWithText("Recovery PIN").performTextInput("987654")
        rule.onNodeWithText("EXECUTE RESET").performClick()
        rule.onNodeWithText("PIN Recovery").assertExists()
        assertFalse(rule.model.isLoggedIn)
        // commit writes the preference before returning, so the second EXECUTE RESET sees it and
        // signs in the admin.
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

    @Test
    fun pinsSignInByPinOrFobAuthoriseManagersOnlyAndSwitchOnlyWithTheChosenStaffsOwn() {
        val model = rule.model
        // An empty PIN and an unknown one both fail. Bob's fob then signs Bob in as a worker just
        // as a PIN would.
        assertEquals(listOf(false, false), listOf(model.login(""), model.login("333333")))
        assertTrue(model.login("FOB-B"))
        assertEquals("Bob" to UserRole.WORKER, model.currentStaff to model.currentUserRole)
        assertTrue(model.login("111111"))
        assertEquals("Alice" to UserRole.ADMIN, model.currentStaff to model.currentUserRole)

        // With no switch pending, verifyPin accepts only the admin's PIN, not the worker's PIN or
        // fob.
        assertEquals(listOf(false, false, true), listOf("222222", "FOB-B", "111111").map(model::verifyPin))
        model.requestStaffSwitch("Bob")
        // Once a switch to Bob is requested, verifyPin accepts Bob's PIN or fob and rejects
        // Alice's, even though she is signed in.
        assertEquals(listOf(false, true, true), listOf("111111", "222222", "FOB-B").map(model::verifyPin))
        model.cancelSwitchStaff()
        assertEquals("Alice", model.currentStaff)

        model.logout()
        prefs.edit().putString("recovery_pin", "987654").commit()
        // recoverAdmin checks against the stored recovery PIN, so the admin's own PIN does not
        // recover the account.
        assertFalse(model.recoverAdmin("111111"))
        assertFalse(model.isLoggedIn)
    }
}
