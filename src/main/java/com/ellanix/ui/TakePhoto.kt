/*
 * Opens the camera app once on entry and has it write a full-size photo into a new timestamped
 * file under filesDir/photos. The launcher's result sets a flag that swaps the screen to
 * PhotoResult. A cancelled or empty capture pops the screen instead.
 */
package com.ellanix.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import com.ellanix.Engine
import com.ellanix.GeofenceViewModel
import java.io.File

/**
 * Asks the device's camera app for a full-size photo into a file of the app's, then shows
 * PhotoResult with that file, which uploads it.
 */
@Composable
fun TakePhoto(workon_id: String, log_type: String, workon_seq: String, geoModel: GeofenceViewModel) {
    val context = LocalContext.current
    // remember keeps the same File across recompositions, so the camera and PhotoResult use one
    // path. The millisecond name keeps earlier photos from being overwritten.
    val file = remember {
        File(context.filesDir, "photos").apply { mkdirs() }.let { File(it, "photo_${System.currentTimeMillis()}.jpg") }
    }
    val taken = remember { mutableStateOf(false) }
    // Success alone is not enough. A zero-length file also counts as a failure and leaves the
    // screen.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success && file.length() > 0) taken.value = true else Engine.pop()
    }
    // Keyed on Unit, the camera launches only once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        launcher.launch(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
    }
    // LogKind.valueOf throws IllegalArgumentException if log_type matches no constant name.
    if (taken.value) {
        PhotoResult(
            previewUri = Uri.fromFile(file),
            workon_id = workon_id,
            workon_seq = workon_seq,
            kind = LogKind.valueOf(log_type),
            geoModel = geoModel
        )
    }
}
