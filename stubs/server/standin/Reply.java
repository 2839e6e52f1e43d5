/* Stand-in backend (our own code, no vendor source): the JSON reply shape the app reads, {code, message, list}. */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Reply {

    private Reply() {
    }

    /** {code:"200", message:"", list} */
    public static Map<String, Object> ok(Object list) {
        return ok("", list);
    }

    /** {code:"200", message, list}；list 为 null 时为空数组 */
    public static Map<String, Object> ok(String message, Object list) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", "200");
        m.put("message", message == null ? "" : message);
        m.put("list", list == null ? new ArrayList<Object>() : list);
        return m;
    }

    /** {code:"200", message, list:[row]} */
    public static Map<String, Object> okRow(String message, Object row) {
        List<Object> list = new ArrayList<Object>();
        list.add(row);
        return ok(message, list);
    }

    /** {code:"500", message, list:[]} */
    public static Map<String, Object> fail(String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", "500");
        m.put("message", message == null ? "" : message);
        m.put("list", new ArrayList<Object>());
        return m;
    }
}
