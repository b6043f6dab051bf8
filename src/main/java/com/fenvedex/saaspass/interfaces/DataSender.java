/*
 * Declares one no-argument callback, onDataSend, returning nothing, for implementers to supply.
 */
package com.fenvedex.saaspass.interfaces;

public interface DataSender {
    void onDataSend();
}
