/*
 * A settings screen with a back bar and one logout button.
 */
package com.ellanix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ellanix.Engine
import com.ellanix.workon_worker_new1.ui.theme.ellanix
import com.ellanix.workon_worker_new1.ui.theme.LightBackground

/**
 * Back pops Engine's screen stack. The button only calls Engine.logout, so any navigation after
 * logging out is up to Engine, not this screen.
 */
@Composable
fun Settings(modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxSize().background(LightBackground)) {
        NavBar(title = "설정", onBack = { Engine.pop() })
        Button(
            onClick = { Engine.logout() },
            colors = ButtonDefaults.buttonColors(containerColor = ellanix),
            modifier = Modifier.fillMaxWidth().padding(24.dp)
        ) {
            Text("로그아웃")
        }
    }
}
