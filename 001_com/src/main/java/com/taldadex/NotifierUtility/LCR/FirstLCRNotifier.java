/*
 * Publishes one info notification to the server's notification stream, saying the first logical
 * change record was read from the component a UUID names, and then hands back a no-op notifier.
 * notifyLCR builds the event from the title, message, type and resolution helpers and logs any
 * failure instead of throwing.
 */
package com.taldadex.NotifierUtility.LCR;

import com.taldadex.NotifierUtility.NotificationConstants;
import com.taldadex.NotifierUtility.Utility.Util;
import com.alrivo.runtime.BaseServer;
import com.alrivo.runtime.notification.NotificationEvent;
import com.alrivo.uuid.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FirstLCRNotifier implements LCRNotifierIntf {
    public LCRNotifierIntf        LCRNotifierIntf;
    UUID uuid;

    private static final Logger logger = LogManager.getLogger(FirstLCRNotifier.class);

    public FirstLCRNotifier(UUID uuid){
        this.uuid = uuid;
    }

    @Override
    public LCRNotifierIntf notifyLCR() {
        try {
            NotificationEvent notificationEvent = null;

            // getMessage runs its component-name lookup here, so any exception that Util lets
            // through is also caught below.
            notificationEvent = new NotificationEvent("Monitoring",
                    uuid,
                    getTitle(),
                    getMessage(uuid),
                    getMessageType(uuid),getResolution(uuid));

            BaseServer.getBaseServer().publishToNotificationStream(notificationEvent);
        } catch (Exception en) {
            // A failure is logged, not rethrown, and the no-op notifier is returned either way, so
            // this object makes one publish attempt only.
            String errorString = "Failed to publish Notification for "
                    + "\"" + getTitle() +  "\"" + " for UUID "+ uuid + " due to the following exception " + en.getMessage();
            logger.error(errorString);
        }

        // Only the first LCR is notified; later calls go to a no-op notifier.
        return new DummyLCRNotifier();
    }

    String getTitle() {
        return "First LCR read";
    }

    String getMessage(UUID uuid) {
        // If the name lookup fails, Util returns an empty string and the message ends just after
        // the word from.
        return String.format("First Logical Change Record (LCR) read from %s "
                ,Util.getComponentName(uuid));
    }

    NotificationEvent.MessageType getMessageType(UUID uuid){
        return NotificationEvent.MessageType.info;
    }

    String getResolution(UUID uuid) {
        return NotificationConstants.getResolution(NotificationConstants.NotificationResolutionPrefix.NONE,uuid);
    }
}
