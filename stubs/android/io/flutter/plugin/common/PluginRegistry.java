/* Stand-in for the Flutter engine's PluginRegistry; no plug-ins are registered here. */
package io.flutter.plugin.common;

public interface PluginRegistry {
}
