package com.ellanix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ellanix.DashBoard
import com.ellanix.workon_worker_new1.ui.theme.LightBackground

/** One dashboard row: worker name, vendor name and vendor code, "-" where missing. */
@Composable
private fun DashBoardCardContent(modifier: Modifier?, dashBoard: DashBoard) {
    Row(
        modifier = (modifier ?: Modifier)
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(LightBackground)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = dashBoard.sawon_name ?: "-",
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = dashBoard.vendor_name ?: "-",
                style = MaterialTheme.typography.bodySmall,
                color = Color.DarkGray
            )
        }
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = dashBoard.vendor_code ?: "-",
            style = MaterialTheme.typography.bodySmall,
            color = Color.Gray
        )
    }
}

/**
 * The JVM shape of a compiled `@Composable fun DashBoardCard(modifier: Modifier? = null,
 * dashBoard: DashBoard)`, which the dashboard list item classes call directly with the composer,
 * the changed bits and the defaults mask. It runs the content through a composable lambda
 * invoked as (Composer, Int) -> Unit.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
fun DashBoardCard(modifier: Modifier?, dashBoard: DashBoard, composer: Composer, changed: Int, default: Int) {
    val content: @Composable () -> Unit = { DashBoardCardContent(modifier, dashBoard) }
    (content as (Composer, Int) -> Unit)(composer, changed)
}
