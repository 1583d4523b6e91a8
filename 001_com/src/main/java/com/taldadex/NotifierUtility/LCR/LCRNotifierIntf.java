/*
 * Contract for notifiers whose notifyLCR returns the notifier to use for the next call.
 */
package com.taldadex.NotifierUtility.LCR;

public interface LCRNotifierIntf {
    public LCRNotifierIntf notifyLCR();
}
