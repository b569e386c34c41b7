package com.alneto.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * Draws one cover image from items for a lazy list, chosen by the index passed in.
 */
internal class CoverImageItemContent(private val items: List<String>) :
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        with(p1) {
            sourceInformation(p3, "C152@7074L22:LazyDsl.kt#428nma")
            var dirty = p4
            // Scope bits are checked only when the caller left them unset: 4 means changed, 2
            // means unchanged.
            if ((p4 and 6) == 0)
                dirty = p4 or
                    if (p3.changed(this)) 4
                    else 2
            // The index bits work the same way: 32 means changed, 16 means unchanged.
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
                // Throws if the index is outside items.
                val url = items.get(p2)
                p3.startReplaceGroup(2146182888)
                // A fixed 200dp width at a 16:9 ratio gives a 112.5dp height; clipping before the
                // Box content rounds both layers.
                val modifier =
                    Modifier.width(200.dp)
                        .aspectRatio(1.7777778f)
                        .clip(RoundedCornerShape(10.dp))
                // The image fills the card, with vastBgElevated visible wherever it has not drawn;
                // the black overlay at 14% alpha comes second, so it darkens the image.
                Box(
                    modifier = modifier,
                    propagateMinConstraints = false,
                    content = {
                        AsyncImage(
                            model = Api.resolveImageUrl(url),
                            contentDescription = null,
                            modifier =
                                Modifier.fillMaxSize()
                                    .background(
                                        vastBgElevated
                                    ),
                            contentScale = ContentScale.Crop,
                        )
                        Box(
                            modifier =
                                Modifier.fillMaxSize()
                                    .background(
                                        Color.Black
                                            .copy(
                                                alpha = 0.14f
                                            )
                                    )
                        )
                    },
                    contentAlignment = Alignment.TopStart,
                )
                p3.endReplaceGroup()
                if (isTraceInProgress()) traceEventEnd()
            } else {
                p3.skipToGroupEnd()
            }
        }
    }
}
