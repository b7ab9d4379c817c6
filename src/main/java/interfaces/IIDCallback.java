/*
 * Callback reporting completion with a single integer id value.
 */
package interfaces;

public interface IIDCallback {
    public void onDone(int id);
}
