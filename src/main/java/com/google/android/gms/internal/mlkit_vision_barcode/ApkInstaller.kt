/*
 * Installs an APK file as an update of this app only when its signers match the app's own. install
 * reads the archive's signing data, compares a SignerIdentity built from it with one built from
 * the installed package, then streams the file into a package installer session and commits it
 * with a broadcast status sender. One receiver, registered on first use and kept in
 * statusReceiver, serves later sessions too and opens the confirmation screen the installer asks
 * for.
 */
package com.google.android.gms.internal.mlkit_vision_barcode

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import player.SignerIdentity
import java.io.File
import java.io.IOException

/** Verifying APK installer: only an APK signed as this app goes to the package installer. */
object ApkInstaller {
    const val STATUS_ACTION = "com.akyz.player.APK_INSTALL_STATUS"
    private var statusReceiver: BroadcastReceiver? = null

    /** Throws when [file] is not an APK or is signed otherwise; else commits it to an install session. */
    @JvmStatic
    fun install(activity: Activity, file: File) {
        val pm = activity.packageManager
        @Suppress("DEPRECATION")
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
        val archive = pm.getPackageArchiveInfo(file.path, flags) ?: throw IOException("Not an APK: " + file.name)
        val signer = signer(archive)
        // An archive with no current signers is refused outright.
        if ((signer.current as Set<*>).isEmpty()) throw SecurityException("APK is not signed")
        // Both identities come from signer() with the same flags, so the archive and the installed
        // app are described alike.
        if (signer != signer(pm.getPackageInfo(activity.packageName, flags))) {
            throw SecurityException("APK is not signed as this app")
        }
        val installer = pm.packageInstaller
        val sessionId = installer.createSession(
            PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL),
        )
        // Any failure while writing or committing abandons the session, then the exception is
        // rethrown to the caller.
        try {
            installer.openSession(sessionId).use { session ->
                session.openWrite("base.apk", 0, file.length()).use { out ->
                    file.inputStream().use { it.copyTo(out) }
                    session.fsync(out)
                }
                // Commit only hands the session over; the outcome arrives later as a broadcast to
                // the status receiver.
                session.commit(statusSender(activity.applicationContext, sessionId))
            }
        } catch (e: Exception) {
            installer.abandonSession(sessionId)
            throw e
        }
    }

    @Suppress("DEPRECATION")
    private fun signer(info: PackageInfo): SignerIdentity {
        // Without signingInfo, below API 28 or when absent, the legacy signatures give the set,
        // more than one signature sets the multiple flag and the history stays empty.
        val signing = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.signingInfo else null
        if (signing == null) {
            val signatures = info.signatures.orEmpty()
            return SignerIdentity(signatures.toSet(), emptySet<Any>(), signatures.size > 1)
        }
        val multiple = signing.hasMultipleSigners()
        val history = if (multiple) emptySet() else signing.signingCertificateHistory.orEmpty().toSet()
        return SignerIdentity(signing.apkContentsSigners.orEmpty().toSet(), history, multiple)
    }

    // The installer reports here; a confirmation it asks for is shown to the user.
    @Synchronized
    private fun statusSender(context: Context, sessionId: Int): IntentSender {
        // @Synchronized keeps two concurrent installs from registering two receivers; the one
        // registered stays for later sessions.
        if (statusReceiver == null) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The default differs from STATUS_PENDING_USER_ACTION, so an intent without a
                    // status is ignored, as are final success and failure statuses.
                    if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 1) != PackageInstaller.STATUS_PENDING_USER_ACTION) return
                    @Suppress("DEPRECATION")
                    val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                    // NEW_TASK is needed because the context here is not an activity.
                    context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
            val filter = IntentFilter(STATUS_ACTION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
            statusReceiver = receiver
        }
        // FLAG_MUTABLE from API 31 lets the installer add its status extras; the session id as
        // request code gives each session its own PendingIntent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
        val intent = Intent(STATUS_ACTION).setPackage(context.packageName)
        return PendingIntent.getBroadcast(context, sessionId, intent, flags).intentSender
    }
}
