/*
 * Shows the terms of use and privacy policy as one full-screen page. The text comes from the
 * agreement string resource, under a NavBar whose back action calls Engine.pop().
 */
package com.ellanix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ellanix.Engine
import com.ellanix.workon_worker_new1.R
import com.ellanix.workon_worker_new1.ui.theme.LightBackground

@Composable
fun Agreement(modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxSize().background(LightBackground)) {
        NavBar(title = "이용약관 및 개인정보처리방침", onBack = { Engine.pop() })
        // The scroll modifier sits on the Text, not the Column, so only the text scrolls and the
        // nav bar stays fixed above it. Because the padding follows verticalScroll, it lies inside
        // the scrolled content.
        Text(
            text = stringResource(R.string.agreement),
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(24.dp)
        )
    }
}
