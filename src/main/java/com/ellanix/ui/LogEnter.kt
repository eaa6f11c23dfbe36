/*
 * Renders a check-in screen where two numeric fields collect an ID and a phone number, and a large
 * button opens a confirmation dialog only when both fields are filled and location and camera
 * permissions are held. Permission flags come from PermissionViewModel, which is checked once when
 * the screen first composes. Confirming the dialog stores the phone number on the geofence view
 * model and navigates to the photo route, passing the ID and log type as query arguments.
 * isNightTime is a separate check against the local clock.
 */
package com.ellanix.ui

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme.typography
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ellanix.Engine
import com.ellanix.GeofenceViewModel
import com.ellanix.workon_worker_new1.ui.theme.LightBackground
import com.ellanix.workon_worker_new1.ui.theme.ellanix
import java.time.LocalTime

/**
 * Both comparisons are strict, so exactly 18:00:00 and 06:00:00 return false; 23:15 passes
 * isAfter, 05:59 passes isBefore, and 12:00 fails both.
 */
fun isNightTime(): Boolean {
    val currentTime = LocalTime.now()
    val startNight = LocalTime.of(18, 0)
    val endNight = LocalTime.of(6, 0)

    return currentTime.isAfter(startNight) || currentTime.isBefore(endNight)
}


@Composable
fun LogEnter(modifier: Modifier = Modifier, title: String, geoModel: GeofenceViewModel, logType: String = "ENTER" ) {



    // Plain remember keeps these values across recompositions but not across activity recreation,
    // so a configuration change clears the typed input and closes the dialog.
    val userId = remember { mutableStateOf("") }
    val phoneNumber = remember { mutableStateOf("") }
    val showAlert = remember { mutableStateOf(false) }

    val coroutineScope = rememberCoroutineScope()



    val permissionModel: PermissionViewModel = viewModel()
    // Keyed on Unit, this runs once when LogEnter enters composition, not on each recomposition;
    // it only logs, and the click handler reads whatever the flags hold at tap time.
    LaunchedEffect(Unit) {
        permissionModel.checkPermission()
        if(permissionModel.hasLocationPermission){
            Log.d("Log Enter", "LogEnter: Location permission granted")
        }else{
            Log.d("Log Enter", "LogEnter: Location permission not granted")
        }
        if(permissionModel.hasCameraPermission){
            Log.d("Log Enter", "LogEnter: Camera permission granted")
        }else{
            Log.d("Log Enter", "LogEnter: Camera permission not granted")
        }
    }





    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ){

    // The caller's modifier is applied to this Column rather than the outer Box.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(LightBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // top header
            NavBar(null, title, false, false, onBack = {
                Engine.pop()
            })
        Column(
            Modifier.padding(top = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Hints ask for the first six digits of a resident registration number or a four-digit
            // vehicle number, and the full mobile number with 010; nothing here checks length or
            // format, only emptiness below.
            NumberInputField(null, "사원 주민번호 앞 6자리 또는 차량번호 4자리",  false, userId.value) { userId.value = it }
            NumberInputField(null, "사원 휴대폰 전화번호를 010을 포함하여 모두 입력해 주세요.", false,   phoneNumber.value) {
                phoneNumber.value = it
            }

        }




        Spacer(modifier = Modifier.height(36.dp))


        val shape = RoundedCornerShape(8.dp)

        // Recomputed on every recomposition from the state reads, so typing toggles the button;
        // userId "900101" with an empty phone leaves it disabled.
        val isAbleToClick  = userId.value.isNotEmpty() && phoneNumber.value.isNotEmpty()
        Button(modifier = Modifier
            .fillMaxWidth()
            .height(142.dp).padding(horizontal = 24.dp
                ,vertical = 0.dp),
            enabled = isAbleToClick,
            shape = shape,
            onClick = {
                if(permissionModel.hasLocationPermission && permissionModel.hasCameraPermission){
                    // Without both permissions the tap only logs, with no prompt or message shown
                    // to the user.
                    Log.d("Log Enter", "LogEnter: GO ")
                    showAlert.value = true
                }else{
                    Log.d("Log Enter", "LogEnter: Fail ")
                }
            },
            colors = ButtonDefaults.buttonColors(containerColor = ellanix),

        )
 {



    Column (
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ){

        Icon(imageVector = Icons.Default.Place,
            contentDescription = "Location",
            tint = Color.White,
            modifier = Modifier.size(64.dp))

        Text(text = "출근하기",
            color = Color.White,
            modifier = Modifier.padding(vertical = 3.dp) ,
            style = typography.headlineSmall
        )
    }
 }
        // Weight takes the leftover height of the outer Column, so the header, fields and button
        // stay at the top.
        Spacer(modifier = Modifier.weight(1f))
    }

        if(showAlert.value){
            // IN sets geoModel.hp_number before navigating, so later screens can read the phone
            // from the shared model, while the ID travels in the route; userId 1234 with the
            // default logType gives TAKE_PHOTO?workon_id=1234&log_type=ENTER. Navigation is
            // skipped silently if the activity or its navController is null.
            AlertDialog(
                onDismissRequest = { showAlert.value = false },

                confirmButton = {
                    Button(onClick = {

                        geoModel.hp_number = phoneNumber.value
                        showAlert.value = false
                        Engine.activity?.navController?.navigate("TAKE_PHOTO?workon_id=${userId.value}&log_type=${logType}")
                    }) {
                            Text(text = "IN",style = typography.headlineLarge )
                    }
                },
                dismissButton = {
                    Button(onClick = { showAlert.value = false }) {
                        // OUT and an outside dismiss both just close the dialog, leaving the typed
                        // values in place.
                        Text(text = "OUT",style = typography.headlineLarge)
                    }
                },
                title = {
                    Text(text = "실제 출근중인가요?",style = typography.headlineMedium)
                },
                text = {
                    Text(text = "현재 위치가 맞으신가요?",style = typography.headlineSmall)

                }
            )
        }

    }





}
