/*
 * Shows one day's log statistics as a list that loads ten rows per page, with a date picker to
 * change the day and a detail view over the list. LogStats keeps the day, the page number and the
 * rows in Compose state. Each change of the page number runs fetchLogStats, which asks
 * Engine.apiService for that day and page and appends whatever rows come back. Reaching the last
 * row of a full page raises the page number, and picking a day empties the rows and starts again
 * from page 0. Back first closes the detail view and only then leaves the screen.
 */
package com.ellanix.ui

import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ellanix.Engine
import com.ellanix.LogStat
import com.ellanix.workon_worker_new1.BackPressHandler
import com.ellanix.workon_worker_new1.R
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

/**
 * Formats the day for the API as eight digits (year, then month, then day) with no separators. The
 * header uses the dotted dateFormatter instead.
 */
val apiDateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")

/**
 * java.time, used for the selected day and both formatters, needs API level O.
 */
@RequiresApi(Build.VERSION_CODES.O)
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LogStats(modifier:Modifier = Modifier, title:String = "") {

    val TAG = "LOG_STATS"

    val showCalendar = remember { mutableStateOf(false) }
    // Starts at today's date in the device's zone. After that, only the picker's confirm button
    // changes it.
    val selectedDate = remember {
        mutableStateOf(LocalDate.now(ZoneId.systemDefault()))
    }
    val dateFormatter = DateTimeFormatter.ofPattern("yyyy.MM.dd")

    val coroutineScope = rememberCoroutineScope()

    // 로그 통계
    val logStats = remember { mutableStateListOf<LogStat>() }
    // Zero-based page number sent to the API. It is set from the row count rather than
    // incremented, and the LaunchedEffect below refetches whenever its value changes.
    val page = remember { mutableIntStateOf(0) }
    // Holds the workon id of the tapped row. The row click handler sets it, and callback empties
    // it again when the detail closes.
    val selectedWorkonId = remember { mutableStateOf("") }

    val showDetail = remember { mutableStateOf(false) }

    // Both the system back handler and the detail view's onBack use this, so either one closes an
    // open detail first. The navigation back stack is popped only when no detail is showing.
    val callback:() -> Unit = {
        if (showDetail.value) {
            showDetail.value = false
            selectedWorkonId.value = ""
        } else {
            Engine.activity?.navController?.popBackStack()
        }
    }

    BackPressHandler(onBackPressed = callback)

    // 페이지 변경되면 -> API 호출
    LaunchedEffect(page.intValue) {
        // Runs on first composition with page 0 and again each time page.intValue changes.
        // Assigning the value the page already holds does not rerun it.
        fetchLogStats(coroutineScope, TAG, selectedDate, page, logStats)
    }

    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart

    ) {

        Column(
            modifier = modifier
                .fillMaxSize()
                .background(Color.White),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {

            // Navbar
            NavBar(title = title, dashboard = true, onBack = { Engine.pop() })

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                
                Text(
                    text = selectedDate.value.format(dateFormatter),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    style = TextStyle(
                        fontFamily = Pretendard,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 24.sp),
                )

                Spacer(Modifier.weight(1f))

                Button(
                    onClick = {
                        showCalendar.value = true
                    },
                    modifier = Modifier.widthIn(min = 80.dp)
                        .height(30.dp)
                        .padding(horizontal = 24.dp, vertical = 0.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ellanix)
                ) {
                    Text(
                        text = stringResource(R.string.calendar),
                        style = TextStyle(
                            fontFamily = Pretendard,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 14.sp
                        )
                    )
                }
            }

            // log stats
            if (logStats.isNotEmpty()) {
                val listState = rememberLazyListState()

                LazyColumn(
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ){
                    // Creates one item per loaded row; the count grows as pages are appended.
                    items(count = logStats.size, itemContent = {
                        index ->
                        run {

                            val logStat = logStats[index]

                            // 마지막 항목이 표시되면 다음 페이지 요청
                            LaunchedEffect(Unit) {
                                // Requests the next page when this is the last row of a full
                                // page of 10. Keyed on Unit, this runs each time the row enters
                                // composition, so the page is set from the row count, not raised.
                                if (index >= 9 && index == logStats.size - 1) {
                                    // With 10 rows the last index is 9, so the page becomes 1;
                                    // with 20 rows it becomes 2. A short page ends the paging:
                                    // page 1 returning 5 rows gives 15, and 15 / 10 is still 1, so
                                    // the state does not change and no request follows.
                                    page.intValue = logStats.size / 10
                                    Log.d(TAG, "LogStats: ${page.intValue}")
                                }
                            }

                            // The click lambda is remembered per logStat, so a row keeps the same
                            // lambda across recompositions while its item is unchanged.
                            LogStatCell(logStat = logStat, logStatOnClick = remember(logStat) {
                                {
                                    selectedWorkonId.value = logStat.workon_id
                                    showDetail.value = true
                                }
                            })
                        }
                    })
                }
            }



            Spacer(Modifier.weight(1f))

        }

        // The detail of the tapped row covers the list until back closes it.
        if (showDetail.value) {
            // Receives the same callback as the back handler, so backing out of the detail also
            // clears selectedWorkonId instead of leaving the screen.
            LogStatDetailList(onBack = callback)
        }

        if (showCalendar.value) {
            // The picker is given noon, not midnight. The picker reads millis in UTC, and noon
            // keeps the same calendar day for zone offsets of up to 12 hours. It answers UTC
            // midnight of the picked day, so that is read back in UTC.
            val dateState = rememberDatePickerState(
                initialSelectedDateMillis = selectedDate.value.atTime(
                    12,0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            )
            DatePickerDialog(onDismissRequest = {
                showCalendar.value = false
            }, confirmButton = {
                Button(onClick = {
                    showCalendar.value = false

                    dateState.selectedDateMillis?.let { millis ->
                        selectedDate.value = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                        Log.d(TAG, "Dashboard: Selected Date is ${selectedDate.value.format(dateFormatter)}")

                        // 로그 통계 가져오기
                        logStats.clear()
                        // When the page is already 0, assigning 0 would not restart the
                        // LaunchedEffect keyed on the page, so the fetch is called directly.
                        // Otherwise resetting the page to 0 triggers the fetch. Either way the
                        // list was just cleared, so the new day starts from an empty list.
                        if (page.intValue != 0) {
                            page.intValue = 0
                        } else {
                            // 로그 통계 가져오기
                            fetchLogStats(coroutineScope, TAG, selectedDate, page, logStats)
                        }

                    }

                }) {
                    Text("확인")
                }
            }, dismissButton = {
                TextButton(onClick = {
                    showCalendar.value = false
                }) {
                    Text("취소")
                }
            }, content = {
                DatePicker(state = dateState)
            })
        }

    }


}

@RequiresApi(Build.VERSION_CODES.O)
@Preview
@Composable
fun LogStatsPreview(modifier: Modifier = Modifier) {
    // Renders the screen with its default empty title.
    LogStats()
}

/**
 * Loads one page of log statistics for the current user's field code and appends it to logStats.
 * It reads the day and page from the shared state at the moment the request is built.
 */
@RequiresApi(Build.VERSION_CODES.O)
private fun fetchLogStats(
    scope: CoroutineScope,
    TAG: String,
    selectedDate: MutableState<LocalDate>,
    page: MutableIntState,
    logStats: SnapshotStateList<LogStat>,
) {
    // Without a user, or with a user who has no field code, nothing runs at all: no loading flag
    // is set and no message is shown.
    Engine.user?.workon_field_code?.let {
        workon_field_code ->
        run {
            scope.launch {

                // Without an API service, a message is shown and the coroutine ends before the
                // loading flag is raised.
                val apiService = Engine.apiService?:run {
                    Engine.showMsg("API 서비스 없음")
                    return@launch
                }

                // The loading flag is raised only around the request. The finally block lowers it
                // whether the call succeeds, reports an error or throws.
                Engine.isLoading = true
                // Any exception from the request or from handling the body is caught and dropped.
                // A failed page therefore leaves the rows as they were and shows no message.
                try {
                    // Always asks for 10 rows, the same size that the paging check in LogStats
                    // divides the row count by.
                    val response = apiService.logStatList(
                        workon_field_code,
                        selectedDate.value.format(apiDateFormatter),
                        page.intValue,
                        10)

                    if (response.isSuccessful) {
                        val result = response.body()
                        Log.d(TAG, "data: ${result?.data.toString()}")

                        result?.let {
                            // Code "0" with data appends the rows, "9999" is skipped without a
                            // message, and any other code shows the server's message. A
                            // non-success HTTP status or a null body shows nothing.
                            if (result.data != null && result.code == "0") {

                                CoroutineScope(Dispatchers.Main).launch {

                                    // Rows are added to the existing list rather than replacing
                                    // it, so each page extends the earlier ones. Only the picker's
                                    // clear empties the list.
                                    logStats.addAll(result.data!!)
                                }

                            } else if (result.code != "9999") {
                                Engine.showMsg(result.message)
                            }
                        }

                    }
                } catch (e: Exception) {
                    // 요청 실패는 무시
                } finally {
                    Engine.isLoading = false
                }
            }
        }
    }
}
