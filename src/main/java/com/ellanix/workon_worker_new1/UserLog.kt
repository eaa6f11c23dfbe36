/*
 * Shows a screen with a back bar and one large button that starts the attendance photo step. The
 * button copies the current user's hp_number into the shared GeofenceViewModel, then opens the
 * TAKE_PHOTO route with the user's workon_id, workon_seq and a log type derived from work_type. It
 * also removes this screen from the back stack. Engine.user must be set before the button is
 * pressed.
 */
package com.ellanix.workon_worker_new1

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ellanix.AttendanceUtil
import com.ellanix.Engine
import com.ellanix.GeofenceViewModel
import com.ellanix.ui.NavBar
import com.ellanix.workon_worker_new1.ui.theme.LightBackground
import com.ellanix.workon_worker_new1.ui.theme.ellanix

@Composable
fun UserLog(
    modifier: Modifier = Modifier,
    geoModel: GeofenceViewModel
){
    Column(
        modifier = modifier.fillMaxSize()
            .background(LightBackground),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Back goes through Engine.pop() instead of the nav controller.
        NavBar(title = "", deleteMode = true, onBack = { Engine.pop() })

        Spacer(modifier = Modifier.height(60.dp))
        // Every Engine.user!! throws if no user is set, so this screen is only usable after login
        // has filled Engine.user.
        Button(
            onClick = {
                geoModel.hp_number = Engine.user!!.hp_number
                val workon_id = Engine.user!!.workon_id
                val navCode = AttendanceUtil.getAttendanceNavigationCode(Engine.user!!.work_type)
                val workon_seq = Engine.user!!.workon_seq
                Engine.activity?.navController?.navigate("TAKE_PHOTO?workon_id=${workon_id}&log_type=${navCode}&workon_seq=${workon_seq}"){
                    // The options lambda runs before navigating, so this reads the route of the
                    // current screen; for example, with workon_id 12 and workon_seq 3 the target
                    // is TAKE_PHOTO?workon_id=12&log_type=<code>&workon_seq=3.
                    val route = Engine.activity?.navController?.currentBackStackEntry?.destination?.route ?: ""
                    // inclusive = true drops this screen too, so Back from the photo screen skips
                    // it.
                    popUpTo(route = route) { inclusive = true }
                } // 사진 먼저 찍고 출근하도록
            },
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = ellanix
            ),
            modifier = Modifier
                .fillMaxWidth()
                .height(142.dp)
                .padding(horizontal = 24.dp, vertical = 0.dp)
        ) {
            Text(
                "출/퇴근 사진 찍기",
                color = Color.White,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Matches the spacer above the button, giving equal 60dp gaps plus the column's 16dp
        // spacing.
        Spacer(modifier = Modifier.height(60.dp))
    }
}

@Preview(showBackground = true)
@Composable
fun UserLog_Preview(modifier: Modifier = Modifier){
    // The preview gets a default GeofenceViewModel from its own owner, with no logged-in user.
    val model = viewModel<GeofenceViewModel>()
    UserLog(geoModel = model)
}
