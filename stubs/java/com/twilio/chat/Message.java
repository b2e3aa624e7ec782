// Stand-in for Twilio Chat's Message: one message of a channel, with its author's identity.
package com.twilio.chat;

public class Message {

    public enum UpdateReason { BODY }

    private final String author;
    private final String body;

    Message(String author, String body) {
        this.author = author;
        this.body = body;
    }

    public static Options options() {
        return new Options();
    }

    public String getAuthor() {
        return author;
    }

    public String getMessageBody() {
        return body;
    }

    public static class Options {
        String body;

        public Options withBody(String body) {
            this.body = body;
            return this;
        }
    }
}
