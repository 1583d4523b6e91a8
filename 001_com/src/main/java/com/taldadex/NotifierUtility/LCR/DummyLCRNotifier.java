/*
 * No-op notifier: notifyLCR publishes nothing and returns itself, so later calls stay silent.
 */
package com.taldadex.NotifierUtility.LCR;

public class DummyLCRNotifier implements LCRNotifierIntf {
    @Override
    public LCRNotifierIntf notifyLCR() {
        return this;
    }
}
