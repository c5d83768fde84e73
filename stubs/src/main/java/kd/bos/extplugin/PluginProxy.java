/* Stand-in for the host platform's extension-point proxy: the implementations registered as "extpoint KEY" (KEY as given, else the interface name). */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.host.PluginRegistry;

public class PluginProxy<T> {

    private final List<T> plugins;

    private PluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    public static <T> PluginProxy<T> create(Class<T> type, String key) {
        List<T> found = PluginRegistry.instances("extpoint", key);
        if (found.isEmpty()) {
            found = PluginRegistry.instances("extpoint", type.getName());
        }
        if (found.isEmpty()) {
            found = PluginRegistry.instances("extpoint", type.getSimpleName());
        }
        return new PluginProxy<>(found);
    }

    public List<T> getPlugins() {
        return plugins;
    }

    /** Calls each implementation in turn; the list of what they return. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
