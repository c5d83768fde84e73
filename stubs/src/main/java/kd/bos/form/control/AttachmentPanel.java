/* Stand-in for the host platform's attachment panel: uploaded files wait in the page cache
   ("TampAttCache" + page id: panel key -> list of {name, url, createdate}) until an operation stores them
   with the bill (operation variable "AttachmentPanel"). */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class AttachmentPanel extends Image {

    @Override
    @SuppressWarnings("unchecked")
    public void upload(Object... urls) {
        String cacheKey = "TampAttCache" + view.getPageId();
        String json = view.getPageCache().get(cacheKey);
        Map<String, Object> panels = json == null ? new LinkedHashMap<>() : JSON.parseObject(json);
        List<Object> files = (List<Object>) panels.computeIfAbsent(key, k -> new ArrayList<>());
        for (Object url : urls) {
            String u = String.valueOf(url);
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("name", u.substring(u.replace('\\', '/').lastIndexOf('/') + 1));
            file.put("url", u);
            file.put("createdate", System.currentTimeMillis());
            files.add(file);
        }
        view.getPageCache().put(cacheKey, JSON.toJSONString(panels));
        super.upload(urls);
    }
}
