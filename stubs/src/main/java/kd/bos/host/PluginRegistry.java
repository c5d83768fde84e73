/*
 * Stand-in for the host platform's plugin metadata: which plugin class belongs to which form,
 * operation, report, conversion, queue or extension point. Reads every "kd-plugins.txt" on the
 * classpath (one per part, in src/main/resources). Each line: KIND KEY CLASS [CLASS ...]; '#' starts
 * a comment. Lines with the same KIND and KEY add up, in classpath order.
 */
package kd.bos.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PluginRegistry {

    public static final String RESOURCE = "kd-plugins.txt";

    private static Map<String, List<String>> entries;

    private PluginRegistry() {
    }

    private static synchronized Map<String, List<String>> entries() {
        if (entries == null) {
            Map<String, List<String>> map = new LinkedHashMap<>();
            try {
                Enumeration<URL> urls = PluginRegistry.class.getClassLoader().getResources(RESOURCE);
                while (urls.hasMoreElements()) {
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            int hash = line.indexOf('#');
                            String[] tokens = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
                            if (tokens.length < 3) {
                                continue;
                            }
                            List<String> classes = map.computeIfAbsent(key(tokens[0], tokens[1]), k -> new ArrayList<>());
                            for (int i = 2; i < tokens.length; i++) {
                                classes.add(tokens[i]);
                            }
                        }
                    }
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException("cannot read " + RESOURCE, e);
            }
            entries = map;
        }
        return entries;
    }

    private static String key(String kind, String key) {
        return kind + " " + key;
    }

    /** Class names registered under KIND and KEY, in registration order (empty when none). */
    public static List<String> classes(String kind, String key) {
        return Collections.unmodifiableList(entries().getOrDefault(key(kind, key), Collections.emptyList()));
    }

    /** All keys registered under KIND. */
    public static List<String> keys(String kind) {
        List<String> keys = new ArrayList<>();
        for (String k : entries().keySet()) {
            if (k.startsWith(kind + " ")) {
                keys.add(k.substring(kind.length() + 1));
            }
        }
        return keys;
    }

    /** New instances of the classes registered under KIND and KEY. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> instances(String kind, String key) {
        List<T> list = new ArrayList<>();
        for (String name : classes(kind, key)) {
            list.add((T) newInstance(name));
        }
        return list;
    }

    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plugin " + className, e);
        }
    }
}
