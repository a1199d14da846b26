package com.multiplatform.model;

import android.content.Intent;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A notification from a push or from get_notifications. gender, country_code, education,
 * min_age and max_age are the audience the server aimed it at (blank: everyone); is_show applies
 * them to the signed-in user. requestCode is new for every object, so each posted notification
 * keeps its own pending intent.
 */
public class NotificationObject {
    private static final AtomicInteger counter = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    public String id = "", type = "", title = "", content = "", image = "", video_link = "";
    public String chatid = "", user_id = "", dective_user_ids = "";
    public String gender = "", country_code = "", education = "", min_age = "", max_age = "";
    public int requestCode = counter.incrementAndGet();
    public int notification_id = requestCode;
    public transient Intent intent;

    public NotificationObject() {
    }

    public NotificationObject(JSONObject json) {
        id = json.optString("id");
        type = json.optString("type");
        title = json.optString("title");
        content = json.optString("content");
        image = json.optString("image");
        video_link = json.optString("video_link");
        chatid = json.optString("chatid");
        user_id = json.optString("user_id");
        dective_user_ids = json.optString("dective_user_ids");
        gender = json.optString("gender");
        country_code = json.optString("country_code");
        education = json.optString("education");
        min_age = json.optString("min_age");
        max_age = json.optString("max_age");
    }

    /**
     * True when the user is in the audience: each target set on both sides must match, and an
     * age outside min_age..max_age hides it.
     */
    public boolean is_show(UserObject user) {
        if (!user_id.trim().equals("") && !user_id.equals(user.id))
            return false;
        if (!gender.trim().equals("") && !user.gender.trim().equals("") && !gender.equals(user.gender))
            return false;
        if (!country_code.trim().equals("") && !user.country_code.trim().equals("") && !country_code.equals(user.country_code))
            return false;
        if (!education.trim().equals("") && !user.education.trim().equals("") && !education.equals(user.education))
            return false;
        try {
            int age = Integer.parseInt(user.age.trim());
            if (!min_age.trim().equals("") && age < Integer.parseInt(min_age.trim()))
                return false;
            if (!max_age.trim().equals("") && age > Integer.parseInt(max_age.trim()))
                return false;
        } catch (NumberFormatException ignored) {
        }
        return true;
    }
}
