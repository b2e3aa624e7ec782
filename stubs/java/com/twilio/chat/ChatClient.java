// Stand-in for Twilio Chat's ChatClient: one identity's connection to the stand-in chat service (ChatService).
package com.twilio.chat;

import android.content.Context;

public class ChatClient {

    final String identity;
    private final Channels channels;

    private ChatClient(String identity) {
        this.identity = identity;
        this.channels = new Channels(this);
    }

    /** The token must be one that the chat token service issued (ChatService.issueToken). */
    public static void create(Context context, String accessToken, Properties properties,
                              CallbackListener<ChatClient> listener) {
        String identity = accessToken == null || accessToken.isEmpty() ? null : ChatService.identityOf(accessToken);
        ChatService.post(() -> {
            if (accessToken == null || accessToken.isEmpty()) {
                listener.onError(new ErrorInfo(401, "Access token is empty"));
            } else if (identity == null) {
                listener.onError(new ErrorInfo(401, "Access token is not valid"));
            } else {
                listener.onSuccess(new ChatClient(identity));
            }
        });
    }

    public Channels getChannels() {
        return channels;
    }

    /** The stand-in service sends no pushes, so registering the device's push token only succeeds. */
    public void registerFCMToken(String token, StatusListener listener) {
        ChatService.post(listener::onSuccess);
    }

    public void unregisterFCMToken(String token, StatusListener listener) {
        ChatService.post(listener::onSuccess);
    }

    public void shutdown() {
        ChatService.detach(this);
    }

    public static class Properties {

        public static class Builder {
            public Properties createProperties() {
                return new Properties();
            }
        }
    }
}
