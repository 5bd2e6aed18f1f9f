/*
 * Drives DispatchRunnable over app-level targets under Robolectric: each test builds a target,
 * dispatches it by kind and asserts on its fields or Android state, covering font loading, work
 * batches, recreation, lifecycle, storage, one-shot runs, restore, Flutter, crashes and entries.
 */
package app.tasks

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.G_2
import androidx.lifecycle.Lifecycle
import com.google.firebase.storage.u_2
import components.ComponentHost
import components.OnceRunnable
import embedding.EngineHolder
import emoji.FontMetadataLoader
import entries.EntrySource
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.platform.h_2
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import jobs.Job
import loading.LoadCallback
import metadata.EmojiMetadata
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import screens.Screen
import screens.StateOwner
import work.WorkBatch

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Records whichever callback fires, reading it right after run, so loading must call back
     * before run returns; kind 20 must also clear the callback.
     */
    private fun load(uri: Uri): Any? {
        var result: Any? = null
        val loader: FontMetadataLoader = FontMetadataLoader(context, uri, object : LoadCallback() {
            override fun onLoaded(repo: Combined) {
                result = repo
            }

            override fun onFailed(error: Throwable) {
                result = error
            }
        })
        DispatchRunnable(loader, 20).run()
        assertNull(loader.callback)
        return result
    }

    private fun font(table: String): Uri {
        // Builds a 59-byte font: table count 1 at 4, its tag at 12 and offset 28 at 20; that
        // table's map count 1 at 40, map tag at 44, offset 28 and length 3 at 48 and 52, so the
        // payload sits at 56 to 58.
        val font: ByteBuffer = ByteBuffer.allocate(59).putShort(4, 1).put(12, table.toByteArray()).putInt(20, 28)
            .putInt(40, 1).put(44, "Emji".toByteArray()).putInt(48, 28).putInt(52, 3).put(56, byteArrayOf(7, 8, 9))
        val file: File = File.createTempFile("font", ".ttf")
        file.writeBytes(font.array())
        return Uri.fromFile(file)
    }

    @Test
    fun emojiMetadataLoadsOrItsFailureIsReported() {
        // The meta table loads a typeface and the three payload bytes; a cmap table gives no match
        // and an IOException; a missing file fails with result code 1.
        val repo: Combined = load(font("meta")) as Combined
        assertTrue(repo.first is Typeface)
        assertEquals(ByteBuffer.wrap(byteArrayOf(7, 8, 9)), (repo.second as EmojiMetadata).data)
        assertTrue(load(font("cmap")) is IOException)
        assertEquals("fetchFonts result is not OK. (1)", (load(Uri.fromFile(File("/no/such/font"))) as Throwable).message)
    }

    @Test
    fun workBatchStopsAtItsBlocker() {
        val batch: WorkBatch = WorkBatch()
        val order: ArrayList<Int> = ArrayList()
        // Job 1 sets the blocker, so the first dispatch stops before job 2; with it cleared, the
        // second dispatch runs job 2 and empties the list.
        batch.pending.add(Job { order.add(1); batch.blocker = "busy" })
        batch.pending.add(Job { order.add(2) })
        DispatchRunnable(batch, 17).run()
        assertEquals(listOf(1), order)
        batch.blocker = null
        DispatchRunnable(batch, 17).run()
        assertEquals(listOf(1, 2), order)
        assertTrue(batch.pending.isEmpty())
    }

    @Test
    fun activityIsRecreatedUnlessFinishing() {
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val finishing: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Only the non-finishing activity may be recreated; idling the main looper lets that
        // complete before isDestroyed is checked.
        finishing.finish()
        DispatchRunnable(activity, 18).run()
        DispatchRunnable(finishing, 18).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isDestroyed)
        assertFalse(finishing.isDestroyed)
    }

    @Test
    fun lifecyclePausesThenStopsByItsCounters() {
        val owner: G_2 = G_2()
        // With a at 1, one dispatch must set c, not d, and leave STARTED; with a at 0, d is set
        // and the state drops to CREATED.
        owner.a = 1
        DispatchRunnable(owner, 19).run()
        assertTrue(owner.c && !owner.d)
        assertEquals(Lifecycle.State.STARTED, owner.f.state)
        owner.a = 0
        DispatchRunnable(owner, 19).run()
        assertTrue(owner.d)
        assertEquals(Lifecycle.State.CREATED, owner.f.state)
    }

    @Test
    fun storageTaskFinishesWhenItsWorkThrows() {
        val task: u_2 = u_2 { throw IllegalStateException("upload") }
        // The thrown error must escape dispatch while finished is still set.
        assertThrows(IllegalStateException::class.java) { DispatchRunnable(task, 22).run() }
        assertTrue(task.finished)
    }

    @Test
    fun onceNotifyAndRestore() {
        val runs: ArrayList<String> = ArrayList()
        val once: OnceRunnable = OnceRunnable { runs.add("once") }
        // Two dispatches must add once only once; host listeners then run in insertion order.
        DispatchRunnable(once, 23).run()
        DispatchRunnable(once, 23).run()
        val host: ComponentHost = ComponentHost()
        host.listeners.add { runs.add("a") }
        host.listeners.add { runs.add("b") }
        DispatchRunnable(host, 24).run()
        assertEquals(listOf("once", "a", "b"), runs)
        val screen: Screen = Screen(StateOwner())
        val state: Bundle = Bundle()
        screen.savedState = state
        // Kind 25 must pass that very bundle to the registry and clear savedState.
        DispatchRunnable(screen, 25).run()
        assertSame(state, screen.stateOwner.registry.restoredState)
        assertNull(screen.savedState)
    }

    @Test
    fun flutterJobsReachTheEngine() {
        val platform: h_2 = h_2()
        val jni: FlutterJNI = FlutterJNI()
        // Kind 26 must leave a false; kind 27 must prefetch fonts through the engine's JNI.
        DispatchRunnable(platform, 26).run()
        DispatchRunnable(EngineHolder(FlutterEngine(jni)), 27).run()
        assertFalse(platform.a)
        assertTrue(jni.fontManagerPrefetched)
    }

    @Test
    fun crashesAreWrapped() {
        val oom: OutOfMemoryError = OutOfMemoryError()
        // An OutOfMemoryError is rethrown as a new one mentioning running out of memory, with the
        // original as cause; other throwables come back as the cause of a RuntimeException.
        val wrapped: OutOfMemoryError = assertThrows(OutOfMemoryError::class.java) { DispatchRunnable(oom, 6).run() }
        assertTrue(wrapped.message!!.contains("ran out of memory"))
        assertSame(oom, wrapped.cause)
        val other: Exception = Exception()
        assertSame(other, assertThrows(RuntimeException::class.java) { DispatchRunnable(other, 6).run() }.cause)
    }

    @Test
    fun entryFailureNamesItsKey() {
        val entry: Map.Entry<String, Int> = mapOf("doc/7" to 1).entries.first()
        // Here the second argument is an EntrySource, and the failure message must include the
        // entry's key.
        val error: IllegalStateException = assertThrows(IllegalStateException::class.java) { DispatchRunnable(entry, object : EntrySource {}).run() }
        assertTrue(error.message!!.contains("doc/7"))
    }
}
