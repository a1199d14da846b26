/*
 * Binds user profiles, and native ads placed in the same list, to explore rows, and runs an undo
 * flow for disliked users. A row's undo button opens a dialog whose button loads a rewarded ad
 * through RewardLoadCallback. When that ad is dismissed with the reward earned, FullScreenCallback
 * starts UndoTask. UndoTask posts undo_dislike through sendUserAction and shows failures as
 * toasts; on success it opens UserInfoActivity. The callbacks share package fields: undoDialog and
 * loadingView belong to the latest dialog, adLoading blocks overlapping loads, and rewardEarned
 * records the current ad's reward.
 */
package app.list.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.gson.Gson;
import com.multiplatform.cheshmak.ExploreListActivity;
import com.multiplatform.cheshmak.R;
import com.multiplatform.cheshmak.UserInfoActivity;
import com.multiplatform.enums.UserActionType;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.model.UserObject;

import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAdapter extends BaseAdapter implements Filterable {
    public LinkedList<UserObject> users;
    public Context context;
    /**
     * Each row's undo button shows only while this is true and the hosting ExploreListActivity's
     * actionType is dislike.
     */
    public boolean undoEnabled = false;
    /**
     * Prefix for every API path sent by sendUserAction.
     */
    String baseUrl = "";
    private Filter filter;
    SharedPreferences prefs;
    /**
     * RewardEarnedListener and UndoTask write flags through this editor with commit.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Each showUndoDialog call replaces undoDialog and loadingView, so the ad callbacks and
     * UndoTask act on the most recently opened dialog. loadingView stays null until the first
     * dialog is shown, and its uses sit in try blocks.
     */
    Dialog undoDialog;
    View loadingView;
    RewardedAd rewardedAd;

    UserObject currentUser = null;
    /**
     * adLoading is true from the start of a load until the ad shows or fails, and showRewardedAd
     * ignores calls in that window. rewardEarned is cleared per load and set by
     * RewardEarnedListener.
     */
    boolean adLoading = false;
    boolean rewardEarned = false;

    public UserAdapter(LinkedList<UserObject> users, Context context) {

        this.context = context;
        this.users = users;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        prefs = this.context.getSharedPreferences("init",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        baseUrl = AppConfig.getBaseUrl();

        // The current user, read once here; its id is sent as user_id in every user action.
        currentUser = UserObject.get_current_user(context);

    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parentView)
    {
        View v = convertView;
        UserViewHolder holder;

        // Inflates a row only when no recycled one is offered; later binds reuse the holder stored
        // in the tag.
        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = inflater.inflate(R.layout.row_explore, null);

            holder = new UserViewHolder(v);
            v.setTag(holder);
        }
        else
            holder = (UserViewHolder) v.getTag();

        Glide.with(context)
                .load(users.get(position).image1)
                .into(holder.avatar);

        holder.nameView.setText(users.get(position).first_name);
        holder.countryView.setText(context.getString(R.string.country)+" : "+users.get(position).country.name);
        holder.ageView.setText(context.getString(R.string.age)+" : "+users.get(position).age);

        // Turns a stamp shaped like "YYYY-MM-DDThh:mm:ss.000000Z" into "YYYY-MM-DD hh:mm:ss". It
        // swaps T for a space and keeps only the part before the first dot; if splitting throws,
        // the catch removes the fixed suffix instead.
        String date = users.get(position).date.replace("T", " ");
        try {
            date = date.split("\\.")[0];
        } catch (Exception e) {
            date = date.replace(".000000Z", "");
        }
        // If formatDate throws, the row shows the unformatted stamp.
        try {
            date = AppHelper.formatDate(date);
        } catch (Exception e) {
        }

        holder.dateView.setText(date);

        // The VIP and verified flags are the string "1". Both branches run so recycled rows do not
        // keep the previous user's icons.
        if(users.get(position).vip_type.equals("1"))
            holder.vipIcon.setVisibility(View.VISIBLE);
        else
            holder.vipIcon.setVisibility(View.GONE);

        if(users.get(position).is_verified.equals("1"))
            holder.verifiedIcon.setVisibility(View.VISIBLE);
        else
            holder.verifiedIcon.setVisibility(View.GONE);

        // The cast works only when the adapter lives in ExploreListActivity. Otherwise it throws,
        // the catch swallows it, and the undo button keeps its current visibility.
        try {
            if (((ExploreListActivity) context).actionType == UserActionType.dislike && undoEnabled)
                holder.undoButton.setVisibility(View.VISIBLE);
            else
                holder.undoButton.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        // The listener is replaced on every bind because a recycled row may now stand for a
        // different position.
        holder.undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUndoDialog(position);
            }
        });

        // A row shows an ad only when it is marked as an ad, marked loaded and holds a native ad
        // object; otherwise the ad template is hidden.
        if (users.get(position).is_ads && users.get(position).loaded_ads && users.get(position).native_ads != null) {
            holder.adView.setVisibility(View.VISIBLE);

            NativeTemplateStyle.Builder styleBuilder = new NativeTemplateStyle.Builder();

            // Styles the template with background1_color as its main background and error_color
            // behind the primary text.
            ColorDrawable mainBackgroundColor = new ColorDrawable(ContextCompat.getColor(context, R.color.background1_color));
            styleBuilder.withMainBackgroundColor(mainBackgroundColor);

            ColorDrawable fontPrimaryColor = new ColorDrawable(ContextCompat.getColor(context, R.color.error_color));
            styleBuilder.withPrimaryTextBackgroundColor(fontPrimaryColor);
            NativeTemplateStyle styles = styleBuilder.build();
            holder.adView.setStyles(styles);
            holder.adView.setNativeAd(users.get(position).native_ads);
        } else
            holder.adView.setVisibility(View.GONE);


        return v;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new EmptyFilter();

        return filter;
    }

    /**
     * Leaves users untouched: the result list is always empty and publishResults ignores it, so a
     * filter request only causes a redraw.
     */
    public class EmptyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            final LinkedList<UserObject> nlist = new LinkedList<UserObject>();
            String filterString = constraint.toString().toLowerCase();

            filterResults.count = nlist.size();
            filterResults.values = nlist;

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            notifyDataSetChanged();
        }

    }


    /**
     * Posts the current user's id and the row user's id to baseUrl + apiName and returns the raw
     * response body. It returns null if building, sending or reading the request throws. The JSON
     * {user_id, second_user_id} is encoded by TextDecoder.encode into one form field named param,
     * and a token header comes from EasyGPS.generateSessionToken. The call blocks until the server
     * answers, which is why UndoTask makes it in doInBackground.
     */
    public String sendUserAction(String apiName, int position) {

        FormBody.Builder formBuilder = new FormBody.Builder();
        JSONObject param_obj = new JSONObject();
        // A failure while filling the object is swallowed, and the request is still sent with
        // whatever keys were added.
        try {
            param_obj.put("user_id", currentUser.id); // Set Request parameter
            param_obj.put("second_user_id", users.get(position).id); // Set Request parameter
        } catch (Exception ee) {
        }
        formBuilder.add("param", TextDecoder.encode(param_obj.toString()));

        FormBody formBody = formBuilder.build();

        try {

            OkHttpClient client = new OkHttpClient();

            Request.Builder requestBuilder = new Request.Builder();
            String token = EasyGPS.generateSessionToken();
            requestBuilder.addHeader("token",token);
            requestBuilder.url(baseUrl+ apiName); // Set request url
            requestBuilder.post(formBody);

            Call response = client.newCall(requestBuilder.build());
            // execute is synchronous; any exception from the call or from reading the body lands
            // in the catch and is returned as null.
            String responseString = response.execute().body().string();

            return responseString;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts loading a rewarded ad for position, and RewardLoadCallback shows it once loaded. A
     * second tap while a load is pending returns at once, and rewardEarned is cleared so a reward
     * from an earlier ad cannot trigger the undo.
     */
    public void showRewardedAd(int position) {
        if (adLoading)
            return;

        adLoading = true;
        rewardEarned = false;
        try {
            loadingView.setVisibility(View.VISIBLE);
        } catch (Exception ee) {

        }

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, context.getString(R.string.admob_unit_id_reward), adRequest, new RewardLoadCallback(this, position));
    }


    /**
     * Sends the undo_dislike action for one row. The outcome becomes a toast or, on success, the
     * opening of that user's profile.
     */
    public class UndoTask extends BackgroundTask<Boolean, Boolean, Boolean> {

        int status = 0; // 0:Success | 1:Connection Error | 2:Custom Error | 3:Programming Error
        /**
         * The row index passed from the ad callback; the same user is sent to the server and
         * opened on success.
         */
        int position =0;

        public UndoTask(int pos) {
            this.position = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loadingView.setVisibility(View.VISIBLE);
            }
            catch (Exception ee) {

            }
        }

        /**
         * Maps the outcome to status. No response, or an empty decoded one, gives 1; a result
         * field of "true" gives 0; any other result gives 2. Unparseable JSON or a missing result
         * field gives 3, since org.json's getString throws JSONException for a missing key.
         */
        @Override
        protected Boolean doInBackground(Boolean... params) {

            String api_action = "undo_dislike";

            String responseString = sendUserAction(api_action, position);
            if (responseString == null) {
                status = 1;
                return false;
            } else
                responseString = ResponseParser.decodeText(responseString); // Decode response

            // Decoding happens before this check, so a body that decodes to nothing or to blanks
            // counts as a connection error.
            if (responseString == null || responseString.trim().equals("")) {
                status = 1;
                return false;
            }

            try {
                JSONObject resultJson = new JSONObject(responseString);
                String result = resultJson.getString("result");

                if (result.trim().equals("true")) {
                    status = 0;
                    return true;
                } else {
                    status = 2;
                    return false;
                }
            } catch (JSONException e) {
                status = 3;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The loading view and the dialog are closed for every outcome before status decides
            // which message to show.
            try {
                loadingView.setVisibility(View.GONE);
            }
            catch (Exception ee) {

            }
            try {
                undoDialog.dismiss();
            } catch (Exception ee) { }


            // Statuses 2 and 3 show the same programm_error message; only 1 gets the connection
            // message.
            if (status==1)
                AppHelper.showToast(context.getString(R.string.connection_error),"red",context);
            else if (status==3)
                AppHelper.showToast(context.getString(R.string.programm_error),"red",context);
            else if (status==2)
            {
                AppHelper.showToast(context.getString(R.string.programm_error),"red",context);
            }
            else if (status==0) {
                try {
                    undoDialog.dismiss();
                } catch (Exception ee) { }

                // The extra carries a UserObject with only user_id, id and chatid, serialised by
                // Gson under "data". reload_list is committed before the new screen starts.
                Intent intent = new Intent(context, UserInfoActivity.class);
                UserObject obj = new UserObject();
                obj.user_id = users.get(position).user_id;
                obj.id = users.get(position).id;
                obj.chatid = users.get(position).chatid;
                intent.putExtra("data", new Gson().toJson(obj));
                prefsEditor.putBoolean("reload_list", true).commit();
                context.startActivity(intent);
            }

        }

    }

    /**
     * Builds and shows the undo dialog for one row and points undoDialog and loadingView at it, so
     * the ad callbacks and UndoTask close and update this dialog.
     */
    public void showUndoDialog(int position)
    {
        View layout = View.inflate(context, R.layout.dialog_undo_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.CustomDialog);
        builder.setView(layout);

        // Tapping the dialog's background view closes it.
        layout.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(undoDialog != null) {
                    undoDialog.dismiss();
                }
            }
        });

        layout.findViewById(R.id.cardview).setVisibility(View.VISIBLE);

        loadingView = layout.findViewById(R.id.loading_undo);

        layout.findViewById(R.id.undo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardedAd(position);
            }
        });

        undoDialog = builder.create();
        // Android requires window features to be requested before the dialog's content is shown.
        // The transparent window background leaves only the inflated layout's own drawing visible.
        undoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        undoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        undoDialog.show();
    }
}
