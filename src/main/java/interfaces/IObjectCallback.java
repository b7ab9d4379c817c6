/*
 * Callback reporting completion with an untyped Object as result.
 */
package interfaces;

public interface IObjectCallback {
    public void onDone(Object object);
}
