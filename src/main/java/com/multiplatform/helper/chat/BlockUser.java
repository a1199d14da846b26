/*
 * Shows a confirmation dialog for blocking or unblocking a chat partner. When the user confirms,
 * it runs a background task that first records the action on the app server and then applies it to
 * the chat topic. showDialog stores the chat id, the block flag and the listener in fields that
 * BlockTask reads later, so showDialog must run before the task. BlockTask's doInBackground calls
 * postAction off the UI thread, and onPostExecute uses the resulting code to decide whether to
 * change the topic. The listener hears onLoading around the request, then onSuccess or onError at
 * the end.
 */
package com.multiplatform.helper.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.tinode.tinodesdk.PromisedReply;
import co.tinode.tinodesdk.Topic;
import co.tinode.tinodesdk.ComTopic;
import co.tinode.tinodesdk.model.ServerMessage;

import com.multiplatform.cheshmak.R;
import com.multiplatform.enums.UserActionType;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.model.UserObject;

import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockUser {

    UserObject currentUser;
    SharedPreferences prefs;
    Context context;
    Dialog dialog;
    BlockListener listener;
    /**
     * Both views are looked up in showDialog and stay null until then; BlockTask toggles them
     * around the request.
     */
    View loadingView = null;
    View confirmButton = null;

    /**
     * chatId and block are set by showDialog and read again by BlockTask in both doInBackground
     * and onPostExecute, so a second showDialog before a task finishes changes what that task acts
     * on.
     */
    String chatId = "";
    boolean block = true;

    /**
     * Loads the current user once; postAction sends that user's user_id with every request.
     */
    public BlockUser(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        prefs.edit();
        currentUser = UserObject.get_current_user(context);
    }

    /**
     * onLoading brackets the server request; onPostExecute calls onError directly, while the topic
     * replies send onSuccess or onError through runOnUiThread.
     */
    public interface BlockListener {
        void onLoading(boolean loading);
        void onSuccess();
        void onError();
    }

    /**
     * Blocks the calling thread until the server answers, because execute() is synchronous, so it
     * is called from BlockTask.doInBackground. It returns the raw response body, or null when
     * building the request, sending it or reading the body throws. url is appended to
     * AppConfig.getBaseUrl(), for example "set_action".
     */
    public String postAction(String url, UserActionType actionType, String targetUserId) {
        FormBody.Builder requestBody = new FormBody.Builder();
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", this.currentUser.user_id);
            param.put("second_chat_id", targetUserId);
            param.put("action_id", actionType.getValueStr());
        } catch (Exception e) {
        }

        // The JSON is sent as one form field named "param", after passing through
        // TextDecoder.encode (encrypted).
        requestBody.add("param", TextDecoder.encode(param.toString()));
        FormBody post = requestBody.build();
        try {
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(AppConfig.getBaseUrl() + url);
            // Each request gets its header value from its own call to
            // EasyGPS.generateSessionToken().
            builder.addHeader("token", EasyGPS.generateSessionToken());
            builder.post(post);
            okhttp3.Request request = builder.build();
            okhttp3.Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds and shows the dialog, with title and description chosen by the block flag; only the
     * confirm and cancel buttons close it.
     */
    public void showDialog(String chatId, boolean block, BlockListener listener) {
        this.block = block;
        this.chatId = chatId;
        this.listener = listener;

        View dv = View.inflate(context, R.layout.dialog_block_user_layout, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context, R.style.CustomDialog);
        alertDialogBuilder.setView(dv);

        confirmButton = dv.findViewById(R.id.confirm_btn);
        loadingView = dv.findViewById(R.id.loading_block);

        if (block) {
            ((TextView)dv.findViewById(R.id.title_tv)).setText(context.getString(R.string.block_user));
            ((TextView)dv.findViewById(R.id.content_tv)).setText(context.getString(R.string.block_dialog_desc));
        } else {
            ((TextView)dv.findViewById(R.id.title_tv)).setText(context.getString(R.string.unblock_user));
            ((TextView)dv.findViewById(R.id.content_tv)).setText(context.getString(R.string.unblock_dialog_desc));
        }

        // Giving the background a click listener makes it consume taps, so tapping it does
        // nothing.
        dv.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });

        dv.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The task starts before the dialog is dismissed; it keeps running after the
                // dialog is gone and reports through the listener.
                new BlockTask().execute();
                dialog.dismiss();
            }
        });

        dv.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Not cancelable: back press and outside touches do not close it, so confirm and cancel
        // are the only ways out.
        alertDialogBuilder.setCancelable(false);
        dialog = alertDialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Runs the server request in the background, then the matching Tinode topic change, and
     * reports both stages to the listener.
     */
    public class BlockTask extends BackgroundTask<Boolean, Boolean, Boolean> {

        /**
         * resultCode 0 means success, 1 means no response or an empty decoded body, 2 a result
         * other than "true", and 3 a body that is not valid JSON or lacks "result". onPostExecute
         * only tells 0 apart from the rest.
         */
        int resultCode = 0;
        /**
         * Set when a topic reply succeeds, so the failure listener does not also send onError; it
         * is reset at the start of each onPostExecute.
         */
        boolean reported = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onLoading(true);
            }
            // The views are null if showDialog has not set them; the catch keeps that from
            // stopping the task.
            try {
                loadingView.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... args) {
            String res = null;
            if (block) {
                res = postAction("set_action", UserActionType.block, chatId);
            } else {
                res = postAction("set_action", UserActionType.unblock, chatId);
            }

            if (res == null) {
                resultCode = 1;
                return false;
            }
            // Example: a decoded body {"result":"true"} returns true with resultCode left at 0,
            // {"result":"false"} sets 2, and plain text fails JSON parsing and sets 3.
            res = ResponseParser.decodeText(res);

            if (res != null && !res.trim().equals("")) {
                try {
                    JSONObject result = new JSONObject(res);
                    if (result.getString("result").trim().equals("true")) {
                        return true;
                    } else {
                        resultCode = 2;
                        return false;
                    }
                } catch (JSONException e) {
                    resultCode = 3;
                    return false;
                }
            } else {
                resultCode = 1;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {

            reported = false;
            if (listener != null) {
                listener.onLoading(false);
            }

            try {
                loadingView.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }

            // Only a successful server call touches the chat topic; any other code goes straight
            // to onError.
            if (resultCode == 0) {
                if (block) {
                    try {
                        // Throws, and reaches the catch, if the topic is unknown or not a ComTopic.
                        // The listener then gets onError on the current thread.
                        ComTopic topic = (ComTopic) TinodeManager.getTinode().getTopic(chatId);
                        // onSuccess is sent only after the server accepts the mode change, not
                        // when the request is sent.
                        topic.updateMode(null, "-JP")
                                .thenApply(new PromisedReply.SuccessListener<ServerMessage>() {
                            @Override
                            public PromisedReply<ServerMessage> onSuccess(ServerMessage result) {
                                reported = true;
                                ((Activity)getBlockUser().context).runOnUiThread(() -> {
                                    notifySuccess();
                                });
                                return null;
                            }

                            private void notifySuccess() {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }

                        }).thenCatch(new PromisedReply.FailureListener<ServerMessage>() {
                            @Override
                            public PromisedReply<ServerMessage> onFailure(Exception err) {
                                // Skips onError when the success handler has already marked the
                                // outcome as reported.
                                if (!reported) {
                                    ((Activity)getBlockUser().context).runOnUiThread(() -> {
                                        notifyError();
                                    });
                                }
                                return null;
                            }

                            private void notifyError() {
                                if (listener != null) {
                                    listener.onError();
                                }
                            }

                        });

                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onError();
                        }

                    }

                } else {
                    try {
                        // Unblock uses a different topic call, followed by topic.leave() right after
                        // the chain is attached. That call is not part of the reply handling.
                        Topic topic = (ComTopic) TinodeManager.getTinode().getTopic(chatId);
                        // Unblocking subscribes to the topic again; success is reported when the
                        // subscribe reply arrives.
                        topic.subscribe(
                        ).thenApply(new PromisedReply.SuccessListener<ServerMessage>() {
                            @Override
                            public PromisedReply<ServerMessage> onSuccess(ServerMessage result) {
                                reported = true;
                                ((Activity)getBlockUser().context).runOnUiThread(() -> {
                                    notifySuccess();
                                });
                                return null;
                            }
                            private void notifySuccess() {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }

                        }).thenCatch(new PromisedReply.FailureListener<ServerMessage>() {
                            @Override
                            public PromisedReply<ServerMessage> onFailure(Exception err) {
                                if (!reported) {
                                    ((Activity)getBlockUser().context).runOnUiThread(() -> {
                                        notifyError();
                                    });
                                }
                                return null;
                            }
                            private void notifyError() {
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        });
                        topic.leave();

                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onError();
                        }

                    }
                }

            } else {
                if (listener != null) {
                    listener.onError();
                }

            }
        }

        /**
         * Gives the anonymous reply listeners access to the outer BlockUser, here to reach its
         * context.
         */
        final BlockUser getBlockUser() {
            return BlockUser.this;
        }

    }

}
