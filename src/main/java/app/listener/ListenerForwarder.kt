/*
 * Forwards each accepted value to a replaceable listener, which must be set before accept is
 * called.
 */
package app.listener

import app.callback.ThrowingConsumer as Receiver

open class ListenerForwarder<T> : Receiver<T> {
    private var listener: Receiver<T>? = null

    /**
     * Passing null clears the listener, so later accept calls throw NullPointerException until
     * another is set.
     */
    open fun setListener(listener: Receiver<T>?) {
        this.listener = listener
    }

    override fun accept(o: T) {
        if (listener == null) throw NullPointerException("Listener is not set.")
        listener!!.accept(o)
    }
}
