// Stand-in for Twilio Chat's Channels: finding and creating channels in the stand-in chat service.
package com.twilio.chat;

public class Channels {

    private final ChatClient client;

    Channels(ChatClient client) {
        this.client = client;
    }

    public void getChannel(String channelSidOrUniqueName, CallbackListener<Channel> listener) {
        ChatService.Room room = ChatService.find(channelSidOrUniqueName);
        ChatService.post(() -> {
            if (room == null) {
                listener.onError(new ErrorInfo(404, "Channel not found"));
            } else {
                listener.onSuccess(new Channel(client, room));
            }
        });
    }

    /** A channel with this friendly name and no unique name. */
    public void createChannel(String friendlyName, Channel.ChannelType type, CallbackListener<Channel> listener) {
        deliver(ChatService.open(null, friendlyName), listener);
    }

    public ChannelBuilder channelBuilder() {
        return new ChannelBuilder();
    }

    private void deliver(ChatService.Room room, CallbackListener<Channel> listener) {
        ChatService.post(() -> {
            if (room == null) {
                listener.onError(new ErrorInfo(409, "Channel with provided unique name already exists"));
            } else {
                listener.onSuccess(new Channel(client, room));
            }
        });
    }

    /** Every channel of the stand-in service can be found by its name, whatever its type. */
    public class ChannelBuilder {
        private String uniqueName;

        public ChannelBuilder withUniqueName(String uniqueName) {
            this.uniqueName = uniqueName;
            return this;
        }

        public ChannelBuilder withType(Channel.ChannelType type) {
            return this;
        }

        public void build(CallbackListener<Channel> listener) {
            deliver(ChatService.open(uniqueName, null), listener);
        }
    }
}
