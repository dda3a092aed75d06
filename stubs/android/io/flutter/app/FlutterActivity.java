/*
 * Stand-in for the Flutter engine's v1 FlutterActivity (the engine cannot run here). It hosts a
 * FlutterView stand-in whose channels hand each call to the handler the app registered.
 */
package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity implements PluginRegistry {
    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterView = new FlutterView(this);
        setContentView(flutterView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        flutterView.fireFirstFrame();
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }
}
