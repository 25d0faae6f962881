/*
 * Checks what a fresh install does on launch. Both background workers are scheduled under their
 * unique names and, with no staff stored, the first-run setup appears. Completing setup with a PIN
 * creates a single admin and opens the till.
 */
package com.evrerix.pos

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.evrerix.pos.ui.UserRole
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class StartAndSetupTest {
    /**
     * With no staff given and PIN security on by default, the app starts on Initial Setup.
     */
    @get:Rule(order = 0)
    val standIn = StandIn()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startSchedulesBothWorkersAndOpensOnTheFirstRunSetup() {
        val work = WorkManager.getInstance(appContext)
        // single() also checks that each unique work name was enqueued only once.
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("MenuUpdateWork").get().single().state)
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("DailyZReportWork").get().single().state)
        rule.onNodeWithText("Initial Setup").assertExists()
    }

    @Test
    fun firstRunCreatesAnAdminAndOpensTheTill() {
        rule.onNodeWithText("Enter ID Number").performTextInput("Alice")
        // A fob scanned and then left for the PIN method gives no credential
        rule.onAllNodes(isSelectable())[1].performClick()
        rule.onNodeWithText("Scan Fob Now").performTextInput("FOB-A")
        rule.onAllNodes(isSelectable())[0].performClick()
        rule.onNodeWithText("Create Admin Account").assertIsNotEnabled()
        // Six digits meets the 6-8 digit rule, which enables the create button.
        rule.onNodeWithText("PIN 6-8 Digits").performTextInput("123456")
        rule.onNodeWithText("Create Admin Account").performClick()
        rule.waitForText("CARLING PINT")
        rule.onNodeWithText("Main Till").assertExists()
        // The stored staff member keeps the typed ID as the name and the typed PIN as the
        // credential, with the admin role.
        val staff = rule.model.allStaff.single()
        assertEquals(listOf("Alice", "123456", UserRole.ADMIN), listOf(staff.name, staff.pin, staff.role))
    }
}
