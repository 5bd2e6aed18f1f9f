/*
 * Declares no members; the tests pass one as a dispatch argument.
 */
package entries

interface EntrySource
