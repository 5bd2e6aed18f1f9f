/*
 * Wraps one runnable as a unit of work in a work batch.
 */
package jobs

class Job(val runnable: Runnable)
