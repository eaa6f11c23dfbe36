/*
 * Draws one LogStatDetail as a tinted, rounded card with three lines: a header with the type label
 * on the left and the date and time on the right, then a GPS line, then the registration time. The
 * header label comes from the private workonTypeLabel, which upper-cases the code before matching,
 * so "mo" and "MO" give the same label and an unknown code is shown unchanged. Nothing here calls
 * the server; the cell only formats the fields it is given.
 */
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ellanix.LogStatDetail
import com.ellanix.workon_worker_new1.ui.theme.ellanix
import com.ellanix.workon_worker_new1.ui.theme.LightBackground

/** One record of a worker's day: kind, date and time, GPS result and registration time. */
@Composable
fun LogStatDetailCell(
    logStat: LogStatDetail
) {
    // The first padding sits outside clip and background, so it is a 16dp margin that stays
    // untinted; the second is inner spacing inside the tinted area. Swapping them would tint the
    // margin.
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(LightBackground)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = workonTypeLabel(logStat.workon_type),
                style = MaterialTheme.typography.titleMedium,
                color = ellanix
            )
            // The weighted spacer takes all leftover width, which pushes the date and time to the
            // right edge.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "${logStat.workon_date} ${logStat.workon_time}",
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Null and empty parts are dropped before joining. For example, status "OK" with a null
        // message gives "OK", and two empty strings give "", which the next Text shows as "GPS:
        // -".
        val gps = listOfNotNull(logStat.gps_status, logStat.gps_msg)
            .filter { it.isNotEmpty() }
            .joinToString(" ")
        Text(
            text = "GPS: ${gps.ifEmpty { "-" }}",
            style = MaterialTheme.typography.bodySmall,
            color = Color.DarkGray
        )
        // reg_date is shown exactly as received, with no formatting.
        Text(
            text = "등록: ${logStat.reg_date}",
            style = MaterialTheme.typography.bodySmall,
            color = Color.Gray
        )
    }
}

/** Server type codes as the app names them; an unknown code is shown as it is. */
private fun workonTypeLabel(type: String): String = when (type.uppercase()) {
    "10" -> "출근"
    "11" -> "퇴근"
    "MO" -> "조식"
    "LU" -> "중식"
    "DI" -> "석식"
    "MS" -> "야식"
    else -> type
}
