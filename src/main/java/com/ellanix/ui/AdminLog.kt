/*
 * Shows the admin log menu: a nav bar whose back action calls Engine.pop(), and two full-width
 * buttons that open the entry log ("LOG_ENTER") or the leave log ("LOG_LEAVE"). Each button
 * branches on Engine.isSuperAdmin. Super admins navigate directly and keep this screen on the back
 * stack. Other admins first get Engine.selectedField set to their own field, and this screen is
 * removed from the back stack as they leave it.
 */
package com.ellanix.ui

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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ellanix.Engine
import com.ellanix.workon_worker_new1.ui.theme.LightBackground
import com.ellanix.workon_worker_new1.ui.theme.ellanix
import com.ellanix.workon_worker_new1.ui.theme.ellanix_red

@Composable
fun AdminLog(
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(LightBackground),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // NavBar's trailing lambda is the back action, and it goes to Engine.pop().
        NavBar(null, "", true, false) {
            Engine.pop()
        }

        Spacer(
            modifier = Modifier.height(60.dp)
        )

        Button(
            modifier = Modifier
                .fillMaxWidth()
                .height(142.dp)
                .padding(horizontal = 24.dp, vertical = 0.dp),
            shape = RoundedCornerShape(8.dp),

            colors = ButtonDefaults.buttonColors(
                containerColor = ellanix
            ),
            onClick = {
                if(Engine.isSuperAdmin) {
                    // No field is preset here, and this screen stays on the back stack, so back
                    // returns to it.
                    Engine.activity?.navController?.navigate("LOG_ENTER")

                } else { //superAdmin이 아닌 일반 admin의 경우
                    // Set before navigate so the value is already in place when LOG_ENTER opens;
                    // with no user it becomes an empty string.
                    Engine.selectedField = Engine.user?.field_name ?:"" //자신의 소속값을 자동으로  on
                    Engine.activity?.navController?.navigate("LOG_ENTER"){
                        // The options builder runs inside navigate(), before the new entry is
                        // added, so currentBackStackEntry is still this screen; inclusive pops it
                        // too, and back from the log skips this menu.
                        popUpTo(
                            Engine.activity?.navController?.currentBackStackEntry?.destination?.route ?: "")
                        { inclusive = true }
                        }
                      }
                    } //onclick 브레켓
        )
        {
            Text(
                "출입 로그 열람하기",
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.height(60.dp))

        Button(
            modifier = Modifier
                .fillMaxWidth()
                .height(142.dp)
                .padding(horizontal = 24.dp, vertical = 0.dp),
            shape = RoundedCornerShape(8.dp),

            colors = ButtonDefaults.buttonColors(
                containerColor = ellanix_red
            ),
            onClick = {

                if(Engine.isSuperAdmin) {
                    Engine.activity?.navController?.navigate("LOG_LEAVE")

                } else { //superAdmin이 아닌 일반 admin의 경우
                    // Same field preset and back-stack trimming as the entry button, applied to
                    // LOG_LEAVE.
                    Engine.selectedField = Engine.user?.field_name ?:"" //자신의 소속값을 자동으로  on
                    Engine.activity?.navController?.navigate("LOG_LEAVE"){
                        popUpTo(
                            Engine.activity?.navController?.currentBackStackEntry?.destination?.route ?: "")
                        { inclusive = true }
                         }
                        } }) // button 브레켓
        {
            Text(
                "퇴소 로그 열람하기",
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
        }


    } //screen 브레켓
} //메인 브레켓



@Preview(showBackground = true)
@Composable
fun AdminLog_Preview(modifier: Modifier = Modifier) {

    // Renders the screen with its default modifier for the design preview.
    AdminLog( )
}
