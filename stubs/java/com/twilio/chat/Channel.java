// Stand-in for Twilio Chat's Channel: one client's view of a channel in the stand-in chat service.
package com.twilio.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Channel {

    public enum ChannelType { PUBLIC, PRIVATE }

    public enum ChannelStatus { JOINED, NOT_PARTICIPATING }

    public enum SynchronizationStatus { ALL }

    final ChatClient client;
    final ChatService.Room room;
    final List<ChannelListener> listeners = new CopyOnWriteArrayList<>();

    Channel(ChatClient client, ChatService.Room room) {
        this.client = client;
        this.room = room;
    }

    public String getUniqueName() {
        return room.uniqueName;
    }

    public String getFriendlyName() {
        return room.friendlyName;
    }

    public ChannelStatus getStatus() {
        return ChatService.isMember(room, client.identity) ? ChannelStatus.JOINED : ChannelStatus.NOT_PARTICIPATING;
    }

    /** The store is in the process, so a channel is complete as soon as it is handed out. */
    public SynchronizationStatus getSynchronizationStatus() {
        return SynchronizationStatus.ALL;
    }

    public void join(StatusListener listener) {
        report(ChatService.join(room, client.identity), listener);
    }

    public void leave(StatusListener listener) {
        report(ChatService.leave(room, client.identity), listener);
    }

    public void destroy(StatusListener listener) {
        report(ChatService.destroy(room), listener);
    }

    /** The listener hears every later event, and first that the channel is synchronized. */
    public void addListener(ChannelListener listener) {
        listeners.add(listener);
        ChatService.watch(this);
        ChatService.post(() -> listener.onSynchronizationChanged(this));
    }

    public void removeListener(ChannelListener listener) {
        listeners.remove(listener);
    }

    public Messages getMessages() {
        return new Messages(this);
    }

    static void report(ErrorInfo error, StatusListener listener) {
        ChatService.post(() -> {
            if (error == null) {
                listener.onSuccess();
            } else {
                listener.onError(error);
            }
        });
    }
}
