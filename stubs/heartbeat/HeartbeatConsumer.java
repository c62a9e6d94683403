// Stand-in for Firebase's HeartBeatConsumer marker.
package heartbeat;

public interface HeartbeatConsumer {
}
