/* Stand-in for the host platform's page cache: string values kept for the life of one form page. */
package kd.bos.form;

import java.util.Map;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void put(Map<String, String> values);

    Map<String, String> getAll();

    void remove(String key);
}
