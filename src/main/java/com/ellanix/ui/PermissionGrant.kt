/*
 * Shows a dimmed, touch-blocking dialog that leads the user to grant the camera and fine-location
 * permissions. The main button opens the system prompt for both at once, and its result callback
 * refreshes PermissionViewModel's flags. The second button opens this app's page in system
 * settings; this composable does not re-check the grants when the user comes back from there.
 * Whoever reads the view model's flags decides when the overlay is shown.
 */
package com.ellanix.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ellanix.workon_worker_new1.ui.theme.ellanix

/**
 * Full-screen overlay shown while the camera or location permission is missing. It takes every
 * touch, so the screen under it cannot be used, and offers to request both permissions or to open
 * the app's settings page.
 */
@Composable
fun PermissionGrant() {
    val context = LocalContext.current
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner. That makes it
    // the same PermissionViewModel other composables in that scope read, so they see its updated
    // flags.
    val permissionModel: PermissionViewModel = viewModel()

    // The granted/denied map is ignored. checkPermission rereads both grants from the system, so a
    // partial grant, such as camera only, still updates that one flag.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { _ ->
        permissionModel.checkPermission()
    }

    // The clickable has no indication and an empty handler. It consumes taps so they never reach
    // the screen beneath, and no ripple is drawn.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { }
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White)
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "권한 허용이 필요합니다",
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = "출/퇴근 사진 촬영과 현재 위치 확인을 위해\n카메라와 위치 권한을 허용해 주세요.",
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center
            )
            // Both permissions are asked for in one request. If the system no longer shows the
            // dialog after repeated denials, the result still comes back and the settings button
            // remains the way out.
            Button(
                onClick = {
                    launcher.launch(
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ellanix)
            ) {
                Text(text = "권한 허용하기", color = Color.White)
            }
            // The intent opens this package's app-details page. FLAG_ACTIVITY_NEW_TASK lets
            // startActivity work even when the context is not an Activity.
            OutlinedButton(
                onClick = {
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.packageName, null)
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // No settings app to open: the overlay stays as it is.
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(8.dp)
            ) {
                Text(text = "설정에서 허용하기", color = ellanix)
            }
        }
    }
}
