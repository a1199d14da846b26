/*
 * Profile editing screen. It loads the stored user and shows five photo slots plus a selfie slot,
 * with editors for name, age, height, country, education, gender, favorite categories, status,
 * about text and two switches. Almost every edit first writes the new value into an activity field
 * and then starts UpdateProfileTask, which takes a snapshot of the slots and sends the whole
 * profile through sendProfileRequest. On success the returned user replaces currentUser and
 * refreshPhotos redraws the slots from it. A new photo goes from showPhotoSourceDialog or
 * takeSelfie through onActivityResult: camera or gallery, then a square crop into a temp file
 * named after currentSlot, then an immediate upload. The busy flag, set while a request runs,
 * makes the name, age, height, gender and favorite controls ignore taps.
 */
package com.multiplatform.cheshmak;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.list.adapter.CountryAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.multiplatform.enums.EducationType;
import com.multiplatform.enums.FavoriteType;
import com.multiplatform.enums.GenderTypes;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.CacheCleaner;
import com.multiplatform.helper.CircleImageView;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.KeyboardEditText;
import com.multiplatform.helper.LoginRedirector;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.helper.chat.ChatHelper;
import com.multiplatform.model.CountryObject;
import com.multiplatform.model.ProfileImageObject;
import com.multiplatform.model.UserObject;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.shawnlin.numberpicker.NumberPicker;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All editing state lives in instance fields declared throughout the class body, not only at the
 * bottom. currentSlot, mainSlot, carouselIndex and the hasLocalImage flags are shared between the
 * click handlers, onActivityResult and UpdateProfileTask, so a change to one of them must stay
 * consistent across all three.
 */
public class ProfileActivity extends SessionActivity
{
    /**
     * Assigned to this in onCreate before anything else reads it. It serves as the Context for
     * dialogs, Glide and AppHelper, and is cast to Activity both for the window metrics and as the
     * host that UCrop reports back to.
     */
    Context context;

    // Implemented in native code
    public native static String RegionLink();

    /**
     * Builds a link by joining UserInfoActivity.CountryLink() and the native RegionLink() result
     * in that order, with nothing between them. Nothing else in this class calls it.
     */
    public static String buildServerLink() {
        String country = UserInfoActivity.CountryLink();
        String region = RegionLink();
        return country + region;
    }


    /**
     * Lets the user choose camera, gallery or cancel for one photo slot. Both camera and gallery
     * lead to onActivityResult, which crops the image into the temp file for the slot recorded
     * here.
     */
    private void showPhotoSourceDialog(final String slot) {

        // This must be stored before either picker starts, because onActivityResult has only
        // currentSlot to decide which temp file to write and which thumbnail to fill. Slot values
        // here are "1" to "5"; takeSelfie uses "6".
        currentSlot = slot;

        // The menu entries are localized strings, and the click handler recognises them by
        // comparing text rather than by position.
        final CharSequence[] items = {
                getString(R.string.camera),
                getString(R.string.gallery),
                getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The chosen entry is matched by string equality against freshly loaded resources.
                // If two of these strings were ever translated to the same text, the first
                // matching branch would win.
                if (items[which].equals(getString(R.string.camera))) {


                    // Camera capture asks for WRITE_EXTERNAL_STORAGE before it writes into the
                    // shared MediaStore entry created below.
                    String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    Permissions.check(context, permissions, null, null, new PermissionHandler() {
                        @Override
                        public void onGranted()
                        {
                            // we have storage permission
                            ContentValues values = new ContentValues();
                            // An empty MediaStore image row is inserted first, so the camera app
                            // has a content URI to write the full-size photo into. cameraUri keeps
                            // that URI for the CAMERA_REQUEST branch of onActivityResult.
                            values.put(MediaStore.Images.Media.TITLE, "");
                            values.put(MediaStore.Images.Media.DESCRIPTION, "Camera");
                            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Because EXTRA_OUTPUT is set, the picture is read back later from
                            // cameraUri and not from the result Intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                            // The outcome comes back to onActivityResult under CAMERA_REQUEST
                            // (1888).
                            startActivityForResult(intent, CAMERA_REQUEST);
                        }

                        @Override
                        public void onDenied(Context context, final ArrayList<String> deniedPermissions) {
                            // When permission is refused, nothing else happens: currentSlot stays
                            // set, but no picker runs and no request is sent.
                            showSnackbar(getString(R.string.error_permission_srorage),"red");
                        }
                    });
                } else if (items[which].equals(getString(R.string.gallery))) {

                    String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    Permissions.check(context, permissions[0], null, new PermissionHandler() {
                        @Override
                        public void onGranted() {
                            // we have storage permission
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.gallery)), SELECT_FILE);
                        }

                        @Override
                        public void onDenied(Context context, final ArrayList<String> deniedPermissions) {
                            showSnackbar(getString(R.string.error_permission_srorage),"red");

                        }
                    });
                } else if (items[which].equals(getString(R.string.cancel))) {
                    // Cancel only closes the menu. currentSlot has already been changed to the
                    // tapped slot.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Redraws every slot from currentUser and discards all local, not-yet-confirmed photo state.
     * It runs once from onCreate and again after each successful UpdateProfileTask. It also
     * re-attaches every click listener; setOnClickListener replaces the earlier one, so repeated
     * calls do not stack handlers.
     */
    public void refreshPhotos() {
        // Resetting here keeps the rule that, right after a refresh, every shown photo is the
        // server copy in currentUser. mainSlot goes back to "1" and the carousel back to its first
        // position.
        mainSlot = "1";
        currentSlot = "1";
        carouselIndex = 0;
        hasLocalImage1 = false;
        hasLocalImage2 = false;
        hasLocalImage3 = false;
        hasLocalImage4 = false;
        hasLocalImage5 = false;
        hasLocalSelfie = false;

        // All five thumbnails first get the add placeholder, so a slot the server left empty does
        // not keep showing an earlier picture.
        image1View.setImageResource(R.drawable.add_pic);
        image2View.setImageResource(R.drawable.add_pic);
        image3View.setImageResource(R.drawable.add_pic);
        image4View.setImageResource(R.drawable.add_pic);
        image5View.setImageResource(R.drawable.add_pic);


        // The pattern for each slot: a non-blank URL is loaded and the slot's delete button is
        // shown; otherwise the button is hidden. Across the class, a VISIBLE delete button is the
        // marker that a slot holds a photo.
        if (currentUser.image1 != null && !currentUser.image1.trim().equals(""))
        {
            Glide.with(context).load(currentUser.image1).into(image1View);
            deleteImage1Button.setVisibility(View.VISIBLE);
        }
        else
        {
            deleteImage1Button.setVisibility(View.GONE);
        }
        if (currentUser.image2 != null && !currentUser.image2.trim().equals(""))
        {
            Glide.with(context).load(currentUser.image2).into(image2View);
            deleteImage2Button.setVisibility(View.VISIBLE);
        }
        else
        {
            deleteImage2Button.setVisibility(View.GONE);
        }
        if (currentUser.image3 != null && !currentUser.image3.trim().equals(""))
        {
            Glide.with(context).load(currentUser.image3).into(image3View);
            deleteImage3Button.setVisibility(View.VISIBLE);
        }
        else
        {
            deleteImage3Button.setVisibility(View.GONE);
        }
        if (currentUser.image4 != null && !currentUser.image4.trim().equals(""))
        {
            Glide.with(context).load(currentUser.image4).into(image4View);
            deleteImage4Button.setVisibility(View.VISIBLE);
        }
        else
        {
            deleteImage4Button.setVisibility(View.GONE);
        }
        if (currentUser.image5 != null && !currentUser.image5.trim().equals(""))
        {
            Glide.with(context).load(currentUser.image5).into(image5View);
            deleteImage5Button.setVisibility(View.VISIBLE);
        }
        else
        {
            deleteImage5Button.setVisibility(View.GONE);
        }

        // The empty listener makes the badge clickable. A tap on it is then consumed by the badge
        // instead of reaching the views behind it.
        findViewById(R.id.verify_cnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The verification badge appears only when is_verified is exactly "1" after trimming. Any
        // other value, or null, hides it.
        if (currentUser.is_verified != null && currentUser.is_verified.trim().equals("1"))
        {
            findViewById(R.id.verify_cnt).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.verify_cnt).setVisibility(View.GONE);
        }


        // Once the user is verified, the selfie keeps no delete button. Since the selfie tap
        // handler opens the camera only for unverified users, a verified selfie cannot be removed
        // or replaced from this screen.
        if (currentUser.image_selfie != null && !currentUser.image_selfie.trim().equals(""))
        {
            Glide.with(context).load(currentUser.image_selfie).into(selfieView);

            if (currentUser.is_verified != null && currentUser.is_verified.trim().equals("1"))
            {
                deleteSelfieButton.setVisibility(View.GONE);
            }
            else
            {
                deleteSelfieButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            deleteSelfieButton.setVisibility(View.GONE);
        }

        // The large preview starts on slot 1 whenever image1 is non-null, which matches mainSlot
        // being reset to "1" above.
        if (currentUser.image1 != null)
        {
            Glide.with(context).load(currentUser.image1).into(mainImageView);
        }

        // Tapping a thumbnail opens the picker only when the slot is empty (delete button not
        // visible). To replace a photo, the user must delete it first.
        image1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteImage1Button.getVisibility() != View.VISIBLE)
                {
                    showPhotoSourceDialog("1");
                }
            }
        });
        image2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteImage2Button.getVisibility() != View.VISIBLE)
                {
                    showPhotoSourceDialog("2");
                }
            }
        });
        image3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteImage3Button.getVisibility() != View.VISIBLE)
                {
                    showPhotoSourceDialog("3");
                }
            }
        });
        image4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteImage4Button.getVisibility() != View.VISIBLE)
                {
                    showPhotoSourceDialog("4");
                }
            }
        });
        image5View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteImage5Button.getVisibility() != View.VISIBLE)
                {
                    showPhotoSourceDialog("5");
                }
            }
        });

        // A new selfie can be taken only while the slot is empty and is_verified is non-null and
        // not "1". takeSelfie then sets currentSlot to "6".
        selfieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteSelfieButton.getVisibility() != View.VISIBLE)
                {
                    if (currentUser.is_verified != null && !currentUser.is_verified.trim().equals("1"))
                    {
                        takeSelfie();
                    }

                }
            }
        });


        // Removing slot 1 from a verified account first asks for confirmation through
        // confirmDeleteFirstImage. For any other account it is cleared at once.
        deleteImage1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (currentUser.is_verified != null && currentUser.is_verified.trim().equals("1"))
                {
                    confirmDeleteFirstImage();
                }
                else
                {
                    deleteImage1Button.setVisibility(View.GONE);
                    hasLocalImage1 = false;
                    image1View.setImageResource(R.drawable.add_pic);
                    // An update is sent only if at least one other slot still holds a photo. When
                    // the last photo is removed, no request goes out; the slot looks empty until
                    // refreshPhotos reloads it from currentUser.
                    if (deleteImage2Button.getVisibility() == View.VISIBLE ||
                            deleteImage3Button.getVisibility() == View.VISIBLE ||
                            deleteImage4Button.getVisibility() == View.VISIBLE ||
                            deleteImage5Button.getVisibility() == View.VISIBLE)
                    {
                        new UpdateProfileTask(true).execute();
                    }
                }
            }
        });
        // Slots 2 to 5 behave like the unverified path of slot 1, with no confirmation: clear the
        // slot locally, then upload only if another slot is still occupied. The upload comes from
        // UpdateProfileTask reading the delete-button visibilities.
        deleteImage2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                deleteImage2Button.setVisibility(View.GONE);
                hasLocalImage2 = false;
                image2View.setImageResource(R.drawable.add_pic);
                if (deleteImage1Button.getVisibility() == View.VISIBLE ||
                        deleteImage3Button.getVisibility() == View.VISIBLE ||
                        deleteImage4Button.getVisibility() == View.VISIBLE ||
                        deleteImage5Button.getVisibility() == View.VISIBLE)
                {
                    new UpdateProfileTask(true).execute();
                }
            }
        });
        deleteImage3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                deleteImage3Button.setVisibility(View.GONE);
                hasLocalImage3 = false;
                image3View.setImageResource(R.drawable.add_pic);
                if (deleteImage1Button.getVisibility() == View.VISIBLE ||
                        deleteImage2Button.getVisibility() == View.VISIBLE ||
                        deleteImage4Button.getVisibility() == View.VISIBLE ||
                        deleteImage5Button.getVisibility() == View.VISIBLE)
                {
                    new UpdateProfileTask(true).execute();
                }
            }
        });
        deleteImage4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                deleteImage4Button.setVisibility(View.GONE);
                hasLocalImage4 = false;
                image4View.setImageResource(R.drawable.add_pic);
                if (deleteImage1Button.getVisibility() == View.VISIBLE ||
                        deleteImage2Button.getVisibility() == View.VISIBLE ||
                        deleteImage3Button.getVisibility() == View.VISIBLE ||
                        deleteImage5Button.getVisibility() == View.VISIBLE)
                {
                    new UpdateProfileTask(true).execute();
                }
            }
        });
        deleteImage5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                deleteImage5Button.setVisibility(View.GONE);
                hasLocalImage5 = false;
                image5View.setImageResource(R.drawable.add_pic);
                if (deleteImage1Button.getVisibility() == View.VISIBLE ||
                        deleteImage2Button.getVisibility() == View.VISIBLE ||
                        deleteImage3Button.getVisibility() == View.VISIBLE ||
                        deleteImage4Button.getVisibility() == View.VISIBLE)
                {
                    new UpdateProfileTask(true).execute();
                }
            }
        });


        // Removing the selfie is local only and allowed only for unverified users. It clears
        // hasLocalSelfie so the temp6 file is no longer attached, but no request is sent here.
        deleteSelfieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (currentUser.is_verified != null && !currentUser.is_verified.trim().equals("1"))
                {
                    deleteSelfieButton.setVisibility(View.GONE);
                    hasLocalSelfie = false;
                    selfieView.setImageResource(R.drawable.selfie_white);
                }
            }
        });


        // Each tap on the large image moves the preview to the next occupied slot and vibrates.
        // The list of shown images is rebuilt from currentUser and the local flags on every tap,
        // so it always reflects the current slots.
        mainImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // images, slots, hasLocalImages and deleteButtons run in parallel. The last two
                // always hold five entries indexed by slot number minus one, while images and
                // slots hold only the entries collected below.
                LinkedList<String>images = new LinkedList<>();
                LinkedList<String>slots = new LinkedList<>();
                LinkedList<Boolean>hasLocalImages = new LinkedList<>();
                LinkedList<CircleImageView>deleteButtons = new LinkedList<>();

                deleteButtons.add(deleteImage1Button);
                deleteButtons.add(deleteImage2Button);
                deleteButtons.add(deleteImage3Button);
                deleteButtons.add(deleteImage4Button);
                deleteButtons.add(deleteImage5Button);

                hasLocalImages.add(hasLocalImage1);
                hasLocalImages.add(hasLocalImage2);
                hasLocalImages.add(hasLocalImage3);
                hasLocalImages.add(hasLocalImage4);
                hasLocalImages.add(hasLocalImage5);

                // Per slot: a blank URL with a local photo adds the marker "***N" so the preview
                // can be decoded from tempN.jpeg. A non-blank URL is added as it is. A null URL,
                // or a blank one with no local photo, adds nothing.
                if (currentUser.image1 != null && currentUser.image1.trim().equals(""))
                {
                    if (hasLocalImage1 == true)
                    {
                        images.add("***1");
                        slots.add("1");
                    }
                }
                else if (currentUser.image1 != null)
                {
                    images.add(currentUser.image1);
                    slots.add("1");

                }

                if (currentUser.image2 != null && currentUser.image2.trim().equals(""))
                {
                    if (hasLocalImage2 == true)
                    {
                        images.add("***2");
                        slots.add("2");
                    }
                }
                else if (currentUser.image2 != null)
                {
                    images.add(currentUser.image2);
                    slots.add("2");

                }

                if (currentUser.image3 != null && currentUser.image3.trim().equals(""))
                {
                    if (hasLocalImage3 == true)
                    {
                        images.add("***3");
                        slots.add("3");
                    }
                }
                else if (currentUser.image3 != null)
                {
                    images.add(currentUser.image3);
                    slots.add("3");

                }

                if (currentUser.image4 != null && currentUser.image4.trim().equals(""))
                {
                    if (hasLocalImage4 == true)
                    {
                        images.add("***4");
                        slots.add("4");
                    }
                }
                else if (currentUser.image4 != null)
                {
                    images.add(currentUser.image4);
                    slots.add("4");

                }

                if (currentUser.image5 != null && currentUser.image5.trim().equals(""))
                {
                    if (hasLocalImage5 == true)
                    {
                        images.add("***5");
                        slots.add("5");
                    }
                }
                else if (currentUser.image5 != null)
                {
                    images.add(currentUser.image5);
                    slots.add("5");

                }


                // With no photo in any slot there is nothing to show.
                if (images.size() == 0) return;

                // The next position wraps to 0 at the end of the list. Example: with three
                // collected images and carouselIndex 2, current becomes 3, which is not less than
                // 3, so it resets to 0.
                int current = carouselIndex + 1;
                if (current >= images.size()) current = 0;

                try
                {
                    // mainSlot records which slot the preview now stands for, so a crop result for
                    // that same slot also updates the large image. If the lookup throws, mainSlot
                    // keeps its old value.
                    mainSlot = slots.get(current);
                }
                catch (Exception e)
                {

                }

                // The list position is turned into its slot index. Slot "2" becomes 2 - 1 = 1, so
                // the checks below use slot 2's delete button and local flag.
                try
                {
                    current = Integer.valueOf(slots.get(current)) - 1;
                }
                catch (Exception e)
                {

                }

                // The preview advances only when the slot found is still occupied. carouselIndex
                // then moves one step with the same wrap. Example: three remote photos,
                // carouselIndex 0, gives current 1 and carouselIndex 1, and images[1] is shown.
                if (deleteButtons.get(current).getVisibility() == View.VISIBLE)
                {
                    // show this image
                    carouselIndex = carouselIndex + 1;
                    if (carouselIndex >= images.size()) carouselIndex = 0;
                    // A remote entry is loaded by Glide from images at carouselIndex. A local one
                    // is decoded from the temp file of slot current+1, the same file
                    // onActivityResult wrote after cropping.
                    if (hasLocalImages.get(current) == false)
                    {
                        Glide.with(context).load(images.get(carouselIndex)).into(mainImageView);
                    }
                    else
                    {
                        Bitmap bitmap = BitmapFactory.decodeFile(AppHelper.getAppDirectory(context)+ "/temp" + (current+1) + ".jpeg");
                        mainImageView.setImageBitmap(bitmap);
                    }

                }


                // The 50 ms vibration runs on every tap with a photo, whether or not the preview
                // changed.
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(50);

            }
        });
    }

    /**
     * Starts a camera capture for the selfie slot. It shares onActivityResult's CAMERA_REQUEST
     * path with ordinary photos, and only currentSlot "6" tells them apart later.
     */
    public void takeSelfie()
    {
        // Slot "6" sends the crop into temp6.jpeg. In the CROP_REQUEST branch it fills selfieView
        // and sets hasLocalSelfie, which makes sendProfileRequest attach the file as image_selfie.
        currentSlot = "6";
        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Permissions.check(context, permissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted()
            {
                // we have storage permission
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "");
                values.put(MediaStore.Images.Media.DESCRIPTION, "Camera");
                cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

                // The same front-camera request is placed under several extra keys at once. An
                // Intent carries extras its receiver does not read without effect, so the set can
                // be extended without breaking other camera apps.
                intent.putExtra("com.google.assistant.extra.USE_FRONT_CAMERA", true);
                intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                intent.putExtra("camerafacing", "front");
                intent.putExtra("previous_mode", "front");
                intent.putExtra("default_camera", "1");
                intent.putExtra("default_mode", "com.huawei.camera2.mode.photo.PhotoMode");

                startActivityForResult(intent, CAMERA_REQUEST);
            }

            @Override
            public void onDenied(Context context, final ArrayList<String> deniedPermissions) {
                showSnackbar(getString(R.string.error_permission_srorage),"red");
            }
        });
    }


    /**
     * Created at the end of onCreate and logged in with the user's chat credentials. After a
     * successful profile update it is called again with the new full name.
     */
    ChatHelper chatManager;

    /**
     * Handle to the "init" preferences. The gender dialog writes the reload_home flag here so
     * other screens can see that the profile changed.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;

    /**
     * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart.
     * They only need to be distinct from each other.
     */
    static final int SELECT_FILE = 1889;
    static final int CAMERA_REQUEST = 1888;
    static final int CROP_REQUEST = 1890;
    /**
     * Base address read from AppConfig in onCreate. sendProfileRequest appends the endpoint name
     * to it, for example serverUrl + "update_profile".
     */
    String serverUrl = "";

    /**
     * Sends the complete profile as one multipart request and returns the raw response body, or
     * null if anything in building or sending the request throws. The caller treats null as a
     * connection error. Every call sends every field, whatever the user actually changed.
     */
    public String sendProfileRequest(String url, LinkedList<ProfileImageObject> images, boolean sending_images)
    {
        String responseStr = null;

        okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();
        builder.setType(okhttp3.MultipartBody.FORM);

        okhttp3.MediaType media = okhttp3.MediaType.parse("image/*");

        JSONObject params = new JSONObject();
        try
        {
            // Text values come from the activity fields (name, age, height) and enum fields
            // (gender, education, country code). These are the values the dialogs update just
            // before they start the task.
            params.put("user_id", currentUser.user_id);
            params.put("name", name);
            params.put("age", age);
            params.put("gender", gender.getValueStr());
            params.put("country_code", country.code);
            // Status and about text are read live from the edit boxes, trimmed, and Base64-encoded
            // through AppHelper, so an edit is sent even if it was never committed elsewhere.
            params.put("status", AppHelper.encodeBase64(statusEt.getText().toString().trim()));
            params.put("about", AppHelper.encodeBase64(descriptionEt.getText().toString().trim()));
            params.put("height", this.height);
            // The switch positions are read at send time, which is why each switch listener only
            // needs to start a task.
            params.put("discoverable", discoverSwitch.isChecked());
            params.put("private", privateSwitch.isChecked());


            // Favorites are sent as a JSON array of their value strings, converted to text, so
            // they travel as a single string parameter inside params.
            JSONArray favs = new JSONArray();
            for (int k = 0;k < favorites.size();k++)
            {
                favs.put(favorites.get(k).getValueStr());
            }

            params.put("user_favorite", favs.toString());
            params.put("education", education.getValueStr());

            // Image fields are added only when the task was created with sendImages true.
            // Text-only edits leave every image parameter out, though the selfie below is still
            // attached whenever hasLocalSelfie is set.
            if (sending_images == true)
            {
                for (int k = 0;k < images.size();k++)
                {
                    if (images.get(k).is_file == true)
                    {
                        // Positions are counted after compaction, not by the original slot.
                        // Example: slots 1 and 3 occupied; images[0] is slot 1 and images[1] is
                        // slot 3, so slot 3 goes out as image2 (file) or set_image_link_2 (kept
                        // remote photo). Positions 3 to 5 carry delete_image set to "1".
                        builder.addFormDataPart("image"+(k+1), "image"+(k+1)+".jpg", RequestBody.create(media, images.get(k).image_file));
                    }
                    else
                    {
                        params.put("set_image_link_"+(k+1), images.get(k).image_link);
                    }
                    // delete_image_N is sent for all five positions, with the value taken from
                    // each entry's delete_flag.
                    params.put("delete_image_"+(k+1), images.get(k).delete_flag);
                }
            }

        }
        catch (Exception e)
        {

        }
        // The params JSON, including anything put before an exception in the block above, passes
        // through TextDecoder.encode and goes into the body under the key "param".
        builder.addFormDataPart("param", TextDecoder.encode(params.toString()));

        // The selfie file is attached only when a local selfie exists and temp6.jpeg is still on
        // disk. Otherwise the request carries no selfie part at all.
        if (hasLocalSelfie == true)
        {
            File fileSelfie = new File(AppHelper.getAppDirectory(context)+ "/temp6.jpeg");
            if (fileSelfie.exists()) builder.addFormDataPart("image_selfie", "image6.jpg", RequestBody.create(media, fileSelfie));

        }

        okhttp3.MultipartBody requestBody = builder.build();

        try
        {
            // A new client is built for every call, and three of its builder settings are given 55
            // seconds each.
            OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient().newBuilder();
            clientBuilder.connectTimeout(55, TimeUnit.SECONDS);
            clientBuilder.readTimeout(55, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(55, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = clientBuilder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(serverUrl + url);
            // Each request carries a "token" header whose value comes from EasyGPS.generateSessionToken().
            requestBuilder.addHeader("token", EasyGPS.generateSessionToken());
            requestBuilder.post(requestBody);
            okhttp3.Request request = requestBuilder.build();

            // Any failure in this chain lands in the empty catch and leaves responseStr null. That
            // null is what UpdateProfileTask maps to resultCode 1.
            responseStr = okHttpClient.newCall(request).execute().body().string();
        }
        catch (Exception e)
        {

        }

        return responseStr;
    }

    /**
     * cameraUri is the MediaStore entry the camera writes into. cropSourceUri is whichever image,
     * camera or gallery, is handed to UCrop.
     */
    Uri cameraUri;
    Uri cropSourceUri;

    /**
     * Slot number as a string, "1" to "6", set just before a picker starts. It picks the temp file
     * name temp<slot>.jpeg and the view that receives the cropped photo.
     */
    String currentSlot = "1";
    /**
     * One profile save. onPreExecute locks the editors and shows the loading overlay;
     * doInBackground snapshots the slots and sends the request; onPostExecute unlocks and reports,
     * or refreshes on success. A new instance is created for every save, since each edit handler
     * starts its own.
     */
    public class UpdateProfileTask extends BackgroundTask<Boolean, Boolean, Boolean>
    {
        /**
         * 0 means success. 1 means no response or an empty response, 3 means the JSON or the user
         * could not be parsed, and 500 means the server returned result other than "true" with an
         * error_message. onPostExecute picks the snackbar from this value.
         */
        int resultCode = 0;
        String errorMessage = "";
        boolean sending_images = false;

        /**
         * sendImages decides whether the five slot entries go into the request. Photo changes pass
         * true; text and setting edits pass false.
         */
        public UpdateProfileTask(boolean sendImages)
        {
            this.sending_images = sendImages;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // busy stays true until onPostExecute. While it is set, the name, age, height, gender
            // and favorite handlers return without doing anything.
            busy = true;
            descriptionEt.setEnabled(false);
            statusEt.setEnabled(false);

            try
            {
                // The disable_image_cnt overlay gets an empty click listener, so it takes every
                // tap and the photo slots beneath cannot start a new picker during the upload. The
                // try keeps a missing view from stopping the task.
                findViewById(R.id.update_loading).setVisibility(View.VISIBLE);
                findViewById(R.id.disable_image_cnt).setVisibility(View.VISIBLE);
                findViewById(R.id.disable_image_cnt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
            catch (Exception e)
            {

            }

        }

        /**
         * Returns true only when the server answered with result "true" and a user object that
         * parsed. Every false path sets resultCode first, so onPostExecute can show the right
         * message.
         */
        @Override
        protected Boolean doInBackground(Boolean... args)
        {
            // requestCount counts started saves and is only written to the log line below.
            requestCount++;
            LinkedList <ProfileImageObject>allImages = new LinkedList<>();

            Log.e("reewerrew", deleteImage1Button.getVisibility()+"-------"+requestCount);
            // Builds one entry per slot, always five in order. An occupied slot becomes either a
            // file entry pointing at tempN.jpeg, when a newly cropped local photo exists, or a
            // link entry reusing the current server URL. An empty slot becomes an entry with
            // delete_flag "1".
            if (deleteImage1Button.getVisibility() == View.VISIBLE)
            {
                ProfileImageObject po = new ProfileImageObject();
                if (hasLocalImage1 == true)
                {
                    po.is_file = true;
                    po.image_path = AppHelper.getAppDirectory(context)+ "/temp1.jpeg";
                    po.image_file = new File(po.image_path);
                }
                else
                {
                    po.image_link = currentUser.image1;
                }
                allImages.add(po);
            }
            else
            {
                // Empty slots are marked with delete_flag "1". The compaction below removes them
                // and then re-adds padding, so photos move toward the front.
                ProfileImageObject po = new ProfileImageObject();
                po.is_file = false;
                po.delete_flag = "1";
                allImages.add(po);
            }

            if (deleteImage2Button.getVisibility() == View.VISIBLE)
            {
                ProfileImageObject po = new ProfileImageObject();
                if (hasLocalImage2 == true)
                {
                    po.is_file = true;
                    po.image_path = AppHelper.getAppDirectory(context)+ "/temp2.jpeg";
                    po.image_file = new File(po.image_path);
                }
                else
                {
                    po.image_link = currentUser.image2;
                }
                allImages.add(po);
            }
            else
            {
                ProfileImageObject po = new ProfileImageObject();
                po.is_file = false;
                po.delete_flag = "1";
                allImages.add(po);
            }

            if (deleteImage3Button.getVisibility() == View.VISIBLE)
            {
                ProfileImageObject po = new ProfileImageObject();
                if (hasLocalImage3 == true)
                {
                    po.is_file = true;
                    po.image_path = AppHelper.getAppDirectory(context)+ "/temp3.jpeg";
                    po.image_file = new File(po.image_path);
                }
                else
                {
                    po.image_link = currentUser.image3;
                }
                allImages.add(po);
            }
            else
            {
                ProfileImageObject po = new ProfileImageObject();
                po.is_file = false;
                po.delete_flag = "1";
                allImages.add(po);
            }

            if (deleteImage4Button.getVisibility() == View.VISIBLE)
            {
                ProfileImageObject po = new ProfileImageObject();
                if (hasLocalImage4 == true)
                {
                    po.is_file = true;
                    po.image_path = AppHelper.getAppDirectory(context)+ "/temp4.jpeg";
                    po.image_file = new File(po.image_path);
                }
                else
                {
                    po.image_link = currentUser.image4;
                }
                allImages.add(po);
            }
            else
            {
                ProfileImageObject po = new ProfileImageObject();
                po.is_file = false;
                po.delete_flag = "1";
                allImages.add(po);
            }

            if (deleteImage5Button.getVisibility() == View.VISIBLE)
            {
                ProfileImageObject po = new ProfileImageObject();
                if (hasLocalImage5 == true)
                {
                    po.is_file = true;
                    po.image_path = AppHelper.getAppDirectory(context)+ "/temp5.jpeg";
                    po.image_file = new File(po.image_path);
                }
                else
                {
                    po.image_link = currentUser.image5;
                }
                allImages.add(po);
            }
            else
            {
                ProfileImageObject po = new ProfileImageObject();
                po.is_file = false;
                po.delete_flag = "1";
                allImages.add(po);
            }

            // Compacts the occupied slots to the front while keeping their order. Example: only
            // slots 2 and 5 occupied gives images = [slot2, slot5] before padding.
            LinkedList<ProfileImageObject> images = new LinkedList<>();

            for (int k = 0;k < allImages.size();k++)
            {
                if (allImages.get(k).delete_flag.trim().equals("1") == false)
                {
                    images.add(allImages.get(k));
                }
            }

            // Padding with delete entries keeps exactly five positions, so sendProfileRequest
            // always sends delete_image_1 through delete_image_5. With two photos, positions 3 to
            // 5 are padding.
            while (images.size() < 5)
            {
                ProfileImageObject po = new ProfileImageObject();
                po.is_file = false;
                po.delete_flag = "1";
                images.add(po);
            }



            // sending_images is passed through unchanged. With false, the slot entries built above
            // are ignored by sendProfileRequest.
            String response = sendProfileRequest("update_profile", images, sending_images);
            if (response == null)
            {
                resultCode = 1;
                return false;
            }
            else
            {
                // The body is decoded by ResponseParser before JSON parsing. A null or blank
                // result after decoding is reported as a connection error (resultCode 1).
                response = ResponseParser.decodeText(response);

                if (response != null && !response.trim().equals(""))
                {
                    try {
                        JSONObject resObj = new JSONObject(response);
                        String result = resObj.getString("result");
                        // Only the exact string "true" in the result field counts as success. Any
                        // other value goes to the error branch.
                        if (result.trim().equals("true"))
                        {
                            // The old first-image URL is kept so the code can tell whether the
                            // main photo changed after the server applied the update.
                            String old_image_path = currentUser.image1;
                            currentUser = ResponseParser.parseUser(context,resObj.getJSONObject("user"));

                            // The parsed user is saved through UserObject.set_current_user, so
                            // onResume and other screens read the new profile. If it fails to
                            // parse, the update is reported as a program error.
                            if (currentUser != null)
                            {
                                UserObject.set_current_user(context, currentUser);
                            }
                            else
                            {
                                resultCode = 3;
                                return false;
                            }

                            try
                            {
                                // When the first image URL changed, CacheCleaner runs and Glide
                                // then fetches the new image as a 200x200 bitmap.
                                // futureTarget.get() waits for the fetch to finish; the bitmap is
                                // not used, and any failure here is ignored without affecting
                                // success.
                                if (old_image_path.equals(currentUser.image1) == false)
                                {
                                    CacheCleaner.clean();

                                    FutureTarget<Bitmap> futureTarget =
                                            Glide.with(getApplicationContext())
                                                    .asBitmap()
                                                    .apply(new RequestOptions().override(200, 200))
                                                    .load(currentUser.image1)
                                                    .submit();
                                    futureTarget.get();
                                }
                            }
                            catch (Exception e)
                            {

                            }


                        }
                        else
                        {
                            // The server's error_message is shown to the user unchanged through
                            // resultCode 500. error_code is read but not used further.
                            errorMessage = resObj.getString("error_message");
                            String error_code = resObj.getString("error_code");
                            resultCode = 500;
                            return false;
                        }
                    } catch (JSONException e)
                    {
                        // A response that is not valid JSON, or that lacks result, user,
                        // error_message or error_code where they are read, is reported as a
                        // program error.
                        resultCode = 3;
                        return false;
                    }
                    return true;

                } else {
                    resultCode = 1;
                    return false;
                }
            }
        }

        /**
         * Runs for every outcome. It always hides the overlay and re-enables the editors before
         * any message or refresh, so a failed save never leaves the screen locked.
         */
        @Override
        protected void onPostExecute(Boolean result)
        {
            findViewById(R.id.disable_image_cnt).setVisibility(View.GONE);
            findViewById(R.id.update_loading).setVisibility(View.GONE);

            busy = false;
            descriptionEt.setEnabled(true);
            statusEt.setEnabled(true);

            // Error codes only show a red snackbar. The slots keep whatever local state they had,
            // including hasLocalImage flags and their temp files.
            if (resultCode == 1)
            {
                showSnackbar(context.getString(R.string.connection_error), "red");
            }
            else if (resultCode == 3)
            {
                showSnackbar(context.getString(R.string.programm_error), "red");
            }
            else if (resultCode == 2)
            {
                showSnackbar(context.getString(R.string.programm_error), "red");
            }
            else if (resultCode == 500)
            {
                showSnackbar(errorMessage, "red");
            }
            else if (resultCode == 0)
            {

                // Success redraws the slots from the new currentUser, which also clears every
                // hasLocalImage flag. It then refreshes the chat with the new full name and
                // redraws the gender buttons from the server's value.
                refreshPhotos();
                chatManager.openChat(currentUser.full_name, context, null);
                applyGenderSelection(currentUser.gender);
            }

        }

    }


    /**
     * The slot currently shown in the large preview. It is reset to "1" by refreshPhotos and moved
     * by the carousel. A crop for this slot also replaces the large image.
     */
    String mainSlot = "1";
    /**
     * Three-step photo flow. The picker result (camera or gallery) is copied and sent to UCrop
     * with a 1:1 ratio. The crop result is written to temp<currentSlot>.jpeg, shown in the slot,
     * and uploaded at once. Results other than RESULT_OK are ignored, so a cancelled picker or
     * crop changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {

            // The same crop options, with the localized title, are used for both camera and
            // gallery sources.
            UCrop.Options options = new UCrop.Options();
            options.setToolbarTitle(context.getString(R.string.crop_image));

            if (requestCode == CAMERA_REQUEST)
            {
                try
                {
                    // The crop starts only when AppHelper.copyUriToTempFile reports success. If it
                    // returns false, or anything throws, the photo is dropped without a message.
                    boolean copied = AppHelper.copyUriToTempFile(context, cameraUri);
                    if (copied)
                    {
                        cropSourceUri = cameraUri;
                        // The crop target is the slot's own temp file, so each slot has one local
                        // file that a later crop for the same slot overwrites.
                        Uri destinationUri = Uri.fromFile(new File(AppHelper.getAppDirectory(context)+ "/temp"+currentSlot+".jpeg"));
                        UCrop.of(cropSourceUri, destinationUri).withAspectRatio(1, 1).withOptions(options).start((Activity)context, CROP_REQUEST);
                    }
                }
                catch (Exception e)
                {

                }
            }
            else if (requestCode == SELECT_FILE)
            {
                // For gallery picks the chosen image's URI comes from the result Intent, unlike
                // the camera path, which uses cameraUri.
                cropSourceUri = data.getData();
                try
                {
                    // The format check takes the last path segment of the real file path and
                    // splits it on dots.
                    String [] names = AppHelper.getRealPathFromUri(context, cropSourceUri).split(Pattern.quote("/"));

                    String name = names[names.length-1];
                    // Only the text after the last dot is tested. "IMG_01.JPG" gives "JPG", which
                    // is accepted as jpg. A name without a dot is tested whole and gets the same
                    // unsupported-format toast.
                    String extension = name.substring(name.lastIndexOf(".") + 1);

                    if (!extension.toLowerCase().equals("png") &&
                            !extension.toLowerCase().equals("jpg") &&
                            !extension.toLowerCase().equals("jpeg"))
                    {
                        Toast.makeText(context, getString(R.string.no_format_support), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(context, getString(R.string.no_format_support), Toast.LENGTH_LONG).show();
                    return;
                }

                // Gallery images go through the same temp copy and square crop as camera images,
                // with the crop target again chosen by currentSlot.
                try
                {
                    boolean copied = AppHelper.copyUriToTempFile(context, cropSourceUri);
                    if (copied)
                    {
                        Uri destinationUri = Uri.fromFile(new File(AppHelper.getAppDirectory(context)+ "/temp"+currentSlot+".jpeg"));
                        UCrop.of(cropSourceUri, destinationUri).withAspectRatio(1, 1).withOptions(options).start((Activity)context, CROP_REQUEST);
                    }
                }
                catch (Exception e)
                {

                }
            }
            else if (requestCode == CROP_REQUEST)
            {
                try
                {

                    // The large preview is replaced only when the cropped slot is the one it
                    // currently shows. The selfie (slot "6") never goes into the large preview.
                    if (mainSlot.equals(currentSlot) && !currentSlot.equals("6"))
                    {
                        Bitmap bitmap = BitmapFactory.decodeFile(AppHelper.getAppDirectory(context)+ "/temp"+currentSlot+".jpeg");
                        mainImageView.setImageBitmap(bitmap);
                    }

                    // Each branch decodes the cropped temp file into its thumbnail, sets the
                    // matching hasLocal flag, and shows the delete button. These are the exact
                    // state UpdateProfileTask reads to send the slot as a file.
                    if (currentSlot.equals("1"))
                    {
                        Bitmap bitmap = BitmapFactory.decodeFile(AppHelper.getAppDirectory(context)+ "/temp"+currentSlot+".jpeg");
                        image1View.setImageBitmap(bitmap);
                        hasLocalImage1 = true;
                        deleteImage1Button.setVisibility(View.VISIBLE);
                    }
                    else if (currentSlot.equals("2"))
                    {
                        Bitmap bitmap = BitmapFactory.decodeFile(AppHelper.getAppDirectory(context)+ "/temp"+currentSlot+".jpeg");
                        image2View.setImageBitmap(bitmap);
                        hasLocalImage2 = true;
                        deleteImage2Button.setVisibility(View.VISIBLE);
                    }
                    else if (currentSlot.equals("3"))
                    {
                        Bitmap bitmap = BitmapFactory.decodeFile(AppHelper.getAppDirectory(context)+ "/temp"+currentSlot+".jpeg");
                        image3View.setImageBitmap(bitmap);
                        hasLocalImage3 = true;
                        deleteImage3Button.setVisibility(View.VISIBLE);
                    }
                    else if (currentSlot.equals("4"))
                    {
                        Bitmap bitmap = BitmapFactory.decodeFile(AppHelper.getAppDirectory(context)+ "/temp"+currentSlot+".jpeg");
                        image4View.setImageBitmap(bitmap);
                        hasLocalImage4 = true;
                        deleteImage4Button.setVisibility(View.VISIBLE);
                    }
                    else if (currentSlot.equals("5"))
                    {
                        Bitmap bitmap = BitmapFactory.decodeFile(AppHelper.getAppDirectory(context)+ "/temp"+currentSlot+".jpeg");
                        image5View.setImageBitmap(bitmap);
                        hasLocalImage5 = true;
                        deleteImage5Button.setVisibility(View.VISIBLE);
                    }
                    else if (currentSlot.equals("6"))
                    {
                        Bitmap bitmap = BitmapFactory.decodeFile(AppHelper.getAppDirectory(context)+ "/temp"+currentSlot+".jpeg");
                        selfieView.setImageBitmap(bitmap);
                        hasLocalSelfie = true;
                        deleteSelfieButton.setVisibility(View.VISIBLE);
                    }

                    // Every successful crop starts an image-carrying save at once. There is no
                    // separate save step for photos.
                    new UpdateProfileTask(true).execute();
                }
                catch (Exception e)
                {
                    // Any failure while showing the crop, such as a bitmap that cannot be decoded,
                    // shows a short program-error toast and no save is started.
                    Toast.makeText(context, getString(R.string.programm_error), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Status and about editors. Their text is read directly by sendProfileRequest, and they are
     * disabled while a save runs.
     */
    KeyboardEditText descriptionEt;
    KeyboardEditText statusEt;
    @Override
    public void onBackPressed()
    {

        super.onBackPressed();
    }

    /**
     * Loads the saved user, fills the activity fields from it, binds the views, and attaches all
     * edit handlers. Fields must be filled and views bound before refreshPhotos and the label
     * updates run, since both read them directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);


        context = this;
        // The "init" preferences are opened here so the gender dialog can later set reload_home
        // through prefsEditor.
        preferences = getSharedPreferences("init", MODE_PRIVATE);
        prefsEditor = preferences.edit();
        serverUrl = AppConfig.getBaseUrl();
        currentUser = new UserObject();

        // If the stored user cannot be loaded, finish() is requested.
        try
        {
            currentUser = UserObject.get_current_user(context);
        }
        catch (Exception e)
        {
            finish();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        // The stored gender string is parsed as an integer and mapped to GenderTypes.
        // sendProfileRequest sends this field, and the gender dialog replaces it.
        gender = GenderTypes.valueOf(Integer.valueOf(currentUser.gender));

        // user_favorite is stored as a JSON array of numeric strings. Parsing stops at the first
        // entry that fails, and entries already added are kept.
        try
        {
            JSONArray favs = new JSONArray(currentUser.user_favorite);
            for (int k = 0;k < favs.length();k++)
            {
                FavoriteType type = FavoriteType.valueOf(Integer.valueOf(favs.getString(k)));
                favorites.add(type);
            }
        }
        catch (Exception e)
        {

        }


        age = currentUser.age;
        name = currentUser.first_name;
        height = currentUser.height;
        // Education that is missing or not a known number falls back to EducationType.none.
        try
        {
            education = EducationType.valueOf(Integer.valueOf(currentUser.education));
        }
        catch (Exception e)
        {
            education = EducationType.none;
        }
        // The country object is looked up by the stored code. Its code is sent back on save, and
        // its name is shown in country_tv.
        country = AppHelper.getCountryByCode(context, currentUser.country_code);




        educationChoices = new ArrayList<>();


        // image_cnt is sized to the screen width times a ratio of 1.0, so it is square. For
        // example, a 1080 px wide screen gives a height of 1080 px.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        double ratio = 1/1.0;
        int valueHeight = (int) (width * ratio);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)findViewById(R.id.image_cnt).getLayoutParams();
        if (layoutParams == null)
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, valueHeight);
        else
            layoutParams.height = valueHeight;

        findViewById(R.id.image_cnt).setLayoutParams(layoutParams);

        descriptionEt = findViewById(R.id.desc_et);
        statusEt = findViewById(R.id.status_et);
        mainImageView = findViewById(R.id.main_image);
        image1View = findViewById(R.id.image1);
        image2View = findViewById(R.id.image2);
        image3View = findViewById(R.id.image3);
        image4View = findViewById(R.id.image4);
        image5View = findViewById(R.id.image5);
        selfieView = findViewById(R.id.image_selfie);

        deleteImage1Button = findViewById(R.id.delete_image1);
        deleteImage2Button = findViewById(R.id.delete_image2);
        deleteImage3Button = findViewById(R.id.delete_image3);
        deleteImage4Button = findViewById(R.id.delete_image4);
        deleteImage5Button = findViewById(R.id.delete_image5);
        deleteSelfieButton = findViewById(R.id.delete_image_selfie);

        discoverSwitch = findViewById(R.id.discover_sw);
        privateSwitch = findViewById(R.id.private_sw);

        // Every slot view and delete button must be found before this call, since refreshPhotos
        // reads and sets all of them.
        refreshPhotos();

        // The switches are set before their listeners are attached further down, so putting them
        // in their stored positions does not start a save. Both "1" and "true" count as on.
        if (currentUser.private_account.trim().equals("1") || currentUser.private_account.trim().equals("true"))
        {
            privateSwitch.setChecked(true);
        }
        else
        {
            privateSwitch.setChecked(false);
        }

        if (currentUser.discoverable.trim().equals("1") || currentUser.discoverable.trim().equals("true"))
        {
            discoverSwitch.setChecked(true);
        }
        else
        {
            discoverSwitch.setChecked(false);
        }



        ((TextView)findViewById(R.id.mobile_tv)).setText(" "+currentUser.mobile);
        ((TextView)findViewById(R.id.name_tv)).setText(" "+name);
        ((TextView)findViewById(R.id.age_tv)).setText(" "+age+" "+getString(R.string.years_old));
        ((TextView)findViewById(R.id.country_tv)).setText(" "+country.name);
        ((TextView)findViewById(R.id.education_tv)).setText(" "+education.getValueName());
        ((TextView)findViewById(R.id.height_tv)).setText(" "+height+"cm");
        descriptionEt.setText(currentUser.about);
        statusEt.setText(currentUser.status);


        // An empty education or height shows "-" in place of the label text set just above.
        if (currentUser.education.trim().equals(""))
        {
            ((TextView)findViewById(R.id.education_tv)).setText("-");
        }
        if (height.trim().equals(""))
        {
            ((TextView)findViewById(R.id.height_tv)).setText("-");
        }
        applyGenderSelection(gender.getValueStr());



        // A gender change is refused when the account may not change gender, when the chosen
        // gender is already the current one, or while a save is running. Otherwise the
        // confirmation dialog decides.
        findViewById(R.id.female_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (currentUser.can_change_gender == false) return;
                if (currentUser.gender.equals(GenderTypes.female.getValueStr())) return;

                if (busy == true) return;

                showGenderDialog(GenderTypes.female.getValueStr());
            }
        });
        findViewById(R.id.male_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (currentUser.can_change_gender == false) return;
                if (currentUser.gender.equals(GenderTypes.male.getValueStr())) return;
                if (busy == true) return;

                showGenderDialog(GenderTypes.male.getValueStr());
            }
        });


        // The three favorite buttons are first drawn from the loaded list: selected background,
        // check icon and white text when present, plain style otherwise.
        if (favorites.contains(FavoriteType.dating) == true)
        {
            findViewById(R.id.dating_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
            findViewById(R.id.dating_iv).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.dating_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
        }
        else
        {
            findViewById(R.id.dating_btn).setBackgroundResource(R.drawable.btn_background_filter);
            findViewById(R.id.dating_iv).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.dating_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
        }

        if (favorites.contains(FavoriteType.chat) == true)
        {
            findViewById(R.id.chat_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
            findViewById(R.id.chat_iv).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.chat_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
        }
        else
        {
            findViewById(R.id.chat_btn).setBackgroundResource(R.drawable.btn_background_filter);
            findViewById(R.id.chat_iv).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.chat_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
        }

        if (favorites.contains(FavoriteType.friendship) == true)
        {
            findViewById(R.id.friendship_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
            findViewById(R.id.friendship_iv).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.friendship_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
        }
        else
        {
            findViewById(R.id.friendship_btn).setBackgroundResource(R.drawable.btn_background_filter);
            findViewById(R.id.friendship_iv).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.friendship_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
        }

        // The name, age and height editors are blocked while busy.
        findViewById(R.id.name_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (busy == true) return;
                showNameDialog();
            }
        });

        findViewById(R.id.age_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (busy == true) return;
                showAgeDialog();
            }
        });
        findViewById(R.id.height_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (busy == true) return;
                showHeightDialog();
            }
        });
        findViewById(R.id.country_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (busy == true) return;
                showCountryDialog();

            }
        });
        findViewById(R.id.education_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (busy == true) return;
                showEducationDialog();

            }
        });

        // Tapping a favorite toggles it in the list and its button style, then saves without
        // images.
        findViewById(R.id.dating_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (busy == true) return;
                if (favorites.contains(FavoriteType.dating))
                {
                    // The only selected favorite cannot be removed. The toast is shown and nothing
                    // changes, so at least one favorite stays selected once one exists.
                    if (favorites.size() == 1 && favorites.get(0) == FavoriteType.dating)
                    {
                        Toast.makeText(context, getString(R.string.error_here_for), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    favorites.remove(FavoriteType.dating);
                    findViewById(R.id.dating_btn).setBackgroundResource(R.drawable.btn_background_filter);
                    findViewById(R.id.dating_iv).setVisibility(View.GONE);
                    ((TextView)findViewById(R.id.dating_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
                }
                else
                {
                    favorites.add(FavoriteType.dating);
                    findViewById(R.id.dating_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
                    findViewById(R.id.dating_iv).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.dating_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
                }
                // The save sends the whole favorites list as it is after the toggle.
                new UpdateProfileTask(false).execute();
            }
        });

        findViewById(R.id.chat_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (busy == true) return;
                if (favorites.contains(FavoriteType.chat))
                {
                    if (favorites.size() == 1 && favorites.get(0) == FavoriteType.chat)
                    {
                        Toast.makeText(context, getString(R.string.error_here_for), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    favorites.remove(FavoriteType.chat);
                    findViewById(R.id.chat_btn).setBackgroundResource(R.drawable.btn_background_filter);
                    findViewById(R.id.chat_iv).setVisibility(View.GONE);
                    ((TextView)findViewById(R.id.chat_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
                }
                else
                {
                    favorites.add(FavoriteType.chat);
                    findViewById(R.id.chat_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
                    findViewById(R.id.chat_iv).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.chat_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
                }
                new UpdateProfileTask(false).execute();
            }
        });

        findViewById(R.id.friendship_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (busy == true) return;
                if (favorites.contains(FavoriteType.friendship))
                {
                    if (favorites.size() == 1 && favorites.get(0) == FavoriteType.friendship)
                    {
                        Toast.makeText(context, getString(R.string.error_here_for), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    favorites.remove(FavoriteType.friendship);
                    findViewById(R.id.friendship_btn).setBackgroundResource(R.drawable.btn_background_filter);
                    findViewById(R.id.friendship_iv).setVisibility(View.GONE);
                    ((TextView)findViewById(R.id.friendship_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
                }
                else
                {
                    favorites.add(FavoriteType.friendship);
                    findViewById(R.id.friendship_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
                    findViewById(R.id.friendship_iv).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.friendship_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
                }
                new UpdateProfileTask(false).execute();
            }
        });


        // Each change of either switch starts a text-only save. Because sendProfileRequest reads
        // isChecked() at send time, the new position is what gets sent.
        discoverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                new UpdateProfileTask(false).execute();
            }
        });

        privateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                new UpdateProfileTask(false).execute();
            }
        });

        // Status text is saved when the keyboard hides and again when the field loses focus. Each
        // event starts its own save with the text as it is at that moment.
        statusEt.setOnKeyboardListener(new com.multiplatform.helper.KeyboardEditText.OnKeyboardListener()
        {
            @Override
            public void onKeyboardStateChanged(KeyboardEditText cEdit, boolean shown)
            {
                if (shown == false)
                {
                    new UpdateProfileTask(false).execute();
                }
            }
        });
        statusEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus == false)
                {
                    new UpdateProfileTask(false).execute();
                }
            }
        });

        // The about text uses the same two save points as the status text.
        descriptionEt.setOnKeyboardListener(new com.multiplatform.helper.KeyboardEditText.OnKeyboardListener()
        {
            @Override
            public void onKeyboardStateChanged(KeyboardEditText cEdit, boolean shown)
            {
                if (shown == false)
                {
                    new UpdateProfileTask(false).execute();
                }
            }
        });
        descriptionEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus == false)
                {
                    new UpdateProfileTask(false).execute();
                }
            }
        });

        // Logging out always goes through the confirmation dialog first.
        findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showLogoutDialog();
            }
        });

        // Chat login comes last, after currentUser is final, using its chlogin, full_name and
        // chpass.
        chatManager = new ChatHelper(this);
        chatManager.loginUser(currentUser.chlogin, currentUser.full_name, currentUser.chpass);
    }


    /**
     * The toolbar's home (back) arrow is routed to onBackPressed, which simply leaves the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The stored user is reloaded on every return to the screen, so the first loaded user is
     * replaced by any copy saved since. If it cannot be loaded, the screen is finished.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            currentUser = UserObject.get_current_user(context);
        }
        catch (Exception e)
        {
            finish();
        }
    }

    //--------------- Edit gender -----------------
    boolean busy = false;
    /**
     * Highlights the button for the given gender value: selected background, check icon and white
     * text, with the other button drawn plain. The value must be a numeric string known to
     * GenderTypes.
     */
    public void applyGenderSelection(String genderType)
    {
        GenderTypes selectedGender = GenderTypes.valueOf(Integer.valueOf(genderType));

        if (selectedGender == GenderTypes.male)
        {
            findViewById(R.id.male_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
            findViewById(R.id.male_iv).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.male_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
        }
        else
        {
            // If the account may not change gender, the unselected button is also hidden, so only
            // the current gender remains visible.
            if (currentUser.can_change_gender == false) findViewById(R.id.male_btn).setVisibility(View.GONE);
            findViewById(R.id.male_btn).setBackgroundResource(R.drawable.btn_background_filter);
            findViewById(R.id.male_iv).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.male_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
        }

        if (selectedGender == GenderTypes.female)
        {
            findViewById(R.id.female_btn).setBackgroundResource(R.drawable.btn_background_filter_select);
            findViewById(R.id.female_iv).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.female_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
        }
        else
        {
            if (currentUser.can_change_gender == false) findViewById(R.id.female_btn).setVisibility(View.GONE);
            findViewById(R.id.female_btn).setBackgroundResource(R.drawable.btn_background_filter);
            findViewById(R.id.female_iv).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.female_tv)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_filter_disable));
        }
    }

    /**
     * The age picked inside the open dialog. It is copied into age only on confirm, so cancel or a
     * tap outside leaves age unchanged.
     */
    String pendingAge = "";
    /**
     * Shows a horizontal list of ages from 18 to 100. The current age is bold, tapping an entry
     * moves the bold mark and updates the header, and confirm saves the pending age.
     */
    public void showAgeDialog()
    {
        View v = View.inflate(context, R.layout.dialog_select_age_profile, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(v);

        v.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ageDialog != null) ageDialog.dismiss();
            }
        });

        // The scroll area starts invisible and is revealed by the dialog_in animation, which
        // starts 200 ms after show().
        v.findViewById(R.id.scroll).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                age = pendingAge;
                ((TextView)findViewById(R.id.age_tv)).setText(" "+age+" "+getString(R.string.years_old));
                new UpdateProfileTask(false).execute();
                ageDialog.dismiss();
            }
        });
        v.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ageDialog.dismiss();
            }
        });

        // pendingAge starts as the current age, so confirming without tapping re-sends the same
        // value.
        pendingAge = age;
        ageViews = new ArrayList<>();
        // An age of "-1" shows the generic age prompt in the header instead of a number.
        if (age.trim().equals("-1"))
        {
            ((TextView)v.findViewById(R.id.selected_age)).setText(getString(R.string.age));
        }
        else{
            ((TextView)v.findViewById(R.id.selected_age)).setText(age+" "+getString(R.string.years_old));
        }

        // age
        int [] ages = new int[83];
        // 83 entries, k = 0..82, give ages 18..100. The entry for age A sits at index A - 18 in
        // ageViews, the rule the tap handler uses to find the previous selection.
        for (int k = 0;k < ages.length;k++)
        {
            ages[k] = k+18;
            TextView ageView = new TextView(context);
            ageView.setText(ages[k]+"");
            ageView.setPadding(25,0,25,0);
            ageView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_dark));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            ageView.setLayoutParams(params);
            ageView.setGravity(Gravity.CENTER);
            ageView.setTypeface(ageView.getTypeface(), Typeface.NORMAL);
            ageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            // The entry equal to the current age starts bold at 15sp; all others are normal at
            // 14sp.
            if ((ages[k]+"").equals(age))
            {
                ageView.setTypeface(ageView.getTypeface(), Typeface.BOLD);
                ageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            ageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The previous selection is reset through its index, for example pendingAge
                    // "25" gives 25 - 18 = 7. When pendingAge is "-1" or not a number, the lookup
                    // throws and is skipped, so nothing is un-bolded.
                    try
                    {
                        ageViews.get(Integer.valueOf(pendingAge) - 18).setTypeface(Typeface.DEFAULT);
                        ageViews.get(Integer.valueOf(pendingAge) - 18).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    }
                    catch (Exception e)
                    {

                    }

                    pendingAge = ((TextView)view).getText().toString();
                    ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    ((TextView)view).setTypeface(Typeface.DEFAULT_BOLD);

                    ((TextView)v.findViewById(R.id.selected_age)).setText(pendingAge+" "+getString(R.string.years_old));

                }
            });
            ((LinearLayout)v.findViewById(R.id.cnt)).addView(ageView);
            ageViews.add(ageView);
        }

        final ExpandableLayout expandableLayout = v.findViewById(R.id.expandable_layout);
        expandableLayout.collapse(false);


        // The builder produces the Dialog kept in ageDialog. The background and cancel handlers
        // dismiss that field, so it must be set before the user can tap.
        ageDialog = builder.create();
        ageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ageDialog.show();

        android.view.animation.Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.dialog_in);
        anim.setFillAfter(true);
        anim.setStartOffset(200);
        v.findViewById(R.id.scroll).startAnimation(anim);

        // expandableLayout.expand() is posted 550 ms after the dialog is shown, after the 200 ms
        // animation offset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                expandableLayout.expand();
            }
        }, 550);
    }

    /**
     * Works like the age dialog, with a list of heights in centimetres. Confirm copies the pending
     * height and saves.
     */
    public void showHeightDialog()
    {
        View v = View.inflate(context, R.layout.dialog_select_height, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(v);

        v.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (heightDialog != null) heightDialog.dismiss();
            }
        });

        v.findViewById(R.id.scroll).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no height was ever chosen, pendingHeight is still empty. The label then keeps
                // its previous text, but a save is still started.
                height = pendingHeight;
                if (!height.trim().equals(""))
                   ((TextView)findViewById(R.id.height_tv)).setText(" "+height+"cm");
                new UpdateProfileTask(false).execute();
                heightDialog.dismiss();
            }
        });
        v.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                heightDialog.dismiss();
            }
        });

        // pendingHeight starts as the stored height, and an empty height shows the generic height
        // prompt in the header.
        pendingHeight = height;
        heightViews = new ArrayList<>();
        if (height.trim().equals(""))
        {
            ((TextView)v.findViewById(R.id.selected_height)).setText(getString(R.string.height));
        }
        else{
            ((TextView)v.findViewById(R.id.selected_height)).setText(height+"cm");
        }

        // heights in cm
        int [] heights = new int[100];
        // 100 entries, k = 0..99, give 120..219 cm. Height H is at index H - 120 in heightViews;
        // for example 175 is at index 55.
        for (int k = 0;k < heights.length;k++)
        {
            heights[k] = k+120;
            TextView heightView = new TextView(context);
            heightView.setText(heights[k]+"");
            heightView.setPadding(25,0,25,0);
            heightView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_dark));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            heightView.setLayoutParams(params);
            heightView.setGravity(Gravity.CENTER);
            heightView.setTypeface(Typeface.DEFAULT);
            heightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if ((heights[k]+"").equals(height))
            {
                heightView.setTypeface(Typeface.DEFAULT_BOLD);
                heightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            heightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With an empty or non-numeric pendingHeight the index lookup throws and is
                    // skipped, so the first tap only marks the new entry.
                    try
                    {
                        heightViews.get(Integer.valueOf(pendingHeight) - 120).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        heightViews.get(Integer.valueOf(pendingHeight) - 120).setTypeface(Typeface.DEFAULT);
                    }
                    catch (Exception e)
                    {

                    }

                    pendingHeight = ((TextView)view).getText().toString();
                    ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    ((TextView)view).setTypeface(Typeface.DEFAULT_BOLD);

                    ((TextView)v.findViewById(R.id.selected_height)).setText(pendingHeight+"cm");

                }
            });
            ((LinearLayout)v.findViewById(R.id.cnt)).addView(heightView);
            heightViews.add(heightView);
        }

        final ExpandableLayout expandableLayout = v.findViewById(R.id.expandable_layout);
        expandableLayout.collapse(false);


        heightDialog = builder.create();
        heightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        heightDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        heightDialog.show();

        android.view.animation.Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.dialog_in);
        anim.setFillAfter(true);
        anim.setStartOffset(200);
        v.findViewById(R.id.scroll).startAnimation(anim);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                expandableLayout.expand();
            }
        }, 550);
    }

    /**
     * Shows a number picker over eight education levels. Confirm stores the chosen level, updates
     * its label and saves.
     */
    public void showEducationDialog()
    {
        View v = View.inflate(context, R.layout.dialog_education_layout, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(v);

        v.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (educationDialog != null) educationDialog.dismiss();
            }
        });

        v.findViewById(R.id.cardview).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Picker values are 1-based while educationChoices is 0-based. Value 3 maps to
                // index 2, high_school_diploma.
                educationPicker.clearFocus();
                education = educationChoices.get(educationPicker.getValue()-1);
                ((TextView)findViewById(R.id.education_tv)).setText(" "+education.getValueName());
                new UpdateProfileTask(false).execute();
                educationDialog.dismiss();
            }
        });
        v.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                educationDialog.dismiss();
            }
        });

        // The choice list is cleared and refilled on every open, so reopening the dialog never
        // duplicates entries. Its order fixes the meaning of each picker value.
        educationPicker = v.findViewById(R.id.education_picker);
        educationChoices.clear();
        educationChoices.add(EducationType.student);
        educationChoices.add(EducationType.high_school);
        educationChoices.add(EducationType.high_school_diploma);
        educationChoices.add(EducationType.some_college);
        educationChoices.add(EducationType.associate_degree);
        educationChoices.add(EducationType.bachelor);
        educationChoices.add(EducationType.master);
        educationChoices.add(EducationType.doctoral);

        // The range 1..size and the formatter, which shows the name at index i - 1, keep the
        // picker numbers and the list aligned.
        educationPicker.setMinValue(1);
        educationPicker.setMaxValue(educationChoices.size());
        educationPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return educationChoices.get(i-1).getValueName();
            }
        });

        // The picker is moved to the current education when it is in the list. EducationType.none
        // is not in the list, so it leaves the picker at whatever position it already has.
        for (int k = 0;k < educationChoices.size();k++)
        {
            if (educationChoices.get(k) == education)
            {
                educationPicker.setValue(k+1);
            }
        }

        final ExpandableLayout expandableLayout = v.findViewById(R.id.expandable_layout);
        expandableLayout.collapse(false);


        educationDialog = builder.create();
        educationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        educationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        educationDialog.show();

        android.view.animation.Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.dialog_in);
        anim.setFillAfter(true);
        anim.setStartOffset(200);
        v.findViewById(R.id.cardview).startAnimation(anim);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                expandableLayout.expand();
                ObjectAnimator animator = ObjectAnimator.ofFloat(v.findViewById(R.id.title_container), "scaleX", 1f, 0f);
                animator.setDuration(100);

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });


            }
        }, 550);
    }


    /**
     * Confirms a gender change to the given value string. Confirm applies it locally, marks
     * reload_home in the "init" preferences, and saves without images. It stores its Dialog in
     * confirmDialog, the same field the logout dialog uses.
     */
    public void showGenderDialog(final String type)
    {
        View v = View.inflate(context, R.layout.dialog_change_gender_layout, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(v);

        v.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (confirmDialog != null) confirmDialog.dismiss();
            }
        });

        v.findViewById(R.id.cardview).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // gender is set before the save so sendProfileRequest sends the new value.
                // currentUser.gender is replaced only when the server's user arrives.
                gender = GenderTypes.valueOf(Integer.valueOf(type));
                applyGenderSelection(type);
                prefsEditor.putBoolean("reload_home", true).apply();
                new UpdateProfileTask(false).execute();
                confirmDialog.dismiss();
            }
        });
        v.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                confirmDialog.dismiss();
            }
        });


        final ExpandableLayout expandableLayout = v.findViewById(R.id.expandable_layout);
        expandableLayout.collapse(false);


        confirmDialog = builder.create();
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmDialog.show();

        android.view.animation.Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.dialog_in);
        anim.setFillAfter(true);
        anim.setStartOffset(200);
        v.findViewById(R.id.cardview).startAnimation(anim);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                expandableLayout.expand();
                ObjectAnimator animator = ObjectAnimator.ofFloat(v.findViewById(R.id.title_container), "scaleX", 1f, 0f);
                animator.setDuration(100);

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });


            }
        }, 550);
    }

    /**
     * Confirms logout and hands it to LoginRedirector. It shares confirmDialog with the gender
     * dialog, so only the most recently opened of the two can be dismissed through the field.
     */
    public void showLogoutDialog()
    {
        View v = View.inflate(context, R.layout.dialog_exit_layout, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(v);

        v.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (confirmDialog != null) confirmDialog.dismiss();
            }
        });

        v.findViewById(R.id.cardview).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LoginRedirector sessionManager = new LoginRedirector(context);
                sessionManager.logout();

                confirmDialog.dismiss();
            }
        });
        v.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                confirmDialog.dismiss();
            }
        });


        final ExpandableLayout expandableLayout = v.findViewById(R.id.expandable_layout);
        expandableLayout.collapse(false);


        confirmDialog = builder.create();
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmDialog.show();

        android.view.animation.Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.dialog_in);
        anim.setFillAfter(true);
        anim.setStartOffset(200);
        v.findViewById(R.id.cardview).startAnimation(anim);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                expandableLayout.expand();
                ObjectAnimator animator = ObjectAnimator.ofFloat(v.findViewById(R.id.title_container), "scaleX", 1f, 0f);
                animator.setDuration(100);

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });


            }
        }, 550);
    }

    /**
     * Asks a verified user to confirm removing the first photo. On confirm it clears slot 1
     * exactly as the unverified path does and uploads only if another slot still holds a photo;
     * cancel only closes the dialog.
     */
    public void confirmDeleteFirstImage()
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                switch (whichButton)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteImage1Button.setVisibility(View.GONE);
                        hasLocalImage1 = false;
                        image1View.setImageResource(R.drawable.add_pic);
                        // pendingDeleteSlot is set to "1" here.
                        pendingDeleteSlot = "1";
                        if (deleteImage2Button.getVisibility() == View.VISIBLE ||
                                deleteImage3Button.getVisibility() == View.VISIBLE ||
                                deleteImage4Button.getVisibility() == View.VISIBLE ||
                                deleteImage5Button.getVisibility() == View.VISIBLE)
                        {
                            new UpdateProfileTask(true).execute();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.delete_first_image)).setPositiveButton(getString(R.string.confirm), dialogClickListener)
                .setNegativeButton(getString(R.string.cancel), dialogClickListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
        // Only positive and negative buttons are defined. getButton for the neutral button can
        // return null, and the try keeps that from stopping the dialog.
        try
        {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.btn_dark_gray));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.btn_dark_gray));
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.btn_dark_gray));

        }
        catch (Exception e)
        {

        }
    }

    /**
     * Every snackbar is anchored to main_container, and the type string ("red" in this class) is
     * passed on to AppHelper.showSnackbar.
     */
    public void showSnackbar(String message, String type)
    {
        AppHelper.showSnackbar(message, type, context, findViewById(R.id.main_container));
    }

    /**
     * Edits the first name in a text field prefilled with the current name. Confirm updates the
     * label and saves.
     */
    public void showNameDialog()
    {
        View v = View.inflate(context, R.layout.dialog_name_layout, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(v);

        v.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (nameDialog != null) nameDialog.dismiss();
            }
        });

        v.findViewById(R.id.cardview).setVisibility(View.INVISIBLE);
        nameEt = v.findViewById(R.id.dialog_name_et);
        nameEt.setText(name);

        v.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an exactly empty name is refused; the dialog then stays open. Text made
                // only of spaces is accepted and saved as it is.
                if (nameEt.getText().toString().equals("")) return;
                name = nameEt.getText().toString();
                ((TextView)findViewById(R.id.name_tv)).setText(" "+name);
                new UpdateProfileTask(false).execute();
                nameDialog.dismiss();
            }
        });
        v.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                nameDialog.dismiss();
            }
        });


        final ExpandableLayout expandableLayout = v.findViewById(R.id.expandable_layout);
        expandableLayout.collapse(false);


        nameDialog = builder.create();
        nameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        nameDialog.show();

        android.view.animation.Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.dialog_in);
        anim.setFillAfter(true);
        anim.setStartOffset(200);
        v.findViewById(R.id.cardview).startAnimation(anim);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                expandableLayout.expand();
                ObjectAnimator animator = ObjectAnimator.ofFloat(v.findViewById(R.id.title_container), "scaleX", 1f, 0f);
                animator.setDuration(100);

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });


            }
        }, 550);
    }


    /**
     * Each dialog is stored so its background and cancel handlers can dismiss it. Each show method
     * overwrites its field when it opens a new one.
     */
    Dialog ageDialog;
    Dialog heightDialog;
    Dialog educationDialog;
    /**
     * Shared by the gender and logout dialogs.
     */
    Dialog confirmDialog;
    Dialog nameDialog;

    EditText nameEt;
    /**
     * Selections made in the open dialogs. They are copied into height and age only on confirm.
     */
    String pendingHeight = "";
    ArrayList<TextView> heightViews;
    ArrayList<TextView> ageViews;
    ArrayList<EducationType> educationChoices;
    NumberPicker educationPicker;
    /**
     * Edited copies of the profile values. They are filled from currentUser in onCreate, changed
     * by the dialogs, and read by sendProfileRequest. They are not reloaded from onResume's fresh
     * user.
     */
    String age = "";
    String name = "";
    String height = "";
    CountryObject country = new CountryObject();
    /**
     * education starts null until onCreate sets it, with EducationType.none as the fallback.
     */
    EducationType education = null;
    UserObject currentUser;
    GenderTypes gender = null;
    /**
     * The favorite categories sent on every save. The toggle handlers keep at least one entry.
     */
    LinkedList<FavoriteType>favorites = new LinkedList<>();

    ImageView mainImageView;
    CircleImageView image1View;
    CircleImageView image2View;
    CircleImageView image3View;
    CircleImageView image4View;
    CircleImageView image5View;
    CircleImageView selfieView;

    CircleImageView deleteImage1Button;
    CircleImageView deleteImage2Button;
    CircleImageView deleteImage3Button;
    CircleImageView deleteImage4Button;
    CircleImageView deleteImage5Button;
    CircleImageView deleteSelfieButton;

    SwitchCompat discoverSwitch;
    SwitchCompat privateSwitch;

    /**
     * The country dialog, its search field, grid, country list and adapter are all recreated on
     * every open of showCountryDialog.
     */
    Dialog countryDialog;
    EditText countrySearchEt;
    GridView countryGrid;
    LinkedList<CountryObject> countries;
    CountryAdapter countryAdapter;
    /**
     * Position in the list that the carousel handler builds on each tap, not a slot number. It is
     * reset by refreshPhotos.
     */
    int carouselIndex = 0;
    /**
     * True when a slot's current photo is a cropped temp file not yet confirmed by the server.
     * UpdateProfileTask sends the file for such slots, and refreshPhotos clears all flags after a
     * successful save.
     */
    boolean hasLocalImage1 = false;
    boolean hasLocalImage2 = false;
    boolean hasLocalImage3 = false;
    boolean hasLocalImage4 = false;
    boolean hasLocalImage5 = false;
    boolean hasLocalSelfie = false;
    String pendingDeleteSlot;
    /**
     * Incremented once per save, used only in the log line.
     */
    int requestCount = 0;
    /**
     * Shows a searchable grid of countries loaded from AppHelper.getCountriesJson. The current
     * country is preselected, a tap moves the selection, and confirm stores the adapter's selected
     * country and saves without images.
     */
    public void showCountryDialog()
    {
        View v = View.inflate(context, R.layout.dialog_country_layout, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(v);

        v.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (countryDialog != null) countryDialog.dismiss();
            }
        });

        v.findViewById(R.id.cardview).setVisibility(View.INVISIBLE);

        countrySearchEt = v.findViewById(R.id.filter_country_search_et);
        countryGrid = v.findViewById(R.id.gridview);
        // A fresh list per open, so selection marks from earlier opens do not carry over.
        countries = new LinkedList<>();
        countryAdapter = new CountryAdapter(countries, ProfileActivity.this);
        countryGrid.setAdapter(countryAdapter);


        try
        {
            // If the countries JSON fails to parse, the grid stays empty and the dialog still
            // opens.
            JSONArray array = new JSONArray(AppHelper.getCountriesJson(context));
            ResponseParser.parseCountries(context, array, countries);
        }
        catch (Exception e)
        {

        }

        // countries and filteredCountries start as the same list, so setting is_selected through
        // either index in the loop below marks the same object.
        countryAdapter.layoutType = 2;
        countryAdapter.countries = countries;
        countryAdapter.filteredCountries = countries;

        // The preselection matches on country code, the same code sendProfileRequest sends.
        for (int k = 0;k < countryAdapter.filteredCountries.size();k++)
        {
            if (countryAdapter.filteredCountries.get(k).code.equals(country.code))
            {
                countryAdapter.filteredCountries.get(k).is_selected = true;
                countryAdapter.countries.get(k).is_selected = true;
            }
        }

        countryAdapter.notifyDataSetChanged();
        // A tap first clears every mark in the full list, then marks the entry whose name equals
        // the tapped filtered entry, and finally the tapped filtered entry itself. The selection
        // therefore holds whether or not a search filter is active.
        countryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                for (int m = 0;m < countryAdapter.countries.size();m++)
                {
                    countryAdapter.countries.get(m).is_selected = false;
                }
                for (int m = 0;m < countryAdapter.countries.size();m++)
                {
                    if ((countryAdapter.filteredCountries.get(i).name.equals(countryAdapter.countries.get(m).name)))
                    {
                        countryAdapter.countries.get(m).is_selected = true;
                    }
                }
                countryAdapter.filteredCountries.get(i).is_selected = true;
                countryAdapter.notifyDataSetChanged();
            }
        });

        // Each keystroke filters the grid through the adapter's filter. Tap positions refer to the
        // filtered list.
        countrySearchEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                countryAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });


        v.findViewById(R.id.country_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try
                {
                    // If getSelectedCountry or anything after it throws, the exception is ignored
                    // and the dialog stays open with the old country.
                    country = countryAdapter.getSelectedCountry();
                    ((TextView)findViewById(R.id.country_tv)).setText(" "+country.name);
                    new ProfileActivity.UpdateProfileTask(false).execute();
                    countryDialog.dismiss();
                }
                catch (Exception e)
                {

                }


            }
        });

        v.findViewById(R.id.country_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                countryDialog.dismiss();
            }
        });


        final ExpandableLayout expandableLayout = v.findViewById(R.id.expandable_layout);
        expandableLayout.collapse(false);


        // The builder produces the Dialog kept in countryDialog, which the background and cancel
        // handlers dismiss.
        countryDialog = builder.create();
        countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        countryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        countryDialog.show();



        android.view.animation.Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.dialog_in);
        anim.setFillAfter(true);
        anim.setStartOffset(200);
        v.findViewById(R.id.cardview).startAnimation(anim);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                expandableLayout.expand();
                ObjectAnimator animator = ObjectAnimator.ofFloat(v.findViewById(R.id.title_container), "scaleX", 1f, 0f);
                animator.setDuration(100);

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });


            }
        }, 550);
    }
}
