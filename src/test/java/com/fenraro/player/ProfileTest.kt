/*
 * Tests profiles, the PIN and the licence screen through ProfileActivity, SettingsActivity,
 * IntroActivity and PaywallActivity, with the UI mode set to television. Before each test, the
 * profile list that Store caches is dropped by reflection, so it is read again and has to hold one
 * profile; then TestApp.setUp loads the channels. Dialogs are driven by finding a text in the
 * latest one, and the PIN pad is pressed one digit button at a time. Results are checked on Store
 * directly, and Store.profile is switched to see the data each profile keeps.
 */
package com.fenraro.player

import android.app.Activity
import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Profiles, the PIN and the licence screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class ProfileTest {
    /** an install after its first run: one profile (Store keeps the list cached across tests, so it is read anew) */
    @Before fun fresh() {
        // Robolectric's UiModeManager does not follow the television qualifier, so the mode is set
        // by hand.
        shadowOf(TestApp.ctx.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        // Setting profCache to null makes the next profiles() call read the list from storage
        // instead of keeping one left by an earlier test.
        Store::class.java.getDeclaredField("profCache").apply { isAccessible = true }.set(Store, null)
        // This runs before setUp and fails if an earlier test left more profiles in storage.
        assertEquals(1, Store.profiles().size)
        TestApp.setUp()
    }

    /**
     * Settles 500 ms after setup so that rows filled in asynchronously are on screen.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(TestApp.ctx, cls)) =
        Robolectric.buildActivity(cls, intent).setup().get().also { TestApp.settle(500) }

    /**
     * The latest dialog's decor view; the !! throws when the dialog has no window.
     */
    private val dialog get() = ShadowDialog.getLatestDialog().window!!.decorView
    /**
     * Clicks the found view itself rather than a clickable parent, so the text has to sit on the
     * clickable view; the !! throws if the text is absent.
     */
    private fun dialogClick(text: String) { TestApp.find(dialog, text)!!.performClick(); TestApp.settle(300) }
    /**
     * Fills the first EditText found depth-first in the latest dialog.
     */
    private fun type(text: String) = find(dialog, EditText::class.java)!!.setText(text)
    /**
     * Clicks one button per character; "1234" clicks "1", "2", "3" and "4" in turn.
     */
    private fun pin(digits: String) = digits.forEach { dialogClick(it.toString()) }
    private fun longClick(a: Activity, text: String) {
        // Searches the whole window, then climbs to the nearest long-clickable ancestor; the !!
        // throws if none exists.
        var v: View? = TestApp.find(a.window.decorView, text)
        while (v != null && !v.isLongClickable) v = v.parent as? View
        v!!.performLongClick(); TestApp.settle(300)
    }
    /**
     * Depth-first search that returns the view itself when it matches, otherwise the first match
     * among its children in order, or null.
     */
    private fun <T : View> find(v: View, cls: Class<T>): T? =
        if (cls.isInstance(v)) cls.cast(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls) } }
    private fun click(a: Activity, text: String) { TestApp.click(a, text); TestApp.settle(300) }

    /**
     * Adds three profiles, renames one, deletes another, then chooses the renamed one and shows
     * that each profile keeps its own data.
     */
    @Test fun addKidsRenameDeleteAndChooseWithOwnFavourites() {
        val url = ChannelStore.full.first().url
        // Gives profile 0 a favourite, a recent entry, a hidden group and a saved order under the
        // key "g:News", so that the new profile can be shown to start without them.
        Store.toggleFav(url); Store.pushRecent(url); Store.hiddenGroups = setOf("Radio"); Store.saveOrder("g:News", listOf(url))
        val a = open(ProfileActivity::class.java)
        click(a, "Hinzufügen"); type("Maria"); dialogClick("Anlegen")
        // A kids profile created without a typed name is listed as "Kinder", which the next check
        // expects.
        click(a, "Hinzufügen"); dialogClick("Als Kinderprofil anlegen"); dialogClick("Anlegen")
        click(a, "Hinzufügen"); type("Gast"); dialogClick("Anlegen")
        assertTrue(TestApp.texts(a).containsAll(listOf("Profil", "Maria", "Kinder", "Kinderprofil", "Gast")))
        TestApp.screenshot(a, "profiles")

        longClick(a, "Maria"); type("Marie"); dialogClick("Speichern")
        // The delete dialog asks again, naming the profile in quotes.
        longClick(a, "Gast"); dialogClick("Profil löschen")
        assertTrue("„Gast“ löschen?" in TestApp.texts(dialog))
        dialogClick("Löschen")
        // profileName for the default profile reads as "Profil", so the list shows the remaining
        // profiles in creation order.
        assertEquals(listOf("Profil", "Marie", "Kinder"), Store.profiles().map { Store.profileName(it.id) })
        assertFalse("Gast" in TestApp.texts(a))

        click(a, "Marie")
        // Choosing a profile from this screen closes it.
        assertTrue(a.isFinishing)
        assertEquals("Marie", Store.profileName())
        // The chosen profile starts empty: no favourite, no recent entries, no hidden groups and
        // no saved order.
        assertTrue(!Store.isFav(url) && Store.recents().isEmpty() && Store.hiddenGroups.isEmpty() && Store.order("g:News").isEmpty())
        Store.profile = 0
        // After switching back to profile 0, its data is all still there.
        assertTrue(Store.isFav(url) && Store.recents() == listOf(url) && Store.hiddenGroups == setOf("Radio") && Store.order("g:News") == listOf(url))
    }

    @Test fun theLastProfileCannotBeDeleted() {
        val a = open(ProfileActivity::class.java)
        longClick(a, "Profil"); dialogClick("Profil löschen")
        // The refusal is shown on the screen, and the profile count stays at 1.
        assertTrue("Das letzte Profil kann nicht gelöscht werden" in TestApp.texts(a))
        assertEquals(1, Store.profiles().size)
    }

    @Test fun fromTheStartTheChoiceGoesOnToTheMainScreen() {
        // With two profiles and the question at start turned on, the launch goes through profile
        // selection.
        Store.addProfile("Maria", false); Store.askProfile = true
        // IntroActivity is opened with the launcher intent, as a device start would open it.
        val intro = open(IntroActivity::class.java, TestApp.ctx.packageManager.getLaunchIntentForPackage(TestApp.ctx.packageName)!!)
        // Five seconds let the intro end and start its next activity.
        TestApp.settle(5000)
        // The activity started by the intro is opened as ProfileActivity.
        val a = open(ProfileActivity::class.java, shadowOf(intro).nextStartedActivity)
        click(a, "Maria")
        // A choice made at start goes on to the main screen.
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals("Maria", Store.profileName())
    }

    /**
     * Sets a PIN, fails and then succeeds at changing it, locks a group for kids, leaves the kids
     * profile with a wrong and then the right PIN, and removes the PIN.
     */
    @Test fun pinSetChangeRemoveAndWhatItGuards() {
        Store.addProfile("Maria", false)
        val kids = Store.addProfile("Kinder", true)
        var s = open(SettingsActivity::class.java)
        click(s, "Profile & Kinder"); click(s, "Festlegen")
        // A new PIN is entered twice.
        pin("1234"); pin("1234")
        assertEquals("1234", Store.pin)
        // Changing the PIN asks for the current one first; a wrong entry shows the error and
        // closes the dialog.
        click(s, "Ändern"); pin("9999")
        assertTrue("Falsche PIN" in TestApp.texts(s))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The correct old PIN, then the new one twice.
        click(s, "Ändern"); pin("1234"); pin("4321"); pin("4321")
        assertEquals("4321", Store.pin)

        // the protected settings: the section, and within it the groups locked for kids
        s = open(SettingsActivity::class.java)
        click(s, "Profile & Kinder")
        assertTrue("Das Kinderprofil ist geschützt" in TestApp.texts(s))
        click(s, "PIN eingeben"); pin("4321")
        click(s, "Ändern  ›"); click(s, "Sport")
        // Clicking a group in the lock dialog adds it to lockedGroups.
        assertEquals(setOf("Sport"), Store.lockedGroups)

        // leaving the kids profile: a wrong PIN keeps it, the right one switches
        Store.profile = kids.id
        // In the kids profile, channels of a locked group are missing from ChannelStore.all.
        assertFalse(ChannelStore.all.any { it.group == "Sport" })
        val a = open(ProfileActivity::class.java)
        click(a, "Maria"); pin("1111")
        // A wrong PIN keeps the kids profile active and the screen open.
        assertTrue("Falsche PIN" in TestApp.texts(a) && Store.isKids && !a.isFinishing)
        click(a, "Maria"); pin("4321")
        // The right PIN switches profile and closes the screen.
        assertTrue(!Store.isKids && a.isFinishing)

        s = open(SettingsActivity::class.java)
        click(s, "Profile & Kinder"); click(s, "PIN eingeben"); pin("4321")
        click(s, "Entfernen"); pin("4321")
        // Removing the PIN needs the PIN again and leaves an empty string stored.
        assertEquals("", Store.pin)
    }

    @Test fun licenceScreenShowsThePlanAndProductsAndBuyAnswersThatNothingIsNeeded() {
        val s = open(SettingsActivity::class.java)
        click(s, "Dein Plan"); click(s, "Öffnen")
        val p = open(PaywallActivity::class.java, shadowOf(s).nextStartedActivity)
        // The screen shows the plan text, and both products with their prices from Config.
        assertTrue(TestApp.texts(p).containsAll(listOf("Private Version – alles frei", "Lifetime", com.fenraro.player.Config.PRICE_LIFETIME, "Monatlich", com.fenraro.player.Config.PRICE_MONTHLY)))
        TestApp.screenshot(p, "licence")
        click(p, "Lifetime")
        // A purchase attempt only shows a message that no purchase is needed.
        assertTrue("In der privaten Version ist kein Kauf nötig." in TestApp.texts(p))
        click(p, "Käufe wiederherstellen")
        // Restoring leaves access granted and the plan at FREE_PRIVATE, and the screen stays open.
        assertTrue(License.hasAccess && License.plan == Plan.FREE_PRIVATE && !p.isFinishing)
        click(p, "Später")
        // "Später" closes the screen.
        assertTrue(p.isFinishing)
    }
}
