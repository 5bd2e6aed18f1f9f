/*
 * Gives DispatchRunnable a second name inside the actions package.
 */
package actions

typealias ActionRunnable = app.tasks.DispatchRunnable
