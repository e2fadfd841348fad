package com.google.android.apps.lightcycle.panorama;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the capture GUI's parts that report messages (a button press, done, undo) to whoever
 * subscribed to them.
 */
public class MessageSender {

    public interface MessageSubscriber {
        void message(int messageId, float fValue, String sValue);
    }

    private final List<MessageSubscriber> subscribers = new ArrayList<>();

    /**
     * Duplicates are kept: a subscriber added twice gets each message twice.
     */
    public void subscribe(MessageSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    /** Sends the message to every subscriber, in the order they subscribed. */
    public void notifyAll(int messageId, float fValue, String sValue) {
        // Loops over a copy, so a subscriber may subscribe during a message; the new one hears
        // only later messages.
        for (MessageSubscriber subscriber : new ArrayList<>(subscribers)) {
            subscriber.message(messageId, fValue, sValue);
        }
    }
}
