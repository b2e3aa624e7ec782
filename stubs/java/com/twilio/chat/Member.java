// Stand-in for Twilio Chat's Member: a participant of a channel.
package com.twilio.chat;

public class Member {

    public enum UpdateReason { ATTRIBUTES }

    private final String identity;

    Member(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
