/*
 * An immutable chat entry. It holds the text, the sender's nickname and key, and a battery text
 * such as "7%", all kept exactly as given (null included), plus the time it was created.
 */
package com.evlerix.batterychat;

import java.util.Date;

public class ChatMessage {

    private final String messageText;
    private final String messageUser;
    private final String messageUserKey;
    private final String messageBattery;
    private final long messageTime;

    public ChatMessage(String messageText, String messageUser, String messageUserKey, String messageBattery) {
        this.messageText = messageText;
        this.messageUser = messageUser;
        this.messageUserKey = messageUserKey;
        this.messageBattery = messageBattery;

        // This is milliseconds since the epoch from the device clock, set once; messages built in
        // the same millisecond get equal times.
        messageTime = new Date().getTime();
    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessageUser() {
        return messageUser;
    }

    public String getMessageUserKey() {
        return messageUserKey;
    }

    public String getMessageBattery() {
        return messageBattery;
    }

    public long getMessageTime() {
        return messageTime;
    }
}
