/*
 * Lays out one white, rounded home-menu row and wires up its click. It has no state: the caller
 * decides the icon, the title, whether the notice badge shows and whether the row is enabled. The
 * row places icon and title at the left and pushes the optional badge to the right.
 */
package com.ellanix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ellanix.workon_worker_new1.ui.theme.ellanix_red

/**
 * One menu row of the home screen: icon, title and, with [newItem], a red "새 공지" badge.
 * A disabled cell is dimmed and does not react to clicks.
 */
@Composable
fun HomeCell(
    img: ImageVector,
    title: String,
    newItem: Boolean = false,
    isDisabled: Boolean = false,
    onClick: () -> Unit
) {
    // Because background comes before alpha in the chain, the white card stays opaque when
    // disabled and only the icon, title and badge fade to 40%. Clickable is placed after clip, so
    // its touch feedback follows the rounded corners. With isDisabled true the click is turned off
    // rather than only dimmed.
    Row(
        modifier = Modifier
            .padding(horizontal = 24.dp)
            .fillMaxWidth()
            .height(96.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .clickable(enabled = !isDisabled, role = Role.Button, onClick = onClick)
            .alpha(if (isDisabled) 0.4f else 1f)
            .padding(horizontal = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // A null contentDescription marks the icon as decorative, so accessibility services read
        // the title instead.
        Image(
            imageVector = img,
            contentDescription = null,
            modifier = Modifier.size(40.dp)
        )

        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium
        )

        // The weighted spacer takes all remaining width and pushes the badge to the right end;
        // without it, the badge would sit right after the title.
        Spacer(modifier = Modifier.weight(1f))

        // With newItem false nothing is emitted, and the spacer still fills the rest of the row.
        if (newItem) {
            // RoundedCornerShape(50) is a percentage, so the corners round to half the badge
            // height and the badge becomes pill-shaped.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(ellanix_red)
                    .padding(horizontal = 8.dp, vertical = 2.dp)
                    .semantics { contentDescription = "새 공지" },
                contentAlignment = Alignment.Center
            ) {
                // The font size is given in sp, so it still follows the user's font scale.
                Text(
                    text = "새 공지",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
