package com.ellanix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Top bar of every screen, 56dp high.
 *
 * The back icon is shown when [showBackButton] is true and [onBack] is given; in [deleteMode] it is
 * a close (X) icon instead of an arrow. Either way its content description is "뒤로".
 * The text is [title], or [name] / [phone] when no title is given. [dashboard] draws the bar on
 * white with a divider under it.
 */
@Composable
fun NavBar(
    modifier: Modifier? = null,
    title: String = "",
    deleteMode: Boolean = false,
    dashboard: Boolean = false,
    showBackButton: Boolean = true,
    name: String? = null,
    phone: String? = null,
    onBack: (() -> Unit)? = null
) {
    val text = title.ifEmpty { name ?: phone ?: "" }

    Box(
        modifier = (modifier ?: Modifier)
            .fillMaxWidth()
            .height(56.dp)
            .background(if (dashboard) Color.White else Color.Transparent)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (showBackButton && onBack != null) {
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = if (deleteMode) Icons.Default.Close else Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "뒤로"
                    )
                }
            } else {
                Spacer(modifier = Modifier.width(12.dp))
            }

            if (text.isNotEmpty()) {
                Text(
                    text = text,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(horizontal = 4.dp)
                )
            }
        }

        if (dashboard) {
            HorizontalDivider(
                modifier = Modifier.align(Alignment.BottomCenter),
                color = Color(0xFFE5E8EE)
            )
        }
    }
}
