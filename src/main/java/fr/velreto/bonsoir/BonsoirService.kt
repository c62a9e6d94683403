package fr.velreto.bonsoir

import android.net.nsd.NsdManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

/**
 * Each instance opens its own event channel named "fr.velreto.bonsoir.<type>.<id>", so `id` must be
 * unique within a type.
 */
abstract class BonsoirService(
    val id: Int,
    val type: String,
    val logMessages: Map<String, String>,
    val logEnabled: Boolean,
    val onStopCallback: Runnable,
    val nsdManager: NsdManager,
    messenger: BinaryMessenger
) {

    /**
     * Set only while a Dart listener is attached. Null means events are dropped.
     */
    var eventSink: EventChannel.EventSink? = null

    var running = false

    init {
        val eventChannel = EventChannel(messenger, "fr.velreto.bonsoir.$type.$id")
        eventChannel.setStreamHandler(EventSinkHandler(this))
    }

    abstract fun onStop()

    /**
     * onStop() runs only on the transition out of running, so repeated calls do not stop twice.
     * The stop callback runs whenever requested, even if the service was not running.
     */
    open fun stop(runStopCallback: Boolean) {
        if (running) {
            running = false
            onStop()
        }
        if (runStopCallback) {
            onStopCallback.run()
        }
    }

    fun log(message: String, parameters: List<Any>) {
        if (logEnabled) {
            Log.d("bonsoir", "[$type] [$id] ${formatMessage(message, parameters)}")
        }
    }

    fun sendError(message: String? = null, parameters: List<Any>, error: Any? = null) {
        // With no message given, the "<type>Error" entry is used. If that key is missing, `!!`
        // throws NullPointerException.
        val errorMessage = formatMessage(message ?: logMessages["${type}Error"]!!, parameters)

        this.log(errorMessage, emptyList())
        // Posted to the main looper because Flutter requires event sinks to be used on the
        // platform thread.
        Handler(Looper.getMainLooper()).post(DispatchRunnable(this, errorMessage, error, 0))
    }

    // Logs the message stored for the event and forwards the event, with its service, to the event sink.
    fun sendEvent(eventId: String, service: ServiceDescription? = null, parameters: List<Any> = emptyList()) {
        // Every event id must have a log message, or `!!` throws.
        val message = logMessages[eventId]!!
        val logParameters = ArrayList<Any>(parameters)
        // The service is put first so the first "%s" shows it, unless the caller already passed it
        // as a parameter.
        if (service != null && !parameters.contains(service)) {
            logParameters.add(0, service)
        }
        log(message, logParameters)
        Handler(Looper.getMainLooper()).post(DispatchRunnable(this, eventId, service, 1))
    }

    companion object {

        @JvmStatic
        fun stopIfActive(service: BonsoirService) {
            // The stop callback runs only if the service was running.
            service.stop(service.running)
        }

        // Replaces each "%s" in turn with the next parameter.
        @JvmStatic
        fun formatMessage(
            originalMessage: String,
            parameters: List<Any>,
        ): String {
            // Substitution is literal, not regex. For example, "%s on %s" with ["a", "b"] gives "a
            // on b". Surplus parameters are ignored, and unmatched "%s" stay in the text. A
            // parameter that contains "%s" is itself replaced by the next parameter, because each
            // search starts again from the beginning.
            var message = originalMessage
            for (parameter in parameters) {
                message = message.replaceFirst("%s", parameter.toString())
            }
            return message
        }
    }

}
