/*
 * Wraps OutlinedTextField as a controlled single-line input. The caller owns value and gets every
 * edit through onValueChange, so the field shows only what the caller passes back.
 */
package com.ellanix.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * One-line text field with [title] as its label that opens the number keyboard. With [isPassword]
 * the digits are masked.
 */
@Composable
fun NumberInputField(
    modifier: Modifier? = null,
    title: String,
    isPassword: Boolean = false,
    value: String,
    onValueChange: (String) -> Unit
) {
    // The keyboard type only requests a number pad and does not filter input, so pasted non-digits
    // still reach onValueChange. Any checking belongs to the caller. A null modifier becomes a
    // plain Modifier before width and padding are added.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = (modifier ?: Modifier)
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        label = { Text(text = title) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isPassword) KeyboardType.NumberPassword else KeyboardType.Number
        ),
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        shape = RoundedCornerShape(8.dp),
        colors = inputFieldColors()
    )
}
