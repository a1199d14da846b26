/*
 * Static helpers for an Android app's UI feedback, text and Base64 conversion, device info, image
 * handling, and a one-time scheduled notification. Several methods share the private "init"
 * preferences file. saveCountriesJson writes the "countries_json" key, and getCountriesJson and
 * getCountryByCode read it, defaulting to "[]", so lookups find nothing until a save has run.
 * Image file work happens under getAppDirectory. copyUriToTempFile and getTempImagePath share one
 * temp.jpeg, so each copy replaces the last. Most methods swallow exceptions and return a fallback
 * value instead of throwing.
 */
package com.multiplatform.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.multiplatform.cheshmak.NotifyWorker;
import com.multiplatform.cheshmak.R;
import com.multiplatform.enums.GenderTypes;
import com.multiplatform.enums.UserActionType;
import com.multiplatform.model.CountryObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class AppHelper {

    //region Methods
    public static void showToast(String message,String type,Context context) {
        // A "red" type maps to Toasty's error style and "green" to success; any other string gives
        // the plain style, while a null type throws here.
        if (type.equals("red")) {
            es.dmoral.toasty.Toasty.error(context, message, Toast.LENGTH_SHORT, true).show();
        }
        else if (type.equals("green")) {
            es.dmoral.toasty.Toasty.success(context, message, Toast.LENGTH_SHORT, true).show();
        }
        else{
            es.dmoral.toasty.Toasty.normal(context, message, Toast.LENGTH_SHORT).show();
        }
    }
    public static void saveCountriesJson(Context context, String json){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("init", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // commit writes synchronously, so getCountriesJson called right after sees the new value.
        editor.putString("countries_json",json).commit();

    }
    public static boolean isEmail(String input) {
        if (input.startsWith("www.")) {
            return false;
        }else if (input.startsWith("http")) {
            return false;
        }else if (input.startsWith("https")) {
            return false;
        }

        return Patterns.EMAIL_ADDRESS.matcher(input).matches();
    }
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The circle is centred and its radius is half the width, so for a 200x100 bitmap it has
        // radius 100 around (100,50) and is clipped top and bottom.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        // SRC_IN keeps the source bitmap's pixels only where the circle was painted, leaving the
        // rest transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
    public static String decodeBase64(String str) {
        String str_backup=str;
        try {
            byte[] bytes = Base64.decode(str,Base64.NO_WRAP);
            // On any decode failure, such as an invalid Base64 character, the catch returns the
            // input unchanged, so callers cannot tell decoded text from a failure.
            str = new String(bytes,"UTF-8");
        } catch (Exception e) {
            str = str_backup;
        }

        return str;
    }
    public static String encodeBase64(String str) {
        String str_backup=str;
        try {
            byte[] bytes = str.getBytes("UTF-8");
            // NO_WRAP keeps the result on one line, matching the flag decodeBase64 uses.
            str = Base64.encodeToString(bytes ,Base64.NO_WRAP);
        } catch (Exception e) {
            str = str_backup;
        }

        return str;
    }
    public static float distanceBetween(String lat1,String lng1, String lat2,String lng2) {
        float distance=0;
        try {
            Location locationA = new Location("");
            locationA.setLatitude(Double.valueOf(lat1.trim()));
            locationA.setLongitude(Double.valueOf(lng1.trim()));

            Location locationB = new Location("");
            locationB.setLatitude(Double.valueOf(lat2.trim()));
            locationB.setLongitude(Double.valueOf(lng2.trim()));

            // The result is in metres; an unparseable or null coordinate makes the catch return 0,
            // the same as two identical points.
            distance = locationA.distanceTo(locationB);
        } catch (Exception e) {
            distance=0;
        }
        return distance;//m

    }
    public static void hideKeyboard(Context context) {
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = ((Activity)context).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    public static String formatDate(String input){
        String output=input;
        try {
            // Input is read as UTC "yyyy-MM-dd HH:mm:ss" and re-emitted in the device's default
            // zone; text in any other shape comes back unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = sdf.parse(input);

            sdf = new SimpleDateFormat("dd MMM yyyy , HH:mm:ss");
            sdf.setTimeZone(TimeZone.getDefault());
             output=sdf.format(d);

        } catch ( Exception ex ) {
            output=input;
        }
        return output;
    }
    public static LatLng obfuscateLatLng(double lat, double lng){

        Random random_gen=new Random();
        int min=200;//meter
        int max=400;//meter
        // nextInt(200) + 200 gives a whole number of metres from 200 to 399.
        int random = random_gen.nextInt(max - min) + min;
        double obfuscate=random;

        double d_lat=lat;
        double d_lng=lng;

        // For example, 300 metres becomes about 0.00267 degrees, which is added to the latitude.
        obfuscate=0.0000089 * obfuscate; //=1 meter

        d_lat=d_lat+obfuscate;
        // The longitude shift is the same value divided by cos(lat * 0.018). Both offsets are
        // added, so the latitude always moves up.
        d_lng=d_lng+ (obfuscate/Math.cos(lat * 0.018));

        LatLng latLng=new LatLng(d_lat,d_lng);
        return latLng;
    }
    public static String decodeText(String s) {
        return TextDecoder.decode(s);
    }
    public static CountryObject getCountryByCode(Context context, String code){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("init", Context.MODE_PRIVATE);

        CountryObject country=new CountryObject();
        LinkedList<CountryObject> countries = new LinkedList<CountryObject>();
        try {
            // Parsing failures are swallowed, leaving the list empty.
            JSONArray json=new JSONArray(pref.getString("countries_json","[]"));
            ResponseParser.parseCountries(context,json,countries);
        } catch (Exception e) {
        }

        for (int i=0;i<countries.size();i++){
            // Only the first matching code is returned. With no match, or an empty list, the
            // caller gets a fresh empty CountryObject and never null. A country whose code is null
            // makes equals throw here.
            if(countries.get(i).code.equals(code)){
                country=countries.get(i);
                break;
            }

        }
        return country;
    }
    public static String getAndroidVersionInfo() {
        StringBuilder strBuilder = new StringBuilder();

        String versionRelease = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;

        strBuilder.append("Android SDK: ").append(sdkVersion);
        strBuilder.append(" (");
        strBuilder.append(versionRelease);
        strBuilder.append(")");
        return strBuilder.toString(); //output: Android SDK: 19 (4.4)
    }
    public static String getDeviceInfo() {
        StringBuilder strBuilder = new StringBuilder();

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        strBuilder.append("(").append(manufacturer);
        strBuilder.append(") ");
        strBuilder.append(model);
        strBuilder.append(" - ").append(product);
        return strBuilder.toString(); //output: (HTC) HTC Desire HD A9191 - htc_ace
    }
    public static String getAndroidId(Context context) {
        String androidID="";
        try {
            androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
        }
        // Any failure or a null setting becomes "", so callers always get a non-null string.
        if(androidID == null)
            androidID="";
        return androidID;
    }
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String result=null;
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            // Only the MediaStore DATA column is requested. If the query returns null, the
            // exception path runs and the method returns null.
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // With no rows, result stays null; the cursor is closed on both the normal and the
            // exception path.
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }catch (Exception e){
            if (cursor != null)
                cursor.close();
        }
        return result;
    }
    public static String getCountriesJson(Context context){
        return context.getApplicationContext().getSharedPreferences("init", Context.MODE_PRIVATE).getString("countries_json","[]");
    }
    public static Bitmap getDefaultAvatar(Context context,String male_female){
        Bitmap output;
        // Only the female gender string selects the female drawable; every other value, including
        // an empty string, gets the male one.
        if(male_female.equals(GenderTypes.female.getValueStr())){
            output=BitmapFactory.decodeResource(context.getResources(), R.drawable.def_female);
        } else {
            output=BitmapFactory.decodeResource(context.getResources(), R.drawable.def_male);
        }
        return output;
    }
    public static String getAppDirectory(Context context){
        // The path is built as a string and not created here; saveBitmapAsJpeg and
        // copyUriToTempFile create it before writing.
        return context.getExternalFilesDir(null) + File.separator + "MultiPlatform";
    }
    public static String getTempImagePath(Context context){
        return getAppDirectory(context) + File.separator+"temp.jpeg";
    }
    public static void loadImage(Context context,String path,ImageView imageView){
        try {
            // The context is cast to Activity so loading can be skipped once the activity is
            // destroyed; a non-Activity context throws, and the empty catch ignores it.
            if (!((Activity) context).isDestroyed()) {
                Glide.with(context).load(path).into(imageView);
            }
        }catch (Exception e){
        }
    }
    public static boolean hasUserAction(JSONArray useractions, UserActionType type){
        boolean result=false;
        try {
            // The method returns true at the first match; if reading any element throws, the scan
            // stops and false is returned.
            for (int i = 0; i < useractions.length(); i++) {
                if (useractions.getString(i).equals(type.getValueStr())){
                    return true;
                }
            }
        }catch (Exception e){
        }
        return result;
    }
    public static boolean isBase64(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            // DEFAULT decoding accepts line breaks; malformed padding or characters throw
            // IllegalArgumentException, which maps to false.
            Base64.decode(value,Base64.DEFAULT);}
        catch (Exception ex) {
            return false;
        }
        return true;
    }
    public static void openUrl(Context context,String url){
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
        }catch (Exception e){
        }

    }
    public static String unescapeText(String str) {
        String result=org.apache.commons.text.StringEscapeUtils.unescapeJava(str);
        // Commons Text returns null for null input, so the original argument is returned in that
        // case.
        return result != null ? result : str;
    }
    public static boolean saveBitmapAsJpeg(Context context, Bitmap bmp,String path,boolean resize){
        boolean result=false;
        FileOutputStream out = null;
        File file=null;
        String filename=path;

        File dir = new File(AppHelper.getAppDirectory(context));
        // This creates the app directory even though the target path comes from the caller and may
        // lie elsewhere.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(filename);
        if (file.exists()) {
            file.delete();
        }

        if(resize) {
            Bitmap square = null;
            try {
                // Centre crop to a square whose side is min(width, height). For 400x300 the x
                // offset is 200 - 150 = 50, giving a 300x300 square.
                if (bmp.getWidth() >= bmp.getHeight()) {
                    square = Bitmap.createBitmap(
                            bmp,
                            bmp.getWidth() / 2 - bmp.getHeight() / 2,
                            0,
                            bmp.getHeight(),
                            bmp.getHeight()
                    );
                } else {
                    square = Bitmap.createBitmap(
                            bmp,
                            0,
                            bmp.getHeight() / 2 - bmp.getWidth() / 2,
                            bmp.getWidth(),
                            bmp.getWidth()
                    );
                }
            } catch (Exception e) {
                // If cropping fails, the original, uncropped bitmap is written instead.
                square = null;
            }

            if (square != null) {
                bmp = square;//square=min(width,height)
            }
        }

        try {
            out = new FileOutputStream(filename);
            // JPEG quality is 70. The result becomes true only when compress returns without
            // throwing, and it goes back to false if closing the stream fails.
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);//jpeg
            result=true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                result=false;
            }
        }
        return result;
    }
    public static boolean copyUriToTempFile(Context context, Uri uri){
        boolean result=false;
        InputStream in = null;
        OutputStream out = null;
        File file=null;

        File dir = new File(AppHelper.getAppDirectory(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(AppHelper.getTempImagePath(context));
        if (file.exists()) {
            file.delete();
        }

        try {
            in = new BufferedInputStream(new FileInputStream(AppHelper.getRealPathFromUri(context, uri)));
            out = new BufferedOutputStream(new FileOutputStream(AppHelper.getTempImagePath(context), false));

            // The file is copied in 1 KB chunks until read returns -1 at end of stream.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            result=true;
        } catch(Exception ex) {
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ex) {
            }
        }
        return result;
    }
    public static void scheduleLocalNotification(Context context,long millisFromNow){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("init", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // The flag is set after the first enqueue and never cleared here, so only the first call
        // schedules work and later calls do nothing.
        boolean local_notification = pref.getBoolean("local_notification",false);
        if(!local_notification) {
            WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(NotifyWorker.class);

            // NotifyWorker runs once, after the given number of milliseconds, under the
            // "notificationWork" tag.
            builder.setInitialDelay(millisFromNow, TimeUnit.MILLISECONDS);
            builder.addTag("notificationWork");


            WorkManager
                    .getInstance(context)
                    .enqueue(builder.build());

            editor.putBoolean("local_notification", true).commit();
        }
    }
    public static void showSnackbar(String message, String type, Context context, View view){
        Snackbar snackbar = Snackbar
                .make(view, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null);

        // Only "red" and "green" change the background colour; any other type keeps the default
        // Snackbar look.
        if(type.equals("red")){
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context,R.color.material_red));
        }
        if(type.equals("green")){
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context,R.color.material_green));
        }
        snackbar.show();
    }

    //endregion

}
