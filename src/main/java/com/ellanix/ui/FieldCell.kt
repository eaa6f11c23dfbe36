/*
 * Draws one tappable field-name row as a rounded, fixed-height card. The caller supplies both the
 * name and the click action. FieldCell keeps no state of its own, so what a tap does is decided
 * entirely by onClick.
 */
package com.ellanix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.ellanix.workon_worker_new1.ui.theme.LightBackground

/** One selectable field (현장) row of the field list. */
@Composable
fun FieldCell(
    fieldName: String,
    onClick: () -> Unit
) {
    // Modifier order matters. The first padding sets the gap to the screen edge, and clip comes
    // before background and clickable so the fill and the ripple both follow the 8dp corners. The
    // last padding insets the text inside the card.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(64.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(LightBackground)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No line limit is set, so a long field name wraps within the fixed 64dp height.
        Text(
            text = fieldName,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
