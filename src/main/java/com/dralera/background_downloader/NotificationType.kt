package com.dralera.background_downloader

/** The notification a task shows, by task state. */
enum class NotificationType { running, complete, error, paused }
