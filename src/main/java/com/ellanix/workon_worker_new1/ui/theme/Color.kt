package com.ellanix.workon_worker_new1.ui.theme

import androidx.compose.ui.graphics.Color

/** 브랜드 파란색 (버튼, 강조) */
val ellanix = Color(0xFF1E5BB8)

/** 브랜드 빨간색 (퇴소 등 경고성 버튼) */
val ellanix_red = Color(0xFFD83A3A)

/** 화면 기본 배경색 */
val LightBackground = Color(0xFFF3F5F9)

