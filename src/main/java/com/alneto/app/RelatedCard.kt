/*
 * Draws a tappable poster card 120 dp wide: a 2:3 poster with rounded corners, the title under it,
 * and a muted type line shown only when the item has a type. Each row of these cards has the same
 * width and poster height, whatever the image.
 */
package com.alneto.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A poster card in the related / extras rows of the anime detail screen. */
@Composable
fun RelatedCard(item: RelatedItem, onClick: () -> Unit) {
    Column(Modifier.width(120.dp).pressableCard(onClick)) {
        // The image URL is resolved by Api.resolveImageUrl first. The elevated background fills
        // the clipped 2:3 area wherever the image does not cover it.
        PosterImage(
            url = Api.resolveImageUrl(item.image),
            contentDescription = item.title,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(12.dp))
                .background(vastBgElevated)
        )
        // A null title becomes an empty string. A long title stops after two lines with an
        // ellipsis.
        Text(
            item.title.orEmpty(),
            Modifier.padding(top = 6.dp),
            color = vastText,
            fontSize = 12.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // The kind of relation or release ("OVA", "Фильм", ...) when the site gives one.
        item.type?.takeIf { it.isNotBlank() }?.let {
            // One line with the default overflow, so a long type is cut at the edge.
            Text(it, color = vastTextMuted, fontSize = 11.sp, maxLines = 1)
        }
    }
}
