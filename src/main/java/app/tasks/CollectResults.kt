/*
 * Carries the count of documents one garbage-collection run deleted.
 */
package app.tasks

class CollectResults(val documentsRemoved: Int)
