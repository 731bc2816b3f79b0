/*
 * Subclasses supply run(); enqueue passes the request to the shared RequestDispatcher instance.
 */
package lib.android.paypal.com.magnessdk.network.base;

public abstract class MagnesRequest implements Runnable {
    String tag = "****MagnesRequest****";

    public void enqueue() {
        RequestDispatcher.getInstance().submit(this);
    }
}
