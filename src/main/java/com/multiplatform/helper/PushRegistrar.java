/*
 * Fetches the Firebase Cloud Messaging registration token when constructed and runs a
 * RegisterTokenTask once the task succeeds with a non-null token. That task subscribes the device
 * to a fixed topic from onPreExecute. Its background step just returns true and onPostExecute does
 * nothing. Exceptions thrown while requesting the token are swallowed.
 */
package com.multiplatform.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.multiplatform.model.UserObject;

public class PushRegistrar {



    public PushRegistrar(final Context context) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed token task ends here with no retry.
                    if (!task.isSuccessful()) {
                    return;
                    }
                    String token = task.getResult();
                    if (token != null) {
                        new RegisterTokenTask(context, token).execute(new Boolean[0]);
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    public class RegisterTokenTask   extends BackgroundTask<Boolean, Boolean, Boolean> {
        SharedPreferences prefs;

        /**
         * Loading the current user is attempted, and any exception falls back to creating a new
         * UserObject.
         */
        public RegisterTokenTask(Context context, String token) {
            this.prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
            this.prefs.edit();
            AppConfig.getBaseUrl();
            try {
                UserObject.get_current_user(context);
            } catch (Exception x) {
                new UserObject();
            }
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            subscribeToTopic();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            return true;
        }

        /**
         * The subscription task returned by Firebase is not awaited, so its outcome is not
         * checked.
         */
        public void subscribeToTopic() {
            FirebaseMessaging.getInstance()
                    .subscribeToTopic("com_multiplatform_cheshmak_tikotak2");
        }


        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

}
