// Stand-in for Twilio Chat's Messages: sending and reading a channel's messages in the stand-in chat service.
package com.twilio.chat;

import java.util.List;

public class Messages {

    private final Channel channel;

    Messages(Channel channel) {
        this.channel = channel;
    }

    /** Written as this client's identity; every listener of the channel gets it. */
    public void sendMessage(Message.Options options, CallbackListener<Message> listener) {
        Message message = new Message(channel.client.identity, options.body);
        ErrorInfo error = ChatService.send(channel.room, message);
        ChatService.post(() -> {
            if (error == null) {
                listener.onSuccess(message);
            } else {
                listener.onError(error);
            }
        });
    }

    public void getLastMessages(int count, CallbackListener<List<Message>> listener) {
        List<Message> messages = ChatService.lastMessages(channel.room, count);
        ChatService.post(() -> listener.onSuccess(messages));
    }
}
