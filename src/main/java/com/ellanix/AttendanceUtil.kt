package com.ellanix

import java.time.LocalTime

/**
 * 근무 유형(주간/야간)과 현재 시간에 따라 동적으로 출근/퇴근 코드를 결정하는 유틸리티 객체.
 * 코드 결정 로직을 한 곳에서 관리한다.
 */
object AttendanceUtil {

    // 출근 및 퇴근을 나타내는 상수
    const val CODE_START = 10 // 출근
    const val CODE_END = 11   // 퇴근

    // 규칙에 사용될 근무 유형 문자열 상수
    const val WORK_DAY = "n"
    const val WORK_NIGHT = "y"

    /**
     * 근무 유형과 현재 시간에 따라 적절한 출근/퇴근 코드(Int)를 반환합니다.
     *
     * @param workType 근무 유형. 'n' (주간) 또는 'y' (야간)이어야 합니다. (대소문자 구분 없음)
     * @param currentTime 판단의 기준이 될 현재 시간. 기본값은 LocalTime.now()입니다.
     * @return 규칙에 맞는 출근(10) 또는 퇴근(11) 코드 (Int).
     * @throws IllegalArgumentException 지원되지 않는 workType이 전달될 경우 발생합니다.
     */
    fun getAttendanceCode(workType: String, currentTime: LocalTime = LocalTime.now()): Int {
        return when (workType.trim().lowercase()) {
            WORK_DAY -> { // 주간 근무: 오전-출근, 오후-퇴근
                if (currentTime.isBefore(LocalTime.NOON)) CODE_START else CODE_END
            }
            WORK_NIGHT -> { // 야간 근무: 오전-퇴근, 오후-출근
                if (currentTime.isBefore(LocalTime.NOON)) CODE_END else CODE_START
            }
            else -> {
                // 정의되지 않은 근무 유형에 대해서는 예외를 발생시켜 문제를 명확히 한다.
                throw IllegalArgumentException("Invalid workType: $workType")
            }
        }
    }

    /**
     * 근무 유형과 현재 시간에 따라 사용자 친화적인 출근/퇴근 문자열 코드를 반환합니다.
     *
     * @param workType 근무 유형. 'n' (주간) 또는 'y' (야간)이어야 합니다. (대소문자 구분 없음)
     * @param currentTime 판단의 기준이 될 현재 시간. 기본값은 LocalTime.now()입니다.
     * @return 규칙에 맞는 "ENTER"(출근) 또는 "LEAVE"(퇴근) 문자열.
     * @throws IllegalArgumentException 지원되지 않는 workType이 전달될 경우 발생합니다.
     */
    fun getAttendanceNavigationCode(workType: String, currentTime: LocalTime = LocalTime.now()): String {
        return when (workType.trim().lowercase()) {
            WORK_DAY -> {
                if (currentTime.isBefore(LocalTime.NOON)) "ENTER" else "LEAVE"
            }
            WORK_NIGHT -> {
                if (currentTime.isBefore(LocalTime.NOON)) "LEAVE" else "ENTER"
            }
            else -> {
                throw IllegalArgumentException("Invalid workType: $workType")
            }
        }
    }

    /**
     * 근무 유형에 대한 사용자 친화적인 설명을 반환합니다.
     * @param workType 근무 유형 'n' 또는 'y'.
     * @return "주간", "야간" 또는 "알수없음".
     */
    fun getWorkTypeDescription(workType: String) : String {
        return when(workType.trim().lowercase()) {
            WORK_DAY -> "주간"
            WORK_NIGHT -> "야간"
            else -> "알수없음"
        }
    }
}
