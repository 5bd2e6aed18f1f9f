/*
 * Dispatches view-related targets under Robolectric and checks their visible effects: layout
 * requests, toast counts, the soft keyboard, side sheet settling and dropdown icon state.
 */
package app.tasks

import actions.SettleRunnable
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Toast
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.e_2
import drag.DragHelper
import dropdown.DropdownEndIcon
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowInputMethodManager
import org.robolectric.shadows.ShadowToast
import status.Status
import widgets.NoticeController
import widgets.Session
import widgets.SessionView

@RunWith(RobolectricTestRunner::class)
class ViewJobsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun layoutJobsRequestLayout() {
        // Laying each view out first clears its layout request, so only the dispatch can set it
        // again.
        val views: List<View> = List(3) { View(context).apply { layout(0, 0, 1, 1) } }
        DispatchRunnable(CarouselLayoutManager(views[0]), 5).run()
        DispatchRunnable(TextInputLayout(views[1]), 16).run()
        DispatchRunnable(e_2(views[2]), 21).run()
        assertTrue(views.all { it.isLayoutRequested })
    }

    @Test
    fun noticeIsShownAndRefreshedOnlyWhileActive() {
        val notice: Notice = Notice(Toast.makeText(context, "saved", Toast.LENGTH_SHORT), Status())
        // Kinds 8, 10 and 9 each show the toast once, three in all; once status is done, kind 9
        // shows nothing and clears pending, and a null notice must not throw.
        DispatchRunnable(notice, 8).run()
        DispatchRunnable(notice, 10).run()
        val controller: NoticeController = NoticeController(notice)
        DispatchRunnable(controller, 9).run()
        assertEquals(3, ShadowToast.shownToastCount())
        notice.status.done = true
        controller.pending = Runnable {}
        DispatchRunnable(controller, 9).run()
        assertEquals(3, ShadowToast.shownToastCount())
        assertNull(controller.pending)
        DispatchRunnable(NoticeController(null), 9).run()
    }

    @Test
    fun keyboardIsShownAfterThePost() {
        val session: Session = Session(context, Handler(Looper.getMainLooper()))
        val keyboard: ShadowInputMethodManager = shadowOf(context.getSystemService(InputMethodManager::class.java))
        // Dispatch only posts the work, so the keyboard shows after the main looper is idled.
        DispatchRunnable(SessionView(session), 11).run()
        assertFalse(keyboard.isSoftInputVisible)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(keyboard.isSoftInputVisible)
    }

    @Test
    fun sideSheetSettlesWhenTheScrollerStops() {
        val helper: DragHelper = DragHelper(context)
        val behavior: SideSheetBehavior<View> = SideSheetBehavior(helper)
        val settle: SettleRunnable = SettleRunnable(behavior, View(context))
        // A 10-second scroll keeps the helper settling, so the first dispatch leaves h at 2 and
        // posted set; after aborting, the next applies target 3 and clears posted.
        behavior.h = 2
        settle.targetState = 3
        helper.scroller.startScroll(0, 0, 100, 0, 10_000)
        DispatchRunnable(settle, 13).run()
        assertTrue(settle.posted)
        assertEquals(2, behavior.h)
        helper.scroller.abortAnimation()
        DispatchRunnable(settle, 13).run()
        assertFalse(settle.posted)
        assertEquals(3, behavior.h)
    }

    @Test
    fun dropdownIconFollowsThePopup() {
        val icon: DropdownEndIcon = DropdownEndIcon(AutoCompleteTextView(context), View(context))
        // Kind 14 must activate the icon; kind 15, with popupShown true, must clear both the flag
        // and the activation.
        DispatchRunnable(icon, 14).run()
        assertTrue(icon.icon.isActivated)
        icon.popupShown = true
        DispatchRunnable(icon, 15).run()
        assertFalse(icon.popupShown || icon.icon.isActivated)
    }
}
