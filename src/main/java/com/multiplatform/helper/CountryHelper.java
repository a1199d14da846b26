/*
 * Makes sure a country list is cached. The constructor parses the countries_json array from the
 * init preferences, and if that yields nothing it starts CountriesFetchTask. The task posts
 * get_countries and saves the returned list through AppHelper.saveCountriesJson. The parsed list
 * is not kept after the constructor returns. The task constructor fills the shared webservice
 * field, which postRequest prepends to the action.
 */
package com.multiplatform.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.multiplatform.model.CountryObject;

import java.util.LinkedList;

import okhttp3.Request;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryHelper {

    String webservice = "";

    public CountryHelper(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("init", Context.MODE_PRIVATE);

        LinkedList<CountryObject>
                countries_list = new LinkedList<CountryObject>();

        try {
            // A missing entry defaults to "[]". Any parse exception is swallowed and leaves the
            // list empty, so the fetch below still runs.
            ResponseParser.parseCountries(context, new JSONArray(prefs.getString("countries_json", "[]")), countries_list);
        } catch (Exception e) {
        }

        if (countries_list.size() == 0) {
            new CountriesFetchTask(context).execute();
        }
    }

    public class CountriesFetchTask extends BackgroundTask<Boolean, Boolean, Boolean> {

        SharedPreferences prefs;
        Context context;

        public CountriesFetchTask(Context context) {
            this.context = context;
            prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();

            // Sets the outer webservice field that postRequest reads; until then the base is
            // empty.
            webservice = AppConfig.getBaseUrl();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            String res = postRequest("get_countries");
            if (res == null)
                return false;

            String result = ResponseParser.decodeText(res);

            // Blank or undecodable text is ignored, and JSON errors are swallowed. In both cases
            // the task still returns true; it returns false only when no response arrived.
            if (result != null && !result.trim().equals("")) {

                try {
                    JSONObject jResult = new JSONObject(result);
                    String answ = jResult.getString("result");

                    // Only a result of "true" saves anything, and the list field is stored as its
                    // raw JSON string.
                    if (answ.trim().equals("true")) {
                        AppHelper.saveCountriesJson(context, jResult.getString("list"));
                    }
                } catch (Exception e) {
                }
            }


            return true;
        }
    }

    /**
     * Sends an empty form with a fresh session-token header and blocks until the reply arrives.
     * Any exception, including a missing body, yields null.
     */
    public String postRequest(String action) {

        FormBody requestBody = new FormBody.Builder()
                .build();

        Request.Builder requestBuilder;

        try {

            OkHttpClient client = new OkHttpClient();
            requestBuilder = new Request.Builder();
            requestBuilder.url(webservice + action);
            requestBuilder.addHeader("token", EasyGPS.generateSessionToken());
            requestBuilder.post(requestBody);

            Request request = requestBuilder.build();

            return client.newCall(request).execute().body().string();


        } catch (Exception e) {
        }

        return null;
    }
}
