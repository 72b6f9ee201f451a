/*
 * Stand-in for io.flutter.plugin.common.BinaryMessenger of the Flutter engine, which no registry
 * serves. The real interface carries encoded messages between Dart and the platform; this one
 * carries method calls as they are, and the host that acts as the engine implements it.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** A channel registers the handler of the calls Dart sends on it; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call the platform side makes to Dart on the channel (no reply). */
    void send(String channel, MethodCall call);
}
