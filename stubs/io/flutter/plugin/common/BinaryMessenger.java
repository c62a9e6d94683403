// Stand-in for the Flutter embedding's BinaryMessenger: an in-process host keeps each channel's
// handler by name (no codec), and what the app sends to the Dart side goes to one listener.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** A MethodChannel.MethodCallHandler or an EventChannel.StreamHandler; null removes it. */
    void setHandler(String channel, Object handler);

    Object getHandler(String channel);

    /** A call from the app to the Dart side (MethodChannel.invokeMethod). */
    void send(String channel, String method, Object arguments);
}
