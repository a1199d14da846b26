/*
 * Walks the registration wizard against a local server with real bitmaps, along three paths: the
 * email path, the social path, and a run where each step refuses its missing input. A
 * ContentProvider registered under the media authority keeps a static map from content URIs to
 * cache files, so the test writes camera and gallery photos that the screen then reads back. Every
 * photo goes out as a request for a result: camera 1888, gallery 1889, crop 1890. The test answers
 * each one through receiveResult. At the end, the cropped outputs are compared byte for byte with
 * the images the server stores.
 */
package com.multiplatform.cheshmak;

import static com.multiplatform.cheshmak.StartJobsTest.assertScreen;
import static com.multiplatform.cheshmak.StartJobsTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.*;

import com.multiplatform.enums.RegisterType;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.model.UserObject;
import com.yalantis.ucrop.UCrop;

import org.json.*;
import org.junit.*;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import javax.imageio.ImageIO;

import server.Server;

/** Job 4: the registration wizard, from an unknown email on sign-in (job 2) to Home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // uCrop crops with real bitmaps
@Category(GraphicsMode.class) // run in a JVM of their own (pom.xml)
public class RegisterTest {
    Server server;
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by each test once the wizard is running; asked, crop, pickFromGallery, next and refused
     * all act on it.
     */
    RegisterActivity register;

    /** The device's media store as the host keeps it: each camera shot or gallery photo is a file. */
    public static class Photos extends ContentProvider {
        /**
         * The map is static, so the test and the provider instance Robolectric creates share it.
         * Because it outlives a test, setUp clears it.
         */
        static final Map<Uri, File> files = new HashMap<>();

        public boolean onCreate() { return true; }

        public Uri insert(Uri uri, ContentValues values) {
            // Ids start at 1 and follow the order of inserts. The file name uses the size before
            // the put, so the first insert gives id 1 and the file shot0.jpg.
            Uri photo = ContentUris.withAppendedId(uri, files.size() + 1);
            files.put(photo, new File(getContext().getCacheDir(), "shot" + files.size() + ".jpg"));
            return photo;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is answered. An unknown URI yields an empty cursor, not null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (files.containsKey(uri))
                cursor.addRow(new Object[]{files.get(uri).getPath()});
            return cursor;
        }

        public String getType(Uri uri) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        server = Host.serve();
        Photos.files.clear();
        Robolectric.setupContentProvider(Photos.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void writeJpeg(File file, int rgb) throws Exception {
        // A 24 by 24 image with one pixel set to the given colour, so the gallery photo and the
        // selfie are written in different colours.
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, rgb);
        // Makes the cache directory when it doesn't exist yet, before the image is written into
        // it.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
    }

    /** The activity the screen asked for a result, taken off the host's queue. */
    private ShadowActivity.IntentForResult asked(int requestCode) {
        // Fails at once if the screen asked with any other request code.
        ShadowActivity.IntentForResult asked = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        // The same request is also queued on the application. It is drained here so that the next
        // read of that queue doesn't return it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return asked;
    }

    /** The crop screen the app asked for crops and saves to its output, and its result is handed back. */
    private File crop() throws Exception {
        ShadowActivity.IntentForResult asked = asked(1890);
        Activity crop = Host.crop(asked.intent);
        // Hands the crop screen's own result code and intent back to the wizard.
        shadowOf(register).receiveResult(asked.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The output URI is read from the request itself, so the file returned is the one the crop
        // wrote.
        return new File(UCrop.getOutput(asked.intent).getPath());
    }

    private void pickFromGallery(String name) throws Exception {
        register.findViewById(R.id.image_btn).performClick();
        // Item 1 of the chooser leads to request 1889, the gallery pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = asked(1889);
        // The URI is keyed on the map's size, so picks are numbered 900, 901 and so on. Two picks,
        // or a pick followed by a camera insert, never share a URI.
        Uri photo = Uri.parse("content://media/external/images/media/90" + Photos.files.size());
        Photos.files.put(photo, new File(context.getCacheDir(), name));
        // The bytes are JPEG whatever the name is. So when clip.gif is refused and me.jpg is
        // accepted, only the name differs.
        writeJpeg(Photos.files.get(photo), 0x22aa22);
        // Answers the pick as a gallery would, with the photo's URI as the result data.
        shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    private void next(int expectedStep) {
        register.findViewById(R.id.next_btn).performClick();
        // Waits for the step number and also for the end of its animation before the test goes on.
        Host.waitFor(() -> register.step == expectedStep && !register.isAnimating);
    }

    private void refused(int message) {
        register.findViewById(R.id.next_btn).performClick();
        // Expects the step's error text in a snackbar after the click.
        SignInTest.snackbar(register, context.getString(message));
    }

    @Test
    public void wizardCreatesTheAccountWithPhotoAndSelfie() throws Exception {
        LoginSmsActivity login = (LoginSmsActivity) Host.launch(new Intent(context, LoginSmsActivity.class));
        // The server doesn't know this email, so after the code the sign-in screen opens the
        // wizard with that email.
        SignInTest.sendCode(login, "nora@example.com");
        ((EditText) login.findViewById(R.id.code_et)).setText(server.lastCode("nora@example.com"));
        login.findViewById(R.id.login_btn).performClick();
        Intent opened = started();
        assertScreen(RegisterActivity.class, opened);
        assertEquals("nora@example.com", opened.getStringExtra("email"));
        register = (RegisterActivity) Host.launch(opened);

        register.findViewById(R.id.female_btn).performClick();
        next(2);
        ((EditText) register.findViewById(R.id.name_et)).setText("Nora");
        register.findViewById(R.id.age_cnt).performClick();
        // ageViews starts at 18, so index 27 - 18 picks 27, the age the server later stores.
        register.ageViews.get(27 - 18).performClick();
        // Choosing both chat and dating is stored as user_favorite ["1","2"].
        register.findViewById(R.id.chat_btn).performClick();
        register.findViewById(R.id.dating_btn).performClick();
        next(3);
        ((EditText) register.findViewById(R.id.search_et)).setText("ger");
        // The test waits for the filter instead of reading it at once. "ger" narrows the list to
        // one country, which is stored as DE.
        Host.waitFor(() -> register.countryAdapter.filteredCountries.size() == 1);
        GridView grid = register.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        next(4);
        pickFromGallery("beach.png");
        File photo = crop();
        next(5);
        assertEquals(context.getString(R.string.accept_create_account), register.nextText.getText().toString());
        assertTrue(((TextView) register.findViewById(R.id.content_tv)).getText().toString().contains("no one. You can"));

        int[] at = new int[2];
        register.findViewById(R.id.selfie_btn).getLocationOnScreen(at);
        // The selfie button must sit within the window's width, that is, be on screen at step 5,
        // next to the terms.
        assertTrue(at[0] >= 0 && at[0] < register.getWindow().getDecorView().getWidth()); // on step 5, with the terms
        register.findViewById(R.id.selfie_btn).performClick();
        ShadowActivity.IntentForResult camera = asked(1888);
        // The camera was given an output URI from Photos. The test writes the shot into that file,
        // so the camera's result carries no data.
        writeJpeg(Photos.files.get((Uri) camera.intent.getParcelableExtra("output")), 0xcc3333);
        shadowOf(register).receiveResult(camera.intent, Activity.RESULT_OK, null);
        File selfie = crop();

        // The last click sends the account. The stored fields then show gender 2 for the female
        // button and register_type 1 for an email sign-up.
        register.findViewById(R.id.next_btn).performClick();
        assertScreen(SplashActivity.class, started());
        JSONArray users = server.table("users");
        JSONObject nora = users.getJSONObject(users.length() - 1);
        String[][] stored = {{"email", "nora@example.com"}, {"full_name", "Nora"}, {"age", "27"}, {"gender", "2"},
                {"country_code", "DE"}, {"user_favorite", "[\"1\",\"2\"]"}, {"register_type", "1"}};
        for (String[] field : stored)
            assertEquals(field[1], nora.getString(field[0]));
        // The image URLs must serve exactly the cropped files, so the crop's output is what gets
        // uploaded.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(nora.getString("image1")));
        assertArrayEquals(Files.readAllBytes(selfie.toPath()), fetch(nora.getString("image_selfie")));

        // Splash makes the new chat account and sends its id, then the intro, then Home.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Splash makes the chat account. The id saved on the device must match the one stored for
        // the newest user on the server.
        Intent intro = started();
        assertScreen(IntroActivity.class, intro);
        String chatid = UserObject.get_current_user(context).chatid;
        assertFalse(chatid.isEmpty());
        assertEquals(chatid, server.table("users").getJSONObject(users.length() - 1).getString("chatid"));
        Host.launch(intro).findViewById(R.id.start_btn).performClick();
        assertScreen(HomeActivity2.class, started());
    }

    private static byte[] fetch(String url) throws Exception {
        return new URL(url).openStream().readAllBytes();
    }

    @Test
    public void socialSignupSendsThePhotoChosenInsteadAndLocationEndsWithTheScreen() throws Exception {
        // Stores the server's countries on the device, so the grid has an entry at position 1 to
        // click.
        AppHelper.saveCountriesJson(context, server.table("countries").toString());
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class, new Intent(context, RegisterActivity.class)
                .putExtra("is_social", true).putExtra("social_name", "Gina Grey").putExtra("social_email", "gina@example.com")
                .putExtra("social_register_type", RegisterType.social_google.getValue())
                .putExtra("social_image", server.baseUrl() + "../files/anna-1.png")).setup();
        register = screen.get();
        // Request 444 answered OK starts location updates, which the listener check below then
        // finds.
        register.onActivityResult(444, Activity.RESULT_OK, null); // Play services' settings check (absent here) answered as its resolution would
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        assertFalse(locations.getLocationUpdateListeners().isEmpty());

        register.findViewById(R.id.female_btn).performClick();
        next(2);
        register.findViewById(R.id.age_cnt).performClick();
        // Index 0 of ageViews. No name is typed on this path, yet next(3) still passes with the
        // social name given.
        register.ageViews.get(0).performClick();
        register.findViewById(R.id.chat_btn).performClick();
        next(3);
        ((GridView) register.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        next(4);
        pickFromGallery("me.jpg");
        File photo = crop();
        next(5);
        register.findViewById(R.id.next_btn).performClick();
        assertScreen(SplashActivity.class, started());
        JSONArray users = server.table("users");
        // The stored image is the cropped gallery pick, not the social_image URL.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(users.getJSONObject(users.length() - 1).getString("image1")));

        // Tearing the screen down must remove every location listener it registered.
        screen.pause().stop().destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void eachStepRefusesWhatIsMissing() throws Exception {
        AppHelper.saveCountriesJson(context, server.table("countries").toString());
        register = (RegisterActivity) Host.launch(new Intent(context, RegisterActivity.class)
                .putExtra("email", "anna@example.com").putExtra("is_social", false));
        // Each refused click names what the current step still lacks. On step 2 the errors come in
        // turn: name, then age, then relationship.
        refused(R.string.error_gender);
        register.findViewById(R.id.male_btn).performClick();
        next(2);
        refused(R.string.name_error);
        ((EditText) register.findViewById(R.id.name_et)).setText("Ann");
        refused(R.string.error_age);
        register.findViewById(R.id.age_cnt).performClick();
        register.ageViews.get(0).performClick();
        refused(R.string.error_rel);
        register.findViewById(R.id.frienship_btn).performClick();
        next(3);
        refused(R.string.error_select_country);
        ((GridView) register.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        next(4);
        refused(R.string.error_image);
        // A .gif name is refused with a toast and leaves hasImage false, although its bytes are
        // JPEG.
        pickFromGallery("clip.gif");
        assertEquals(context.getString(R.string.no_format_support), ShadowToast.getTextOfLatestToast());
        assertFalse(register.hasImage);
        pickFromGallery("me.jpg");
        crop();
        next(5);
        // The server keeps one account an email.
        register.findViewById(R.id.next_btn).performClick();
        SignInTest.snackbar(register, "An account with this email already exists.");
    }
}
