package com.dralera.background_downloader

import android.content.Context

/** The worker that runs one download task; notifications are built for it. */
class TaskWorker(val applicationContext: Context)
