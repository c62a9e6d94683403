/*
 * Keeps one discovery per Dart-side id. initialize creates it, overwriting any entry under the
 * same id, while start and stop act on the stored discovery and report whether one existed.
 */
package fr.velreto.bonsoir

import android.content.Context
import android.net.nsd.NsdManager
import fr.velreto.bonsoir.discovery.ServiceDiscovery
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Answers the Dart side's discovery calls: initialize (id, type, printLogs, logMessages), start
 * and stop (id). Events go out on "fr.velreto.bonsoir.discovery.<id>".
 */
class BonsoirPlugin(context: Context, private val messenger: BinaryMessenger) : MethodChannel.MethodCallHandler {

    private val nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    private val discoveries = HashMap<Int, ServiceDiscovery>()

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every call must carry a numeric id. Without one, this throws before the method is
        // matched, even for unknown methods.
        val id = call.argument<Number>("id")!!.toInt()
        // Looked up before the switch. For initialize the value goes unused.
        val discovery = discoveries[id]
        when (call.method) {
            "initialize" -> {
                // The stop callback forgets the discovery once it is stopped.
                discoveries[id] = ServiceDiscovery(
                    id, call.argument("logMessages")!!, call.argument("printLogs") ?: false,
                    Runnable { discoveries.remove(id) }, nsdManager, messenger, call.argument("type")!!,
                )
                result.success(true)
            }
            "start" -> {
                discovery?.start()
                // Answers false when no discovery has this id, for example before initialize or
                // after the stop callback removed it.
                result.success(discovery != null)
            }
            "stop" -> {
                discovery?.stop(true)
                result.success(discovery != null)
            }
            else -> result.notImplemented()
        }
    }
}
