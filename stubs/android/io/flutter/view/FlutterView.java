/*
 * Stand-in for the Flutter engine's FlutterView. It keeps the handlers that the app registers on
 * its channels, hands each call sent to a channel to that handler, and records the routes pushed.
 */
package io.flutter.view;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterView extends View implements BinaryMessenger {
    public interface FirstFrameListener {
        void onFirstFrame();
    }

    private final List<FirstFrameListener> firstFrameListeners = new ArrayList<>();
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final List<String> routes = new ArrayList<>();

    public FlutterView(Context context) {
        super(context);
    }

    public void addFirstFrameListener(FirstFrameListener listener) {
        firstFrameListeners.add(listener);
    }

    public void removeFirstFrameListener(FirstFrameListener listener) {
        firstFrameListeners.remove(listener);
    }

    public void fireFirstFrame() {
        for (FirstFrameListener listener : new ArrayList<>(firstFrameListeners)) {
            listener.onFirstFrame();
        }
    }

    public void pushRoute(String route) {
        routes.add(route);
    }

    public List<String> getRoutes() {
        return routes;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /** Sends a call to a channel as the Dart side would; a handler's exception is answered as an error. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    /** Starts listening on an event channel as the Dart side would. */
    public void listen(String channel, EventChannel.EventSink sink) {
        streamHandlers.get(channel).onListen(null, sink);
    }
}
