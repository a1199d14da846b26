/*
 * Restores a user's conversations by asking the server for a list of chat ids and then querying
 * the matching Tinode topics. recoverConversations starts LoadRecoverChatsTask, which fetches
 * "get_recover_conversation" in the background into the shared chatIds list. Back on the main
 * thread it turns each id into a Topic and builds a MetaGetBuilder query for it. It then starts
 * SetRecoverCompleteTask, which posts "set_recover_complete" and reports onComplete. A failed
 * fetch or a bad reply reports onError instead.
 */
package com.multiplatform.helper;

import co.tinode.tinodesdk.NotConnectedException;
import co.tinode.tinodesdk.PromisedReply;
import co.tinode.tinodesdk.ServerResponseException;
import co.tinode.tinodesdk.Topic;
import co.tinode.tinodesdk.model.ServerMessage;

import com.multiplatform.helper.chat.TinodeManager;
import com.multiplatform.model.UserObject;

import java.util.LinkedList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoverChatManager {

    /**
     * May be null, in which case sendRequest sends an empty parameter object.
     */
    UserObject user = null;
    /**
     * Written by doInBackground and read by onPostExecute. onPreExecute clears it so a second run
     * does not repeat the ids of the first.
     */
    LinkedList<String> chatIds = new LinkedList<>();
    /**
     * Optional; when null, results are dropped. It is read only when a task finishes, so it must
     * be set by then.
     */
    RecoverCallback listener;

    public RecoverChatManager(UserObject user) {
        super();
        this.user = user;
    }

    public interface RecoverCallback {
        public void onError();

        public void onComplete();
    }

    public class LoadRecoverChatsTask extends BackgroundTask<Boolean, Boolean, Boolean> {

        /**
         * Outcome read in onPostExecute: 0 is success, 1 is a missing or blank response, 2 is a
         * result other than "true", and 3 is JSON that fails to parse. Only 0 continues the
         * recovery.
         */
        int status = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            chatIds.clear();
        }

        @Override
        protected Boolean doInBackground(Boolean... param) {
            Boolean result = true;

            String response = sendRequest("get_recover_conversation");
            if (response == null) {
                status = 1;
                result = false;
            } else {
                // The body is decoded before parsing. A decoded body that is blank is treated like
                // a failed request and gets status 1.
                response = ResponseParser.decodeText(response);
                if (response != null && !response.trim().equals("")) {
                    try {

                        JSONObject jObject = new JSONObject(response);
                        // Only a trimmed result of "true" counts as success. A missing "result" or
                        // "list" key throws JSONException and ends with status 3.
                        boolean res = jObject.getString("result").trim().equals("true");
                        if (res) {
                            JSONArray jArray = jObject.getJSONArray("list");
                            if (jArray != null) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    // An entry without chatid is skipped, so chatIds can end up
                                    // shorter than the array.
                                    try {
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        chatIds.add(jObj.getString("chatid"));
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            status = 0;
                        } else {
                            status = 2;
                            result = false;
                        }
                    } catch (JSONException e) {
                        status = 3;
                        result = false;
                    }

                } else {
                    status = 1;
                    result = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (status == 0) {
                // Each id has its own try, so one topic that fails does not stop the rest.
                for (int i = 0; i < chatIds.size(); i++) {
                    try {
                        Topic topic = (co.tinode.tinodesdk.ComTopic) TinodeManager.getTinode().newTopic(chatIds.get(i), null);

                        Topic.MetaGetBuilder getQuery = topic.getMetaGetBuilder();
                        getQuery.withDesc();
                        getQuery.withSub();
                        getQuery.withLaterData(0);
                        getQuery.withDel();
                        if (topic.isOwner()) {
                            getQuery.withTags();
                        }
                        topic.subscribe(null, getQuery.build()).thenApply(new PromisedReply.SuccessListener<ServerMessage>() {
                            @Override
                            public PromisedReply<ServerMessage> onSuccess(ServerMessage pkt) {
                                if (pkt.ctrl.code == 303) {
                                }
                                return null;
                            }
                        }).thenCatch(new PromisedReply.FailureListener<ServerMessage>() {
                            @Override
                            public PromisedReply<ServerMessage> onFailure(Exception err) {
                                if (err instanceof NotConnectedException) {
                                } else if (err instanceof ServerResponseException) {
                                    ServerResponseException ex = (ServerResponseException) err;
                                    int code = ex.getCode();
                                }
                                return null;
                            }
                        }).thenFinally(new PromisedReply.FinalListener() {
                            @Override
                            public void onFinally() {
                            }
                        });

                    } catch (Exception e) {
                    }
                }

                // Starts once the loop ends. Nothing here waits on the listeners attached to the
                // topic replies, so completion is reported whatever they receive.
                new SetRecoverCompleteTask().execute();

            } else {
                if (listener != null)
                    listener.onError();
            }
        }

    }

    public class SetRecoverCompleteTask extends BackgroundTask<Boolean, Boolean, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... param) {
            // The response is ignored, so onComplete fires even when this request returns null.
            sendRequest("set_recover_complete");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (listener != null)
                listener.onComplete();
        }

    }

    /**
     * Builds a body with a single "param" entry: a JSON object holding user_id, or an empty object
     * when user is null, encrypted with TextDecoder.encode. It sends this to AppConfig.getBaseUrl()
     * plus method, together with a "token" value from EasyGPS.generateSessionToken(). Returns the
     * response text, or null on any exception. Both tasks call it from doInBackground.
     */
    public String sendRequest(String method) {
        FormBody.Builder formBody = new FormBody.Builder();
        JSONObject param = new JSONObject();
        try {
            if (user != null) {
                param.put("user_id", user.user_id);
            }
        } catch (Exception ignored) {
        }
        formBody.add("param", TextDecoder.encode(param.toString()));
        FormBody body = formBody.build();

        try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder request = new Request.Builder();
            request.addHeader("token", EasyGPS.generateSessionToken());
            request.url(AppConfig.getBaseUrl() + method);
            request.post(body);
            return client.newCall(request.build()).execute().body().string();
        } catch (Exception e) {
            return null;
        }
    }

    public void setListener(RecoverCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns at once; results arrive later through the listener.
     */
    public void recoverConversations() {
        LoadRecoverChatsTask task = new LoadRecoverChatsTask();
        task.execute();
    }
}
