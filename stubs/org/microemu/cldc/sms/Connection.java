/*
 * Stand-in for the SMS centre. MicroEmulator's Connector loads this class for "sms://"; it keeps
 * the address and writes each sent text message to standard output, the stand-in's outbox.
 */
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) {
        address = name;
        return this;
    }

    /**
     * Ignores the type and always gives a text message, unlike the messaging API for binary types.
     */
    public Message newMessage(String type) {
        return new TextMessage() {
            private String address = Connection.this.address;
            private String text;

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public Date getTimestamp() {
                return null;
            }

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String text) {
                this.text = text;
            }
        };
    }

    public Message newMessage(String type, String address) {
        return null;
    }

    public int numberOfSegments(Message message) {
        return 0;
    }

    /**
     * Returns null at once; the real receive blocks for a message.
     */
    public Message receive() {
        return null;
    }

    public void send(Message message) {
        System.out.println("SMS to " + message.getAddress());
        System.out.println(((TextMessage) message).getPayloadText());
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }
}
