// Stand-in for the Twilio chat service: the one in-process store of access tokens, channels, members and messages.
package com.twilio.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Every ChatClient of the process talks to this store; all callbacks and channel events run on the
 * main looper, as the chat SDK delivers them. Two public entries are for the other side:
 * {@link #issueToken(String)} for the chat token service, {@link #postDriverMessage(String, String)}
 * for the driver's app.
 */
public final class ChatService {

    /** The identity under which the driver's messages are written. */
    public static final String DRIVER = "driver";

    private static final Map<String, String> identities = new HashMap<>();
    private static final Map<String, Room> rooms = new HashMap<>();
    private static int nextSid = 1;

    static final class Room {
        final String uniqueName;
        final String friendlyName;
        final Set<String> members = new HashSet<>();
        final List<Message> messages = new ArrayList<>();
        final List<Channel> views = new ArrayList<>();
        boolean destroyed;

        Room(String uniqueName, String friendlyName) {
            this.uniqueName = uniqueName;
            this.friendlyName = friendlyName;
        }
    }

    private interface Event {
        void fire(ChannelListener listener);
    }

    private ChatService() {
    }

    /**
     * For the chat token service: issues an access token for the identity. ChatClient.create
     * accepts only tokens issued here, and the client then acts as that identity.
     */
    public static synchronized String issueToken(String identity) {
        String token = UUID.randomUUID().toString();
        identities.put(token, identity);
        return token;
    }

    /**
     * For the driver's side: the driver (identity {@link #DRIVER}) posts a message to the channel
     * with this unique name, creating and joining it first as the driver's app would. Every
     * listener of the channel gets it.
     */
    public static synchronized void postDriverMessage(String channelUniqueName, String body) {
        Room room = find(channelUniqueName);
        if (room == null) {
            room = open(channelUniqueName, channelUniqueName);
        }
        if (!room.members.contains(DRIVER)) {
            join(room, DRIVER);
        }
        send(room, new Message(DRIVER, body));
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static synchronized String identityOf(String token) {
        return identities.get(token);
    }

    static synchronized Room find(String sidOrUniqueName) {
        return rooms.get(sidOrUniqueName);
    }

    /** A new channel; null when the unique name is taken. Without a unique name it is keyed by a sid. */
    static synchronized Room open(String uniqueName, String friendlyName) {
        String key = uniqueName != null ? uniqueName : "CH" + nextSid++;
        if (rooms.containsKey(key)) {
            return null;
        }
        Room room = new Room(uniqueName, friendlyName);
        rooms.put(key, room);
        return room;
    }

    static synchronized boolean isMember(Room room, String identity) {
        return room.members.contains(identity);
    }

    static synchronized ErrorInfo join(Room room, String identity) {
        if (room.destroyed) {
            return new ErrorInfo(404, "Channel not found");
        }
        if (!room.members.add(identity)) {
            return new ErrorInfo(409, "Member already exists");
        }
        Member member = new Member(identity);
        dispatch(room, l -> l.onMemberAdded(member));
        return null;
    }

    static synchronized ErrorInfo leave(Room room, String identity) {
        if (!room.members.remove(identity)) {
            return new ErrorInfo(404, "Member not found");
        }
        Member member = new Member(identity);
        dispatch(room, l -> l.onMemberDeleted(member));
        return null;
    }

    static synchronized ErrorInfo destroy(Room room) {
        if (room.destroyed) {
            return new ErrorInfo(404, "Channel not found");
        }
        room.destroyed = true;
        rooms.values().remove(room);
        return null;
    }

    static synchronized ErrorInfo send(Room room, Message message) {
        if (room.destroyed) {
            return new ErrorInfo(404, "Channel not found");
        }
        if (!room.members.contains(message.getAuthor())) {
            return new ErrorInfo(403, "User not member of channel");
        }
        room.messages.add(message);
        dispatch(room, l -> l.onMessageAdded(message));
        return null;
    }

    static synchronized List<Message> lastMessages(Room room, int count) {
        int size = room.messages.size();
        return new ArrayList<>(room.messages.subList(Math.max(0, size - count), size));
    }

    /** Makes the view's listeners hear the channel's events while its identity is a member. */
    static synchronized void watch(Channel view) {
        if (!view.room.views.contains(view)) {
            view.room.views.add(view);
        }
    }

    /** A client that shuts down hears no more events. */
    static synchronized void detach(ChatClient client) {
        for (Room room : rooms.values()) {
            room.views.removeIf(view -> view.client == client);
        }
    }

    private static void dispatch(Room room, Event event) {
        for (Channel view : room.views) {
            if (!room.members.contains(view.client.identity)) {
                continue;
            }
            for (ChannelListener listener : view.listeners) {
                post(() -> event.fire(listener));
            }
        }
    }
}
