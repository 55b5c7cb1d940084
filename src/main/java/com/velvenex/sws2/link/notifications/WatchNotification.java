/*
 * An immutable holder for one notification's nine values, which toMessage flattens into a single
 * text line for the watch.
 */
package com.velvenex.sws2.link.notifications;

/**
 * A phone notification to show on the watch.
 */
public class WatchNotification {

    /**
     * The order of these fields is the order of the values in the message, so the receiver reads
     * them back by position.
     */
    private final String key;
    private final String type;
    private final String app;
    private final String title;
    private final String text;
    private final String sender;
    private final long time;
    private final String bigText;
    private final String checksum;

    public WatchNotification(String key, String type, String app, String title, String text, String sender,
                             long time, String bigText, String checksum) {
        this.key = key;
        this.type = type;
        this.app = app;
        this.title = title;
        this.text = text;
        this.sender = sender;
        this.time = time;
        this.bigText = bigText;
        this.checksum = checksum;
    }

    /** Its fields, "$"-separated, in the constructor's order. */
    public String toMessage() {
        // Values are joined as they are: a "$" inside a field adds a separator, a null field is
        // written as "null", and time is written as a decimal number.
        return key + "$" + type + "$" + app + "$" + title + "$" + text + "$" + sender + "$" + time + "$" + bigText + "$" + checksum;
    }
}
