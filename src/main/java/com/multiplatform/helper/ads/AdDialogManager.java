/*
 * Builds and shows one of four ad dialogs from the AdData given at construction: an image carousel
 * popup, a full-screen image, a popup with an icon, or a video. Each show method inflates its
 * layout and wires ad taps to openUrl plus a listener callback. It stores the created dialog in
 * the shared dialog field so its close handler can dismiss it, then shows it. Three of the modes
 * hide the close button until a CountdownView finishes. The carousel and video modes also keep a
 * Handler or player in fields that their dismiss listeners clear.
 */
package com.multiplatform.helper.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.iwgang.countdownview.CountdownView;

import com.bumptech.glide.Glide;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.multiplatform.cheshmak.R;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class AdDialogManager {

    /**
     * The context must be an Activity for showFullScreen, which casts it, and able to start
     * activities for openUrl.
     */
    Context context;
    AdData adData;
    /**
     * Holds the dialog from the most recent show call; close buttons dismiss whatever it holds at
     * tap time, so a second show call redirects earlier close buttons to the new dialog.
     */
    Dialog dialog = null;
    /**
     * Created only by showVideo; the dismiss listener stops it and sets it back to null, which the
     * playback-ended check relies on.
     */
    SimpleExoPlayer player;
    /**
     * Created only by showPopupImage; it drives the 3-second auto-slide loop until the dismiss
     * listener removes its messages.
     */
    Handler slideHandler;
    /**
     * Advanced only by the slide handler, not read back from the pager, so swipes and the 5-second
     * countdown advance do not change it; it is also not reset between show calls.
     */
    int pageIndex = 0;
    AdDialogListener listener;

    public AdDialogManager(Context context, AdData adData) {
        this.context = context;
        this.adData = adData;
    }

    /**
     * Opens the URL with an ACTION_VIEW intent; any exception, for example when no app can handle
     * the intent, is swallowed, so the tap simply does nothing.
     */
    public void openUrl(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
        } catch (Exception e) {
        }
    }

    /**
     * The listener is read when each event fires, so it may be set or replaced after a dialog is
     * shown; null means events are dropped.
     */
    public void setListener(AdDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a centered popup with an image carousel, up to four link images, a title, and a
     * countdown that hides the close button. The dialog is built, shown, then the card animates in
     * and the text section expands.
     */
    public void showPopupImage() {

        View dialogView = View.inflate(context, R.layout.ads_dialog_advertise_popup_image, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
        builder.setView(dialogView);

        // A no-op listener makes the background clickable, so taps on it are consumed and do
        // nothing.
        dialogView.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Kept invisible until the dialog_in animation is started after show.
        dialogView.findViewById(R.id.cardview).setVisibility(View.INVISIBLE);

        ViewPager pager = dialogView.findViewById(R.id.advertise_pager);

        final List<String> imageList = new ArrayList<>();

        // Whitespace-only URLs are skipped because of the trim; a null field would throw here
        // instead.
        if (!adData.imageUrl1.trim().equals("")) {
            imageList.add(adData.imageUrl1);
        }

        if (!adData.imageUrl2.trim().equals("")) {
            imageList.add(adData.imageUrl2);
        }

        // With no usable image, one empty entry keeps the adapter at one page, so both wrap-around
        // checks below see a count of 1 and always land on page 0.
        if (imageList.size() == 0) {
            imageList.add("");
        }

        final ImagePagerAdapter adapter = new ImagePagerAdapter(context, imageList);

        pager.setAdapter(adapter);

        ViewPagerIndicator indicator = dialogView.findViewById(R.id.pager_indicator);

        indicator.setupWithViewPager(pager);

        // All link images start hidden; each one is shown below only when both its image URL and
        // its target URL are non-empty.
        dialogView.findViewById(R.id.link1).setVisibility(View.GONE);
        dialogView.findViewById(R.id.link2).setVisibility(View.GONE);
        dialogView.findViewById(R.id.link3).setVisibility(View.GONE);
        dialogView.findViewById(R.id.link4).setVisibility(View.GONE);


        // Each message moves to the next page and reposts itself in 3000 ms, so the loop runs
        // until dismiss removes pending messages. With two images pageIndex goes 0, 1, 0, 1.
        slideHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                try {
                    pageIndex++;
                    if (pageIndex >= imageList.size()) {
                        pageIndex = 0;
                    }
                    pager.setCurrentItem(pageIndex, true);
                    slideHandler.sendEmptyMessageDelayed(0, 3000);
                } catch (Exception ignored) {
                }
            }
        };


        // Unlike the carousel URLs these are compared without trimming, so a whitespace-only value
        // counts as present and the link is shown.
        if (!adData.link1ImageUrl.equals("") && !adData.link1Url.equals("")) {

            Glide.with(context).load(adData.link1ImageUrl).into((ImageView) dialogView.findViewById(R.id.link1));
            dialogView.findViewById(R.id.link1).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.link1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(adData.link1Url);
                }
            });
        }

        if (!adData.link2ImageUrl.equals("") && !adData.link2Url.equals("")) {

            Glide.with(context).load(adData.link2ImageUrl).into((ImageView) dialogView.findViewById(R.id.link2));
            dialogView.findViewById(R.id.link2).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.link2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(adData.link2Url);
                }
            });
        }

        if (!adData.link3ImageUrl.equals("") && !adData.link3Url.equals("")) {

            Glide.with(context).load(adData.link3ImageUrl).into((ImageView) dialogView.findViewById(R.id.link3));
            dialogView.findViewById(R.id.link3).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.link3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(adData.link3Url);
                }
            });
        }

        if (!adData.link4ImageUrl.equals("") && !adData.link4Url.equals("")) {

            Glide.with(context).load(adData.link4ImageUrl).into((ImageView) dialogView.findViewById(R.id.link4));
            dialogView.findViewById(R.id.link4).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.link4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(adData.link4Url);
                }
            });
        }

        // Dismissing triggers the dialog's dismiss listener, so a close tap reports both onClose
        // and onDismissed to the listener.
        dialogView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // The click_ads view opens the main click URL, the same target as tapping a carousel
        // image.
        dialogView.findViewById(R.id.click_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(adData.clickUrl);
                if (listener != null)
                    listener.onAdClick();
            }
        });

        // This second pager advance runs every 5000 ms of the countdown, independent of the 3000
        // ms handler loop, so both can move the pager.
        final CountdownView countdownView = dialogView.findViewById(R.id.advertise_countdown);

        countdownView.setOnCountdownIntervalListener(5000, new CountdownView.OnCountdownIntervalListener() {
            @Override
            public void onInterval(CountdownView cv, long remainTime) {
                // Wraps past the last page: with two pages, from page 1 next becomes 2, which
                // equals the count, so it resets to 0.
                int next = pager.getCurrentItem() + 1;
                if (next >= adapter.getCount()) {
                    next = 0;
                }
                pager.setCurrentItem(next, true);
            }
        });

        // When the countdown finishes, the close button replaces it and the listener learns that
        // the ad may now be closed.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                countdownView.setVisibility(View.GONE);
                dialogView.findViewById(R.id.close_btn).setVisibility(View.VISIBLE);

                if (listener != null) {
                    listener.onCountdownEnd();
                }
            }
        });

        // A null, empty or non-numeric value leaves duration at 0 instead of failing the popup.
        int duration = 0;
        try {
            duration = Integer.valueOf(adData.countdownSeconds.trim());
        } catch (Exception e) {
        }

        // Seconds become milliseconds plus a 1500 ms margin: "5" gives 6500 ms, and an unparsable
        // value gives 1500 ms.
        duration *= 1000;
        duration += 1500;

        // If the countdown cannot start, the method returns before the dialog is created, so
        // nothing is shown and the slide loop is never posted.
        try {
            countdownView.start(duration);
            countdownView.setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.close_btn).setVisibility(View.GONE);
        } catch (Exception e) {
            return;
        }

        ((TextView) dialogView.findViewById(R.id.ads_title)).setText(adData.content);

        // Collapsed without animation now so the delayed expand below animates open after the
        // dialog appears.
        ExpandableLayout expandableLayout = dialogView.findViewById(R.id.expandable_layout);
        expandableLayout.collapse(false);

        // Stored in the field that close_btn reads, so the close handler dismisses this dialog.
        dialog = builder.create();

        // Stops the slide loop on any dismissal, whether from the close button or by cancel when
        // cancelable.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed();
                }

                // Clearing the field after removing messages ends the handler's reference chain;
                // any exception here is ignored so onDismissed is never blocked.
                try {
                    slideHandler.removeCallbacksAndMessages(null);
                    slideHandler = null;
                } catch (Exception e) {
                }
            }
        });
        // A non-cancelable dialog ignores back presses and outside taps, leaving the close button
        // as the way out.
        if (duration != 0) {
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
        }

        // The window feature must be requested before show installs the dialog content; the
        // transparent background lets the layout's own card shape show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Posted only after show, so the first automatic advance happens 3 seconds after the popup
        // appears.
        slideHandler.sendEmptyMessageDelayed(0, 3000);

        // Fill-after keeps the animation's final frame applied; the 200 ms offset delays the
        // card's entrance after the dialog opens.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.dialog_in);
        animation.setFillAfter(true);
        animation.setStartOffset(200);
        dialogView.findViewById(R.id.cardview).startAnimation(animation);

        // Uses the calling thread's looper, so this method must run on a thread that has one,
        // normally the main thread; the text section expands 550 ms after show.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ExpandableLayout) dialogView.findViewById(R.id.expandable_layout)).expand();
            }
        }, 550);
    }

    /**
     * Shows a full-screen image ad where tapping anywhere on the container opens the click URL.
     * The builder's default cancelable setting is kept, so back can dismiss it before the
     * countdown ends.
     */
    public void showFullScreen() {

        View dialogView = View.inflate(context, R.layout.ads_dialog_full_screen, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        builder.setView(dialogView);


        dialogView.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(adData.clickUrl);

                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });

        dialogView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        final CountdownView countdownView = dialogView.findViewById(R.id.advertise_countdown);

        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                countdownView.setVisibility(View.GONE);
                dialogView.findViewById(R.id.close_btn).setVisibility(View.VISIBLE);

                if (listener != null) {
                    listener.onCountdownEnd();
                }
            }
        });

        // Unparsable input stays 0; e.g. "3" becomes 3000 ms, while "" or "abc" becomes 0 and then
        // the 1000 ms minimum below.
        int duration = 0;
        try {
            duration = Integer.valueOf(adData.countdownSeconds.trim());
        } catch (Exception e) {
        }

        duration *= 1000;

        if (duration == 0) {
            duration = 1*1000;
        }

        // As in the popup, a failed countdown start returns before the dialog is created, so
        // nothing is shown.
        try {
            countdownView.start(duration);
            countdownView.setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.close_btn).setVisibility(View.GONE);
        } catch (Exception e) {
            return;
        }

        // The cast requires an Activity context; the image load is skipped for a destroyed
        // activity, where Glide refuses to start a load.
        if (!((Activity)context).isDestroyed())
            Glide.with(context).load(adData.fullScreenImageUrl).into((ImageView)dialogView.findViewById(R.id.image_iv));

        // The dialog is stored before show so the close button can dismiss it.
        dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });

        dialog.show();
    }


    /**
     * Shows a small dialog with icon, title and text and no countdown; the positive button and the
     * root view both count as an ad click, while the negative button closes.
     */
    public void showPopupWithIcon() {

        View dialogView = View.inflate(context, R.layout.ads_dialog_popup_with_icon, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog);
        builder.setView(dialogView);

        dialogView.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(adData.clickUrl);

                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });

        // Reports onClose; the dialog's own dismiss listener reports onDismissed when dismiss runs.
        dialogView.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // Taps anywhere on the layout outside the buttons are handled here and count as an ad
        // click, the same as the positive button.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(adData.clickUrl);

                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });

        // The views are filled before the dialog is created, so the content is in place when show
        // runs.
        Glide.with(context).load(adData.iconUrl).into((ImageView)dialogView.findViewById(R.id.icon_iv));
        ((TextView)dialogView.findViewById(R.id.title_tv)).setText(adData.title);
        ((TextView)dialogView.findViewById(R.id.content_tv)).setText(adData.content);


        dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });

        dialog.show();
    }

    /**
     * Shows a full-screen video ad that starts playing automatically, with the same
     * countdown-gated close button as the full-screen image. The listener can receive
     * onCountdownEnd twice: once when the countdown finishes and once when the video ends.
     */
    public void showVideo() {

        View dialogView = View.inflate(context, R.layout.ads_dialog_video, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        builder.setView(dialogView);

        dialogView.findViewById(R.id.open_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(adData.clickUrl);

                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });

        dialogView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        final CountdownView countdownView = dialogView.findViewById(R.id.advertise_countdown);

        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                countdownView.setVisibility(View.GONE);
                dialogView.findViewById(R.id.close_btn).setVisibility(View.VISIBLE);

                if (listener != null) {
                    listener.onCountdownEnd();
                }
            }
        });

        // Same parsing as the full-screen image: a missing or non-numeric value becomes a 1000 ms
        // countdown.
        int duration = 0;
        try {
            duration = Integer.valueOf(adData.countdownSeconds.trim());
        } catch (Exception e) {
        }

        duration *= 1000;

        if (duration == 0) {
            duration = 1*1000;
        }

        // A failed countdown start returns before the player is built, so no video plays and no
        // dialog appears.
        try {
            countdownView.start(duration);
            countdownView.setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.close_btn).setVisibility(View.GONE);
        } catch (Exception e) {
            return;
        }


        // Each call builds a new player and overwrites the field, so only the latest player is
        // stopped on dismiss.
        PlayerView playerView = dialogView.findViewById(R.id.video_view);

        player = new SimpleExoPlayer.Builder(context).build();
        playerView.setPlayer(player);
        // Sets the player controls' fast-forward step to 10 seconds.
        playerView.setFastForwardIncrementMs(10000);

        Uri mp4VideoUri = Uri.parse(adData.videoUrl);

        // The package name is passed as the user agent for the HTTP requests that fetch the video.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, context.getPackageName());

        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mp4VideoUri);

        // Only the playback-state callback acts; the other overrides are no-ops required by the
        // listener interface.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // 4: playback ended
                if (playbackState == Player.STATE_ENDED) {
                    // After the dismiss listener has nulled the player, a late state callback
                    // reports nothing.
                    if (player != null) {
                        if (listener != null) {
                            listener.onCountdownEnd();
                        }
                    }
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPlaybackStateChanged(int state) {

            }

            @Override
            public void onIsPlayingChanged(boolean isActive) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }
        });

        // Requesting play before prepare makes playback start as soon as enough media is buffered.
        player.setPlayWhenReady(true);

        // Both flags reset the position and state, so playback starts from the beginning of this
        // source.
        player.prepare(videoSource, true, true);


        dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed();
                }

                // Stopping with reset drops the loaded media; nulling the field also silences the
                // playback-ended report above.
                if (player != null) {
                    player.stop(true);
                    player = null;
                }
            }
        });

        dialog.show();
    }

    /**
     * Supplies one page per image URL and reads the outer manager's context, adData and listener,
     * so a tap on any page is reported as an ad click.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private List<String> images;

        public ImagePagerAdapter(Context context, List<String> images) {
            this.images = images;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object to remove is the row view returned by instantiateItem, so removing it
            // frees that page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The row is inflated without attaching, then added by hand below, as PagerAdapter
            // expects instantiateItem to do.
            ViewGroup rowView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.row_advertise, container, false);

            ImageView imageView = rowView.findViewById(R.id.img);

            Glide.with(context).load(images.get(position)).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(adData.clickUrl);

                    if (listener != null) {
                        listener.onAdClick();
                    }
                }
            });

            // Returning the row itself as the page key is what lets isViewFromObject match pages
            // by identity.
            container.addView(rowView);
            return rowView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Callbacks fired by the dialogs: onAdClick for any ad tap, onClose for close or negative
     * buttons, onCountdownEnd when a countdown or video ends, and onDismissed from each dialog's
     * dismiss listener.
     */
    public interface AdDialogListener {
        void onAdClick();

        void onClose();

        void onCountdownEnd();

        void onDismissed();
    }

}
