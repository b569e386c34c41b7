/*
 * Confirmation-code screen built with Compose: a hidden text field takes the typed input, keeps
 * only digits, and a row of DigitBox tiles draws what has been typed. When the sixth digit
 * arrives, submit calls Api.verifyCode and either calls onVerified or shows a mapped error and
 * clears the input. A countdown starts at CODE_TTL_SECONDS and drops once a second; a successful
 * resend puts it back to the full value. All state lives in remembered variables that the nested
 * submit and resend functions and the UI share.
 */
package com.alneto.app

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Sets the input cap, the length that triggers auto-submit and the number of tiles, so changing it
 * changes all three together.
 */
private const val CODE_LENGTH = 6

//Код в письме живёт 10 минут; после этого таймер показывает, что срок истёк.
private const val CODE_TTL_SECONDS = 10 * 60

/**
 * Used for both verify and resend failures; a null message or any unknown string falls through to
 * the generic text.
 */
internal fun mapCodeError(message: String?): String = when (message) {
    "no_pending_login" -> "Сессия входа истекла, попробуйте войти заново"
    "too_many_attempts" -> "Слишком много попыток, запросите новый код"
    "send_failed" -> "Не удалось отправить письмо, попробуйте ещё раз"
    "code_expired" -> "Код истёк, запросите новый"
    "wrong_code" -> "Неверный код"
    else -> "Что-то пошло не так, попробуйте ещё раз"
}

/**
 * Gives minutes with zero-padded seconds, e.g. 600 gives "10:00" and 65 gives "1:05"; the
 * countdown stops at zero, so it never receives a negative value.
 */
private fun formatTimer(seconds: Int): String =
    "%d:%02d".format(seconds / 60, seconds % 60)

//Ввод 6-значного кода с подтверждением. Один скрытый реальный TextField принимает
// печатание, а видимые квадратики только его отображают, каждый цифра-плитка.
@Composable
fun CodeEntryScreen(
    onVerified: () -> Unit,
    onGiveUp: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holds only digits, never more than CODE_LENGTH, because onValueChange filters and truncates
    // before storing.
    var code by remember { mutableStateOf("") }
    // Disables the field and blocks a second submit; only a failure resets it, so after a
    // successful verify it stays true while onVerified runs.
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var resending by remember { mutableStateOf(false) }
    var resendMessage by remember { mutableStateOf<String?>(null) }
    // таймер живёт в рамках попытки: сбрасываем на 10 минут при повторной отправке
    var secondsLeft by remember { mutableStateOf(CODE_TTL_SECONDS) }
    // показываем, на какую почту ушёл код; при ошибке запроса остаётся null
    var maskedEmail by remember { mutableStateOf<String?>(null) }
    // Coroutines launched here are cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()
    val requester = remember { FocusRequester() }

    // ставим фокус и подтягиваем замаскированную почту при заходе
    LaunchedEffect(Unit) {
        // Focuses the invisible field so the keyboard input goes straight into it.
        requester.requestFocus()
        // Any failure is swallowed to null, and the subtitle then falls back to the generic
        // wording.
        maskedEmail = try {
            Api.getPendingEmail()
        } catch (e: Exception) {
            null
        }
    }

    // обратный отсчёт раз в секунду до нуля; перезапускается, когда таймер снова сброшен
    LaunchedEffect(secondsLeft > 0) {
        // The effect key is the Boolean, not the number, so ticking from 600 to 1 does not restart
        // it; reaching 0 flips the key to false, and a resend setting 600 flips it back to true,
        // which starts a fresh loop.
        while (secondsLeft > 0) {
            delay(1000)
            secondsLeft -= 1
        }
    }

    // Does not look at secondsLeft, so a code can still be submitted after the timer shows it
    // expired.
    fun submit(value: String) {
        loading = true
        error = null
        scope.launch {
            try {
                // On success the error stays cleared and the input stays full and disabled until
                // onVerified moves away.
                Api.verifyCode(value)
                onVerified()
            } catch (e: Exception) {
                // Clearing the code empties every tile, so the user can type the full code again
                // straight away.
                error = mapCodeError(e.message)
                // очищаем на ошибке, чтобы просто попробовать заново
                code = ""
                loading = false
            }
        }
    }

    // перезапросить код: сбрасываем сообщения и, при успехе, таймер
    fun resend() {
        // Ignores taps while a request is in flight, in addition to the button being disabled.
        if (resending) return
        resending = true
        resendMessage = null
        error = null
        scope.launch {
            try {
                Api.resendCode()
                resendMessage = "Код отправлен повторно"
                // The timer is reset only here, after the server accepts the resend; a failed
                // resend leaves the old countdown running.
                secondsLeft = CODE_TTL_SECONDS
            } catch (e: Exception) {
                resendMessage = mapCodeError(e.message)
            } finally {
                // Runs on success and failure alike, so the button is always re-enabled.
                resending = false
            }
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(vastBg),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Введите код",
                color = vastText,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.padding(top = 8.dp))
            // Until getPendingEmail returns, or if it failed, the generic sentence is shown.
            Text(
                text = maskedEmail?.let { "Мы отправили код на $it" }
                    ?: "Мы отправили 6-значный код на вашу почту",
                color = vastTextMuted,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.padding(top = 28.dp))

            //Само поле рисуется невидимым; ввод идёт через него, а плитки ниже лишь
            // отображают набранный код.
            Box(contentAlignment = Alignment.Center) {
                // The transparent 1sp text and transparent cursor keep the field invisible, and
                // matchParentSize stretches it to the size of the tile row.
                BasicTextField(
                    value = code,
                    onValueChange = { raw ->
                        val digits = raw.filter { it.isDigit() }.take(CODE_LENGTH)
                        code = digits
                        error = null
                        if (digits.length == CODE_LENGTH && !loading) submit(digits)
                    },
                    modifier = Modifier
                        .matchParentSize()
                        .focusRequester(requester),
                    enabled = !loading,
                    textStyle = TextStyle(color = Color.Transparent, fontSize = 1.sp),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.NumberPassword,
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(Color.Transparent),
                )

                // Видимый ряд цифра-плиток (только отображение, без фокуса)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // With code "123", tiles 0 to 2 show digits and tile 3 is marked current; with
                    // six digits no index equals the length, so no tile is marked current.
                    repeat(CODE_LENGTH) { index ->
                        DigitBox(
                            character = code.getOrNull(index),
                            isCurrent = index == code.length,
                            hasError = error != null,
                        )
                    }
                }
            }

            Spacer(Modifier.padding(top = 16.dp))

            //Таймер срока действия кода
            Text(
                text = if (secondsLeft > 0) {
                    "Код действителен ещё ${formatTimer(secondsLeft)}"
                } else {
                    "Срок действия кода истёк"
                },
                color = if (secondsLeft > 0) vastTextMuted else Color(0xFFE05252),
                fontSize = 12.sp,
            )

            Spacer(Modifier.padding(top = 12.dp))

            // Only one status line shows, in priority order: the spinner, then the error, then the
            // resend message.
            when {
                loading -> CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = vastAccent,
                )

                // The fallback is needed only because a delegated var cannot be smart-cast after
                // the null check.
                error != null -> Text(
                    text = error ?: "",
                    color = Color(0xFFE05252),
                    fontSize = 13.sp,
                )

                resendMessage != null -> Text(
                    text = resendMessage ?: "",
                    color = vastTextMuted,
                    fontSize = 13.sp,
                )
            }

            Spacer(Modifier.padding(top = 16.dp))

            //Отправить код повторно (заодно сбрасывает таймер)
            TextButton(onClick = ::resend, enabled = !resending) {
                // The label reflects the in-flight state that resend sets and its finally block
                // clears.
                Text(
                    text = if (resending) "Отправляем..." else "Отправить код ещё раз",
                    color = vastAccent,
                    fontSize = 13.sp,
                )
            }
            TextButton(onClick = onGiveUp) {
                Text("Вернуться ко входу", color = vastTextMuted, fontSize = 13.sp)
            }
        }
    }
}

// Одна цифра-плитка: цифра выезжает снизу с фейдом; плитка следующей к вводу цифры
// и все плитки при ошибке получают толстую цветную обводку.
@Composable
private fun DigitBox(
    character: Char?,
    isCurrent: Boolean,
    hasError: Boolean,
) {
    // The error colour wins over the current-tile highlight, so on failure every tile turns red.
    val borderColor = when {
        hasError -> Color(0xFFE05252)
        isCurrent -> vastAccent
        else -> vastBorder
    }
    // The border is 2dp for the current tile or on error and 1dp otherwise, drawn with the same
    // rounded shape as the clip.
    Box(
        modifier = Modifier
            .size(width = 44.dp, height = 56.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(vastBgElevated)
            .border(if (isCurrent || hasError) 2.dp else 1.dp, borderColor, RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // Keyed on the character, so a new digit slides up from below its full height while the
        // old one slides out upward; clearing after an error (digit to null) animates the same
        // way.
        AnimatedContent(
            targetState = character,
            transitionSpec = {
                slideInVertically(tween(220)) { it } + fadeIn(tween(180)) togetherWith
                    slideOutVertically(tween(220)) { -it } + fadeOut(tween(120))
            },
            label = "digit",
        ) { c ->
            Text(
                text = c?.toString().orEmpty(),
                color = vastText,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
