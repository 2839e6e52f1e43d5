/* Stand-in backend (our own code, no vendor source): one handler of the stand-in server. */
package standin;

/**
 * 一个接口的处理：返回 String（原样以 text/plain 发出）、byte[]（原样发出，类型取 req.contentType），
 * 其他对象以 JSON 发出（fastjson）。
 * 抛出 IllegalArgumentException / IllegalStateException 时，服务器以 Reply.fail(其消息) 应答；
 * 抛出 FileNotFoundException 时应答 404。
 */
public interface Route {
    Object handle(Request req) throws Exception;
}
