/*
 * Returns a typed system service, throwing NullPointerException when the context gives null.
 */
package compat

import android.content.Context

object ContextUtils {

    fun <T> getSystemService(context: Context, serviceClass: Class<T>): T = context.getSystemService(serviceClass)!!
}
