/*
 * Shows a detail list of log records for one chosen day, with a date header, a button that opens a
 * date picker, and a scrollable list of cells. When the screen first appears, a coroutine fetches
 * the records for today's date. Picking a new date clears the list and fetches again. Results
 * replace a state list that the LazyColumn reads, newest record first. The shared Engine loading
 * flag is set for the whole request.
 */
package com.ellanix.ui

import android.annotation.SuppressLint
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ellanix.Engine
import com.ellanix.LogStatDetail
import com.ellanix.workon_worker_new1.ui.theme.Pretendard
import com.ellanix.workon_worker_new1.ui.theme.ellanix
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@SuppressLint("MutableCollectionMutableState")
@Composable
fun LogStatDetailList(modifier: Modifier = Modifier, onBack: () -> Unit) {
    val coroutineScope = rememberCoroutineScope()
    // Snapshot state list: clearing or adding to it recomposes the LazyColumn, and remember keeps
    // it across recompositions.
    val logStatDetails = remember { mutableStateListOf<LogStatDetail>() }
    val currentDate = LocalDate.now(ZoneId.systemDefault())
    var showCalendar by remember { mutableStateOf(false) }
    val dateFormatter = DateTimeFormatter.ofPattern("yyyy.MM.dd")
    // Starts at today's date in the system zone. Each fetch reads the current value when its
    // coroutine runs, so the picker's confirm handler must set it before calling
    // fetchLogStatDetails.
    var selectedDate by remember { mutableStateOf(currentDate) }
    val TAG = "LOG_STATS_DETAIL"

    // Returns at once when Engine.user is null, and then sends no request. The user's field code,
    // id, seq and name go to the API with the selected date.
    fun fetchLogStatDetails() {
        val fieldCode = Engine.user?.workon_field_code ?: return
        val workonId = Engine.user!!.workon_id
        val workonSeq = Engine.user!!.workon_seq
        val sawonName = Engine.user!!.sawon_name
        coroutineScope.launch {
            // With no apiService the coroutine shows a message and ends before the loading flag is
            // set.
            val apiService = Engine.apiService ?: run {
                Engine.showMsg("API 서비스 없음")
                return@launch
            }
            Engine.isLoading = true
            try {
                val dateString = selectedDate.format(apiDateFormatter)
                val response = apiService.logStatDetailList(fieldCode, dateString, workonId, workonSeq, sawonName)
                // Only a successful response with code "0" and non-null data changes the list. Any
                // other code except "9999" shows the server message. A failed HTTP status leaves
                // the list as it was.
                if (response.isSuccessful) {
                    val responseData = response.body()
                    Log.d(TAG, "data: ${responseData?.data}")
                    responseData?.let {
                        if (it.data != null && it.code == "0") {
                            // The list is cleared and refilled inside one launch on the Main
                            // dispatcher, so the UI gets the whole sorted result in place of the
                            // old rows.
                            CoroutineScope(Dispatchers.Main).launch {
                                // Rows are shown newest first by reg_date.
                                val sortedList = it.data.sortedByDescending { detail -> detail.reg_date }
                                logStatDetails.clear()
                                logStatDetails.addAll(sortedList)
                            }
                        } else if (it.code != "9999") {
                            Engine.showMsg(it.message)
                        }
                    }
                }
            } catch (e: Exception) {
            } finally {
                // Runs whether the request succeeds or throws, so the loading flag is cleared
                // after every attempt that set it.
                Engine.isLoading = false
            }
        }
    }

    // The Unit key runs this once, when the screen enters composition, and not on later
    // recompositions.
    LaunchedEffect(Unit) {
        fetchLogStatDetails()
    }

    // The empty clickable with a null indication takes taps anywhere on the screen, with no ripple
    // and no action.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { }
                  ),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Back pops the back stack of Engine.activity's navController, and does nothing if the
        // activity or controller is null.
        NavBar(title = "", showBackButton = true, onBack = { Engine.activity?.navController?.popBackStack() })

        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = selectedDate.format(dateFormatter),
                style = TextStyle(
                    fontFamily = Pretendard,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 24.sp,
                ),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )

            // The weighted spacer pushes the date button to the right end of the row.
            Spacer(Modifier.weight(1f))

            Button(
                onClick = { showCalendar = true },
                modifier = Modifier
                    .widthIn(min = 80.dp)
                    .height(30.dp)
                    .padding(horizontal = 24.dp, vertical = 0.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ellanix),
                content = {
                    Text(
                        text = "날짜 설정",
                        style = TextStyle(fontFamily = Pretendard, fontWeight = FontWeight.SemiBold, fontSize = 18.sp),
                    )
                }
            )
        }

        // The LazyColumn is left out while there are no rows, such as during a refetch after the
        // list was cleared.
        if (logStatDetails.isNotEmpty()) {
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                content = {
                    items(logStatDetails.size) { i ->
                        val logStatDetail = logStatDetails[i]
                        LogStatDetailCell(logStat = logStatDetail)
                    }
                },
                state = rememberLazyListState()
            )
        }

        // Takes the leftover height so the content above stays at the top.
        Spacer(Modifier.weight(1f))
    }

    if (showCalendar) {
        // The date is set to local noon before it becomes epoch millis, so the picker reads back
        // the same day in UTC. In UTC+9, noon is 03:00 UTC, and in UTC-5 it is 17:00 UTC, both on
        // the same day.
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = selectedDate.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())

        DatePickerDialog(
            onDismissRequest = { showCalendar = false },
            confirmButton = {
                Button(onClick = {
                    showCalendar = false
                    datePickerState.selectedDateMillis?.let {
                        // The picked millis are UTC midnight of the picked day, so they are read
                        // back in UTC to get the date sent to the API.
                        selectedDate = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()
                        Log.d(TAG, "TrackLocation: Selected Date is ${selectedDate.format(dateFormatter)}")
                        // Clearing first keeps the old day's rows from showing while the new day
                        // loads. If the picker has no selection, nothing changes and the dialog
                        // just closes.
                        logStatDetails.clear()
                        fetchLogStatDetails()
                    }
                }, content = { Text("OK") })
            },
            dismissButton = {
                TextButton(onClick = { showCalendar = false }, content = { Text("Cancel") })
            }
        ) {
            // The picker starts on the current selectedDate. Its state is only remembered while
            // the dialog is shown, so each opening starts over from that date.
            DatePicker(state = datePickerState)
        }
    }
}

@Preview(showBackground = true)
@Composable
fun LogStatDetailPreview(modifier: Modifier = Modifier) {
    // The preview passes an empty onBack lambda. Rendering still runs the launch fetch, which
    // returns at once when Engine.user is null.
    LogStatDetailList {

    }
}
