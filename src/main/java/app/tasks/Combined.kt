/*
 * Holds four untyped slots and a kind, serving as a typeface and metadata pair or as an
 * overlay-building context.
 */
package app.tasks

import android.graphics.Typeface
import batches.Batch
import metadata.EmojiMetadata

class Combined(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val kind: Int) {

    constructor(typeface: Typeface, metadata: EmojiMetadata) : this(typeface, metadata, null, null, 1)

    fun merge(documents: Map<Any?, String?>) {
        val mutation_batches: ArrayList<Batch> = (second as SqlBatchQueue).allBatches()
        for (key in documents.keys) {
            // Batches are in batch_id order, so this picks the newest write; a key that no batch
            // wrote makes last throw.
            val latest: Batch = mutation_batches.last { it.writes.containsKey(key) }
            (third as OverlayCache).save(key as String, latest.writes[key])
        }
    }
}
