/*
 * Names what a scheduled timer is for; WorkQueue.schedule takes one.
 */
package scheduling

enum class TimerKind { INDEX_BACKFILL, GARBAGE_COLLECTION, HEALTH_CHECK_TIMEOUT }
