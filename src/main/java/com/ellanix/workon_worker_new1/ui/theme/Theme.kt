/*
 * Wraps content in MaterialTheme with the app's single light colour scheme and shared typography.
 * There is no dark variant.
 */
package com.ellanix.workon_worker_new1.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Primary and secondary are both the brand blue, and error is the brand red.
 */
private val LightColorScheme = lightColorScheme(
    primary = ellanix,
    onPrimary = Color.White,
    secondary = ellanix,
    onSecondary = Color.White,
    error = ellanix_red,
    onError = Color.White,
    background = LightBackground,
    surface = Color.White
)

@Composable
fun WorkOnTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography = typography,
        content = content
    )
}
