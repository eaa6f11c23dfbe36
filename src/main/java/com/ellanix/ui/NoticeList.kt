/*
 * Loads one field's notices from the API and lists them in a lazy column under a titled nav bar. A
 * LaunchedEffect fetches into a snapshot state list, so the list recomposes when the results land.
 * Server and network failures both go to Engine.showMsg and leave the list as it was.
 */
package com.ellanix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ellanix.Engine
import com.ellanix.Notice
import com.ellanix.workon_worker_new1.ui.theme.LightBackground
import com.ellanix.workon_worker_new1.ui.theme.typography

/**
 * The field's notices, newest first. Viewing them stores the newest create_date in NOTICE_DATE,
 * which HOME compares to show its badge.
 */
@Composable
fun NoticeList(modifier: Modifier = Modifier, fieldCode: String) {
    // remember keeps the list across recompositions but not after the screen leaves composition,
    // so each visit starts empty and fetches again.
    val notices = remember { mutableStateListOf<Notice>() }
    // The effect is keyed on fieldCode. A new code cancels the running request and starts another,
    // while recomposing with the same code does not fetch again.
    LaunchedEffect(fieldCode) {
        // Without an apiService the effect ends quietly, leaving an empty list and showing no
        // message.
        val apiService = Engine.apiService ?: return@LaunchedEffect
        try {
            val response = apiService.noticeList(fieldCode)
            val body = response.body()
            // All three conditions must hold: HTTP success, a parsed body and code "0". Every
            // other case goes to the else branch.
            if (response.isSuccessful && body != null && body.code == "0") {
                // Clearing first makes a refetch replace the list instead of appending to it.
                notices.clear()
                notices.addAll(body.data)
                // The first item is taken as the newest. An empty list writes nothing, so the date
                // stored earlier stays.
                body.data.firstOrNull()?.let { newest ->
                    Engine.prefs?.edit()?.putString("NOTICE_DATE", newest.create_date)?.apply()
                }
            } else {
                // The server's message is preferred. When there is no body, the HTTP status
                // message is shown instead.
                Engine.showMsg(body?.message ?: response.message())
            }
        } catch (e: Exception) {
            Engine.showMsg(e.localizedMessage.toString())
        }
    }
    Column(modifier = modifier.fillMaxSize().background(LightBackground)) {
        NavBar(title = "공지사항", onBack = { Engine.pop() })
        LazyColumn(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            items(notices) { notice ->
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp)
                        .background(Color.White).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(notice.title, style = typography.titleMedium)
                    Text(notice.create_date, style = typography.bodySmall, color = Color.Gray)
                    Text(notice.content, style = typography.bodyMedium)
                }
            }
        }
    }
}
