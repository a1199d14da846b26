/*
 * Runs a five-page sign-up wizard that collects gender, then name, age and interests, then a
 * country, then a profile photo with an optional selfie, and finally posts everything to the
 * server. The step field tracks the visible page. goto_next checks the current page before
 * animatePages slides to the next one and animateTitles swaps the headings, while onBackPressed
 * slides back. Photos come back through onActivityResult, are cropped square by UCrop and saved as
 * temp1.jpeg or temp2.jpeg in the app directory, where RegisterTask later reads them. The location
 * fix, messaging token and chosen values build up in fields; submitRegistration sends them as a
 * multipart form, and RegisterTask turns the reply into an error message or a restart at
 * SplashActivity.
 */
package com.multiplatform.cheshmak;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.multiplatform.enums.DeviceType;
import com.multiplatform.enums.FavoriteType;
import com.multiplatform.enums.GenderTypes;
import com.multiplatform.enums.RegisterType;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.CircleImageView;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.model.CountryObject;
import com.multiplatform.model.UserObject;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.yalantis.ucrop.UCrop;

import app.list.adapter.CountryAdapter;
import geo.location.tracker.client.LocationTracker;
import geo.location.tracker.client.LocationTrackerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
   /**
    * The five pages are shown one at a time; page N is the visible one while step equals N.
    */
   View page1;
   View page2;
   View page3;
   View page4;
   View page5;
   TextView titleText;
   TextView subtitleText;
   /**
    * True from the start of the outgoing page's slide until it ends; the next and back buttons and
    * goto_next ignore taps while it is set, so a second slide cannot start halfway through.
    */
   boolean isAnimating = false;
   /**
    * Current wizard page, from 1 to 5; only animatePages changes it, by plus or minus one per
    * call.
    */
   int step = 1;
   /**
    * Set in RegisterTask.onPreExecute and cleared in onPostExecute; both buttons ignore taps while
    * it is true, so the form is not posted twice.
    */
   boolean isSubmitting = false;
   /**
    * Set when a profile photo has been cropped or a social image URL was supplied; step 4 cannot
    * advance while it is false.
    */
   boolean hasImage = false;
   /**
    * Set only after a selfie crop; the selfie is optional and is never checked by goto_next.
    */
   boolean hasSelfie = false;
   Context context;
   TextView nextText;
   LinkedList<CountryObject> countries;
   CountryAdapter countryAdapter;
   GridView countryGrid;
   EditText searchEdit;
   /**
    * Filled from AppConfig in onCreate; submitRegistration appends "register" to it to form the
    * endpoint.
    */
   String baseUrl = "";
   EditText nameEdit;
   /**
    * "-1" means no age chosen yet; otherwise it holds the text of a tapped label, a decimal string
    * from 18 to 100.
    */
   String age = "-1";
   /**
    * Stays empty until the messaging token task succeeds, so a form posted before then carries an
    * empty token.
    */
   String token = "";
   /**
    * "1" for the profile photo and "2" for the selfie; it picks both the temp file name and the
    * view that shows the cropped result, so it must be set before the camera or gallery is
    * launched.
    */
   String imageKind = "";
   /**
    * Toggled by three buttons; each handler checks contains before adding, so a value appears at
    * most once, in the order it was picked.
    */
   LinkedList<FavoriteType> favorites = new LinkedList<>();
   /**
    * Null until a gender button is tapped; step 1 refuses to advance while it is null, which keeps
    * submitRegistration from reading a null here.
    */
   GenderTypes gender = null;
   boolean isSocialSignup = false;
   /**
    * True while the social sign-up picture is still the one shown; a crop of the user's own photo
    * clears it, and then the file is uploaded instead of the link.
    */
   boolean hasSocialImage = false;
   SharedPreferences prefs;
   /**
    * One editor shared by the location callback and RegisterTask; each put is followed by its own
    * commit.
    */
   SharedPreferences.Editor prefsEditor;
   /**
    * Rebuilt each time the age dialog opens; index i holds the label for age 18 + i.
    */
   ArrayList<TextView> ageViews;
   Dialog ageDialog;
   CircleImageView imageView;
   CircleImageView selfieView;
   /**
    * A MediaStore entry created just before the camera starts and passed to it as the output
    * target; the CAMERA_REQUEST branch reads this field, not the result intent.
    */
   Uri cameraImageUri;
   Uri selectedImageUri;

   private void showImagePicker(String kind) {
      this.imageKind = kind;
      final CharSequence[] items = new CharSequence[]{this.getString(R.string.camera), this.getString(R.string.gallery), this.getString(R.string.cancel)};
      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      builder.setItems(items, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Matching on label text rather than on which means the three labels must differ, or
            // an earlier branch wins.
            if(items[which].equals(RegisterActivity.this.getString(R.string.camera))) {
               String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
               Permissions.check(RegisterActivity.this.context, permissions, null, null, new PermissionHandler() {
                  @Override
                  public void onDenied(Context deniedContext, ArrayList<String> deniedPermissions) {
                     RegisterActivity.this.showMessage(RegisterActivity.this.getString(R.string.error_permission_srorage), "red");
                  }

                  @Override
                  public void onGranted() {
                     ContentValues values = new ContentValues();
                     values.put("title", "");
                     values.put("description", "Camera");
                     // The new entry's Uri is kept in a field because onActivityResult needs it to
                     // find the photo after the camera returns.
                     RegisterActivity.this.cameraImageUri = RegisterActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                     Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                     intent.putExtra("output", RegisterActivity.this.cameraImageUri);
                     RegisterActivity.this.startActivityForResult(intent, ProfileActivity.CAMERA_REQUEST);
                  }
               });
            } else if(items[which].equals(RegisterActivity.this.getString(R.string.gallery))) {
               // Permission denial only shows a red snackbar; no picker is opened.
               Permissions.check(RegisterActivity.this.context, "android.permission.WRITE_EXTERNAL_STORAGE", null, new PermissionHandler() {
                  @Override
                  public void onDenied(Context deniedContext, ArrayList<String> deniedPermissions) {
                     RegisterActivity.this.showMessage(RegisterActivity.this.getString(R.string.error_permission_srorage), "red");
                  }

                  @Override
                  public void onGranted() {
                     Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                     intent.setType("image/*");
                     intent.putExtra("output", RegisterActivity.this.cameraImageUri);
                     // Wrapping in a chooser lets the user pick which gallery app answers; the
                     // result still arrives under SELECT_FILE.
                     RegisterActivity.this.startActivityForResult(Intent.createChooser(intent, RegisterActivity.this.getString(R.string.gallery)), ProfileActivity.SELECT_FILE);
                  }
               });
            } else if(items[which].equals(RegisterActivity.this.getString(R.string.cancel))) {
               dialog.dismiss();
            }

         }
      });
      builder.show();
   }

   /**
    * Declared native, so its body comes from compiled code bound at run time; calling it before
    * that library is loaded throws UnsatisfiedLinkError.
    */
   public static native String IsInAsia();

   /**
    * Joins ProfileActivity.buildServerLink() and IsInAsia() by plain string concatenation, with no
    * separator added.
    */
   public static String getAuthKey() {
      return ProfileActivity.buildServerLink() + IsInAsia();
   }

   /**
    * Dispatches on request code. The photo codes act only on RESULT_OK, and a cancelled camera,
    * gallery or crop simply leaves the earlier image in place. Code 444, the location-settings
    * dialog started in init_with_permission, restarts tracking whether or not the user accepted.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if(resultCode == RESULT_OK) {
         // One options object serves both crop launches below, so both show the same toolbar
         // title.
         UCrop.Options options = new UCrop.Options();
         options.setToolbarTitle(this.context.getString(R.string.crop_image));
         if(requestCode == ProfileActivity.CAMERA_REQUEST) {
            try {
               // The camera Uri is first copied to a temp file, and the crop starts only when the
               // copy reports true; a false return changes nothing and shows no message.
               if(AppHelper.copyUriToTempFile(this.context, this.cameraImageUri)) {
                  this.selectedImageUri = this.cameraImageUri;
                  // With imageKind "1" this resolves to <app dir>/temp1.jpeg, the same path
                  // RegisterTask and the CROP_REQUEST branch read, so these names must stay in
                  // step.
                  Uri destination = Uri.fromFile(new File(AppHelper.getAppDirectory(this.context) + "/temp" + this.imageKind + ".jpeg"));
                  // A 1:1 aspect ratio forces a square crop for the circular views; the cropped
                  // file comes back under CROP_REQUEST.
                  UCrop.of(this.selectedImageUri, destination).withAspectRatio(1.0F, 1.0F).withOptions(options).start((Activity)this.context, ProfileActivity.CROP_REQUEST);
               }
            } catch (Exception e) {
               Toast.makeText(this.context, this.getString(R.string.programm_error), Toast.LENGTH_SHORT).show();
            }
         } else if(requestCode == ProfileActivity.SELECT_FILE) {
            // The picked Uri is stored in the field as well, because the copy and crop below read
            // selectedImageUri.
            Uri uri = this.selectedImageUri = data.getData();

            try {
               // The extension is the text after the last dot of the last path segment:
               // "/x/IMG_1.JPG" gives "IMG_1.JPG", then "JPG", lowered to "jpg", which passes. A
               // name with no dot yields the whole name and is rejected.
               String[] pathParts = AppHelper.getRealPathFromUri(this.context, uri).split(Pattern.quote("/"));
               String[] nameParts = pathParts[pathParts.length - 1].split(Pattern.quote("."));
               String extension = nameParts[nameParts.length - 1];
               if(!extension.toLowerCase().equals("png") && !extension.toLowerCase().equals("jpg") && !extension.toLowerCase().equals("jpeg")) {
                  Toast.makeText(this.context, this.getString(R.string.no_format_support), Toast.LENGTH_LONG).show();
                  return;
               }
            } catch (Exception e) {
               Toast.makeText(this.context, this.getString(R.string.no_format_support), Toast.LENGTH_LONG).show();
               return;
            }

            try {
               // Same copy-then-crop sequence as the camera branch, writing to temp1.jpeg or
               // temp2.jpeg according to imageKind.
               if(AppHelper.copyUriToTempFile(this.context, this.selectedImageUri)) {
                  Uri destination = Uri.fromFile(new File(AppHelper.getAppDirectory(this.context) + "/temp" + this.imageKind + ".jpeg"));
                  UCrop.of(this.selectedImageUri, destination).withAspectRatio(1.0F, 1.0F).withOptions(options).start((Activity)this.context, ProfileActivity.CROP_REQUEST);
               }
            } catch (Exception e) {
               Toast.makeText(this.context, this.getString(R.string.programm_error), Toast.LENGTH_SHORT).show();
            }
         } else if(requestCode == ProfileActivity.CROP_REQUEST) {
            try {
               // Reads back the file the cropper wrote. Kind "1" fills the avatar, sets hasImage
               // and clears hasSocialImage so the cropped file replaces the social link on submit.
               if(this.imageKind.equals("1")) {
                  Bitmap bitmap = BitmapFactory.decodeFile(AppHelper.getAppDirectory(this.context) + "/temp" + this.imageKind + ".jpeg");
                  this.imageView.setImageBitmap(bitmap);
                  this.hasImage = true;
                  this.hasSocialImage = false;
               } else if(this.imageKind.equals("2")) {
                  Bitmap bitmap = BitmapFactory.decodeFile(AppHelper.getAppDirectory(this.context) + "/temp" + this.imageKind + ".jpeg");
                  this.selfieView.setImageBitmap(bitmap);
                  this.hasSelfie = true;
               }
            } catch (Exception e) {
               // A decode or view failure leaves hasImage and hasSelfie as they were and shows a
               // generic error.
               Toast.makeText(this.context, this.getString(R.string.programm_error), Toast.LENGTH_SHORT).show();
            }
         } else if(requestCode == 444) {
            this.init_with_permission_high_accuracy();
         }
      } else if(requestCode == 444) {
         this.init_with_permission_high_accuracy();
      }

   }

   /**
    * Step 1 leaves the activity. Any other step slides the current page out to the right, brings
    * the previous one in and swaps the titles. For example, at step 3 page3 leaves, page2 enters
    * and animatePages lowers step to 2.
    */
   @Override
   public void onBackPressed() {
      if(this.step == 1) {
         super.onBackPressed();
      } else if(this.step == 2) {
         this.animatePages(this.page2, this.page1, false);
         this.animateTitles(false);
      } else if(this.step == 3) {
         this.animatePages(this.page3, this.page2, false);
         this.animateTitles(false);
      } else if(this.step == 4) {
         this.animatePages(this.page4, this.page3, false);
         this.animateTitles(false);
      } else if(this.step == 5) {
         this.animatePages(this.page5, this.page4, false);
         this.animateTitles(false);
      }

   }

   /**
    * Wires every page and listener once. context and prefs are set first because the listeners and
    * handlers created below read them.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.register_layout2);
      this.context = this;
      this.prefs = this.getSharedPreferences("init", MODE_PRIVATE);
      this.prefsEditor = this.prefs.edit();
      this.baseUrl = AppConfig.getBaseUrl();
      this.page1 = this.findViewById(R.id.page1);
      this.page2 = this.findViewById(R.id.page2);
      this.page3 = this.findViewById(R.id.page3);
      this.page4 = this.findViewById(R.id.page4);
      this.page5 = this.findViewById(R.id.page5);
      this.titleText = this.findViewById(R.id.register_title_tv);
      this.subtitleText = this.findViewById(R.id.register_subtitle_tv);
      this.nextText = this.findViewById(R.id.next_tv);
      // This flag decides the prefilled name, the social image, which email extra is sent and the
      // register_type value.
      this.isSocialSignup = this.getIntent().getBooleanExtra("is_social", false);

      try {
         // The token arrives asynchronously and is stored only on success; any exception while
         // starting the request is swallowed, leaving token as "".
         FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
               if(task.isSuccessful()) {
                  RegisterActivity.this.token = task.getResult();
               }
            }
         });
      } catch (Exception e) {
      }

      // Hides the keyboard, then ignores the tap while a submission or a page slide is in
      // progress.
      this.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            AppHelper.hideKeyboard(RegisterActivity.this.context);
            if(!RegisterActivity.this.isSubmitting) {
               if(!RegisterActivity.this.isAnimating) {
                  RegisterActivity.this.goto_next();
               }
            }
         }
      });
      // Same guards as the next button; the visibility check reads the back button's current state
      // each time it is tapped.
      this.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            AppHelper.hideKeyboard(RegisterActivity.this.context);
            if(!RegisterActivity.this.isSubmitting) {
               if(!RegisterActivity.this.isAnimating) {
                  if(RegisterActivity.this.findViewById(R.id.back_btn).getVisibility() == View.VISIBLE) {
                     RegisterActivity.this.onBackPressed();
                     return;
                  }
               }
            }

         }
      });
      // Location is asked for at start-up. Denial does nothing, so latitude and longitude stay "0"
      // and are sent that way.
      Permissions.check(this, "android.permission.ACCESS_FINE_LOCATION", null, new PermissionHandler() {
         @Override
         public void onDenied(Context deniedContext, ArrayList<String> deniedPermissions) {
         }

         @Override
         public void onGranted() {
            RegisterActivity.this.init_with_permission();
         }
      });
      // Each gender button sets the field and swaps both icons, so only the chosen one shows as
      // selected.
      this.findViewById(R.id.male_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            RegisterActivity.this.gender = GenderTypes.male;
            ((ImageView)RegisterActivity.this.findViewById(R.id.male_iv)).setImageResource(R.drawable.male_select);
            ((ImageView)RegisterActivity.this.findViewById(R.id.female_iv)).setImageResource(R.drawable.female);
         }
      });
      this.findViewById(R.id.female_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            RegisterActivity.this.gender = GenderTypes.female;
            ((ImageView)RegisterActivity.this.findViewById(R.id.male_iv)).setImageResource(R.drawable.male);
            ((ImageView)RegisterActivity.this.findViewById(R.id.female_iv)).setImageResource(R.drawable.female_select);
         }
      });
      // Each interest button toggles its value in favorites and flips its icon between plain and
      // selected.
      this.findViewById(R.id.chat_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if(RegisterActivity.this.favorites.contains(FavoriteType.chat)) {
               RegisterActivity.this.favorites.remove(FavoriteType.chat);
               ((ImageView)RegisterActivity.this.findViewById(R.id.chat_iv)).setImageResource(R.drawable.chat);
            } else {
               RegisterActivity.this.favorites.add(FavoriteType.chat);
               ((ImageView)RegisterActivity.this.findViewById(R.id.chat_iv)).setImageResource(R.drawable.chat_select);
            }

         }
      });
      this.findViewById(R.id.frienship_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if(RegisterActivity.this.favorites.contains(FavoriteType.friendship)) {
               RegisterActivity.this.favorites.remove(FavoriteType.friendship);
               ((ImageView)RegisterActivity.this.findViewById(R.id.frienship_iv)).setImageResource(R.drawable.single);
            } else {
               RegisterActivity.this.favorites.add(FavoriteType.friendship);
               ((ImageView)RegisterActivity.this.findViewById(R.id.frienship_iv)).setImageResource(R.drawable.single_select);
            }

         }
      });
      this.findViewById(R.id.dating_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if(RegisterActivity.this.favorites.contains(FavoriteType.dating)) {
               RegisterActivity.this.favorites.remove(FavoriteType.dating);
               ((ImageView)RegisterActivity.this.findViewById(R.id.dating_iv)).setImageResource(R.drawable.wine);
            } else {
               RegisterActivity.this.favorites.add(FavoriteType.dating);
               ((ImageView)RegisterActivity.this.findViewById(R.id.dating_iv)).setImageResource(R.drawable.wine_select);
            }

         }
      });
      // Opens the age picker; the chosen age is written back into age and age_tv by the dialog's
      // labels.
      this.findViewById(R.id.age_cnt).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            RegisterActivity.this.showAgeDialog();
         }
      });
      this.nameEdit = this.findViewById(R.id.name_et);
      // For a social sign-up the name field starts with the provider's name, and the user can
      // still edit it.
      if(this.isSocialSignup) {
         this.nameEdit.setText(this.getIntent().getStringExtra("social_name"));
      }

      // Bound to the main looper so it can touch the dialog; any message dismisses the age dialog,
      // and dismissDialogDelayed is what sends it.
      this.uiHandler = new Handler(Looper.getMainLooper()) {
         @Override
         public void handleMessage(Message message) {
            super.handleMessage(message);
            if(RegisterActivity.this.ageDialog != null) {
               RegisterActivity.this.ageDialog.dismiss();
            }

         }
      };
      this.searchEdit = this.findViewById(R.id.search_et);
      this.countryGrid = this.findViewById(R.id.gridview);
      this.countries = new LinkedList<>();
      // The adapter is built over the still-empty list; the parse below fills that same list
      // object.
      this.countryAdapter = new CountryAdapter(this.countries, this);
      this.countryGrid.setAdapter(this.countryAdapter);

      // Country data comes from AppHelper.getCountriesJson. If parsing fails, onBackPressed runs
      // at step 1 and closes the activity.
      try {
         ResponseParser.parseCountries(this.context, new JSONArray(AppHelper.getCountriesJson(this.context)), this.countries);
      } catch (Exception e) {
         this.onBackPressed();
      }

      // The adapter's full and filtered lists point to one list object until a search filter runs.
      this.countryAdapter.countries = this.countryAdapter.filteredCountries = this.countries;
      this.countryAdapter.notifyDataSetChanged();
      // position indexes the filtered list, so the pick is matched by name against the full list.
      // Every flag in the full list is cleared first, the entries with the tapped name are marked,
      // and the tapped filtered entry is marked too.
      this.countryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for(int i = 0; i < RegisterActivity.this.countryAdapter.countries.size(); ++i) {
               RegisterActivity.this.countryAdapter.countries.get(i).is_selected = false;
            }

            for(int i = 0; i < RegisterActivity.this.countryAdapter.countries.size(); ++i) {
               if(RegisterActivity.this.countryAdapter.filteredCountries.get(position).name.equals(RegisterActivity.this.countryAdapter.countries.get(i).name)) {
                  RegisterActivity.this.countryAdapter.countries.get(i).is_selected = true;
               }
            }

            RegisterActivity.this.countryAdapter.filteredCountries.get(position).is_selected = true;
            RegisterActivity.this.countryAdapter.notifyDataSetChanged();
         }
      });
      // Each text change reruns the adapter's filter with the whole current text.
      this.searchEdit.addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
         }

         @Override
         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence text, int start, int before, int count) {
            RegisterActivity.this.countryAdapter.getFilter().filter(text);
         }
      });
      this.imageView = this.findViewById(R.id.image_iv);
      if(this.isSocialSignup) {
         // A non-blank social image URL is shown through Glide and sets hasImage and
         // hasSocialImage, so step 4 passes without picking a photo.
         if(this.getIntent().getStringExtra("social_image") != null && !this.getIntent().getStringExtra("social_image").trim().equals("")) {
            this.hasSocialImage = true;
            this.hasImage = true;
            Glide.with(this.context).load(this.getIntent().getStringExtra("social_image")).into(this.imageView);
         }
      }

      this.selfieView = this.findViewById(R.id.selfie_iv);
      // The profile photo offers camera or gallery under kind "1"; the selfie button goes straight
      // to the camera.
      this.findViewById(R.id.image_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            RegisterActivity.this.showImagePicker("1");
         }
      });
      this.findViewById(R.id.selfie_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            RegisterActivity.this.takeSelfie();
         }
      });

      // Privacy text comes from the launching intent; any failure while setting it is ignored.
      try {
         ((TextView)this.findViewById(R.id.content_tv)).setText(this.getIntent().getStringExtra("privacy"));
      } catch (Exception e) {
      }

   }

   /**
    * A high-accuracy request with a 3 s interval and a 1 s fastest interval. It is used only to
    * ask the settings client whether device settings allow such updates.
    */
   protected LocationRequest createLocationRequest() {
      LocationRequest request = LocationRequest.create();
      request.setInterval(3000L);
      request.setFastestInterval(1000L);
      request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
      return request;
   }

   /**
    * Clearing pending messages first means repeated taps restart the 200 ms wait, and the dialog
    * is dismissed once by uiHandler.
    */
   public void dismissDialogDelayed() {
      this.uiHandler.removeCallbacksAndMessages(null);
      this.uiHandler.sendEmptyMessageDelayed(0, 200L);
   }

   /**
    * Checks the current page and either shows a red snackbar and stays, or slides forward. Step 1
    * needs a gender; step 2 needs a non-blank name, an age other than "-1" and at least one
    * interest, checked in that order; step 3 needs a selected country; step 4 needs hasImage. At
    * step 5 the form is submitted. For example, a typed name with age still "-1" stops at
    * error_age.
    */
   public void goto_next() {
      if(!this.isAnimating) {
         int currentStep = this.step;
         if(currentStep == 1) {
            if(this.gender == null) {
               this.showMessage(this.getString(R.string.error_gender), "red");
            } else {
               this.animatePages(this.page1, this.page2, true);
               this.animateTitles(true);
            }
         } else if(currentStep == 2) {
            if(this.nameEdit.getText().toString().trim().equals("")) {
               this.showMessage(this.getString(R.string.name_error), "red");
            } else if(this.age.equals("-1")) {
               this.showMessage(this.getString(R.string.error_age), "red");
            } else if(this.favorites.size() == 0) {
               this.showMessage(this.getString(R.string.error_rel), "red");
            } else {
               this.animatePages(this.page2, this.page3, true);
               this.animateTitles(true);
            }
         } else if(currentStep == 3) {
            if(this.countryAdapter.getSelectedCountry() == null) {
               this.showMessage(this.getString(R.string.error_select_country), "red");
            } else {
               this.animatePages(this.page3, this.page4, true);
               this.animateTitles(true);
            }
         } else if(currentStep == 4) {
            if(!this.hasImage) {
               this.showMessage(this.getString(R.string.error_image), "red");
            } else {
               this.animatePages(this.page4, this.page5, true);
               this.animateTitles(true);
            }
         } else if(currentStep == 5) {
            // RegisterTask sets isSubmitting in onPreExecute, which blocks further taps until
            // onPostExecute clears it.
            if(!this.isSubmitting) {
               (new RegisterActivity.RegisterTask()).execute();
            }
         }
      }

   }

   /**
    * Asks the settings client whether the current device settings meet createLocationRequest. On
    * success tracking starts; a resolvable failure shows the system dialog whose answer returns as
    * request 444; any other failure starts tracking anyway.
    */
   public void init_with_permission() {
      LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
      settingsBuilder.addLocationRequest(this.createLocationRequest());
      Task<LocationSettingsResponse> settingsTask = LocationServices.getSettingsClient(this).checkLocationSettings(settingsBuilder.build());
      settingsTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
         @Override
         public void onSuccess(LocationSettingsResponse response) {
            RegisterActivity.this.init_with_permission_high_accuracy();
         }
      });
      settingsTask.addOnFailureListener(this, new OnFailureListener() {
         @Override
         public void onFailure(Exception e) {
            if(e instanceof ResolvableApiException) {
               try {
                  ((ResolvableApiException)e).startResolutionForResult((Activity)RegisterActivity.this.context, 444);
               } catch (IntentSender.SendIntentException sendException) {
                  // If the resolution dialog cannot be launched, tracking starts with the settings
                  // as they are.
                  RegisterActivity.this.init_with_permission_high_accuracy();
               }
            } else {
               RegisterActivity.this.init_with_permission_high_accuracy();
            }

         }
      });
   }

   /**
    * Several callbacks can reach this method, so any earlier tracker is stopped first, keeping at
    * most one running.
    */
   public void init_with_permission_high_accuracy() {
      if(this.locationClient != null) {
         this.locationClient.stopUpdates();
      }

      this.locationClient = new LocationTracker(this);
      // Updates every 4 s, or as often as every 1 s, at high accuracy.
      this.locationClient.configure(4000L, 1000L, LocationRequest.PRIORITY_HIGH_ACCURACY);
      this.locationClient.startUpdates(new LocationTrackerListener() {
         @Override
         public void onLocationChanged(Location location) {
            if(location != null) {
               // Only the first non-null fix is stored; later fixes are ignored, though the
               // tracker runs until onDestroy.
               if(!RegisterActivity.this.locationSet) {
                  RegisterActivity.this.locationSet = true;
                  // Coordinates are kept as strings and also committed to prefs as user_lat and
                  // user_lng; commit writes synchronously on the calling thread.
                  RegisterActivity.this.latitude = "" + location.getLatitude();
                  RegisterActivity.this.longitude = "" + location.getLongitude();
                  RegisterActivity.this.prefsEditor.putString("user_lat", RegisterActivity.this.latitude).commit();
                  RegisterActivity.this.prefsEditor.putString("user_lng", RegisterActivity.this.longitude).commit();
               }
            }

         }

         @Override
         public void onError(String message) {
         }
      });
   }

   /**
    * These stay "0" until a fix arrives and are sent as they are if none has.
    */
   String latitude = "0";
   String longitude = "0";
   Handler uiHandler;
   boolean locationSet = false;
   /**
    * Replaced on every call to init_with_permission_high_accuracy and stopped in onDestroy.
    */
   LocationTracker locationClient;

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Stops location updates so the tracker does not keep calling back after the activity is
      // gone.
      if(this.locationClient != null) {
         this.locationClient.stopUpdates();
      }

   }

   /**
    * Shows a snackbar anchored on main_container; every caller in this class passes "red".
    */
   public void showMessage(String message, String color) {
      AppHelper.showSnackbar(message, color, this.context, this.findViewById(R.id.main_container));
   }

   /**
    * Same camera flow as the picker's camera branch but fixed to kind "2", so the result lands in
    * temp2.jpeg and the selfie view.
    */
   public void takeSelfie() {
      this.imageKind = "2";
      Permissions.check(this.context, "android.permission.WRITE_EXTERNAL_STORAGE", null, new PermissionHandler() {
         @Override
         public void onDenied(Context deniedContext, ArrayList<String> deniedPermissions) {
            RegisterActivity.this.showMessage(RegisterActivity.this.getString(R.string.error_permission_srorage), "red");
         }

         @Override
         public void onGranted() {
            ContentValues values = new ContentValues();
            values.put("title", "");
            values.put("description", "Camera");
            RegisterActivity.this.cameraImageUri = RegisterActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("output", RegisterActivity.this.cameraImageUri);
            RegisterActivity.this.startActivityForResult(intent, ProfileActivity.CAMERA_REQUEST);
         }
      });
   }

   /**
    * Slides fromPage off and toPage on together over 500 ms. With direction 1 and a page width of
    * 1080 px, fromPage moves from 0 to -1080 and toPage from 1080 to 0; going back flips both
    * signs. It then moves step by direction, updates the next label and moves the back button.
    */
   public void animatePages(final View fromPage, final View toPage, final boolean forward) {
      int direction;
      if(!forward) {
         direction = -1;
      } else {
         direction = 1;
      }

      // Both animators use fromPage's width, so pages of one width slide edge to edge.
      final ObjectAnimator outAnimator = ObjectAnimator.ofFloat(fromPage, "translationX", 0.0F, (float)(-fromPage.getWidth() * direction));
      outAnimator.setDuration(500L);
      outAnimator.setInterpolator(new AccelerateInterpolator());
      outAnimator.addListener(new Animator.AnimatorListener() {
         @Override
         public void onAnimationCancel(Animator animator) {
         }

         @Override
         public void onAnimationEnd(Animator animator) {
            RegisterActivity.this.isAnimating = false;
         }

         @Override
         public void onAnimationRepeat(Animator animator) {
         }

         @Override
         public void onAnimationStart(Animator animator) {
            // Only the outgoing animator drives isAnimating; both run 500 ms from the same moment,
            // so they finish together.
            RegisterActivity.this.isAnimating = true;
         }
      });
      final ObjectAnimator inAnimator = ObjectAnimator.ofFloat(toPage, "translationX", (float)(fromPage.getWidth() * direction), 0.0F);
      inAnimator.setDuration(500L);
      inAnimator.setInterpolator(new AccelerateInterpolator());
      inAnimator.addListener(new Animator.AnimatorListener() {
         @Override
         public void onAnimationCancel(Animator animator) {
         }

         @Override
         public void onAnimationEnd(Animator animator) {
         }

         @Override
         public void onAnimationRepeat(Animator animator) {
         }

         @Override
         public void onAnimationStart(Animator animator) {
            // The incoming page becomes visible only once its slide starts, so it is never seen
            // before it moves in.
            toPage.setVisibility(View.VISIBLE);
         }
      });
      outAnimator.start();
      inAnimator.start();
      // step changes now, before the slide ends; animateTitles reads this new value, so callers
      // must call animatePages first.
      this.step += direction;
      // Step 5 relabels the next button as the account-creation action; every other step shows the
      // plain next label.
      if(this.step == 5) {
         this.nextText.setText(this.getString(R.string.accept_create_account));
      } else {
         this.nextText.setText(this.getString(R.string.next));
      }

      // At step 1 the back button slides up by 1.5 times its height; a 96 px button moves to -144.
      // On a forward move to step 2 it slides from -144 back to 0. Other steps leave it where it
      // is.
      if(this.step == 1) {
         this.findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
         int offset = (int)(this.findViewById(R.id.back_btn).getHeight() * 1.5);
         ObjectAnimator backAnimator = ObjectAnimator.ofFloat(this.findViewById(R.id.back_btn), "translationY", 0.0F, (float)(-offset));
         backAnimator.setDuration(500L);
         backAnimator.setInterpolator(new AccelerateInterpolator());
         backAnimator.start();
      } else if(this.step == 2 && direction == 1) {
         this.findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
         int offset = (int)(this.findViewById(R.id.back_btn).getHeight() * 1.5);
         ObjectAnimator backAnimator = ObjectAnimator.ofFloat(this.findViewById(R.id.back_btn), "translationY", (float)(-offset), 0.0F);
         backAnimator.setDuration(500L);
         backAnimator.setInterpolator(new AccelerateInterpolator());
         backAnimator.start();
      }

   }

   /**
    * Plays the next or back out animation on both heading blocks, the title after 200 ms and the
    * subtitle after 400 ms. When the title's out animation ends, both texts switch to the current
    * step's strings and the in animations play, with the subtitle 200 ms behind.
    */
   public void animateTitles(final boolean forward) {
      Animation titleOut;
      Animation subtitleOut;
      if(forward) {
         titleOut = AnimationUtils.loadAnimation(this, R.anim.register_title_next_out);
         subtitleOut = AnimationUtils.loadAnimation(this, R.anim.register_title_next_out);
      } else {
         titleOut = AnimationUtils.loadAnimation(this, R.anim.register_title_back_out);
         subtitleOut = AnimationUtils.loadAnimation(this, R.anim.register_title_back_out);
      }

      titleOut.setStartOffset(200L);
      subtitleOut.setStartOffset(400L);
      titleOut.setInterpolator(this.context, android.R.anim.accelerate_interpolator);
      subtitleOut.setInterpolator(this.context, android.R.anim.accelerate_interpolator);
      titleOut.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationEnd(Animation finished) {
            Animation titleIn;
            Animation subtitleIn;
            if(forward) {
               titleIn = AnimationUtils.loadAnimation(RegisterActivity.this.context, R.anim.register_title_next_in);
               subtitleIn = AnimationUtils.loadAnimation(RegisterActivity.this.context, R.anim.register_title_next_in);
            } else {
               titleIn = AnimationUtils.loadAnimation(RegisterActivity.this.context, R.anim.register_title_back_in);
               subtitleIn = AnimationUtils.loadAnimation(RegisterActivity.this.context, R.anim.register_title_back_in);
            }

            titleIn.setInterpolator(RegisterActivity.this.context, android.R.anim.decelerate_interpolator);
            subtitleIn.setInterpolator(RegisterActivity.this.context, android.R.anim.decelerate_interpolator);
            subtitleIn.setStartOffset(200L);
            // Texts are chosen from step, already updated by animatePages; a value outside 1 to 5
            // keeps the old text.
            if(RegisterActivity.this.step == 1) {
               RegisterActivity.this.titleText.setText(RegisterActivity.this.getString(R.string.register_title1));
               RegisterActivity.this.subtitleText.setText(RegisterActivity.this.getString(R.string.register_subtitle1));
            }

            if(RegisterActivity.this.step == 2) {
               RegisterActivity.this.titleText.setText(RegisterActivity.this.getString(R.string.register_title2));
               RegisterActivity.this.subtitleText.setText(RegisterActivity.this.getString(R.string.register_subtitle2));
            }

            if(RegisterActivity.this.step == 3) {
               RegisterActivity.this.titleText.setText(RegisterActivity.this.getString(R.string.register_title3));
               RegisterActivity.this.subtitleText.setText(RegisterActivity.this.getString(R.string.register_subtitle3));
            }

            if(RegisterActivity.this.step == 4) {
               RegisterActivity.this.titleText.setText(RegisterActivity.this.getString(R.string.register_title4));
               RegisterActivity.this.subtitleText.setText(RegisterActivity.this.getString(R.string.register_subtitle4));
            }

            if(RegisterActivity.this.step == 5) {
               RegisterActivity.this.titleText.setText(RegisterActivity.this.getString(R.string.register_title5));
               RegisterActivity.this.subtitleText.setText(RegisterActivity.this.getString(R.string.register_subtitle5));
            }

            RegisterActivity.this.findViewById(R.id.title_cnt).startAnimation(titleIn);
            RegisterActivity.this.findViewById(R.id.subtitle_cnt).startAnimation(subtitleIn);
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationStart(Animation animation) {
         }
      });
      this.findViewById(R.id.title_cnt).startAnimation(titleOut);
      this.findViewById(R.id.subtitle_cnt).startAnimation(subtitleOut);
   }

   /**
    * Builds a dialog of tappable age labels from 18 to 100 with the current choice in bold. The
    * scroll area starts hidden and fades in 200 ms after show, and the expandable layout opens 550
    * ms after the call.
    */
   public void showAgeDialog() {
      final View dialogView = View.inflate(this.context, R.layout.dialog_select_age, null);
      androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.context, R.style.CustomDialog);
      builder.setView(dialogView);
      // Tapping the backdrop closes the dialog without changing age.
      dialogView.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if(RegisterActivity.this.ageDialog != null) {
               RegisterActivity.this.ageDialog.dismiss();
            }

         }
      });
      // Hidden until the dialog_in animation runs; setFillAfter keeps the animation's end state
      // once it finishes.
      dialogView.findViewById(R.id.scroll).setVisibility(View.INVISIBLE);
      this.ageViews = new ArrayList<>();
      dialogView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            RegisterActivity.this.ageDialog.dismiss();
         }
      });
      // The header shows the placeholder text until an age has been chosen.
      if(this.age.equals("-1")) {
         ((TextView)dialogView.findViewById(R.id.selected_age)).setText(this.getString(R.string.age));
      } else {
         ((TextView)dialogView.findViewById(R.id.selected_age)).setText(this.age);
      }

      // 83 entries cover ages 18 through 100, since 18 + 82 = 100.
      final int[] ages = new int[83];

      for(int i = 0; i < 83; ++i) {
         ages[i] = i + 18;
         final TextView ageView = new TextView(this.context);
         ageView.setText("" + ages[i]);
         ageView.setPadding(25, 0, 25, 0);
         ageView.setTextColor(ContextCompat.getColor(this.context, R.color.text_dark));
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
         params.gravity = Gravity.CENTER;
         ageView.setLayoutParams(params);
         ageView.setGravity(Gravity.CENTER);
         // Reopening the dialog marks the saved age bold and larger.
         if(("" + ages[i]).equals(this.age)) {
            ageView.setTypeface(Typeface.DEFAULT_BOLD);
            ageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
         }

         ageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // On the first pick age is "-1", so the index is -19, get throws and the catch
               // skips the reset. For "25" the index is 7, which un-bolds that label.
               try {
                  // the list starts at age 18, so the view index is the age minus 18
                  RegisterActivity.this.ageViews.get(Integer.valueOf(RegisterActivity.this.age) - 18).setTypeface(Typeface.DEFAULT);
               } catch (Exception e) {
               }

               // The new age is the tapped label's text; the header, the main age_tv and the label
               // style are updated to match.
               RegisterActivity.this.age = ((TextView)view).getText().toString();
               ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
               ((TextView)view).setTypeface(Typeface.DEFAULT_BOLD);
               ((TextView)dialogView.findViewById(R.id.selected_age)).setText(RegisterActivity.this.age);
               ((TextView)RegisterActivity.this.findViewById(R.id.age_tv)).setText(RegisterActivity.this.age + "  " + RegisterActivity.this.getString(R.string.years_old));
               // A 200 ms pause lets the user see the highlight before the dialog closes.
               RegisterActivity.this.dismissDialogDelayed();
            }
         });
         if(("" + ages[i]).equals(this.age)) {
            ageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
         }

         ((LinearLayout)dialogView.findViewById(R.id.cnt)).addView(ageView);
         // Added in loop order, so ageViews index i matches age 18 + i.
         this.ageViews.add(ageView);
      }

      ((ExpandableLayout)dialogView.findViewById(R.id.expandable_layout)).collapse(false);
      // The window feature is requested before show, and a transparent background lets the custom
      // layout draw its own frame.
      this.ageDialog = builder.create();
      this.ageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.ageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      this.ageDialog.show();
      Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.dialog_in);
      animation.setFillAfter(true);
      animation.setStartOffset(200L);
      dialogView.findViewById(R.id.scroll).startAnimation(animation);
      (new Handler()).postDelayed(new Runnable() {
         @Override
         public void run() {
            ((ExpandableLayout)dialogView.findViewById(R.id.expandable_layout)).expand();
         }
      }, 550L);
   }

   /**
    * Blocking network call, run from RegisterTask.doInBackground; on the main thread Android
    * throws NetworkOnMainThreadException. It builds one JSON object, encodes it with
    * TextDecoder.encode into a single "param" part, attaches the image files and posts to baseUrl
    * + "register" with a "token" header from EasyGPS.generateSessionToken(). It returns the raw
    * reply text, or null on any exception such as a timeout.
    */
   public String submitRegistration(File imageFile, File selfieFile) {
      MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
      bodyBuilder.setType(MultipartBody.FORM);
      JSONObject params = new JSONObject();

      try {
         // Interests are sent in the order picked, as the text of a JSON array rather than a
         // nested array.
         JSONArray favoriteArray = new JSONArray();
         for(int i = 0; i < this.favorites.size(); ++i) {
            favoriteArray.put(this.favorites.get(i).getValueStr());
         }

         // Social sign-ups read the email from "social_email", others from "email".
         if(this.isSocialSignup) {
            params.put("email", this.getIntent().getStringExtra("social_email"));
         } else {
            params.put("email", this.getIntent().getStringExtra("email"));
         }

         params.put("name", this.nameEdit.getText().toString().trim());
         if(this.isSocialSignup) {
            // A social sign-up without a "social_register_type" extra is sent as social_google.
            params.put("register_type", this.getIntent().getIntExtra("social_register_type", RegisterType.social_google.getValue()));
         } else {
            params.put("register_type", RegisterType.email.getValue());
         }

         // When the social picture is still in use, its URL goes in the JSON and the image1 file
         // part is left out below.
         if(this.isSocialSignup && this.hasSocialImage) {
            params.put("image_link", this.getIntent().getStringExtra("social_image"));
            params.put("is_image_link", "1");
         }

         params.put("age", this.age);
         // Not null here, because step 1 cannot be passed without a gender.
         params.put("gender", this.gender.getValueStr());
         params.put("latitude", this.latitude);
         params.put("longitude", this.longitude);
         // Not null here, because step 3 cannot be passed without a selected country.
         params.put("country_code", this.countryAdapter.getSelectedCountry().code);
         params.put("user_favorite", favoriteArray.toString());
         params.put("token", this.token);
         params.put("imei", AppHelper.getAndroidId(this.context));
         params.put("device", DeviceType.Android.getValue());
         params.put("os_version", AppHelper.getAndroidVersionInfo());
         params.put("device_model", AppHelper.getDeviceInfo());
         // If any put throws, the catch swallows it and the fields already put are still sent.
         params.put("device_brand", Build.BRAND);
      } catch (Exception e) {
      }

      // The whole JSON text is encoded into one form field; the server gets no separate fields.
      bodyBuilder.addFormDataPart("param", TextDecoder.encode(params.toString()));
      MediaType imageType = MediaType.parse("image/*");
      // image1 is attached unless the social link is in use; for example, a social sign-up whose
      // user cropped their own photo has hasSocialImage false and uploads the file.
      if((!this.isSocialSignup || !this.hasSocialImage) && imageFile != null) {
         bodyBuilder.addFormDataPart("image1", "image1.jpg", RequestBody.create(imageType, imageFile));
      }

      if(selfieFile != null) {
         bodyBuilder.addFormDataPart("image_selfie", "selfie_image.jpg", RequestBody.create(imageType, selfieFile));
      }

      MultipartBody body = bodyBuilder.build();

      try {
         // Connect, write and read timeouts are each 55 s, so a stalled server ends in an
         // exception and a null return.
         OkHttpClient.Builder clientBuilder = (new OkHttpClient()).newBuilder();
         TimeUnit unit = TimeUnit.SECONDS;
         clientBuilder.connectTimeout(55L, unit);
         clientBuilder.writeTimeout(55L, unit);
         clientBuilder.readTimeout(55L, unit);
         OkHttpClient client = clientBuilder.build();
         Request.Builder requestBuilder = new Request.Builder();
         requestBuilder.url(this.baseUrl + "register");
         requestBuilder.addHeader("token", EasyGPS.generateSessionToken());
         requestBuilder.post(body);
         // execute blocks until the reply arrives, and string() reads the whole body into memory.
         return client.newCall(requestBuilder.build()).execute().body().string();
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Runs the submission off the UI. errorCode links doInBackground to onPostExecute: 0 success, 1
    * no reply or an empty decoded reply, 3 an unparseable reply, 500 a server-side error with
    * errorMessage.
    */
   public class RegisterTask extends BackgroundTask<Boolean, Boolean, Boolean> {
      int errorCode = 0;
      String errorMessage = "";

      @Override
      protected Boolean doInBackground(Boolean... args) {
         File imageFile;
         // The profile file is temp1.jpeg, the crop target for kind "1". A social image without a
         // crop sets hasImage while no file exists, so the file stays null.
         if(RegisterActivity.this.hasImage) {
            imageFile = new File(AppHelper.getAppDirectory(RegisterActivity.this.context) + "/temp1.jpeg");
            if(!imageFile.exists()) {
               imageFile = null;
            }
         } else {
            imageFile = null;
         }

         File selfieFile = null;
         // The selfie is sent only when a crop set hasSelfie and temp2.jpeg exists.
         if(RegisterActivity.this.hasSelfie) {
            File candidate = new File(AppHelper.getAppDirectory(RegisterActivity.this.context) + "/temp2.jpeg");
            if(candidate.exists()) {
               selfieFile = candidate;
            }
         }

         String response = RegisterActivity.this.submitRegistration(imageFile, selfieFile);
         if(response == null) {
            this.errorCode = 1;
            return false;
         }

         // The reply passes through ResponseParser.decodeText before JSON parsing; a null or blank
         // result falls through to code 1 below.
         String decoded = ResponseParser.decodeText(response);
         if(decoded != null && !decoded.trim().equals("")) {
            try {
               JSONObject result = new JSONObject(decoded);
               // Success requires the result field to read "true" after trimming.
               if(result.getString("result").trim().equals("true")) {
                  new UserObject();
                  // On success the returned countries, the parsed user and the login flag are all
                  // saved before the task reports true.
                  AppHelper.saveCountriesJson(RegisterActivity.this.context, result.getString("countries"));
                  UserObject user = ResponseParser.parseUser(RegisterActivity.this.context, result.getJSONObject("user"));
                  UserObject.set_current_user(RegisterActivity.this.context, user);
                  RegisterActivity.this.prefsEditor.putBoolean("login", true).commit();
                  this.errorCode = 0;
                  return true;
               }

               // The server's own message is shown as is; getString throws if the key is absent,
               // which ends in code 3.
               this.errorMessage = result.getString("error_message");
               // A missing error_code key also throws JSONException here and is reported as code
               // 3.
               result.getString("error_code");
               this.errorCode = 500;
               return false;
            } catch (JSONException e) {
               this.errorCode = 3;
               return false;
            }
         }

         this.errorCode = 1;
         return false;
      }

      @Override
      protected void onPostExecute(Boolean result) {
         // Clears the submit guard and hides the spinner before any message, so a failed
         // submission can be retried.
         RegisterActivity.this.isSubmitting = false;
         RegisterActivity.this.findViewById(R.id.next_loading).setVisibility(View.GONE);
         if(this.errorCode == 1) {
            RegisterActivity.this.showMessage(RegisterActivity.this.context.getString(R.string.connection_error), "red");
         } else if(this.errorCode == 3) {
            RegisterActivity.this.showMessage(RegisterActivity.this.context.getString(R.string.programm_error), "red");
         } else if(this.errorCode == 2) {
            RegisterActivity.this.showMessage(RegisterActivity.this.context.getString(R.string.programm_error), "red");
         } else if(this.errorCode == 500) {
            RegisterActivity.this.showMessage(this.errorMessage, "red");
         } else if(this.errorCode == 0) {
            // Success starts SplashActivity, and finishAffinity closes this activity and those
            // below it in the task, so back cannot return to the wizard.
            RegisterActivity.this.startActivity(new Intent(RegisterActivity.this.context, SplashActivity.class));
            ((Activity)RegisterActivity.this.context).finishAffinity();
         }

      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();

         try {
            // isSubmitting is set here, on the UI thread, before doInBackground starts, so
            // goto_next and the buttons block new taps right away.
            RegisterActivity.this.isSubmitting = true;
            RegisterActivity.this.findViewById(R.id.next_loading).setVisibility(View.VISIBLE);
         } catch (Exception e) {
         }

      }
   }
}
