/*
 * Downloads an image from a URL into a fixed temporary file in the app directory, then opens the
 * system share chooser with that file and a text. onPreExecute sets up the shared ImageLoader on
 * first use, fixes the file path and swaps the content view for the progress view. doInBackground
 * loads the bitmap and saves it as JPEG. onPostExecute restores both views and starts the share.
 */
package com.multiplatform.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.multiplatform.cheshmak.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Share picture
 */
public class ShareTask extends BackgroundTask<Boolean, Boolean, Boolean> {
    Context context;
    SharedPreferences sp;
    /**
     * Static, so the first ShareTask configures it and every later one reuses it.
     */
    static ImageLoader imageLoader;
    String text;
    View progressView;
    View contentView;
    String imagePath;
    String imageUrl = "";

    public ShareTask(Context context, String imageURL, String text, View progressView, View contentView) {
        super();
        this.context = context;
        sp = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        sp.edit();
        this.imageUrl = imageURL;
        this.text = text;
        this.progressView = progressView;
        this.contentView = contentView;
    }

    private void sendText() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        sharingIntent.setType("text/html");
        context.startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    /**
     * Any failure here is swallowed and nothing is shared. One example is FileProvider rejecting a
     * path it is not configured for.
     */
    private void sendImage() {
        File fileShare = null;
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            fileShare = new File(imagePath);
            Uri photoURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.multiplatform.cheshmak", fileShare);
            } else {
                photoURI = Uri.fromFile(fileShare);
            }
            sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            sharingIntent.setType("image/jpeg");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(sharingIntent, "Share"));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPreExecute() {
        if (imageLoader == null) {
            ImageLoaderConfiguration.Builder imageLoaderConfigBuilder = new ImageLoaderConfiguration.Builder(context);
            imageLoaderConfigBuilder.memoryCacheSize(40 * 1024 * 1024);
            imageLoaderConfigBuilder.diskCacheSize(100 * 1024 * 1024);
            imageLoaderConfigBuilder.threadPoolSize(10);
            ImageLoaderConfiguration imgconfig = imageLoaderConfigBuilder.build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(imgconfig);
        }

        String appDir = AppHelper.getAppDirectory(context);
        // Every share writes to the same user_temp.jpg, so each download overwrites the previous
        // one.
        imagePath = appDir + "/user_temp.jpg";

        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            // The tint only changes appearance. If progressView is not a ProgressBar, the cast
            // fails and the view is simply shown.
            try {
                ((ProgressBar) progressView).getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            } catch (Exception ignored) {
            }
        }

        if (contentView != null)
            contentView.setVisibility(View.GONE);

        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        try {
            // A null bitmap or a failed save returns false, so the text is shared alone.
            Bitmap bitmap = imageLoader.loadImageSync(imageUrl);
            if (bitmap != null) {
                return AppHelper.saveBitmapAsJpeg(context, bitmap, imagePath, false);
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (contentView != null)
            contentView.setVisibility(View.VISIBLE);
        // result picks between sharing the saved file with the text and sharing the text alone.
        if (result) {
            sendImage();
        } else {
            sendText();
        }
    }
}
