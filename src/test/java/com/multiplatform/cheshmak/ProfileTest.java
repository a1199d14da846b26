/*
 * Tests the profile screen's editors and photo slots, checking each save in the server's users
 * table and on the stored current user. signIn posts the login form directly with OkHttp and
 * stores what the app keeps after login. open starts the server, signs in and launches
 * ProfileActivity. The editing helpers wait through saved until the update_loading view is gone.
 * The photo tests register MediaStoreProvider as the media store and answer the camera and gallery
 * requests. They run uCrop through Host.crop, then compare the bytes downloaded from each stored
 * URL with the cropped file. The class runs with native graphics.
 */
package com.multiplatform.cheshmak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.multiplatform.enums.EducationType;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.model.UserObject;
import com.shawnlin.numberpicker.NumberPicker;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.Server;

/** Jobs 20 and 21: the profile screen's editors and photos, saved through update_profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // uCrop crops with real bitmaps
@Category(GraphicsMode.class) // run in a JVM of their own (pom.xml)
public class ProfileTest {
    /**
     * Assigned by open, or directly in mainImageWithNoPhotoStaysAsItIs, and stopped after each
     * test.
     */
    Server server;
    Context context = RuntimeEnvironment.getApplication();
    /**
     * The profile screen under test; eachEditorSavesAndShowsTheSavedValue replaces it with a fresh
     * launch.
     */
    ProfileActivity screen;

    /** Signs in as login does: the reply's countries and user are stored. */
    public static void signIn(Context context, String email) throws Exception {
        // The form has one field, "param", which holds the TextDecoder-encoded JSON {"email":
        // email}.
        okhttp3.FormBody form = new okhttp3.FormBody.Builder()
                .add("param", TextDecoder.encode(new JSONObject().put("email", email).toString())).build();
        // The request goes to the base URL plus "login" and carries a "token" header from
        // EasyGPS.generateSessionToken.
        okhttp3.Request request = new okhttp3.Request.Builder().url(AppConfig.getBaseUrl() + "login")
                .addHeader("token", EasyGPS.generateSessionToken()).post(form).build();
        // execute() waits for the reply on this thread; the body is decoded with
        // ResponseParser.decodeText before it is parsed as JSON.
        JSONObject reply = new JSONObject(ResponseParser.decodeText(
                new okhttp3.OkHttpClient().newCall(request).execute().body().string()));
        // Stores the countries, the current user and the login flag, which the profile screen
        // reads on launch.
        AppHelper.saveCountriesJson(context, reply.getString("countries"));
        UserObject.set_current_user(context, ResponseParser.parseUser(context, reply.getJSONObject("user")));
        context.getSharedPreferences("init", 0).edit().putBoolean("login", true).commit();
    }

    /** Signed in as the seeded user and the profile opened as Home opens it. */
    void open(int user) throws Exception {
        // The server must start first, because signIn builds its URL from AppConfig, where serve
        // sets the base URL, and stored reads the server's table.
        server = Host.serve();
        signIn(context, stored(user).getString("email"));
        screen = (ProfileActivity) Host.launch(new Intent(context, ProfileActivity.class));
    }

    @After
    public void stop() {
        server.stop();
    }

    JSONObject stored(int user) throws Exception {
        // The index of a seeded user: 0 is Anna, 1 is Ben and 2 is Chloe.
        return server.table("users").getJSONObject(user);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }

    int seen(int id) {
        return screen.findViewById(id).getVisibility();
    }

    void tap(int id) {
        screen.findViewById(id).performClick();
    }

    /** The view of the dialog now open. */
    <T extends View> T in(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Waits for the saves that run to end: disabling a focused text field during a save loses its
     * focus, which starts a second save.
     */
    void saved() throws InterruptedException {
        Host.waitFor(() -> seen(R.id.update_loading) == View.GONE);
        // The pause lets a save started by a lost focus show the loading view before the second
        // wait checks it.
        Thread.sleep(300);
        Host.waitFor(() -> seen(R.id.update_loading) == View.GONE);
    }

    /** Types into a text field and hides the keyboard, which saves it. */
    void type(int id, String text) throws InterruptedException {
        EditText field = screen.findViewById(id);
        // The field has to hold focus, so that closing the keyboard with a back key release before
        // the IME saves it.
        field.requestFocus();
        field.setText(text);
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        saved();
    }

    /** Picks a number (age, height) in the dialog's list and confirms it. */
    void pick(int button, String value) throws InterruptedException {
        tap(button);
        ViewGroup list = in(R.id.cnt);
        // Clicks every child whose text equals value; with no match nothing is picked, but the
        // confirm button is still pressed.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i)).getText().toString().equals(value))
                list.getChildAt(i).performClick();
        in(R.id.confirm_btn).performClick();
        saved();
    }

    @Test
    public void eachEditorSavesAndShowsTheSavedValue() throws Exception {
        open(1); // Ben: unverified, male, may change his gender once
        tap(R.id.name_btn);
        ((EditText) in(R.id.dialog_name_et)).setText("Benjamin");
        in(R.id.confirm_btn).performClick();
        saved();
        pick(R.id.age_btn, "33");
        pick(R.id.height_btn, "190");
        tap(R.id.country_btn);
        ((EditText) in(R.id.filter_country_search_et)).setText("fra");
        GridView grid = in(R.id.gridview);
        Host.waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        in(R.id.country_confirm_btn).performClick();
        saved();
        tap(R.id.education_btn);
        ((NumberPicker) in(R.id.education_picker)).setValue(7); // master
        in(R.id.confirm_btn).performClick();
        saved();
        tap(R.id.female_btn);
        // The gender change needs a confirmation, and it is stored as "2".
        in(R.id.confirm_btn).performClick();
        saved();
        for (int id : new int[]{R.id.friendship_btn, R.id.chat_btn, R.id.discover_sw, R.id.private_sw}) {
            tap(id);
            // Each toggle saves on its own, so saved follows every tap.
            saved();
        }
        type(R.id.status_et, "Out climbing");
        type(R.id.desc_et, "Engineer and cook");
        // Pairs of field name and expected value; the name is also the assertion's failure
        // message.
        String[][] saved = {{"first_name", "Benjamin"}, {"age", "33"}, {"height", "190"}, {"country_code", "FR"},
                {"education", "2"}, {"gender", "2"}, {"user_favorite", "[\"2\",\"3\"]"}, {"discoverable", "0"},
                {"private", "1"}, {"status", "Out climbing"}, {"about", "Engineer and cook"}};
        for (String[] field : saved)
            assertEquals(field[0], field[1], stored(1).getString(field[0]));
        assertEquals("Benjamin", UserObject.get_current_user(context).first_name);

        // A new launch shows the values from the stored user, not from the screen that made the
        // edits.
        screen = (ProfileActivity) Host.launch(new Intent(context, ProfileActivity.class)); // shown from the stored user
        assertEquals("Benjamin", text(R.id.name_tv));
        assertEquals("33 " + screen.getString(R.string.years_old), text(R.id.age_tv));
        // The age is shown with the years_old text after it, and the height with "cm" attached.
        assertEquals("190cm", text(R.id.height_tv));
        assertEquals("France", text(R.id.country_tv));
        assertEquals(EducationType.master.getValueName(), text(R.id.education_tv));
        assertEquals("Engineer and cook", text(R.id.desc_et));
        assertFalse(((CompoundButton) screen.findViewById(R.id.discover_sw)).isChecked());
        assertTrue(((CompoundButton) screen.findViewById(R.id.private_sw)).isChecked());
        // the gender was changed once: only the new one is left to see
        assertEquals(View.GONE, seen(R.id.male_btn));
        assertEquals(View.VISIBLE, seen(R.id.female_iv));
    }

    @Test
    public void editorRefusals() throws Exception {
        open(2); // Chloe: here only for friendship, may not change her gender
        JSONObject chloe = stored(2);
        tap(R.id.name_btn);
        ((EditText) in(R.id.dialog_name_et)).setText("");
        in(R.id.confirm_btn).performClick();
        // An empty name keeps the dialog open and leaves the shown name unchanged.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Chloe", text(R.id.name_tv));
        in(R.id.cancel_btn).performClick();
        tap(R.id.friendship_btn);
        // Chloe may not choose friendship here, so a toast explains why.
        assertEquals(screen.getString(R.string.error_here_for), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, seen(R.id.male_btn));
        // The whole row is compared as JSON text to prove that nothing was saved.
        assertEquals(chloe.toString(), stored(2).toString());
        // a save that reaches no server says so and leaves the editors usable
        server.stop();
        pick(R.id.age_btn, "30");
        assertEquals(screen.getString(R.string.connection_error), text(com.google.android.material.R.id.snackbar_text));
        // Once the failed save ends, the description field is enabled again.
        assertTrue(screen.findViewById(R.id.desc_et).isEnabled());
    }

    /** The device's media store as the camera and the gallery use it: rows of image files. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * A row's id is its position in this list plus one.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return "image/jpeg"; }
        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String path = values.getAsString(MediaStore.Images.Media.DATA);
            // A row without a DATA path gets a cache file named by its index; for example, the
            // first such insert gets IMG_0.jpg and the URI id 1.
            paths.add(path != null ? path : getContext().getCacheDir() + "/IMG_" + paths.size() + ".jpg");
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Ignores the projection and selection and returns a one-row DATA cursor for the URI's
            // id; an id that was never inserted throws IndexOutOfBoundsException.
            cursor.addRow(new Object[]{paths.get((int) ContentUris.parseId(uri) - 1)});
            return cursor;
        }
    }

    /** A small real JPEG of one colour. */
    static byte[] jpeg(int rgb) throws Exception {
        // A 16 by 16 image filled with rgb, encoded by ImageIO so that uCrop can decode real
        // pixels.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics paint = image.getGraphics();
        paint.setColor(new java.awt.Color(rgb));
        paint.fillRect(0, 0, 16, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The camera the app started takes a photo into the place it was given. */
    void camera() throws Exception {
        // The camera request is the next activity started for a result, and it must be an image
        // capture.
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI resolves through MediaStoreProvider to a file path, and the photo is
        // written there.
        try (Cursor row = context.getContentResolver().query(out, null, null, null, null)) {
            row.moveToFirst();
            Files.write(Paths.get(row.getString(0)), jpeg(0x336699));
        }
        // The result carries no data, because the photo is already at the URI the app supplied.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** UCrop's activity crops and saves where it was told and its result is handed back; the save follows. */
    byte[] crop() throws Exception {
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // After a camera or gallery result, the next activity started for a result must be
        // uCrop's.
        assertEquals(UCropActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity crop = Host.crop(asked.intent);
        // The crop activity's own result code and intent are handed back to the profile, which
        // then saves.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        saved();
        // Returns the bytes uCrop wrote to the output URI named in the request, for comparison
        // with the upload.
        return Files.readAllBytes(Paths.get(UCrop.getOutput(asked.intent).getPath()));
    }

    /** A photo the gallery already holds, under the given file name. */
    Uri galleryPhoto(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        // The file always holds JPEG bytes; only its name says otherwise in the ".gif" case.
        Files.write(file.toPath(), jpeg(0x993366));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    void pickFromGallery(Uri photo) {
        // Item 1 of the photo source dialog is the gallery, and item 0 is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The picked photo's content URI comes back as the result data.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    static byte[] download(String url) throws Exception {
        return new URL(url).openStream().readAllBytes();
    }

    void photoHost() {
        // Both photo tests call this before open, so the provider and the storage permission are
        // in place when the screen starts.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void photosAreAddedCroppedCycledAndDeleted() throws Exception {
        photoHost();
        open(1); // Ben: one photo, no selfie, unverified
        tap(R.id.image2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // camera
        camera();
        byte[] second = crop();
        tap(R.id.image3);
        pickFromGallery(galleryPhoto("beach.jpg"));
        byte[] third = crop();
        tap(R.id.image_selfie);
        camera();
        byte[] selfie = crop();

        JSONObject ben = stored(1);
        // Each downloaded upload must match its cropped file byte for byte.
        assertArrayEquals(second, download(ben.getString("image2")));
        assertArrayEquals(third, download(ben.getString("image3")));
        assertArrayEquals(selfie, download(ben.getString("image_selfie")));
        assertEquals(ben.getString("image3"), UserObject.get_current_user(context).image3);
        assertEquals(View.VISIBLE, seen(R.id.delete_image3));
        assertEquals(View.VISIBLE, seen(R.id.delete_image_selfie));

        // the main image steps through the photos and comes back to the first
        String shown = "";
        for (int i = 0; i < 3; i++) {
            tap(R.id.main_image);
            // With three photos, three taps step through slots 2, 3 and 1, which gives "231".
            shown += screen.mainSlot;
        }
        assertEquals("231", shown);

        // deleting the second photo moves the third one up
        tap(R.id.delete_image2);
        saved();
        ben = stored(1);
        assertArrayEquals(third, download(ben.getString("image2")));
        assertEquals("", ben.getString("image3"));
        assertEquals(View.GONE, seen(R.id.delete_image3));
    }

    @Test
    public void mainImageWithNoPhotoStaysAsItIs() throws Exception {
        server = Host.serve();
        signIn(context, stored(1).getString("email"));
        UserObject ben = UserObject.get_current_user(context);
        // The photo is cleared only in the stored user, before the screen launches.
        ben.image1 = ""; // a user the server holds no photo for
        UserObject.set_current_user(context, ben);
        screen = (ProfileActivity) Host.launch(new Intent(context, ProfileActivity.class));
        tap(R.id.main_image);
        // With no photo, the tap leaves mainSlot at "1".
        assertEquals("1", screen.mainSlot);
    }

    @Test
    public void photoRules() throws Exception {
        photoHost();
        open(0); // Anna: verified, two photos and a selfie
        JSONObject anna = stored(0);
        // a verified selfie can be neither removed nor retaken
        assertEquals(View.GONE, seen(R.id.delete_image_selfie));
        tap(R.id.image_selfie);
        // Tapping the verified selfie starts nothing.
        assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
        // a verified first photo goes only after its confirmation; the second one moves up
        tap(R.id.delete_image1);
        // Declining the confirmation leaves image1 on the server unchanged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertEquals(anna.getString("image1"), stored(0).getString("image1"));
        tap(R.id.delete_image1);
        // Confirming moves image2 into image1 and empties image2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        saved();
        assertEquals(anna.getString("image2"), stored(0).getString("image1"));
        assertEquals("", stored(0).getString("image2"));
        // the last photo is never deleted
        tap(R.id.delete_image1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // With one photo left, the confirmation starts no save, so the loading view stays hidden.
        assertEquals(View.GONE, seen(R.id.update_loading));
        assertEquals(anna.getString("image2"), stored(0).getString("image1"));
        // only png and jpeg photos are taken from the gallery
        tap(R.id.image3);
        // The ".gif" name is refused even though the file holds JPEG bytes: a no_format_support
        // toast is shown and no crop starts.
        pickFromGallery(galleryPhoto("clip.gif"));
        assertEquals(screen.getString(R.string.no_format_support), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
    }
}
