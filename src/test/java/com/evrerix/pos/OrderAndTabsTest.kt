/*
 * Builds orders on the till screen and checks prices, voids, discounts and totals, then how tabs
 * are created, switched, filled by PAY and closed for each staff member. The last test calls the
 * model directly for per-staff category order and for merging into and closing the main till. PIN
 * security is off for sign-in, yet voids still ask for a manager PIN on the pad.
 */
package com.evrerix.pos

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class OrderAndTabsTest {
    @get:Rule(order = 0)
    val standIn = StandIn(listOf(ADMIN, WORKER), pinSecurity = false)

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** An order line: it shows the product and its quantity ("x1"); a product card shows no quantity. */
    private fun line(name: String) = hasText(name) and hasText("x", substring = true)

    /**
     * After the first tap a product's name also shows on its order line, so the first match is
     * taken.
     */
    private fun tap(product: String) = rule.onAllNodesWithText(product)[0].performClick()

    private fun category(name: String) = rule.onAllNodesWithText(name)[0].performClick()

    /**
     * The amount must sit beside the TOTAL AMOUNT label, so a line price with the same text cannot
     * match.
     */
    private fun assertTotal(amount: String) = rule.onNode(hasText(amount) and hasAnySibling(hasText("TOTAL AMOUNT"))).assertExists()

    /**
     * Picks the text field by its label. Labels here are plain text, so the set-text action
     * separates the field from other nodes with that text.
     */
    private fun type(label: String, text: String) = rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    @Test
    fun anOrderTakesMemberPricesDoublesModifiersMiscItemsVoidsDiscountsAndClears() {
        rule.waitForText("CARLING PINT")
        tap("CARLING PINT")
        tap("CARLING PINT")
        // Two taps merge into one line with quantity 2: 2 × £5.00 = £10.00.
        rule.onNode(line("CARLING PINT") and hasText("x2") and hasText("£10.00")).assertExists()
        rule.onNodeWithText("-").performClick()
        rule.onNode(line("CARLING PINT") and hasText("x1") and hasText("£5.00")).assertExists()

        category("SPIRITS")
        tap("SMIRNOFF")
        // Choosing a spirit asks about a double. Yes makes the Smirnoff line £5.50.
        rule.onNodeWithText("Make it a double?").assertExists()
        rule.onNodeWithText("Yes").performClick()
        rule.onNode(line("SMIRNOFF") and hasText("£5.50")).performClick()
        rule.onNodeWithText("MODIFIERS: SMIRNOFF").assertExists()
        rule.onNodeWithText("COKE").performClick()
        rule.onNodeWithText("SAVE").performClick()
        rule.onNode(line("SMIRNOFF") and hasText("Coke")).assertExists()

        rule.onNodeWithContentDescription("Misc Item").performClick()
        type("ITEM NAME", "Raffle")
        type("PRICE (£)", "2")
        rule.onNodeWithText("ADD ITEM").performClick()
        rule.onNode(line("RAFFLE") and hasText("£2.00")).assertExists()
        // 5.00 + 5.50 + 2.00 = £12.50, so the Coke modifier adds nothing to the total.
        assertTotal("£12.50")

        rule.onNodeWithText("MEMBER PRICING").performClick()
        rule.onNodeWithText("NON MEMBER PRICES ACTIVE").assertExists()
        rule.onNode(line("CARLING PINT") and hasText("£5.50")).assertExists()
        // With member pricing off, Carling is £5.50 and the double Smirnoff £5.70, so 5.50 + 5.70
        // + 2.00 = £13.20.
        assertTotal("£13.20")

        // The void control is the last clickable child of the Carling line.
        rule.onAllNodes(hasClickAction() and hasParent(line("CARLING PINT"))).onLast().performClick()
        rule.onNodeWithText("AUTHORIZE VOID").assertExists()
        rule.pressKeys("222222", "OK") // a worker cannot authorise a void
        rule.onNodeWithText("Invalid PIN").assertExists()
        rule.pressKeys("111111", "OK")
        rule.onNodeWithText("SPILLAGE").performClick()
        rule.onNodeWithText("VOID ITEM").performClick()
        rule.onNode(line("CARLING PINT") and hasText("VOID") and hasText("-£5.50")).assertExists()
        // A voided line shows its negative price and leaves the total: 13.20 − 5.50 = £7.70.
        assertTotal("£7.70")

        rule.onNodeWithContentDescription("Discount").performClick()
        type("DISCOUNT (£)", "0.70")
        rule.onNodeWithText("APPLY").performClick()
        // A £0.70 discount takes 7.70 to £7.00.
        assertTotal("£7.00")

        rule.onNode(line("RAFFLE")).performScrollTo()
        // The line is scrolled into view first, since the delete control sits inside it.
        rule.onNode(hasContentDescription("Eliminar bloque") and hasParent(line("RAFFLE"))).performClick()
        rule.onNode(line("RAFFLE")).assertDoesNotExist()
        rule.onNodeWithText("CLEAR").performClick()
        rule.onNode(line("SMIRNOFF")).assertDoesNotExist()
        // CLEAR removes every remaining line, including the Smirnoff with its modifier, and the
        // total drops to £0.00.
        assertTotal("£0.00")
    }

    @Test
    fun tabsAreNamedSwitchedMergedIntoClosedAndKeptPerStaff() {
        rule.waitForText("CARLING PINT")
        tap("CARLING PINT")
        rule.onNodeWithText("ADD TAB").performClick()
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("John")
        rule.onNodeWithText("Add").performClick()
        rule.onNodeWithText("JOHN").assertExists()
        // The new tab shows both as JOHN on its button and as John in the order header. The
        // Carling added earlier stays on the main till.
        rule.onNodeWithText("John").assertExists()
        category("SOFT DRINKS")
        tap("COKE")

        rule.onNodeWithText("TABLE").performClick()
        rule.onNodeWithText("Main Till").assertExists()
        rule.onNode(line("COKE")).assertDoesNotExist()
        rule.onNodeWithText("PAY").performClick()
        rule.onNode(hasText("JOHN") and hasAnyAncestor(isDialog())).performClick()
        // Paying with a tab open lets the order be parked on it, and the Carling leaves the main
        // till for John's tab.
        rule.onNode(line("CARLING PINT")).assertDoesNotExist()

        rule.onNodeWithText("BOB").performClick()
        rule.waitForText("STAFF: Bob")
        // Tabs belong to the staff who opened them, so Bob does not see JOHN.
        rule.onNodeWithText("JOHN").assertDoesNotExist()
        rule.onNodeWithText("ALICE").performClick()
        rule.waitForText("STAFF: Alice")

        rule.onNodeWithText("JOHN").performClick()
        rule.onNode(line("CARLING PINT")).assertExists()
        rule.onNode(line("COKE")).assertExists()
        rule.onNodeWithContentDescription("Close Tab").performClick()
        rule.onNodeWithText("JOHN").assertDoesNotExist()
        rule.onNodeWithText("Main Till").assertExists()
        rule.onNodeWithContentDescription("Reprint").assertExists()
        // Closing the tab returns to the main till and keeps the closed order as lastOrder, which
        // the Reprint control uses.
        assertEquals("John", rule.model.lastOrder?.tabName)
    }

    @Test
    fun eachStaffKeepsTheirOwnCategoryOrderAndTheMainTillIsNeitherMergedIntoItselfNorClosed() {
        rule.waitForText("CARLING PINT")
        val model = rule.model
        fun categories() = model.menuCategories.map { it.id }
        // Moves Soft Drinks from index 2 to 0 for the signed-in admin only. The worker still sees
        // the default order, and the admin's order returns when the admin signs in again.
        model.moveCategory(2, 0)
        assertEquals(listOf("Soft Drinks", "Draught", "Spirits"), categories())
        model.login(WORKER.pin)
        assertEquals(listOf("Draught", "Spirits", "Soft Drinks"), categories())
        model.login(ADMIN.pin)
        assertEquals(listOf("Soft Drinks", "Draught", "Spirits"), categories())

        model.addProductToOrder(model.products.first())
        // A blank tab name falls back to a numbered name, Table 1.
        model.addTab(" ")
        assertEquals("Table 1", model.tabs[1].tabName)
        model.switchTab(0)
        model.mergeCurrentOrderIntoTab(0)
        model.closeActiveTab()
        // Merging the main till into itself and closing it change nothing: it keeps its one
        // product, and Table 1 stays empty.
        assertEquals(listOf(1, 0), model.tabs.map { it.items.size })
    }
}
