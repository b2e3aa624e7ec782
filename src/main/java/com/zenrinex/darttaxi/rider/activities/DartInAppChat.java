/*
 * Shows a chat screen for one Twilio chat channel held by the shared chat client manager from
 * AppActivity. onCreate builds the channel name from intent extras, then either attaches
 * mDefaultChannelListener to the channel already held or asks the manager to load it;
 * localBroadCastListener attaches the listener on "channel_joined" and asks again for the channel
 * on "chatClientReady". Once the channel reports sync status ALL, the last 50 messages are fetched
 * into mMessages, and later ones are appended by onMessageAdded. MessagesAdapter draws mMessages,
 * picking a layout by comparing each author with the stored email. onStart empties the list,
 * onRestart fetches it again, and onDestroy unregisters the receiver and removes the listener.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrinex.darttaxi.rider.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Member;
import com.twilio.chat.Message;

import java.util.ArrayList;
import java.util.List;

public class DartInAppChat extends AppCompatActivity {

    private static final String TWILIO_TAG = "TwilioTag";

    /**
     * Default channel name, kept only when the intent extras supply none; loadIntentExtras may
     * overwrite it before it is used.
     */
    private String CHANNEL_NAME = "general_10";
    /**
     * Set once in onCreate, after the extras are read, to CHANNEL_NAME with spaces turned into
     * underscores.
     */
    private String dartChannel = "";
    /**
     * Backing list of MessagesAdapter. loadMessages and onMessageAdded fill it, and onStart and
     * onDestroy empty it. Each change is followed by notifyDataSetChanged, because the adapter
     * reads this list directly.
     */
    private ArrayList<Message> mMessages = new ArrayList<>();
    private EditText mWriteMessageEditText;
    private RecyclerView mRecyclerView;
    private MessagesAdapter messagesAdapter;
    /**
     * True once this instance has added mDefaultChannelListener to the held channel. It stops the
     * listener being added twice, and it tells onDestroy and onRestart whether the listener is
     * attached.
     */
    private boolean isListenerInitialized = false;
    private Bundle mBundle;
    private Context mContext;
    private String driverName;
    private ImageView buttonCall;
    private ProgressBar progressBar;
    private String phone_no2;
    private String riderName;

    @Override
    protected void onDestroy() {
        // The receiver goes first so that a late "channel_joined" cannot attach the listener
        // during teardown. The listener is then removed from the shared channel, which would
        // otherwise keep calling into this activity's views after it is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadCastListener);
        Channel heldChannel = AppActivity.getInstance().getChatClientManager().getChannel();
        if(isListenerInitialized && heldChannel != null){
            heldChannel.removeListener(mDefaultChannelListener);
        }
        mDefaultChannelListener = null;
        mMessages.clear();
        super.onDestroy();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(mMessages != null){ mMessages.clear(); }
        // The list is emptied on every start so that the history load that follows, from the sync
        // callback or from onRestart, does not show messages twice.
        messagesAdapter.notifyDataSetChanged();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("channel_joined");
        intentFilter.addAction("chatClientReady");
        // Unregistering before registering keeps one registration across repeated onStart calls.
        // The receiver is only removed in onDestroy, so it also stays active while the activity is
        // stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadCastListener);
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadCastListener,intentFilter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A restart brings no new sync, so the messages are requested again here. They arrive
        // after onStart has emptied the list.
        Channel syncedChannel = AppActivity.getInstance().getChatClientManager().getChannel();
        // When the status is not yet ALL, nothing is loaded here, and onSynchronizationChanged
        // loads the history once the status reaches ALL.
        if(isListenerInitialized && syncedChannel != null
                && syncedChannel.getSynchronizationStatus().toString().equals("ALL")){
            progressBar.setVisibility(View.GONE);
            loadMessages(syncedChannel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dart_in_app_chat);
        mBundle = getIntent().getExtras();
        mContext = this;
        progressBar = findViewById(R.id.pb_loading_chat);
        progressBar.setVisibility(View.VISIBLE);
        mRecyclerView = findViewById(R.id.chat_recyclerView);
        TextView tvRecipientName = findViewById(R.id.tv_recipient_name);
        ImageView ivback = findViewById(R.id.ivback);
        ivback.setOnClickListener(v -> {
            onBackPressed();
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end fills the list from the bottom, so the newest messages sit next to
        // the input field.
        linearLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        messagesAdapter = new MessagesAdapter();
        mRecyclerView.setAdapter(messagesAdapter);


        mWriteMessageEditText = findViewById(R.id.writeMessageEditText);
        Button sendChatMessageButton = findViewById(R.id.sendChatMessageButton);

        // This must run before CHANNEL_NAME is read below, because it may replace the default name
        // and may already request the channel.
        loadIntentExtras();

        dartChannel = CHANNEL_NAME.replace(" ","_");
        System.out.println("DART CHANNEL "+CHANNEL_NAME);

        // If a channel with this name is already held, the listener is attached now. Otherwise loadChannel is
        // requested, and localBroadCastListener attaches the listener on "channel_joined".
        // isListenerInitialized stops this instance from adding the same listener twice.
        if(AppActivity.getInstance().getChatClientManager().getChannel() != null
                && CHANNEL_NAME.equals(AppActivity.getInstance().getChatClientManager().getChannel().getUniqueName())){
            //get current default channel
            Log.d(TWILIO_TAG, AppActivity.getInstance().getChatClientManager().getChannel().getUniqueName());
            //add listener
            if(!isListenerInitialized){
                AppActivity.getInstance().getChatClientManager().getChannel().addListener(mDefaultChannelListener);
                isListenerInitialized = true;
                Log.i(TWILIO_TAG,"listener is now initialized");
            }

        }else{
            Log.i(TWILIO_TAG, "channel is null");
            progressBar.setVisibility(View.VISIBLE);
            // Loading is asynchronous. The progress bar stays visible until
            // onSynchronizationChanged sees status ALL.
            AppActivity.getInstance().getChatClientManager().loadChannel(CHANNEL_NAME);
        }



        sendChatMessageButton.setOnClickListener(v -> {
            if(AppActivity.getInstance().getChatClientManager().getChannel() == null){
                Log.d(TWILIO_TAG, "general channel is null");
                return;
            }

            String messageBody = mWriteMessageEditText.getText().toString();
            // Only an exactly empty body is rejected; text made only of spaces is still sent.
            if(messageBody.equals("")){
                mWriteMessageEditText.setError("please say something.");
                return;
            }
            Message.Options options = Message.options().withBody(messageBody);
            Log.d(TWILIO_TAG, "Message created: " + messageBody);
            Log.d(TWILIO_TAG, "channel listener: " + (mDefaultChannelListener !=null));
            AppActivity.getInstance().getChatClientManager().getChannel().getMessages().sendMessage(options, new CallbackListener<Message>() {
                @Override
                public void onSuccess(Message message) {
                    Log.d("onSend", "success: " + message.getMessageBody());
                    // The field is cleared only on success, so the text stays for another try when
                    // sending fails. The sent message itself is shown through onMessageAdded.
                    runOnUiThread(() -> mWriteMessageEditText.setText(""));
                }
                @Override
                public void onError(ErrorInfo errorInfo) {
                    Log.e("onSend", "error: " + errorInfo.getMessage());
                }

            });
        });

        // This is null when neither "ChatDriverName" nor the full set of name extras was supplied.
        tvRecipientName.setText(driverName);
    }

    /**
     * Reads two possible sources for the channel name. "ChannelTitle" sets it and requests that
     * channel at once. If "name", "lname", "quote_id" and "driver_name" are all present, the name
     * is rebuilt from them and replaces any title, though the earlier loadChannel request has
     * already been made. "driver_name" also replaces "ChatDriverName" as the name shown.
     */
    private void loadIntentExtras(){
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        if (extras != null) {

            if(extras.getString("ChannelTitle") != null){
                this.CHANNEL_NAME = extras.getString("ChannelTitle");
                AppActivity.getInstance().getChatClientManager().loadChannel(CHANNEL_NAME);
            }

            if(extras.getString("ChatDriverName") != null){
                this.driverName = extras.getString("ChatDriverName");
            }

            if(extras.getString("name") != null){
                if(extras.getString("lname") != null){
                    if(extras.getString("quote_id") != null){
                        if(extras.getString("driver_name") != null){
                            driverName = extras.getString("driver_name");
                            riderName = extras.getString("name")+ "_" + extras.getString("lname");
                            String riderNameModified = null;
                            String driverNameModified = null;
                            if(driverName != null){
                                driverNameModified = replaceWhiteSpace(driverName);
                            }
                            if(riderName != null){
                                riderNameModified = replaceWhiteSpace(riderName);
                            }
                            String quoteIdString = extras.getString("quote_id");
                            // For example, quote_id "42", name "Ann", lname "Lee" and driver_name
                            // "Bob Ray" give riderName "Ann_Lee" and driverNameModified "Bob_Ray",
                            // and the channel becomes "42_ann_lee_bob_ray".
                            this.CHANNEL_NAME = quoteIdString + "_" + riderNameModified.toLowerCase() + "_"+driverNameModified.toLowerCase();
                            System.out.println("Check channel: "+this.CHANNEL_NAME);
                        }

                    }
                }
            }
        }else{
            Log.i(TWILIO_TAG, "Channel name: "+ CHANNEL_NAME);
            Log.i("bundle: ","null");
        }
    }

    /**
     * Each single space becomes one underscore, so "A  B" becomes "A__B". Tabs and other
     * whitespace are kept. The contains check does not change the result.
     */
    private String replaceWhiteSpace(String s){
        if(s.contains(" ")){
            s = s.replace(" ", "_");
        }
        return s;
    }

    private void loadMessages(Channel channel) {
        // Fetches at most the last 50 messages and appends them to mMessages in the order the
        // library returns them. This relies on onStart having emptied the list first.
        channel.getMessages().getLastMessages(50, new CallbackListener<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {


                for(int i = 0; i < messages.size(); i++){
                    Log.d(TWILIO_TAG, "Author: " + messages.get(i).getAuthor()
                            + " | postion: " + String.valueOf(i)
                            + " | body: " + messages.get(i).getMessageBody());
                }

                mMessages.addAll(messages);

                //update the listview
                messagesAdapter.notifyDataSetChanged();
                mRecyclerView.smoothScrollToPosition(messagesAdapter.getItemCount());
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                super.onError(errorInfo);
                Log.i(TWILIO_TAG, "(load Messages) error code: " + errorInfo.getCode());
                Log.i(TWILIO_TAG, "(load Messages) error status: " + errorInfo.getStatus());
            }
        });
    }

    /**
     * Only onMessageAdded and onSynchronizationChanged change what is shown. onMessageUpdated only
     * scrolls, and the member, typing and deletion callbacks only log.
     */
    private ChannelListener mDefaultChannelListener = new ChannelListener() {
        //outgoing message from the client is broadcasted out to all other members of the channel, included the sender.
        @Override
        public void onMessageAdded(Message message) {
            Log.d(TWILIO_TAG, "Message added: " + message.getMessageBody());
            // The list change and the notify are posted together to the UI thread, where the
            // RecyclerView reads mMessages.
            runOnUiThread(() -> {
                mMessages.add(message);
                messagesAdapter.notifyDataSetChanged();
                mRecyclerView.smoothScrollToPosition(messagesAdapter.getItemCount());
                        });

            }

        @Override
        public void onMessageUpdated(Message message, Message.UpdateReason updateReason) {
            mRecyclerView.smoothScrollToPosition(messagesAdapter.getItemCount());
            Log.d(TWILIO_TAG, "Message updated: " + message.getMessageBody());
        }

        @Override
        public void onMessageDeleted(Message message) {
            Log.d(TWILIO_TAG, "Message deleted");
        }

        @Override
        public void onMemberAdded(Member member) {
            Log.d(TWILIO_TAG, "Member added: " + member.getIdentity());
        }

        @Override
        public void onMemberUpdated(Member member, Member.UpdateReason updateReason) {
            Log.d(TWILIO_TAG, "Member updated: " + member.getIdentity());
        }

        @Override
        public void onMemberDeleted(Member member) {
            Log.d(TWILIO_TAG, "Member deleted: " + member.getIdentity());
        }

        @Override
        public void onTypingStarted(Channel channel, Member member) {
            Log.d(TWILIO_TAG, "Started Typing: " + member.getIdentity());
        }

        @Override
        public void onTypingEnded(Channel channel, Member member) {
            Log.d(TWILIO_TAG, "Ended Typing: " + member.getIdentity());
        }

        @Override
        public void onSynchronizationChanged(Channel channel) {
            Log.d(TWILIO_TAG, "onSynchronizationChanged: " + channel.getSynchronizationStatus());
            String threadSync = "ALL";
            // At status ALL, the spinner is hidden and the history is requested. loadMessages is
            // asynchronous, so the count logged below still reflects the list before the history
            // arrives.
            if(channel.getSynchronizationStatus().toString().equals(threadSync)){
                progressBar.setVisibility(View.GONE);
                loadMessages(channel);
                mRecyclerView.smoothScrollToPosition(messagesAdapter.getItemCount());
                Log.i(TWILIO_TAG, "message count is " + messagesAdapter.getItemCount());
            }
        }
    };



    /**
     * On "channel_joined", the listener is attached once, assuming the manager now holds a
     * channel. On "chatClientReady", loadChannel is requested again with the current CHANNEL_NAME.
     * Intents with no action are ignored.
     */
    private BroadcastReceiver localBroadCastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() == null){
                Log.i("intent.getAction", "is null");
                return;
            }
            Log.i(TWILIO_TAG, "intent action: " + intent.getAction());
            if(intent.getAction().equals("channel_joined")){
                Log.i(TWILIO_TAG, ": listener : " + this.getClass().getName());
                if(!isListenerInitialized){
                    AppActivity.getInstance().getChatClientManager().getChannel().addListener(mDefaultChannelListener);
                    isListenerInitialized = true;
                }
            }else if(intent.getAction().equals("chatClientReady")){
                Log.i(TWILIO_TAG, "action: " +intent.getAction());
                AppActivity.getInstance().getChatClientManager().loadChannel(CHANNEL_NAME);
            }

        }
    };

    //RecyclerView Adapter
    class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {
        /**
         * Holds the author label and the body text views of one message row.
         */
        class ViewHolder extends RecyclerView.ViewHolder{
            TextView tvUser;
            TextView tvMessageBody;
            View itemView;

            ViewHolder(View itemView){
                super(itemView);
                this.itemView = itemView;
                tvUser = itemView.findViewById(R.id.tv_user);
                tvMessageBody = itemView.findViewById(R.id.tv_messageBody);

            }

        }

        /**
         * Returns 1 when the author matches the email stored in the local database, ignoring case,
         * and 0 otherwise. onCreateViewHolder maps 0 to the driver layout and 1 to the rider
         * layout.
         */
        @Override
        public int getItemViewType(int position){
            //if message sender is the same person who is using this app, load senders bubble
            if(mMessages.get(position).getAuthor().toLowerCase().equals(AppActivity.getInstance().getDbHelper().getEmail().toLowerCase())){
                return 1;
            }
            //otherwise, load Driver's bubble
            return 0;
        }
        @NonNull
        @Override
        public MessagesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            ViewHolder viewHolder;
            View view;
            if(viewType == 0){
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_text_view_driver,viewGroup,false);
                viewHolder = new ViewHolder(view);
            }else{
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_text_view_rider,viewGroup,false);
                viewHolder = new ViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull MessagesAdapter.ViewHolder viewHolder, int i) {
            Message message = mMessages.get(i);
            String author = message.getAuthor();
            // The same case-insensitive comparison as getItemViewType, so the label always agrees
            // with the layout chosen for the row.
            if(author.toLowerCase().equals(AppActivity.getInstance().getDbHelper().getEmail().toLowerCase())){
                viewHolder.tvUser.setText(getString(R.string.user));
            }
            else{
                viewHolder.tvUser.setText(getString(R.string.driver));

            }
            viewHolder.tvMessageBody.setText(message.getMessageBody());

        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }
    }

    /**
     * Builds a tel: VIEW intent for phone_no2. If CALL_PHONE is not granted, it only asks for the
     * permission through Dexter, and the grant callback starts nothing. The call screen therefore
     * opens only when the permission is already held at the moment of the call.
     */
    private void startInAppCall() {

        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone_no2));
        intent1.setData(Uri.parse("tel:" + phone_no2));
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            Dexter.withActivity((Activity) mContext).withPermission(Manifest.permission.CALL_PHONE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {

                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Continuing the request lets the system permission dialog appear
                            // without any custom rationale.
                            token.continuePermissionRequest();

                        }
                    }).check();
        } else {
            startActivity(intent1);
        }
    }

}
