/*
 * Registration form screen built as one full-height column: a navigation bar, a rounded image,
 * name and phone text fields, and a register button. The typed text lives in two remembered states
 * owned here, and each field reads its value from them and writes back through its onValueChange
 * callback.
 */
package com.ellanix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ellanix.workon_worker_new1.R
import com.ellanix.workon_worker_new1.ui.theme.LightBackground

@Composable
fun Registration(
    modifier: Modifier = Modifier
) {
    // remember keeps the typed text across recompositions; without it, each redraw would reset
    // both fields to empty.
    val nameTxt = remember { mutableStateOf("") }
    val phoneTxt = remember { mutableStateOf("") }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(LightBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 네비게이션 바
        NavBar(phone = "010110")

        Spacer(modifier = Modifier.height(16.dp))

        // Modifier order matters here: size sets a 90dp box, then the start padding of 24dp leaves
        // about 66dp for the image, and clip rounds that inner area.
        Image(
            painter = painterResource(id = R.drawable.sample),
            contentDescription = null,
            modifier = Modifier
                .size(90.dp)
                .padding(start = 24.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.FillWidth
        )

        // spacedBy adds 16dp only between the two fields; the top padding supplies the gap above
        // the first.
        Column(
            modifier = Modifier.padding(top = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // 입력 필드
            InputField(title = "성명", value = nameTxt.value, onValueChange = { nameTxt.value = it })
            InputField(title = "휴대폰 마지막 4자리", value = phoneTxt.value, onValueChange = { phoneTxt.value = it })

        }

        Spacer(modifier = Modifier.height(36.dp))

        // 버튼
        SmallButton(title = "등록", onClick = {})

        // As the last child, the weighted spacer takes whatever height is left below the button.
        Spacer(modifier = Modifier.weight(1f))
    }
}

@Preview(showBackground = true)
@Composable
fun RegistrationPreview(modifier: Modifier = Modifier) {
    // Renders the screen with its default modifier for the preview.
    Registration()
}
