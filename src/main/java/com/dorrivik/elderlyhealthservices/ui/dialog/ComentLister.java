/*
 * Callback for dialog results: comfir gets a value and a text, and cancel does nothing unless it
 * is overridden.
 */
package com.dorrivik.elderlyhealthservices.ui.dialog;

public abstract class ComentLister<T> {
    public abstract void comfir(T data, String msg);

    public void cancel() {
    }
}
