/*
 * Example standing in for the Flutter engine that hosts FlutterAldedorServicePlugin (no registry
 * serves the engine): it attaches the plugin through the io.flutter stand-ins, points MobileAPI at
 * the backend stand-in, sends the calls the Dart side sends and prints the replies and the pages the
 * plugin invokes back on the channel.
 * The plugin answers from the main dispatcher: run this on a thread other than the main looper's
 * while the main looper runs (e.g. Robolectric with LooperMode INSTRUMENTATION_TEST), after the
 * process start has set MobileAPI's appCtx (AppCtxProvider; under Robolectric,
 * Robolectric.setupContentProvider(AppCtxProvider.class)).
 */
package stubs.flutter;

import com.aldedor.flutter_aldedor_service.FlutterAldedorServicePlugin;

import eu.aldedor.mobileapi.shared.network._BaseModule_;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class FlutterHostExample {

    public static final String CHANNEL = "flutter_aldedor_service";

    /** The engine's side of the channels: holds the handlers and records what comes back. */
    public static final class Host implements BinaryMessenger {
        private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
        /** Replies and invoked calls, in the order they came. */
        public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

        @Override
        public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }

        @Override
        public void send(String channel, MethodCall call) {
            received.add("invoked " + call.method + ": " + call.arguments);
        }

        /** Sends a call as the Dart side does; its reply is recorded when it comes. */
        public void call(String method, Map<String, Object> arguments) {
            handlers.get(CHANNEL).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    received.add(method + " -> success: " + result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    received.add(method + " -> error " + errorCode + ": " + errorMessage + " / " + errorDetails);
                }

                @Override
                public void notImplemented() {
                    received.add(method + " -> notImplemented");
                }
            });
        }

        /** Waits up to 10 s for the next reply or invoked call and prints it (null when none came). */
        public String next() throws InterruptedException {
            String line = received.poll(10, TimeUnit.SECONDS);
            System.out.println(line);
            return line;
        }
    }

    /** args: the backend stand-in's base URL and a session token. */
    public static void main(String[] args) throws InterruptedException {
        Host host = new Host();
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(host);
        FlutterAldedorServicePlugin plugin = new FlutterAldedorServicePlugin();
        plugin.onAttachedToEngine(binding);
        _BaseModule_.Companion.setBaseUrl(args[0]);

        host.call("verifySession", Map.of("sessionToken", args[1]));
        host.next();
        host.call("getTrips", Map.of("callbackId", "tripsPage"));
        host.next();
        host.next();
        host.call("getTrips", Map.of("callbackId", "tripsPage"));
        host.next();
        host.next();
        host.call("getSomethingElse", Map.of());
        host.next();
        plugin.onDetachedFromEngine(binding);
    }
}
