// Stand-in for an outside library's result callback.
package result;

public interface ResultHandler {
    void handleResult(Object result);
}
