/*
 * Marker interface for batch queues; it declares no members.
 */
package app.tasks

interface BatchQueue
