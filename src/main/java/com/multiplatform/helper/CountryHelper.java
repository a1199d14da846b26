package com.multiplatform.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.multiplatform.model.CountryObject;

import java.util.LinkedList;

import okhttp3.a0;
import okhttp3.s;
import okhttp3.y;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryHelper {

    String webservice = "";

    public CountryHelper(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("init", 0);
        CountryObject countryObject = new CountryObject();

        LinkedList<CountryObject>
                countries_list = new LinkedList<CountryObject>();

        try {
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
            prefs = context.getSharedPreferences("init", 0);
            SharedPreferences.Editor edit = prefs.edit();

            webservice = AppConfig.getWebservice();
        }

        @Override
        protected Boolean doInBackground(Boolean... objects) {

            String res = postRequest("get_countries");
            if (res == null)
                return false;

            String result2 = com.multiplatform.helper.ResponseParser.decodeResponse(res);
            String result = result2;

            if (result != null && !result.trim().equals("")) {

                try {
                    JSONObject jLocaleRequest = new JSONObject(result);
                    String answ = jLocaleRequest.getString("result");

                    if (answ.trim().equals("true")) {
                        AppHelper.saveCountriesJson(context, jLocaleRequest.getString("list"));
                    }
                } catch (Exception e) {
                }
            }


            return true;
        }
    }

    public String postRequest(String action) {

        s requestBody = new s.a()
                .b();

        a0.a requestBuilder;

        try {

            y client = new y();
            requestBuilder = new a0.a();
            requestBuilder.i(webservice + action);
            requestBuilder.a("token", EasyGPS.generateSessionToken());
            requestBuilder.g(requestBody);

            a0 request = requestBuilder.b();

            String responseString = client.a(request).h().h().e0();

            return responseString;


        } catch (Exception e) {
        }

        return null;
    }
}
