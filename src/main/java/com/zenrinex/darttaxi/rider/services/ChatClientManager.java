/*
 * Manages a single Twilio ChatClient and the one channel the rider is chatting in.
 * initializeChatClient fetches an access token over HTTP with Ion, creates the client from it,
 * registers the Firebase token, and then sets isChatClientInitialized and sends the local
 * broadcast "chatClientReady". loadChannel needs that flag; until it is set, loadChannel only
 * starts token retrieval again and returns. Otherwise it looks up a public channel by unique name,
 * or creates one, joins it, stores it in channel and broadcasts "channel_joined". shutDown,
 * leaveChannel and destroyChannel undo this state; the Twilio callbacks, not the calls themselves,
 * change mChatClient, channel and the flag.
 */
package com.zenrinex.darttaxi.rider.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

public class ChatClientManager {

    private Context context;
    private ChatClient mChatClient;

    private Channel channel = null;

    /**
     * Set only after the Firebase token is registered, and cleared when the client is shut down;
     * loadChannel reads it to decide whether channel work can start.
     */
    private boolean isChatClientInitialized = false;

    /**
     * Receives the outcome of ChatClient.create; on success it stores the client and continues
     * into Firebase token registration, which finishes initialization.
     */
    private CallbackListener<ChatClient> mChatClientCallback
            = new CallbackListener<ChatClient>() {
        @Override
        public void onSuccess(ChatClient chatClient) {
            // A client may already be stored if two token requests were in flight; the later
            // client is shut down and dropped, so only the first one to finish creation is kept.
            if (getChatClient() != null) {
                chatClient.shutdown();
                return;
            }
            setChatClient(chatClient);
            // Must come after setChatClient, because registerFCMToken reads the client through
            // getChatClient.
            registerFCMToken();
            Log.d("TwilioTag", "Success creating Twilio Chat Client");
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            super.onError(errorInfo);
            Log.e("TwilioTag", "Error creating Twilio Chat Client: " + errorInfo.getMessage());
        }
    };

    public ChatClientManager(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; the client is ready only when the "chatClientReady" broadcast arrives.
     */
    public void initializeChatClient(String eMail) {
        retrieveAccessTokenFromServer(eMail);
    }

    private void setChatClient(ChatClient chatClient){
        mChatClient = chatClient;
    }

    public ChatClient getChatClient() {
        return mChatClient;
    }

    /**
     * The lock covers only the null check and sending the request, not the async reply, so two
     * calls made before any client exists each send a request; mChatClientCallback then discards
     * the extra client.
     */
    private synchronized void retrieveAccessTokenFromServer(String eMail) {
        if (this.getChatClient() == null) {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String tokenEndpoint = "/chat-token?device=" + deviceId + "&identity=";

            String serverUrl = "https://chat-token-service.example";
            String url = serverUrl + tokenEndpoint + Uri.encode(eMail);

            Ion.with(context)
                    .load(url)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // A refused identity gets an answer without "token": no client then.
                            if (e == null && result.has("token")) {
                                // The token string is the only thing taken from the reply; the
                                // client is created with default properties.
                                String accessToken = result.get("token").getAsString();
                                //Create Client
                                ChatClient.Properties props = new ChatClient.Properties.Builder().createProperties();
                                ChatClient.create(context, accessToken, props, mChatClientCallback);
                            } else {
                                // Logs either the network exception's message or the whole JSON
                                // reply that had no token.
                                Log.e("TwilioTag", e != null ? e.getMessage() : result.toString(), e);
                            }
                        }
                    });
        }
    }

    /**
     * Needs a stored client. Only a successful registration sets the ready flag and broadcasts;
     * after an error the flag stays false.
     */
    private void registerFCMToken(){
        Log.d("TwilioTag", "registering fcm token");
        this.getChatClient().registerFCMToken(FirebaseInstanceId.getInstance().getToken(), new StatusListener() {
            @Override
            public void onSuccess() {
                Log.d("TwilioTag", "success: fcm token sent successfully");
                isChatClientInitialized = true;
                runlocalBroadCastListener("chatClientReady");
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                super.onError(errorInfo);
                Log.e("TwilioTag", "error: " + errorInfo.getMessage());
            }
        });
    }

    /**
     * Needs a stored client. After the callback, mChatClient is null again, so a later
     * initializeChatClient creates a new client.
     */
    private void unregisterFCMToken(){
        Log.d("TwilioTag", "unregistering fcm token");
        this.getChatClient().unregisterFCMToken(FirebaseInstanceId.getInstance().getToken(), new StatusListener() {
            @Override
            public void onSuccess() {
                Log.d("TwilioTag", "fcm token unregistered");
                // The client is shut down and cleared whether unregistering succeeds or fails.
                ChatClientManager.this.getChatClient().shutdown();
                setChatClient(null);
                isChatClientInitialized = false;
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                super.onError(errorInfo);
                Log.e("TwilioTag", "error unregistering fcm token: " + errorInfo.getMessage());
                ChatClientManager.this.getChatClient().shutdown();
                setChatClient(null);
                isChatClientInitialized = false;
            }
        });
    }

    /**
     * Does nothing when no client exists; otherwise cleanup happens asynchronously in
     * unregisterFCMToken's callbacks.
     */
    public void shutDown(){
        if(this.getChatClient() == null){
            return;
        }

        unregisterFCMToken();
    }

    /**
     * Finds the channel by unique name and joins it. An existing channel goes through
     * checkChannelStatus; a null result leads to createChannel; a lookup error leads to
     * channelBuilder. The end result is reported by the "channel_joined" broadcast.
     */
    public void loadChannel(final String channelName){

        if(!isChatClientInitialized){
            // The identity for a new token is the email stored by the app's database helper. The
            // caller has to call loadChannel again after "chatClientReady".
            String email = AppActivity.getInstance().getDbHelper().getEmail();
            retrieveAccessTokenFromServer(email);
            return;
        }

        Log.i("TwilioTag", "channel name string: " + channelName);

        this.getChatClient().getChannels().getChannel(channelName, new CallbackListener<Channel>() {
            @Override
            public void onSuccess(final Channel fetchedChannel) {
                if(fetchedChannel != null){
                    Log.d("TwilioTag", "Joining Channel: " + channelName);

                    // An existing channel may already be joined, so its status decides whether to
                    // join again.
                    checkChannelStatus(fetchedChannel);
                }else{
                    Log.d("TwilioTag", "Creating Channel: " + channelName);

                    //Channel didn't exist, try creating it.
                    ChatClientManager.this.getChatClient().getChannels().createChannel(
                            channelName,
                            Channel.ChannelType.PUBLIC,
                            new CallbackListener<Channel>() {
                                @Override
                                public void onSuccess(Channel channel) {
                                    // A null channel from creation is ignored and nothing is
                                    // broadcast.
                                    if(channel!=null) {
                                        Log.d("TwilioTag", "Joining Channel: " + channelName);
                                        joinChannel(channel);
                                    }
                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    Log.e("TwilioTag", "(createChannels)Error creating channel: " + errorInfo.getMessage());
                                }
                            }
                    );
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // retrieving failed; try building the channel instead
                Log.e("TwilioTag", "Error retrieving channel: " + errorInfo.getMessage());

                // The channel is built with the same unique name and public type as in the
                // null-result branch.
                ChatClientManager.this.getChatClient().getChannels().channelBuilder()
                        .withUniqueName(channelName)
                        .withType(Channel.ChannelType.PUBLIC)
                        .build(new CallbackListener<Channel>() {
                            @Override
                            public void onSuccess(final Channel channel) {
                                if(channel != null) {
                                    joinChannel(channel);
                                }
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                super.onError(errorInfo);
                                Log.e("TwilioTag", "Error creating channel: " + errorInfo.getMessage());
                            }
                        });
            }
        });

    }

    /**
     * JOINED only stores the channel and broadcasts, with no join call. NOT_PARTICIPATING leaves
     * first and then joins whether the leave succeeds or fails. Any other status joins directly.
     */
    private void checkChannelStatus(final Channel channel){
        Log.i("TwilioTag", channel.getUniqueName() + " : " + channel.getUniqueName());
        switch (channel.getStatus()) {
            case JOINED:
                setChannel(channel);
                Log.i("TwilioTag","channel status joined");
                runlocalBroadCastListener("channel_joined");

                break;
            case NOT_PARTICIPATING:
                Log.i("TwilioTag","channel status not participating");
                leaveChannelWithHandler(channel, new StatusListener() {
                    @Override
                    public void onSuccess() {
                        joinChannel(channel);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        super.onError(errorInfo);
                        joinChannel(channel);
                    }
                });
                break;
            default: {
                Log.i("TwilioTag","channel status default");
                joinChannel(channel);
                break;
            }
        }
    }

    /**
     * On success, stores the channel before broadcasting, so receivers of "channel_joined" can
     * read it through getChannel.
     */
    private void joinChannel(final Channel channel){
        channel.join(new StatusListener() {
            @Override
            public void onSuccess() {
                setChannel(channel);
                Log.d("TwilioTag", "Joined channel(unique): " + ChatClientManager.this.getChannel().getUniqueName());
                Log.d("TwilioTag", "Joined channel(friendly): " + ChatClientManager.this.getChannel().getFriendlyName());
                runlocalBroadCastListener("channel_joined");
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // Check to make sure we really couldn't join
                if(channel.getStatus() == Channel.ChannelStatus.JOINED){
                    setChannel(channel);
                    runlocalBroadCastListener("channel_joined");
                }else{
                    Log.e("TwilioTag", "(joinChannel)Error joining channel: " + errorInfo.getMessage());
                }
            }
        });
    }

    /**
     * The message string becomes the Intent action, so receivers registered with
     * LocalBroadcastManager for that action receive it.
     */
    private void runlocalBroadCastListener(String msg){
        Log.i("localBroadcastlistener", "running");
        Intent intent = new Intent(msg);
        LocalBroadcastManager.getInstance(AppActivity.getInstance())
                .sendBroadcast(intent);

    }

    /**
     * Needs a channel to be set, because leaveChannelWithHandler calls leave on it directly.
     * onSuccess reads the channel's name before clearing it. Both outcomes clear the stored
     * channel.
     */
    public void leaveChannel(){
        leaveChannelWithHandler(getChannel(), new StatusListener() {
            @Override
            public void onSuccess() {
                Log.d("TwilioTag", "channel left: " + ChatClientManager.this.getChannel().getUniqueName());
                setChannel(null);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                super.onError(errorInfo);
                Log.e("TwilioTag", "Error leaving channel: " + errorInfo.getMessage());
                setChannel(null);
            }
        });

    }

    public void destroyChannel(){
        if(this.getChannel() == null){
            return;
        }

        // If destroy fails, leaveChannel is the fallback, and both of its outcomes clear the
        // stored channel too.
        this.getChannel().destroy(new StatusListener() {
            @Override
            public void onSuccess() {
                setChannel(null);
                Log.i("TwilioTag","channel succesfully destroyed");
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                ChatClientManager.this.leaveChannel();
                Log.i("TwilioTag","Error destroying channel: "+errorInfo.getMessage());
            }
        });
    }

    private void leaveChannelWithHandler(Channel channel, StatusListener handler){
        channel.leave(handler);
    }

    private void setChannel(Channel channel){
        this.channel = channel;
    }

    public Channel getChannel(){
        return this.channel;
    }

}
