/*
 * Shows an image loaded from an optional URL with Coil, cropped to fill the bounds the caller's
 * modifier sets.
 */
package com.alneto.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage

@Composable
fun PosterImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier
) {
    // The same no_poster drawable is used while loading and when loading fails.
    AsyncImage(
        model = url,
        contentDescription = contentDescription,
        modifier = modifier,
        placeholder = painterResource(id = R.drawable.no_poster),
        error = painterResource(id = R.drawable.no_poster),
        contentScale = ContentScale.Crop
    )
}
