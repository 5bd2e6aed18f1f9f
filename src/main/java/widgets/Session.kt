/*
 * A view that carries a Handler for running posted work.
 */
package widgets

import android.content.Context
import android.os.Handler
import android.view.View

class Session(context: Context, val runner: Handler) : View(context)
