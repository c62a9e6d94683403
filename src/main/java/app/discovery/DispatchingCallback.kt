/*
 * Carries out one of four actions chosen by kind, with first and second holding the objects each
 * action works on, cast to the type that action needs. Kind 0 stores a computed metric value and
 * pushes an event to the sink passed in. Kind 1 copies a resolved network service's host, port and
 * attributes into a service description and moves on to the next resolution. Kind 2 cancels a
 * queued runnable, and any other kind finishes a completer. Every branch returns Done.INSTANCE.
 */
package app.discovery

import android.net.nsd.NsdServiceInfo
import fr.velreto.bonsoir.ServiceDescription
import fr.velreto.bonsoir.discovery.ServiceDiscovery
import functions.UnaryFunction
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.sentry.CapturedTaskRunnable
import result.Done
import scheduling.HandlerDispatcher
import strings.StringTools
import strings.TextCharsets
import tasks.Completer
import java.util.HashMap

/**
 * Single-argument callback whose behaviour is selected by [kind].
 */
class DispatchingCallback(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int
) : UnaryFunction {

    override fun invoke(o: Any?): Any? {
        val done = Done.INSTANCE
        when (kind) {
            0 -> {
                val sink = o as EventChannel.EventSink
                val activity = (second as ActivityPluginBinding).activity
                val handler = first as MetricsStreamHandler
                val value: Float = handler.computeValue(activity)
                handler.valueHolder.value = value
                // The held value is always updated, but an event is pushed only while no override
                // value is set.
                if (handler.overrideValue == null) {
                    sink.success(handler.buildEvent())
                }
                return done
            }
            1 -> {
                val info = o as NsdServiceInfo
                // Drop the trailing dot of the service type, if any
                val type: String = if (StringTools.endsWith(info.serviceType, ".")) {
                    info.serviceType.substring(0, info.serviceType.length - 1)
                } else {
                    info.serviceType
                }
                val port = info.port
                // Host is null when the resolved info carries no host.
                val host = info.host?.hostAddress
                val attributes = HashMap<Any?, String>()
                for (entry in info.attributes.entries) {
                    val key = entry.key
                    // Null attribute values become empty strings so the map never holds nulls, and
                    // other bytes are decoded with TextCharsets.DEFAULT.
                    val text = if (entry.value == null) {
                        ""
                    } else {
                        String(entry.value, TextCharsets.DEFAULT)
                    }
                    attributes[key] = text
                }
                val service = first as ServiceDescription
                service.host = host
                service.port = port
                service.attributes = attributes
                val discovery = second as ServiceDiscovery
                // The resolved event is sent before resolveNext, so the next resolution starts
                // only after this result is reported.
                discovery.sendEvent("discoveryServiceResolved", service)
                discovery.resolveNext()
                return done
            }
            2 -> {
                (first as HandlerDispatcher).handler.removeCallbacks(second as CapturedTaskRunnable)
                return done
            }
            else -> {
                (first as Completer).finish(null)
                return done
            }
        }
    }
}
