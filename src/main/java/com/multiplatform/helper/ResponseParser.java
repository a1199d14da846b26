/*
 * Turns JSON from server responses into CountryObject, UserObject and NotificationObject instances
 * and appends them to lists owned by the caller. The list methods walk the array by index, hand
 * each element to a per-item parser, and add whatever it returns. parseUser serves both the plain
 * user list and the user-action list. Every single-field read sits in its own try block, so an
 * absent or wrongly typed key leaves only that field at its default while the rest of the object
 * still fills. A missing user id is the only thing that rejects a record.
 */
package com.multiplatform.helper;

import android.content.Context;

import com.multiplatform.enums.UserActionType;
import com.multiplatform.model.CountryObject;
import com.multiplatform.model.NotificationObject;
import com.multiplatform.model.UserObject;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: every method is static and writes only into the objects and lists it is given.
 */
public class ResponseParser {

    /**
     * Appends one CountryObject per element in array order without clearing the list first, so
     * repeated calls accumulate. If an element is not a JSON object, getJSONObject throws
     * JSONException out of the method, and the items already added stay in the list.
     */
    public static void parseCountries(Context context, JSONArray arr, LinkedList<CountryObject> list) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject jObject = arr.getJSONObject(i);
            CountryObject item = parseCountry(jObject, context);
            if (item != null)
                list.add(item);
        }
    }

    /**
     * Copies eleven string keys into a fresh CountryObject. getString also turns numeric and
     * boolean values into strings, so an id of 7 is stored as "7". A key that is absent throws,
     * and the catch swallows it, so that field keeps its initial value.
     */
    public static CountryObject parseCountry(JSONObject jObject, Context context) {
        CountryObject item = new CountryObject();
        // Each key gets its own try so that one missing key does not skip the keys after it.
        try {
            item.id = jObject.getString("id");
        } catch (Exception ignored) {
        }
        try {
            item.name = jObject.getString("name");
        } catch (Exception ignored) {
        }
        try {
            item.code = jObject.getString("code");
        } catch (Exception ignored) {
        }
        try {
            item.parent = jObject.getString("parent");
        } catch (Exception ignored) {
        }
        try {
            item.code_number = jObject.getString("code_number");
        } catch (Exception ignored) {
        }
        try {
            item.flag_image = jObject.getString("flag_image");
        } catch (Exception ignored) {
        }
        try {
            item.center_latitude = jObject.getString("center_latitude");
        } catch (Exception ignored) {
        }
        try {
            item.center_longitude = jObject.getString("center_longitude");
        } catch (Exception ignored) {
        }
        try {
            item.region = jObject.getString("region");
        } catch (Exception ignored) {
        }
        try {
            item.is_city = jObject.getString("is_city");
        } catch (Exception ignored) {
        }
        try {
            item.is_capital = jObject.getString("is_capital");
        } catch (Exception ignored) {
        }
        return item;
    }

    /**
     * Each element wraps another user, under "user" when type is pass and under "second_user" for
     * every other type, along with a created_at timestamp. That timestamp is copied into the
     * user's date. A failure inside one element drops only that element, whether the wrapper is
     * missing, the user is rejected or created_at is absent. An element that is not an object
     * still throws out of the loop.
     */
    public static void parseUserActions(Context context, JSONArray arr, LinkedList<UserObject> list, UserActionType type) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject jObject = arr.getJSONObject(i);
            try {
                UserObject item;
                if (type == UserActionType.pass) {
                    item = parseUser(context, jObject.getJSONObject("user"));
                } else {
                    item = parseUser(context, jObject.getJSONObject("second_user"));
                }
                // The date is read after the null check. If created_at is missing, the read throws
                // into the catch and the user already built is discarded rather than added without
                // a date.
                if (item != null) {
                    item.date = jObject.getString("created_at");
                    list.add(item);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Falls back to the raw input if TextDecoder.decode throws, so a failed decode yields the
     * original text instead of an exception.
     */
    public static String decodeText(String str) {
        try {
            return TextDecoder.decode(str);
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * Passes each element to the NotificationObject constructor. A constructor that throws drops
     * only that element. An element that is not an object throws JSONException before the try and
     * ends the loop.
     */
    public static void parseNotifications(Context context, JSONArray arr, LinkedList<NotificationObject> list) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject jObject = arr.getJSONObject(i);
            try {
                NotificationObject item = new NotificationObject(arr.getJSONObject(i));
                list.add(item);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps one user JSON object onto a new UserObject. Every value except the id and
     * can_change_gender passes through item.clean_null before it is stored. Blocks depend on their
     * order: the country lookup further down reads the country_code stored just before it.
     */
    public static UserObject parseUser(Context context, JSONObject jObject) {
        UserObject item = new UserObject();
        // The id is the only required key. Without it the method returns null, and every list
        // parser here skips null users. The same string is stored in both user_id and id.
        try {
            item.user_id = item.id = jObject.getString("id"); // Get user id
        } catch (Exception e) {
            return null;
        }
        try {
            item.mobile = item.clean_null(item.mobile = jObject.getString("mobile"));
        } catch (Exception ignored) {
        }
        try {
            item.state = item.clean_null(jObject.getString("state"));
        } catch (Exception ignored) {
        }
        try {
            item.mobile = item.clean_null(jObject.getString("mobile"));
        } catch (Exception ignored) {
        }
        try {
            item.password = item.clean_null(jObject.getString("password"));
        } catch (Exception ignored) {
        }
        try {
            item.email = item.clean_null(jObject.getString("email"));
        } catch (Exception ignored) {
        }
        try {
            item.username = item.clean_null(jObject.getString("username"));
        } catch (Exception ignored) {
        }
        try {
            item.first_name = item.clean_null(jObject.getString("first_name"));
        } catch (Exception ignored) {
        }
        try {
            item.last_name = item.clean_null(jObject.getString("last_name"));
        } catch (Exception ignored) {
        }
        try {
            item.birthday = item.clean_null(jObject.getString("birthday"));
        } catch (Exception ignored) {
        }
        try {
            item.age = item.clean_null(jObject.getString("age"));
        } catch (Exception ignored) {
        }
        try {
            item.device = item.clean_null(jObject.getString("device"));
        } catch (Exception ignored) {
        }
        try {
            item.full_name = item.clean_null(jObject.getString("full_name"));
        } catch (Exception ignored) {
        }
        try {
            item.telegram = item.clean_null(jObject.getString("telegram"));
        } catch (Exception ignored) {
        }
        try {
            item.twitter = item.clean_null(jObject.getString("twitter"));
        } catch (Exception ignored) {
        }
        try {
            item.instagram = item.clean_null(jObject.getString("instagram"));
        } catch (Exception ignored) {
        }
        try {
            item.linkedin = item.clean_null(jObject.getString("linkedin"));
        } catch (Exception ignored) {
        }
        try {
            item.facebok = item.clean_null(jObject.getString("facebok"));
        } catch (Exception ignored) {
        }
        try {
            item.youtube = item.clean_null(jObject.getString("youtube"));
        } catch (Exception ignored) {
        }
        try {
            item.website = item.clean_null(jObject.getString("website"));
        } catch (Exception ignored) {
        }
        try {
            item.gmail = item.clean_null(jObject.getString("gmail"));
        } catch (Exception ignored) {
        }
        try {
            item.whatsapp = item.clean_null(jObject.getString("whatsapp"));
        } catch (Exception ignored) {
        }
        try {
            item.image_selfie = item.clean_null(jObject.getString("image_selfie"));
        } catch (Exception ignored) {
        }
        try {
            item.image = item.clean_null(jObject.getString("image"));
        } catch (Exception ignored) {
        }
        try {
            item.image1 = item.clean_null(jObject.getString("image1"));
        } catch (Exception ignored) {
        }
        try {
            item.image2 = item.clean_null(jObject.getString("image2"));
        } catch (Exception ignored) {
        }
        try {
            item.image3 = item.clean_null(jObject.getString("image3"));
        } catch (Exception ignored) {
        }
        try {
            item.image4 = item.clean_null(jObject.getString("image4"));
        } catch (Exception ignored) {
        }
        try {
            item.image5 = item.clean_null(jObject.getString("image5"));
        } catch (Exception ignored) {
        }
        try {
            item.image6 = item.clean_null(jObject.getString("image6"));
        } catch (Exception ignored) {
        }
        try {
            item.image7 = item.clean_null(jObject.getString("image7"));
        } catch (Exception ignored) {
        }
        try {
            item.image8 = item.clean_null(jObject.getString("image8"));
        } catch (Exception ignored) {
        }
        try {
            item.image9 = item.clean_null(jObject.getString("image9"));
        } catch (Exception ignored) {
        }
        try {
            item.image10 = item.clean_null(jObject.getString("image10"));
        } catch (Exception ignored) {
        }
        try {
            item.gender = item.clean_null(jObject.getString("gender"));
        } catch (Exception ignored) {
        }
        try {
            item.education = item.clean_null(jObject.getString("education"));
        } catch (Exception ignored) {
        }
        try {
            item.color_skin = item.clean_null(jObject.getString("color_skin"));
        } catch (Exception ignored) {
        }
        try {
            item.color_eyes = item.clean_null(jObject.getString("color_eyes"));
        } catch (Exception ignored) {
        }
        try {
            item.color_hair = item.clean_null(jObject.getString("color_hair"));
        } catch (Exception ignored) {
        }
        try {
            item.weight = item.clean_null(jObject.getString("weight"));
        } catch (Exception ignored) {
        }
        try {
            item.height = item.clean_null(jObject.getString("height"));
        } catch (Exception ignored) {
        }
        try {
            item.job = item.clean_null(jObject.getString("job"));
        } catch (Exception ignored) {
        }
        try {
            item.marriage_status = item.clean_null(jObject.getString("marriage_status"));
        } catch (Exception ignored) {
        }
        // The status text may arrive Base64-encoded. It is decoded only when AppHelper.isBase64
        // reports true, then always passed through AppHelper.unescapeText. All three steps share
        // one try, so a failure keeps the last value that succeeded; if decodeBase64 throws, for
        // example, the field stays as the still-encoded text.
        try {
            item.status = item.clean_null(jObject.getString("status"));
            boolean isbase64 = AppHelper.isBase64(item.status);
            if (isbase64) {
                item.status = AppHelper.decodeBase64(item.status);
            }
            item.status = AppHelper.unescapeText(item.status);
        } catch (Exception ignored) {
        }
        // Same decode-then-unescape sequence and failure behaviour as status.
        try {
            item.about = item.clean_null(jObject.getString("about"));
            boolean isbase64 = AppHelper.isBase64(item.about);
            if (isbase64) {
                item.about = AppHelper.decodeBase64(item.about);
            }
            item.about = AppHelper.unescapeText(item.about);
        } catch (Exception ignored) {
        }
        try {
            item.religion = item.clean_null(jObject.getString("religion"));
        } catch (Exception ignored) {
        }
        try {
            item.latitude = item.clean_null(jObject.getString("latitude"));
        } catch (Exception ignored) {
        }
        try {
            item.longitude = item.clean_null(jObject.getString("longitude"));
        } catch (Exception ignored) {
        }
        try {
            item.discoverable = item.clean_null(jObject.getString("discoverable"));
        } catch (Exception ignored) {
        }
        try {
            // The JSON key is "private", but private is a Java keyword, so the value goes into
            // private_account.
            item.private_account = item.clean_null(jObject.getString("private"));
        } catch (Exception ignored) {
        }
        try {
            item.user_favorite = item.clean_null(jObject.getString("user_favorite"));
        } catch (Exception ignored) {
        }

        try {
            item.country_code = item.clean_null(jObject.getString("country_code"));
        } catch (Exception e) {
        }
        try {
            // Must come after the country_code block, because it resolves country from the code
            // stored there using the given context. If country_code was absent, the lookup gets the
            // field's initial value, and any exception leaves country unset.
            item.country = AppHelper.getCountryByCode(context, item.country_code);
        } catch (Exception e) {
        }
        try {
            item.is_verified = item.clean_null(jObject.getString("is_verified"));
        } catch (Exception ignored) {
        }
        try {
            // Only the exact strings "1" and "true" set the flag. "0", "false" or "TRUE" all clear
            // it. A missing key throws before either branch, so the field keeps its default.
            if (jObject.getString("can_change_gender").equals("1") || jObject.getString("can_change_gender").equals("true")) {
                item.can_change_gender = true;
            } else {
                item.can_change_gender = false;
            }
        } catch (Exception ignored) {
        }
        try {
            item.token = item.clean_null(jObject.getString("token"));
        } catch (Exception ignored) {
        }
        try {
            item.chpass = item.clean_null(jObject.getString("chpass"));
        } catch (Exception ignored) {
        }
        try {
            item.chatid = item.clean_null(jObject.getString("chatid"));
        } catch (Exception ignored) {
        }
        try {
            item.chlogin = item.clean_null(jObject.getString("chlogin"));
        } catch (Exception ignored) {
        }
        try {
            item.recover_conversation = item.clean_null(jObject.getString("recover_conversation"));
        } catch (Exception ignored) {
        }
        return item;
    }

    /**
     * Appends one UserObject per element, skipping elements without an id and any element whose
     * parse throws. As in parseCountries, an element that is not an object throws JSONException
     * out of the method, and earlier items stay added.
     */
    public static void parseUsers(Context context, JSONArray arr, LinkedList<UserObject> list) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject jObject = arr.getJSONObject(i);
            try {
                UserObject item = parseUser(context, jObject);
                if (item != null)
                    list.add(item);
            } catch (Exception ignored) {
            }
        }
    }
}
