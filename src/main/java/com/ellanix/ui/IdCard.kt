/*
 * Shows the current user's mobile identity card as a full-screen Compose screen. A navigation bar
 * on top hands the back action to Engine.pop, and weighted spacers center a fixed-height white
 * card in the remaining height. On each composition the card reads Engine.user to show a logo, the
 * user's sawon_name and workon_id, and a QR code built from workon_id and hp_number.
 */
package com.ellanix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ellanix.Engine
import com.ellanix.workon_worker_new1.R
import com.ellanix.workon_worker_new1.ui.theme.LightBackground
import com.ellanix.workon_worker_new1.ui.theme.Pretendard

@Composable
fun IdCard(
    modifier : Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(LightBackground)
    ) {
        NavBar(
            title = "모바일 신분증",
            onBack = {
                Engine.pop()
            }
        )

        // Together with the spacer at the bottom, these two equal weights split the leftover
        // height, so the 560dp card sits vertically centered below the nav bar.
        Spacer(modifier = Modifier.weight(1f))

        // Padding comes before background, so the white fill spans the width minus 36dp on each
        // side rather than the whole screen.
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .padding(horizontal = 36.dp)
                .background(Color.White)
                .fillMaxWidth()
                .height(560.dp)
                .shadow(1.dp)
        ) {
            // The four weight-1 spacers in the card share whatever remains of the 560dp after the
            // children and 16dp gaps, keeping equal space around the logo, the texts and the QR
            // code.
            Spacer(modifier = Modifier.weight(1f))

            Image(
                painter = painterResource(R.drawable.ci),
                contentDescription = null,
                contentScale = ContentScale.FillWidth,
                modifier = Modifier
                    .padding(top = 32.dp)
                    .fillMaxWidth(fraction = 0.5f)
            )

            Spacer(modifier = Modifier.weight(1f))

            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Falls back to an empty string when Engine.user or its field is null.
                Text(
                    text = Engine.user?.sawon_name ?: "",
                    style = TextStyle(
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = Pretendard
                    )
                )

                Text(
                    text = Engine.user?.workon_id ?: "",
                    style = TextStyle(
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = Pretendard
                    )
                )
            }

            Spacer(modifier = Modifier.weight(1f))

            // The content is pipe-separated, so workon_id A1 and hp_number 555 give "A1|555"; with
            // no user, the string template writes null on both sides, giving "null|null". Putting
            // aspectRatio(1f) before fillMaxSize keeps the code square.
            QrCode(
                content = "${Engine.user?.workon_id}|${Engine.user?.hp_number}",
                modifier = Modifier
                    .padding(horizontal = 32.dp)
                    .aspectRatio(1f)
                    .fillMaxSize(),
                qrCodeProperties = QrCodeProperties(
                    darkColor = Color.Black,
                    lightColor = Color.White,
                    errorCorrectionLevel = null
                )
            )

            Spacer(modifier = Modifier.weight(1f))
        }

        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Calls IdCard with its defaults, so the preview shows whatever Engine.user holds at render time.
 */
@Preview
@Composable
fun IdCardPreview(
    modifier : Modifier = Modifier
) {
    IdCard(
        
    )
}
