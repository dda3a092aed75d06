/* Stand-in for the Flutter engine's loader: there is no engine to load here, so it does nothing. */
package io.flutter.view;

import android.content.Context;

public class FlutterMain {
    public static void startInitialization(Context applicationContext) {
    }
}
