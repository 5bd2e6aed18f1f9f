/*
 * Holds a runnable in a var so it can be cleared after one run.
 */
package components

class OnceRunnable(var pending: Runnable?)
