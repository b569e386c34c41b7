package com.alneto.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Draws one RelatedCard per index, and its click handler calls onOpenAnime.
 */
internal class ExtraRelatedItemContent(
    private val items: List<RelatedItem>,
    private val onOpenAnime: Function1<String, Unit>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        with(p1) {
            sourceInformation(p3, "C152@7074L22:LazyDsl.kt#428nma")
            var dirty = p4
            if ((p4 and 6) == 0)
                dirty = p4 or
                    if (p3.changed(this)) 4
                    else 2
            if ((p4 and 0x30) == 0)
                dirty = dirty or
                    if (p3.changed(p2)) 32
                    else 16
            // Skip only when neither scope nor index changed and the composer allows skipping
            if ((dirty and 0x93) != 146 || !p3.skipping) {
                if (isTraceInProgress())
                    traceEventStart(
                        -632812321,
                        dirty,
                        -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                    )
                val item = items.get(p2)
                p3.startReplaceGroup(-2146441645)
                p3.startReplaceGroup(1177687020)
                // A non-short-circuit or, so both changed() calls run every time and each keeps
                // its stored value current.
                val invalid =
                    p3.changed(item)
                        .or(p3.changed(onOpenAnime))
                var onClick = p3.rememberedValue()
                // A new handler is built on first composition or when item or callback changes;
                // otherwise the remembered one is reused.
                if (invalid || onClick === Composer.Empty) {
                    onClick = ExtraRelatedItemClick(item, onOpenAnime)
                    p3.updateRememberedValue(onClick)
                }
                // The inner group closes before RelatedCard, so only the remembered handler lives
                // inside it.
                p3.endReplaceGroup()
                @Suppress("UNCHECKED_CAST")
                RelatedCard(
                    item = item,
                    onClick = onClick as () -> Unit,
                )
                p3.endReplaceGroup()
                if (isTraceInProgress()) traceEventEnd()
            } else {
                p3.skipToGroupEnd()
            }
        }
    }
}
