package fr.velreto.bonsoir

import io.flutter.plugin.common.EventChannel

/**
 * Publishes the Dart stream's sink to the service while a listener is subscribed.
 */
class EventSinkHandler(
    val service: BonsoirService
) : EventChannel.StreamHandler {

    override fun onCancel(arguments: Any?) {
        // Clearing the sink makes later events and errors be dropped instead of sent to a
        // cancelled stream.
        service.eventSink = null;
    }

    override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink) {
        service.eventSink = eventSink;
    }

}
