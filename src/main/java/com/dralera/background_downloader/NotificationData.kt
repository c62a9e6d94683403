package com.dralera.background_downloader

import androidx.core.app.NotificationCompat

/**
 * Notification specific data
 */
data class NotificationData(val taskWorker: TaskWorker, val notificationType: NotificationType?, val builder: NotificationCompat.Builder?)
