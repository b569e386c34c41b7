/*
 * Renders one 160dp-wide episode tile: the index picks an episode number from items, and that
 * number keys both the preview URL list and the title lookup in the loaded detail. Tapping the
 * tile writes that number into the shared episode state, and the label reads that state, so the
 * highlight follows the selected episode.
 */
package com.alneto.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

internal class EpisodeItem(
    private val items: List<Int>,
    private val episodePreviews: MutableState<List<String?>>,
    private val animeDetail: MutableState<AnimeDetailResponse?>,
    private val episode: MutableState<Int>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // epNum, not index, indexes episodePreviews, so that list needs a slot for every number in
        // items; epNum 12 needs at least 13 entries.
        val epNum = items[index]
        val previewUrl = episodePreviews.value[epNum]
        // Null until the detail is loaded or when no episode has a matching seria; the image then
        // has no description and no title line is shown.
        val episodeTitle = animeDetail.value?.episodes?.find { it.seria == epNum }?.title
        Column(Modifier.width(160.dp).clickable { episode.value = epNum }) {
            Box(
                Modifier.fillMaxWidth().aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(10.dp)).background(vastBgElevated),
            ) {
                // Without a preview, the tile shows only its rounded background under the label.
                if (previewUrl != null) {
                    AsyncImage(model = previewUrl, contentDescription = episodeTitle, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                }
                Text(
                    "Серия $epNum",
                    color = if (epNum == episode.value) vastAccent else Color.White,
                    fontSize = 12.sp,
                    modifier = Modifier.align(Alignment.BottomStart)
                        .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(topEnd = 8.dp, bottomStart = 10.dp))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                )
            }
            // Titles that are blank, or only "---" after trimming, count as absent, so " --- "
            // shows no title line.
            if (!episodeTitle.isNullOrBlank() && episodeTitle.trim() != "---") {
                Text(
                    episodeTitle, color = vastText, fontSize = 13.sp, lineHeight = 16.sp,
                    maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp),
                )
            }
        }
    }
}
