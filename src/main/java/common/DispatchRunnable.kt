/*
 * Runs one of several small callbacks chosen by the integer kind, casting the two stored objects
 * to the types that branch expects. Each instance is built with its kind and both objects, and
 * run() only reads them. If the objects do not match what that kind's branch expects, the cast
 * fails with ClassCastException. The branches cover a strict-mode penalty, serial executor
 * chaining, view tags, queue draining, date picker errors, font delivery and several
 * dialer-service actions.
 */
package common

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.SerialExecutor
import androidx.core.content.res.ResourcesCompat
import androidx.appcompat.widget.RunnableQueue
import androidx.constraintlayout.motion.widget.ViewTransitionTags
import com.google.android.material.datepicker.DateFieldWatcher
import com.google.android.material.datepicker.UtcCalendars
import com.karumi.dexter.R
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI
import com.elvalio.itelmobiledialer.dialer.RootActivity
import com.elvalio.itelmobiledialer.dialogues.DialogActivity
import com.elvalio.itelmobiledialer.service.DialerService
import com.elvalio.itelmobiledialer.signalling.SIPProvider
import app.background.DialerCommandReceiver
import app.background.RateInfoTask
import java.util.Date

/**
 * Runnable that performs one of several small tasks, selected by [kind],
 * on the objects it was created with.
 */
class DispatchRunnable : Runnable {
    /**
     * Selects the branch in run(); any value other than 0 to 7 falls through to the else branch.
     */
    val kind: Int
    val first: Any?
    val second: Any?

    constructor(kind: Int, first: Any?, second: String?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Sets the same fields as the other constructor, but with the arguments reordered and second
     * untyped, so both overloads can coexist.
     */
    constructor(second: Any?, kind: Int, first: Any?) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    override fun run() {
        when (kind) {
            0 -> {
                val message = second as String
                // The violation is logged before the rethrow, so it is recorded even though the
                // throw ends this run.
                val violation = first as RuntimeException // a fragment strict-mode Violation (fragment 1.4+)
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $message", violation)
                throw violation
            }

            1 -> {
                val owner = second as SerialExecutor
                val runnable = first as Runnable
                // scheduleNext sits in finally so the executor still moves to its next task when
                // this one throws.
                try {
                    runnable.run()
                } finally {
                    owner.scheduleNext()
                }
            }

            2 -> {
                val holder = second as ViewTransitionTags
                val views = first as Array<View>

                val timeTag = holder.setsTag
                // A tag id of -1 means no timestamp is set; otherwise each view gets the current
                // System.nanoTime under that id.
                if (timeTag != -1) {
                    for (view in views) {
                        view.setTag(timeTag, System.nanoTime())
                    }
                }

                val clearedTag = holder.clearsTag
                // Likewise, -1 skips clearing; any other id is reset to null on every view.
                if (clearedTag != -1) {
                    for (i in views.indices) {
                        val view = views[i]
                        view.setTag(clearedTag, null)
                    }
                }
            }

            3 -> {
                val owner = second as RunnableQueue
                val runnable = first as Runnable

                // offer returns false when the queue cannot accept more, and that case is turned
                // into an exception rather than silently dropping the task.
                val offered = owner.queue.offer(runnable)
                if (!offered) {
                    throw IllegalStateException("cannot enqueue any more runnables")
                }

                // Draining right after the add lets the queue run this runnable along with any
                // already pending.
                owner.drainQueue()
            }

            4 -> {
                val exampleArgs = arrayOfNulls<Any>(1)
                val picker = first as DateFieldWatcher
                val formatArgs = arrayOfNulls<Any>(1)
                val text = second as String

                val textInputLayout = picker.textInputLayout
                val dateFormat = picker.dateFormat

                val context: Context = textInputLayout.context
                val invalidFormat = context.getString(R.string.mtrl_picker_invalid_format)
                val useFormat = context.getString(R.string.mtrl_picker_invalid_format_use)

                // Spaces become non-breaking spaces so the user's text and the example date are
                // not split across lines in the error.
                formatArgs[0] = text.replace(' ', '\u00a0')
                val formatLine = java.lang.String.format(useFormat, *formatArgs)

                val exampleFormat = context.getString(R.string.mtrl_picker_invalid_format_example)

                // The example is today's date from the UTC calendar, formatted with the picker's
                // own date format.
                exampleArgs[0] = dateFormat.format(Date(UtcCalendars.getTodayCalendar().timeInMillis)).replace(' ', '\u00a0')
                val exampleLine = java.lang.String.format(exampleFormat, *exampleArgs)

                // The three parts are joined with newlines into the field's error text, and
                // onInvalidDate then notifies the watcher.
                textInputLayout.error = "$invalidFormat\n$formatLine\n$exampleLine"
                picker.onInvalidDate()
            }

            5 -> {
                (second as ResourcesCompat.FontCallback).onFontRetrieved(first as Typeface)
            }

            6 -> {
                val dialer = first as ITelMobileDialerGUI
                val text = second as String

                val parent = dialer.parent as RootActivity
                Log.d("RootActivity", "getRateDuration: $text")

                try {
                    // The rate task is posted only when the provider is active and rate lookup is
                    // enabled; otherwise nothing is done.
                    if (SIPProvider.active) {
                        val service = parent.serviceBinder.getService()

                        if (SIPProvider.rateEnabled) {
                            service.handler.post(
                                RateInfoTask(
                                    service,
                                    text,
                                    1
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Any exception raised in the try block is printed and swallowed.
                    e.printStackTrace()
                }
            }

            7 -> {
                val context = first as DialerService
                val text = second as String

                val intent = Intent()
                intent.setClass(context, DialogActivity::class.java)
                // These flags start the dialog in a new task and clear existing activities, which
                // lets a service context launch it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra(
                    "KEY_DIALOG_TYPE",
                    DialogActivity.DialogType.COUNTRY_NOT_ALLOWED
                )
                // The dialog activity receives its type and message under these two keys.
                intent.putExtra("KEY_DIALOG_MESSAGE", text)

                context.startActivity(intent)
            }

            else -> {
                // The subscription target comes from the bundle's send_subscription string, which
                // is null when that key is absent.
                val receiver = second as DialerCommandReceiver
                val bundle = first as Bundle
                receiver.service.sipProvider.sendSubscription(
                    bundle.getString("send_subscription"),
                    0,
                    12345
                )
            }
        }
    }
}
