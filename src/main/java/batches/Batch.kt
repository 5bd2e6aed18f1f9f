/*
 * Groups one batch id with its writes, mapping document key to value.
 */
package batches

class Batch(val id: Int, val writes: HashMap<String, String?>) {

    fun keys(): Set<String> = writes.keys
}
