package com.ellanix.ui

/** What a photo log records: arrival, leaving, or one of the four meals. */
enum class LogKind {
    ENTER,
    LEAVE,
    BREAKFAST,
    LUNCH,
    DINNER,
    SNACK
}
