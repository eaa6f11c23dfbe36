package com.ellanix

import com.ellanix.workon_worker_new1.isValidBirthDate

/**
 * Format checks for the login form.
 */
object LoginCheckUtil {

    // 차량번호 뒤 4자리
    fun isValidLastFourDigits(input: String): Boolean = input.matches(Regex("\\d{4}"))

    // 주민번호 앞 6자리 (생년월일)
    fun isValidResidentIdPrefix(input: String): Boolean = isValidBirthDate(input)

    // 한글, 영문, 숫자만
    fun isValidKoreanOrEnglishOrNumberOnly(input: String): Boolean = input.matches(Regex("[가-힣a-zA-Z0-9]+"))

    // 01X로 시작하는 숫자만 10~11자리
    fun isValidKoreanMobileNumberOnlyDigits(input: String): Boolean = input.matches(Regex("01[016789]\\d{7,8}"))
}
