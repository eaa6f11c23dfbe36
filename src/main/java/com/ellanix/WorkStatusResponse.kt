package com.ellanix

//근무현황 api 응답용 클래스
data class WorkStatusResponse(
    val code : String,
    val message: String,
    val data: List<WorkStatusData>?
)
