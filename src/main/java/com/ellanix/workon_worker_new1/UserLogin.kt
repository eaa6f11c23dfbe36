/*
 * Renders a login screen that collects an ID, a name, a mobile number and a consent checkbox, then
 * signs the user in. Pressing the login button first checks consent, then isValid checks the
 * inputs, and only when both pass does logIn run in the screen's coroutine scope. logIn calls the
 * API, picks one record from the response, writes it into Engine's shared fields and into
 * preferences, and then navigates home. Each problem that is reported is shown through
 * Engine.showMsg.
 */
package com.ellanix.workon_worker_new1

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.ellanix.Engine
import com.ellanix.LoginCheckUtil
import com.ellanix.ui.InputField
import com.ellanix.ui.NavBar
import com.ellanix.ui.NumberInputField
import com.ellanix.ui.SmallButton
import com.ellanix.workon_worker_new1.ui.theme.LightBackground
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun UserLogin(modifier: Modifier = Modifier) {
    // The input states are remembered across recompositions, and the MutableState objects
    // themselves are handed to logIn, which reads their values only once its coroutine runs.
    val userId = remember { mutableStateOf("") }
    val userName = remember { mutableStateOf("") }
    val coroutineScope = rememberCoroutineScope()
    val agreeCheck = remember { mutableStateOf(false) }
    val hp = remember { mutableStateOf("") }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(LightBackground)
    ) {
        NavBar(
            title = "로그인",
            showBackButton = true,
            onBack = {
                Engine.activity?.navController?.popBackStack()
            }
        )
        val spc = 16.dp
        Column(
            modifier = Modifier.padding(vertical = spc),
            verticalArrangement = Arrangement.spacedBy(spc),
        ) {
            // Each onValueChange trims the text, so spaces typed at either end are never stored
            // and an input of only spaces counts as empty in isValid.
            NumberInputField(
                title = "사원 주민번호 앞 6자리 또는 차량번호 4자리",
                value = userId.value, onValueChange = { value -> userId.value = value.trim() })
            InputField(
                title = "성명",
                value = userName.value, onValueChange = { value -> userName.value = value.trim() })

            NumberInputField(
                title = "사원 휴대폰 전화번호를 010을 포함하여 모두 입력해 주세요.",
                value = hp.value, onValueChange = { value -> hp.value = value.trim() })
        }

        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(
                checked = agreeCheck.value,
                onCheckedChange = { agreeCheck.value = it }
            )
            Text(
                text = "이용약관 및 개인정보처리방침에 동의합니다.",
            )
        }
        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            TextButton(onClick = {
                Engine.activity?.navController?.navigate("AGREEMENT")
            }) {
                Text("이용약관 및 개인정보처리방침 보기")
            }
        }
        Spacer(modifier = Modifier.height(36.dp))


        // The lambda is rebuilt only when the scope changes, yet it still sees current input
        // because it reads each state's value at the moment of the click.
        val onLogin = remember(coroutineScope) {
            {
                // The consent check runs before any input validation, so without consent no field
                // message is shown.
                if (agreeCheck.value) {
                    isValid(
                        id = userId.value,
                        name = userName.value,
                        hp = hp.value,
                        onValid = {
                            logIn(
                                coroutineScope,
                                "USER_LOGIN",
                                userId, userName,
                                hp,
                                onSuccess = {
                                    Log.d("USER_LOGIN", "Login Success")

                                },
                                onFailure = { errorMessage ->
                                    // 실패 다이얼로그 표시
                                    Log.d("USER_LOGIN", "Login failed: $errorMessage")
                                    Engine.showMsg(errorMessage)
                                }
                            )
                        }
                    )
                } else {
                    Engine.showMsg("이용 약관 및 개인정보 처리방침에 동의해주세요.")
                }
            }
        }
        // Without consent the button is only dimmed to half opacity and can still be pressed;
        // pressing it shows the consent message from onLogin.
        SmallButton(
            modifier = if (agreeCheck.value) Modifier.alpha(1f) else Modifier.alpha(.5f),
            title = "로그인", onClick = onLogin
        )

        Spacer(modifier = Modifier.weight(1f))
    }
}

@Composable
fun UserLoginPreview(modifier: Modifier = Modifier) {
    UserLogin()
}

/**
 * Checks first that no field is empty, then checks the format of each field, and reports at most
 * one message per call; onValid runs only when every check passes.
 */
private fun isValid(
    id: String, name: String, hp: String,
    onValid: () -> Unit
) {
    if (id.isEmpty() || name.isEmpty() || hp.isEmpty())
        Engine.showMsg("모든 항목을 입력해 주세요.")
    else {
        // The ID is accepted if it matches either of the two formats.
        val idCk = LoginCheckUtil.isValidLastFourDigits(id) || LoginCheckUtil.isValidResidentIdPrefix(id)
        val idCheck = Pair(idCk, "입력된 사원주민번호 혹은 차량번호 값이 올바르지 않습니다.")
        val nameCheck = Pair(
            LoginCheckUtil.isValidKoreanOrEnglishOrNumberOnly(name),
            "성명은 한글, 영문 숫자만 입력해 주세요."
        )
        val hpCheck = Pair(
            LoginCheckUtil.isValidKoreanMobileNumberOnlyDigits(hp),
            "휴대폰 번호 형식이 올바르지 않습니다."
        )

        // Matching on false selects the first check whose result is false, in ID, name, phone
        // order. For example, if the ID passes but both the name and the phone fail, only the name
        // message is shown.
        when (false) {
            idCheck.first -> Engine.showMsg(idCheck.second)
            nameCheck.first -> Engine.showMsg(nameCheck.second)
            hpCheck.first -> Engine.showMsg(hpCheck.second)

            else -> onValid()
        }
    }
}

/**
 * Sends sawonId, sawonName and hp to loginUser in that order. On success it stores the user,
 * persists it and navigates home. Every failure path shows a message and calls onFailure.
 */
private fun logIn(
    coroutineScope: CoroutineScope,
    TAG: String,
    sawonId: MutableState<String>,
    sawonName: MutableState<String>,
    hp: MutableState<String>,
    onSuccess: () -> Unit, // 성공 시 호출할 콜백
    onFailure: (String) -> Unit // 실패 시 호출할 콜백
) {
    // A cancelled coroutine is rethrown without a message, so on that path onFailure is not called
    // either.
    coroutineScope.launch {
        val apiService = Engine.apiService
        if (apiService == null) {
            Engine.showMsg("서비스에 접속할 수 없습니다.")
            onFailure("서비스에 접속할 수 없습니다.")
            return@launch
        }

        try {
            // When no field code has been chosen, an empty string is sent in its place.
            val field_code = Engine.selectedFieldCode ?: ""
            // The field code is passed third, between the name and the named hp_number argument.
            val response =
                apiService.loginUser(sawonId.value, sawonName.value, field_code, hp_number = hp.value)
            if (response.isSuccessful) {
                val body = response.body()
                Log.d(TAG, "body: ${body?.data}")
                if (body == null) {
                    Engine.showMsg("응답 데이터가 없습니다.")
                    onFailure("응답 데이터가 없습니다.")
                    return@launch
                }
                // An empty or null data list is treated as failure whatever the code says; the
                // shown message includes the code, but onFailure receives only the server message.
                if (body.data.isNullOrEmpty()) {
                    val errorMessage =
                        "로그인 실패: ErrorCode = ${body.code} , Msg = ${body.message}"
                    Engine.showMsg(errorMessage)
                    onFailure(body.message)
                    return@launch
                }
                // Only the code string "0" counts as success.
                if (body.code != "0") {
                    val errorMessage =
                        "로그인 실패: ErrorCode = ${body.code} , Msg = ${body.message}"
                    Engine.showMsg(errorMessage)
                    onFailure(body.message)
                    return@launch
                }

                // When several records come back, the one with the greatest workon_ym is used, and
                // on a tie maxByOrNull keeps the first. The list is known not to be empty at this
                // point.
                val user = body.data.maxByOrNull { v -> v.workon_ym }

                if (user === null) {
                    val errorMessage = "사용자 정보를 찾을 수 없습니다."
                    Engine.showMsg(errorMessage)
                    onFailure(errorMessage)
                    return@launch
                }
                // Engine's fields are updated before preferences are written and before
                // navigation, so the home screen already sees the logged-in user and the field
                // code taken from the record.
                Engine.user = user
                Engine.selectedField = user.field_name
                Engine.selectedFieldCode = user.workon_field_code
                Engine.isLoggedIn = true

                Log.d(TAG, "UserLogin: ${user}")

                // commit writes to storage synchronously, which is why this block runs on the IO
                // dispatcher. If Engine.prefs is null, nothing is saved but the login still
                // completes.
                withContext(Dispatchers.IO) {
                    Engine.prefs?.let { prefs ->
                        val editor = prefs.edit()
                        editor.putString("WORKON_ID", user.workon_id)
                        editor.putString("SAWON_NAME", user.sawon_name)
                        editor.putString("HP_NUMBER", user.hp_number)
                        editor.putString("WORKON_SEQ", user.workon_seq)
                        editor.putString("WORK_TYPE", user.work_type)
                        editor.commit()
                        editor.apply()
                    }
                }

                // The user's name is placed in the route's title argument, and popUpTo(0) pops the
                // existing back stack so Back does not lead to the login screen again.
                Engine.activity?.navController?.navigate("HOME?title=${user.sawon_name}") {
                    popUpTo(0)
                }
                onSuccess()
            } else {
                // A non-2xx HTTP status lands here, with the status code included in the message.
                val errorMessage = "로그인에 실패했습니다. (코드: ${response.code()})"
                Engine.showMsg(errorMessage)
                onFailure(errorMessage)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val errorMessage = "로그인에 실패했습니다.\n${e.localizedMessage}"
            Engine.showMsg(errorMessage)
            onFailure(errorMessage)
        }
    }
}
