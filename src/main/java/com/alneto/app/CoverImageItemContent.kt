/*
 * Renders one cover image in a lazy list. The URL at the given index goes through
 * Api.resolveImageUrl into a cropped AsyncImage, and a faint black layer sits over it, all clipped
 * to a rounded 200 dp card.
 */
package com.alneto.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

internal class CoverImageItemContent(private val items: List<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items.get throws if index is outside the list, so the lazy list's item count must equal
        // items.size.
        val url = items.get(index)
        // 1.7777778 is 16:9, so the 200 dp width gives a height of 200 / 1.7777778 = 112.5 dp.
        val modifier =
            Modifier.width(200.dp)
                .aspectRatio(1.7777778f)
                .clip(RoundedCornerShape(10.dp))
        // The second Box is drawn after the image, so its 0.14 alpha black sits on top and darkens
        // it a little. The image's elevated background shows wherever the image has not drawn.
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
    }
}
