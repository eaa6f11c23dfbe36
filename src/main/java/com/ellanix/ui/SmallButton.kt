/*
 * A shared primary action button: brand-coloured, rounded, full width and 56dp high, with a bold
 * white label.
 */
package com.ellanix.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ellanix.workon_worker_new1.ui.theme.ellanix

/** Full-width brand button, 56dp high, showing [title]. */
@Composable
fun SmallButton(
    modifier: Modifier = Modifier,
    title: String,
    onClick: () -> Unit
) {
    // The caller's modifier is applied before the fixed ones. Its constraints therefore bound
    // fillMaxWidth, and the 16dp side inset is taken inside whatever width the caller allows.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .height(56.dp),
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(containerColor = ellanix)
    ) {
        // The size, weight and colour set here override the theme's default button text style.
        Text(
            text = title,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
