/*
 * Runs one of many unrelated deferred tasks, chosen by the kind code. Each branch casts target to
 * the type it expects and then works on that object's fields. Several branches are timers that
 * rebuild themselves: after their work they schedule a new instance with the same target and kind,
 * so the target holds one live handle and the cycle continues until a run fails to reschedule.
 * Other branches drain queues, apply UI changes, rethrow errors, recreate an activity, dispatch
 * lifecycle events, or load font metadata and report the result to a callback. All state lives in
 * the targets, and a kind paired with the wrong target type fails at its cast.
 */
package app.tasks

import actions.ActionRunnable
import actions.SettleRunnable
import android.app.Activity
import android.app.Application
import android.database.Cursor
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Trace
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import auth.User
import callbacks.CallbackRunnable
import checks.Checks
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import compat.ContextUtils
import components.ComponentHost
import components.OnceRunnable
import drag.DragHelper
import dropdown.DropdownEndIcon
import dropdown.DropdownIcon
import embedding.EngineHolder
import emoji.FontMetadataLoader
import entries.EntrySource
import errors.Failures
import fonts.FontInfo
import handles.StreamHandle
import java.lang.reflect.Method
import java.nio.MappedByteBuffer
import java.util.concurrent.ScheduledFuture
import jobs.Job
import loading.LoadCallback
import logging.Logger
import metadata.EmojiMetadata
import parsing.MetadataParser
import remote.ConnectivityTracker
import remote.RemoteStream
import remote.StreamState
import remote.StreamTask
import scheduling.TimerKind
import screens.Screen
import screens.StateOwner
import status.Status
import text.TraceNames
import typefaces.TypefaceHelper
import widgets.NoticeController
import widgets.Refresher
import widgets.Session
import widgets.SessionView
import work.WorkBatch

/**
 * Kind values 0 through 27 each have their own branch. Any other value falls to the else branch,
 * which expects a Map.Entry.
 */
class DispatchRunnable(
    val target: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Stores the entry as target with kind 28. No numbered branch matches 28, so run() takes the
     * else branch. The source argument is not kept.
     */
    constructor(entry: Map.Entry<*, *>, source: EntrySource) : this(entry, 28)

    override fun run() {
        when (kind) {
            // Periodic index backfill. It runs one transaction and logs how many documents it
            // wrote. It then schedules a fresh instance of this same kind on slot.queue after
            // Backfiller.interval.
            0 -> run {
                run {
                    val slot: TaskSlot = target as TaskSlot
                    val backfiller: Backfiller = slot.handle as Backfiller
                    // If the transaction throws, the lines below never run, so no next run is
                    // scheduled and the cycle stops.
                    val documents_written: Int = backfiller.persistence.runTransaction("Backfill Indexes", TransactionBody(backfiller, 1))
                    Logger.log(1, "IndexBackfiller", "Documents written: %s", documents_written)
                    val interval: Long = Backfiller.interval
                    val index_backfill: TimerKind = TimerKind.INDEX_BACKFILL
                    val dispatch_runnable_1: DispatchRunnable = DispatchRunnable(slot, 0)
                    // Overwrites slot.task with the new handle, so the slot always refers to the
                    // most recently scheduled run.
                    slot.task = slot.queue.schedule(index_backfill, interval, dispatch_runnable_1)
                }
            }
            // Periodic garbage collection with the same self-rescheduling shape as kind 0, except
            // that the new handle is stored in scheduler.pending.
            1 -> run {
                run {
                    val scheduler: CollectionScheduler = target as CollectionScheduler
                    val collector: GarbageCollector = scheduler.collector
                    val params: CollectionParams = scheduler.params
                    val results: CollectResults = collector.persistence.runTransaction("Collect garbage", CollectTask(1, collector, params))
                    // Set only after the transaction returns. A collection that throws leaves
                    // started unchanged and schedules nothing.
                    scheduler.started = true
                    val interval: Long = CollectionParams.interval
                    val garbage_collection: TimerKind = TimerKind.GARBAGE_COLLECTION
                    val dispatch_runnable_1: DispatchRunnable = DispatchRunnable(scheduler, 1)
                    scheduler.pending = scheduler.queue.schedule(garbage_collection, interval, dispatch_runnable_1)
                }
            }
            // One-off data migration. The one-element array lets the per-row FlagSetter callback
            // record a result that the check below reads.
            2 -> run {
                run {
                    val has_been_migrated: Array<Boolean> = arrayOf(false)
                    val store: SqlStore = (target as OverlayMigration).store
                    store.query("SELECT migration_name FROM data_migrations").forEach(FlagSetter(has_been_migrated, 1))
                    if (has_been_migrated[0]) {
                        val uids: HashSet<String> = HashSet()
                        // Gathering uids into a set first removes duplicates, so each user is
                        // processed once however many queue rows it has. The use block closes the
                        // cursor even if reading throws.
                        val cursor: Cursor = store.query("SELECT DISTINCT uid FROM mutation_queues").openCursor()
                        cursor.use { cursor ->
                            while (cursor.moveToNext()) {
                                uids.add(cursor.getString(0))
                            }
                        }
                        for (uid in uids) {
                            val user: User = User(uid)
                            val batch_queue: BatchQueue = store.batchQueue(user, store.documentCache(user))
                            // A set, so a key touched by several batches of one user is looked up
                            // only once. For example, batches with keys {a,b} and {b,c} yield
                            // {a,b,c}.
                            val document_keys: HashSet<Any?> = HashSet()
                            for (mutation_batch in (batch_queue as SqlBatchQueue).allBatches()) {
                                document_keys.addAll(mutation_batch.keys())
                            }
                            val overlay_repository: OverlayCache = store.overlayCache(user)
                            val remote_document_cache: DocumentCache = store.documentCache(user)
                            val key_index: KeyIndex = store.keyIndex
                            Combined(key_index, batch_queue, overlay_repository, remote_document_cache, 0).merge(key_index.lookup(document_keys))
                        }
                        // The row is deleted only after every user has been merged. If any user's
                        // merge throws, the row remains in the table.
                        store.execute("DELETE FROM data_migrations WHERE migration_name = ?", "BUILD_OVERLAYS")
                    }
                }
            }
            // Handles a stream that has opened: it marks the stream Open, resets its backoff and
            // arms a health-check timeout.
            3 -> run {
                run {
                    val stream: RemoteStream = (target as StreamHandle).stream
                    Logger.log(1, stream.javaClass.getSimpleName(), "(%x) Stream is open", System.identityHashCode(stream))
                    stream.state = StreamState.Open
                    stream.backoff.reset()
                    // Scheduling only when no check is pending keeps repeated open events from
                    // stacking several timeouts.
                    if (stream.healthCheck == null) {
                        val stream_task: StreamTask = StreamTask(stream, 1)
                        val delay: Long = RemoteStream.HEALTH_CHECK_DELAY
                        val health_check_timeout: TimerKind = TimerKind.HEALTH_CHECK_TIMEOUT
                        stream.healthCheck = stream.workQueue.schedule(health_check_timeout, delay, stream_task)
                    }
                }
            }
            // Timeout for a connectivity probe. It first clears the stored timer, because that
            // timer has now fired. It then asserts the tracker is still in state 1, reports the
            // problem and moves the tracker to state 3.
            4 -> run {
                run {
                    val tracker: ConnectivityTracker = target as ConnectivityTracker
                    tracker.timer = null
                    Checks.isTrue("Timer should be canceled if we transitioned to a different state.", tracker.state == 1)
                    tracker.reportProblem("Backend didn't respond within 10 seconds\n")
                    tracker.changeState(3)
                }
            }
            5 -> run {
                (target as CarouselLayoutManager).l0()
            }
            // Never returns normally: it always rethrows the given throwable, wrapped with a fixed
            // message.
            6 -> run {
                val p0: Throwable = target as Throwable
                // An OutOfMemoryError is rethrown as a new OutOfMemoryError with the original as
                // its cause, so handlers that catch that type still see it. Any other throwable
                // becomes the cause of a RuntimeException.
                if (p0 is OutOfMemoryError) {
                    val throwable: Throwable = OutOfMemoryError("Firestore (26.0.2) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data.")
                    throwable.initCause(p0)
                    throw throwable
                }
                throw RuntimeException("Internal error in Cloud Firestore (26.0.2).", p0)
            }
            // Runs the slot's task only while the slot still holds a handle. It first checks that
            // it is running on slot.queue, and it clears the slot before running the task.
            7 -> run {
                run {
                    val slot: TaskSlot = target as TaskSlot
                    slot.queue.verifyOnQueue()
                    if (slot.handle as ScheduledFuture<*>? != null) {
                        slot.clear()
                        (slot.task as Runnable).run()
                    }
                }
            }
            // Shows the notice's toast if there is one. A null toast does nothing.
            8 -> run {
                run {
                    val notice: Notice = target as Notice
                    val toast: Toast? = notice.toast
                    toast?.show()
                }
            }
            // Refreshes the current notice only while its status is neither cancelled nor done.
            // controller.pending is cleared in every case, including when there is no notice.
            9 -> run {
                run {
                    val controller: NoticeController = target as NoticeController
                    val notice: Notice? = controller.notice
                    if (notice != null) {
                        val status: Status = notice.status
                        if (! status.cancelled && ! status.done) {
                            notice.refresh()
                        }
                    }
                    controller.pending = null
                }
            }
            10 -> run {
                (target as Refresher).refresh()
            }
            // Does no work directly. It posts an ActionRunnable of kind 12, built with the
            // session, to the session's runner.
            11 -> run {
                run {
                    val session: Session = (target as SessionView).session
                    session.runner.post(ActionRunnable(session, 12))
                }
            }
            // Asks the input method manager to show the soft keyboard for this view. SHOW_IMPLICIT
            // marks the request as not explicitly made by the user.
            12 -> run {
                run {
                    val view: View = target as View
                    ContextUtils.getSystemService(view.getContext(), InputMethodManager::class.java).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                }
            }
            // Side-sheet settle step. posted is cleared first, so it is already false when
            // continueSettling or the call below runs.
            13 -> run {
                run {
                    val settle: SettleRunnable = target as SettleRunnable
                    settle.posted = false
                    val side_sheet_behavior: SideSheetBehavior<*> = settle.behavior
                    val view_drag_helper: DragHelper? = side_sheet_behavior.i
                    // A null drag helper counts as not settling, and control moves on to the
                    // else-if check.
                    if (view_drag_helper != null && view_drag_helper.isSettling()) {
                        settle.continueSettling(settle.targetState)
                    } else if (side_sheet_behavior.h == 2) {
                        side_sheet_behavior.r(settle.targetState)
                    }
                }
            }
            14 -> run {
                (target as DropdownIcon).setPopupShown(true)
            }
            // Reads isPopupShowing once and passes that same value to setPopupShown and to
            // popupShown, so the two always agree.
            15 -> run {
                run {
                    val end_icon: DropdownEndIcon = target as DropdownEndIcon
                    val showing: Boolean = end_icon.textView.isPopupShowing()
                    end_icon.setPopupShown(showing)
                    end_icon.popupShown = showing
                }
            }
            16 -> run {
                (target as TextInputLayout).d.requestLayout()
            }
            // Drains batch.pending in order, running the head job and only then removing it. It
            // stops when the list is empty or a blocker is set. For example, with jobs A and B and
            // no blocker, A runs and is removed, then B; if A sets a blocker, B stays queued.
            17 -> run {
                while (true) {
                    val batch: WorkBatch = target as WorkBatch
                    val pending: ArrayList<*> = batch.pending
                    if (pending.isEmpty() || batch.blocker != null) {
                        break
                    } else {
                        val job: Job = pending[0] as Job
                        // If the job throws, it is not removed and stays at the head of the list.
                        job.runnable.run()
                        pending.removeAt(0)
                    }
                }
            }
            // Recreates the activity unless it is finishing. From Android P onward it calls
            // recreate directly; on earlier releases it first tries a reflective path.
            18 -> run {
                run {
                    val activity: Activity = target as Activity
                    if (! activity.isFinishing()) {
                        val sdk_int: Int = Build.VERSION.SDK_INT
                        if (sdk_int >= Build.VERSION_CODES.P) {
                            activity.recreate()
                        } else {
                            // For example, SDK 26 or 27 gives true and then requires
                            // relaunch_method. SDK 25 gives false, and the reflective path calls
                            // recreate itself.
                            val needs_relaunch: Boolean = sdk_int == Build.VERSION_CODES.O || sdk_int == Build.VERSION_CODES.O_MR1
                            val relaunch_method: Method? = androidx.core.app.d_2.f
                            // The reflective path runs only when relaunch_method is present
                            // wherever it is needed and at least one of two further static fields
                            // is non-null. Otherwise control falls through to the plain recreate
                            // at the end.
                            if ((!needs_relaunch || relaunch_method != null)
                                && (androidx.core.app.d_2.e != null || androidx.core.app.d_2.d != null)) {
                                try {
                                    val bind: Any? = androidx.core.app.d_2.c.get(activity)
                                    // Both reflected values must be non-null. If either is null,
                                    // or any reflective step throws, the plain recreate at the end
                                    // is used instead.
                                    if (bind != null) {
                                        val config: Any? = androidx.core.app.d_2.b.get(activity)
                                        if (config != null) {
                                            val application: Application = activity.getApplication()
                                            val callbacks: androidx.core.app.c_2 = androidx.core.app.c_2(activity)
                                            // The callbacks are registered before the relaunch. A
                                            // CallbackRunnable built with the application and
                                            // these callbacks is posted on main_handler after the
                                            // relaunch, on both the success and the failure path.
                                            application.registerActivityLifecycleCallbacks(callbacks)
                                            val main_handler: Handler = androidx.core.app.d_2.g
                                            main_handler.post(CallbackRunnable(callbacks, bind, 5, false))
                                            try {
                                                if (needs_relaunch) {
                                                    // Passes config and bind, followed by fixed null,
                                                    // zero and false arguments, to the reflected method.
                                                    relaunch_method!!.invoke(config, bind, null, null, 0, false, null, null, false, false)
                                                } else {
                                                    activity.recreate()
                                                }
                                            } catch (throwable: Throwable) {
                                                main_handler.post(CallbackRunnable(application, callbacks, 6, false))
                                                // Rethrown after posting. The outer catch then
                                                // swallows it, which leads to the plain recreate at
                                                // the end.
                                                throw throwable
                                            }
                                            main_handler.post(CallbackRunnable(application, callbacks, 6, false))
                                            // Returning here skips the plain recreate below, so
                                            // the activity is not recreated twice.
                                            return
                                        }
                                    }
                                } catch (ignored: Throwable) {
                                }
                            }
                            // The reflective path was unavailable or failed, so recreate directly.
                            activity.recreate()
                        }
                    }
                }
            }
            19 -> run {
                run {
                    val lifecycle_owner: androidx.lifecycle.G_2 = target as androidx.lifecycle.G_2
                    val resumed_count: Int = lifecycle_owner.b
                    val lifecycle_registry: androidx.lifecycle.v_2 = lifecycle_owner.f
                    // Because c is set before the second check, one run can send both events. For
                    // example, with a and b both 0, ON_PAUSE is dispatched and then ON_STOP; with
                    // b 0 and a 1, only ON_PAUSE is sent.
                    if (resumed_count == 0) {
                        lifecycle_owner.c = true
                        lifecycle_registry.e(Lifecycle.Event.ON_PAUSE)
                    }
                    if (lifecycle_owner.a == 0 && lifecycle_owner.c) {
                        lifecycle_registry.e(Lifecycle.Event.ON_STOP)
                        lifecycle_owner.d = true
                    }
                }
            }
            20 -> run {
                run {
                    val loader: FontMetadataLoader = target as FontMetadataLoader
                    // With no callback there is no one to report to. The work is skipped and
                    // cleanUp is not called.
                    synchronized(loader.lock) {
                        if (loader.callback == null) {
                            return
                        }
                    }
                    try {
                        val result: FontInfo = loader.fetchFont()
                        val result_code: Int = result.resultCode
                        if (result_code == 2) {
                            synchronized(loader.lock) {}
                        }
                        // Any result code other than 0 throws with that code in the message and is
                        // reported through onFailed. For example, code 1 yields "fetchFonts result
                        // is not OK. (1)".
                        if (result_code == 0) {
                            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                            val create1: Combined = try {
                                val fonts: Array<FontInfo> = arrayOf(result)
                                Trace.beginSection(TraceNames.sectionName("TypefaceCompat.createFromFontInfo"))
                                // The inner trace section is ended in finally, so it closes
                                // whether or not typeface creation throws.
                                val typeface: Typeface? = try {
                                    TypefaceHelper.impl.createFromFonts(loader.context, fonts, 0)
                                } finally {
                                    Trace.endSection()
                                }
                                val buffer: MappedByteBuffer? = LoadCallback.mapFile(loader.context, result.uri)
                                // A null typeface or an unmapped file throws, and that exception
                                // also ends in onFailed.
                                if (buffer == null || typeface == null) {
                                    throw RuntimeException("Unable to open file.")
                                }
                                val repo: Combined = try {
                                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                                    val create: EmojiMetadata = MetadataParser.parse(buffer)
                                    Combined(typeface, create)
                                } catch (throwable: Throwable) {
                                    Trace.endSection()
                                    throw throwable
                                }
                                Trace.endSection()
                                repo
                            } catch (throwable: Throwable) {
                                Trace.endSection()
                                throw throwable
                            }
                            Trace.endSection()
                            // The callback is read again under the lock, so if it was cleared
                            // after the first check, nothing is reported.
                            synchronized(loader.lock) {
                                val p: LoadCallback? = loader.callback
                                p?.onLoaded(create1)
                            }
                            // cleanUp runs after the callback on both the success path and the
                            // failure path below.
                            loader.cleanUp()
                            return
                        } else {
                            throw RuntimeException("fetchFonts result is not OK. ($result_code)")
                        }
                    } catch (throwable: Throwable) {
                        synchronized(loader.lock) {
                            val p: LoadCallback? = loader.callback
                            p?.onFailed(throwable)
                        }
                        loader.cleanUp()
                    }
                }
            }
            21 -> run {
                (target as com.google.android.material.timepicker.e_2).f()
            }
            22 -> run {
                run {
                    val storage_task: com.google.firebase.storage.u_2 = target as com.google.firebase.storage.u_2
                    // The call in finally runs even when the call in try throws.
                    try {
                        storage_task.k()
                    } finally {
                        storage_task.a()
                    }
                }
            }
            23 -> run {
                run {
                    // Runs the stored runnable once. pending is cleared only after it returns, so
                    // a runnable that throws stays pending.
                    val runnable: OnceRunnable = target as OnceRunnable
                    val target_runnable: Runnable? = runnable.pending
                    if (target_runnable != null) {
                        target_runnable.run()
                        runnable.pending = null
                    }
                }
            }
            24 -> run {
                ComponentHost.notifyChanged(target as ComponentHost)
            }
            25 -> run {
                run {
                    // Applies the saved bundle to the state owner's registry, then drops it, so a
                    // later run passes null instead of restoring the same state again.
                    val screen: Screen = target as Screen
                    val state_owner: StateOwner = screen.stateOwner
                    val bundle: Bundle? = screen.savedState
                    state_owner.registry.restore(bundle)
                    screen.savedState = null
                }
            }
            26 -> run {
                (target as io.flutter.plugin.platform.h_2).c(false)
            }
            27 -> run {
                (target as EngineHolder).engine.jni.prefetchDefaultFontManager()
            }
            else -> run {
                // Reached for kind 28 from the entry constructor, or for any other unmatched kind.
                // It passes the entry's key to Failures.fail and always ends by throwing.
                val entry: Map.Entry<*, *> = target as Map.Entry<*, *>
                Failures.fail(entry.key)
                throw NullPointerException()
            }
        }
    }
}
