/* Stand-in backend (our own code, no vendor source): one HTTP request as the handlers see it. */
package standin;

import java.util.Map;

public final class Request {
    /** 路径，如 "/Friend.aspx" */
    public String path;
    /** 查询参数 call，没有时为 null */
    public String call;
    /** 查询串与 urlencoded 表单合并后的参数（表单优先） */
    public Map<String, String> params;
    /** 原始请求体 */
    public byte[] body;
    /** SOAPAction 请求头（带引号），没有时为 null */
    public String soapAction;
    /** byte[] 应答的内容类型（处理者可设置） */
    public String contentType;

    /** params.get(name)，空串视为 null */
    public String param(String name) {
        String v = params == null ? null : params.get(name);
        return v == null || v.length() == 0 ? null : v;
    }
}
