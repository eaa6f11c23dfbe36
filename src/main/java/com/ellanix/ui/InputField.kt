/*
 * Provides a labeled, single-line outlined text field and the colour set it uses. InputField is
 * controlled: it shows value and reports each edit through onValueChange. The caller must
 * therefore store the new text and pass it back, or typing has no visible effect. inputFieldColors
 * gives the focused border, label and cursor the ellanix colour and keeps the container white
 * whether focused or not.
 */
package com.ellanix.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ellanix.workon_worker_new1.ui.theme.ellanix

/** One-line text field with [title] as its label. */
@Composable
fun InputField(
    modifier: Modifier = Modifier,
    title: String,
    value: String,
    onValueChange: (String) -> Unit
) {
    // The caller's modifier comes first, so anything it sets applies outside the full width and
    // 16dp side padding added here.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        label = { Text(text = title) },
        singleLine = true,
        shape = RoundedCornerShape(8.dp),
        colors = inputFieldColors()
    )
}

/** Colours shared by [InputField] and [NumberInputField]. */
@Composable
internal fun inputFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = ellanix,
    focusedLabelColor = ellanix,
    cursorColor = ellanix,
    focusedContainerColor = Color.White,
    unfocusedContainerColor = Color.White
)
