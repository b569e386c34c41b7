package com.alneto.app

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One genre pill, the same outlined shape the manga detail screen draws for its genres. */
@Composable
fun Chip(text: String) {
    Text(
        text,
        Modifier
            .clip(RoundedCornerShape(999.dp))
            .border(1.dp, vastBorder, RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = vastText,
        fontSize = 12.sp
    )
}
