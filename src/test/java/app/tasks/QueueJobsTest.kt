/*
 * Checks store-backed jobs and queue timers against an in-memory SQLite store and a live
 * WorkQueue: backfill, garbage collection, overlay migration, rollback, timer cancellation, stream
 * health checks and connectivity timeouts. Work that must run on the queue thread waits on a latch
 * for at most five seconds.
 */
package app.tasks

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import handles.StreamHandle
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Supplier
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import remote.ConnectivityTracker
import remote.RemoteStream
import remote.StreamState
import scheduling.TimerKind
import scheduling.WorkQueue

@RunWith(RobolectricTestRunner::class)
class QueueJobsTest {

    private val store: SqlStore = SqlStore(SQLiteDatabase.create(null))
    private val queue: WorkQueue = WorkQueue()

    private fun rows(sql: String): List<String> {
        val rows: ArrayList<String> = ArrayList()
        // Reads every column as text and joins them with commas, one string per row.
        store.query(sql).forEach { row -> rows.add((0 until row.columnCount).joinToString(",") { row.getString(it) }) }
        return rows
    }

    private fun documents(vararg keys: String) {
        for (key in keys) store.execute("INSERT INTO remote_documents VALUES (?, 'v')", key)
    }

    /**
     * Blocks until the task has run on the queue, failing if five seconds pass first.
     */
    private fun onQueue(delay: Long, task: Runnable) {
        val done: CountDownLatch = CountDownLatch(1)
        queue.schedule(TimerKind.INDEX_BACKFILL, delay) { task.run(); done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun backfillIndexesMissingDocumentsLogsAndReschedules() {
        // Only a and c lack index entries, so the first run writes 2 and the second 0; the first
        // also schedules a follow-up slot with over 55,000 of its 60,000 ms left.
        documents("a", "b", "c")
        store.execute("INSERT INTO index_entries VALUES ('b')")
        val slot: TaskSlot = TaskSlot(queue, Backfiller(store), null)
        DispatchRunnable(slot, 0).run()
        assertEquals(listOf("a", "b", "c"), rows("SELECT key FROM index_entries ORDER BY key"))
        assertTrue(((slot.task as TaskSlot).handle as ScheduledFuture<*>).getDelay(TimeUnit.MILLISECONDS) > 55_000)
        DispatchRunnable(slot, 0).run()
        assertEquals(listOf("Documents written: 2", "Documents written: 0"), ShadowLog.getLogsForTag("IndexBackfiller").map { it.msg })
    }

    @Test
    fun garbageCollectionKeepsNewestDocuments() {
        // Inserted e to a, the last two rows hold the highest rowids, so a limit of 2 keeps a and
        // b and leaves a timer pending.
        documents("e", "d", "c", "b", "a")
        val scheduler: CollectionScheduler = CollectionScheduler(GarbageCollector(store), CollectionParams(2), queue)
        DispatchRunnable(scheduler, 1).run()
        assertEquals(listOf("a", "b"), rows("SELECT key FROM remote_documents ORDER BY key"))
        assertTrue(scheduler.started && scheduler.pending != null)
    }

    @Test
    fun overlayMigrationRunsOnlyWhenFlagged() {
        store.execute("INSERT INTO mutation_queues VALUES ('u1'), ('u2')")
        // u1 writes a/1 in batches 1 and 2, so batch 2's value two wins; nothing is built until
        // BUILD_OVERLAYS is recorded, and the run then removes that marker.
        store.execute("INSERT INTO mutations VALUES ('u1', 2, 'a/1', 'two'), ('u1', 1, 'a/1', 'one'), ('u1', 2, 'a/2', 'x'), ('u2', 7, 'b/1', 'bee')")
        DispatchRunnable(OverlayMigration(store), 2).run()
        assertEquals(0, rows("SELECT * FROM document_overlays").size)
        store.execute("INSERT INTO data_migrations VALUES ('BUILD_OVERLAYS')")
        DispatchRunnable(OverlayMigration(store), 2).run()
        assertEquals(listOf("u1,a/1,two", "u1,a/2,x", "u2,b/1,bee"), rows("SELECT * FROM document_overlays ORDER BY uid, key"))
        assertEquals(0, rows("SELECT * FROM data_migrations").size)
    }

    @Test
    fun transactionRollsBackWhenBodyThrows() {
        assertThrows(IllegalStateException::class.java) {
            // The insert happens inside the transaction, so the throw must undo it.
            store.runTransaction("fail", Supplier<Unit> { documents("a"); throw IllegalStateException() })
        }
        assertEquals(0, rows("SELECT key FROM remote_documents").size)
    }

    @Test
    fun delayedTaskRunsOnceOnTheQueueOnly() {
        val runs: AtomicInteger = AtomicInteger()
        // The 50 ms task is cleared at once and must never run; the 100 ms task runs on the worker
        // thread, so verifyOnQueue passes there.
        queue.schedule(TimerKind.GARBAGE_COLLECTION, 50) { runs.incrementAndGet() }.clear()
        onQueue(100) { queue.verifyOnQueue(); runs.incrementAndGet() }
        assertEquals(1, runs.get())
        // Run directly, off the queue, kind 7 must throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { DispatchRunnable(TaskSlot(queue, null, null), 7).run() }
    }

    @Test
    fun openedStreamBecomesHealthyWhenItsCheckFires() {
        val stream: RemoteStream = RemoteStream(queue)
        stream.backoff.currentDelay = 500
        // A second open keeps the same check slot; opening zeroes the backoff and sets Open, and
        // the fired check clears the slot and marks Healthy.
        DispatchRunnable(StreamHandle(stream), 3).run()
        val check: TaskSlot = stream.healthCheck!!
        DispatchRunnable(StreamHandle(stream), 3).run()
        assertSame(check, stream.healthCheck)
        assertEquals(0L, stream.backoff.currentDelay)
        assertEquals(StreamState.Open, stream.state)
        onQueue(0, DispatchRunnable(check, 7))
        assertNull(stream.healthCheck)
        assertEquals(StreamState.Healthy, stream.state)
    }

    @Test
    fun trackerTimeoutGoesOfflineOnlyFromItsWaitingState() {
        val tracker: ConnectivityTracker = ConnectivityTracker()
        tracker.state = 1
        tracker.timer = TaskSlot(queue, null, null)
        // From state 1 the timeout clears the timer, moves to state 3 and logs one warning; a
        // repeat from state 3 must throw.
        DispatchRunnable(tracker, 4).run()
        assertNull(tracker.timer)
        assertEquals(3, tracker.state)
        val log: List<Any> = ShadowLog.getLogsForTag("ConnectivityTracker").map { it.type to it.msg }
        assertEquals(listOf(Log.WARN to "Backend didn't respond within 10 seconds\n"), log)
        val error: IllegalStateException = assertThrows(IllegalStateException::class.java) { DispatchRunnable(tracker, 4).run() }
        assertEquals("Timer should be canceled if we transitioned to a different state.", error.message)
    }
}
