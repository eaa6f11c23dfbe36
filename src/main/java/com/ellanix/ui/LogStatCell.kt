/*
 * Renders one LogStat as a clickable card with a header row and a two-by-three grid of status
 * times. LogStatCell reads sawon_name, sawon_detail and six status fields, and hands each status
 * to StatusItem together with its Korean label. A tap anywhere on the card calls the caller's
 * logStatOnClick. No state is kept, so the card depends only on the LogStat it is given.
 */
package com.ellanix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ellanix.LogStat
import com.ellanix.workon_worker_new1.ui.theme.ellanix
import com.ellanix.workon_worker_new1.ui.theme.LightBackground

/**
 * One worker's day in the attendance list: name and detail, then the time of each status
 * (출근, 퇴근 and the four meals), "-" where there is none.
 */
@Composable
fun LogStatCell(
    logStat: LogStat,
    logStatOnClick: () -> Unit
) {
    // Clip precedes background and clickable, so the fill and the ripple keep the 8dp corners. The
    // last 16dp padding lies inside the tap area.
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(LightBackground)
            .clickable(onClick = logStatOnClick)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A null name shows as "-" so the header is never empty.
            Text(
                text = logStat.sawon_name ?: "-",
                style = MaterialTheme.typography.titleMedium
            )
            val detail = logStat.sawon_detail
            // The detail Text is left out, not drawn blank, when it is null or empty, so the name
            // stands alone.
            if (!detail.isNullOrEmpty()) {
                Text(
                    text = detail,
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.Gray
                )
            }
        }

        // Each StatusItem gets weight 1f, so the three cells in each row share the width equally
        // and line up with the row below.
        Row(modifier = Modifier.fillMaxWidth()) {
            // status_10 is bound to 출근 and status_11 to 퇴근; these field-to-label pairings exist
            // only in these six calls.
            StatusItem("출근", logStat.status_10, Modifier.weight(1f))
            StatusItem("퇴근", logStat.status_11, Modifier.weight(1f))
            StatusItem("조식", logStat.status_mo, Modifier.weight(1f))
        }
        Row(modifier = Modifier.fillMaxWidth()) {
            StatusItem("중식", logStat.status_lu, Modifier.weight(1f))
            StatusItem("석식", logStat.status_di, Modifier.weight(1f))
            StatusItem("야식", logStat.status_ms, Modifier.weight(1f))
        }
    }
}

/**
 * Shows a gray label above a time. Null and empty both show a gray "-", and any other string is
 * shown as is, for example "08:30" in semibold ellanix colour.
 */
@Composable
private fun StatusItem(label: String, time: String?, modifier: Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The caller's modifier carries the weight, so this column fills exactly its share of the
        // row.
        Text(
            text = label,
            fontSize = 13.sp,
            color = Color.Gray
        )
        // The same isNullOrEmpty test chooses both the text and its colour, so a "-" is always
        // gray and a real time is never gray.
        Text(
            text = if (time.isNullOrEmpty()) "-" else time,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            color = if (time.isNullOrEmpty()) Color.Gray else ellanix
        )
    }
}
