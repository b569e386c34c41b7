package com.alneto.app

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LoadingPlaceholder() {
    Box(Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = vastAccent)
    }
}

/** The sign-in prompt, as on the Profile tab: "Войти" opens AuthActivity in place of the feed. */
@Composable
fun NotAuthScreen() {
    val context = LocalContext.current
    // padding(24.dp, 96.dp) is 24dp at the sides and 96dp above and below, which lowers the prompt
    // well into the screen.
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp, 96.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Войдите, чтобы видеть свои закладки",
            fontSize = 14.sp,
            color = vastTextMuted,
            modifier = Modifier.padding(bottom = 20.dp),
            textAlign = TextAlign.Center,
        )
        // The new activity starts first, then the host is finished; if findActivity returns null,
        // only the start happens and the current screen stays beneath it.
        Button(
            onClick = {
                context.startActivity(Intent(context, AuthActivity::class.java))
                findActivity(context)?.finish()
            },
            colors = ButtonDefaults.buttonColors(containerColor = vastAccent, contentColor = vastBg),
        ) { Text("Войти") }
    }
}

/**
 * noMatch picks the nothing-found text over the no-bookmarks text; callers that pass nothing get
 * the no-bookmarks text.
 */
@Composable
fun EmptyBookmarksPlaceholder(noMatch: Boolean = false) {
    Text(
        text = if (noMatch) "Ничего не найдено" else "Закладок пока нет",
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        color = vastTextMuted,
        textAlign = TextAlign.Center,
    )
}
