package com.multiplatform.cheshmak;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.model.UserObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Onboarding carousel of six pages; each page pairs a title, subtitle, indicator dot and raw
 * animation by index, so all four lists must keep the same length and order.
 */
public class IntroActivity extends SessionActivity {

    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    LottieAnimationView animationView;

    LinkedList<ImageView> indicators=new LinkedList<>();
    LinkedList<Integer> animationRawIds = new LinkedList<>();


    /**
     * Back does not return to a previous screen; it finishes onboarding the same way as the start
     * button.
     */
    @Override
    public void onBackPressed() {
        goto_next();
    }

    /**
     * Passes the location extras through unchanged; missing lat or lng arrive as null and
     * lat_lng_exist defaults to false.
     */
    public void goto_next() {

        Intent intent = new Intent(context, HomeActivity2.class);
        intent.putExtra("lat_lng_exist",getIntent().getBooleanExtra("lat_lng_exist",false));
        intent.putExtra("lat",getIntent().getStringExtra("lat"));
        intent.putExtra("lng",getIntent().getStringExtra("lng"));

        startActivity(intent);

        // Clearing the flag after startActivity marks onboarding as seen, and finish() removes the
        // intro from the back stack.
        prefsEditor.putBoolean("must_show_intro", false).apply();
        finish();
    }


    /**
     * Every dot is reset first so only the one at position stays on; a position of 6 or more
     * throws.
     */
    public void highlightIndicator(int position){
        for (int i = 0; i <indicators.size(); i++)
            indicators.get(i).setImageResource(R.drawable.r_off);

            indicators.get(position).setImageResource(R.drawable.r_on);
    }

    /**
     * position indexes animationRawIds, which must hold an entry for every page the pager can
     * select.
     */
    public void playAnimation(int position){
        animationView.setAnimation(animationRawIds.get(position));
        animationView.playAnimation();
    }

    /**
     * Page count comes from titles, so subtitles must have at least as many entries.
     */
    public class IntroPagerAdapter extends PagerAdapter {

        private List<String> titles;
        private List<String> subtitles;

        public IntroPagerAdapter(Context context,List<String> titles,List<String> subtitles) {

            this.titles=titles;
            this.subtitles=subtitles;
        }

        @Override
        public int getCount() {
            return this.titles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, int position) {
            // The page is inflated detached and added here by hand, and the same view is returned
            // as its key, which isViewFromObject relies on.
            ViewGroup carousel = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.row_intro, container, false);

            TextView title=carousel.findViewById(R.id.title);
            TextView subtitle=carousel.findViewById(R.id.subtitle);
            title.setText(titles.get(position));
            subtitle.setText(subtitles.get(position));

            container.addView(carousel);
            return carousel;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_layout);
        context = this;
        // Preferences file "init" holds the must_show_intro flag cleared in goto_next.
        preferences = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();

        AppConfig.getBaseUrl();

        new UserObject();
        // A failure to load the current user is ignored so the intro still opens.
        try {
            UserObject.get_current_user(context);
        } catch (Exception ignore) {
        }

        animationView=findViewById(R.id.json_iv);

        // Six indicators match the six titles, subtitles and animations added below.
        indicators.add(findViewById(R.id.indicator1));
        indicators.add(findViewById(R.id.indicator2));
        indicators.add(findViewById(R.id.indicator3));
        indicators.add(findViewById(R.id.indicator4));
        indicators.add(findViewById(R.id.indicator5));
        indicators.add(findViewById(R.id.indicator6));

        List<String> titles=new ArrayList<>();
        List<String> subtitles=new ArrayList<>();
        titles.add(getString(R.string.intro1));
        titles.add(getString(R.string.intro2));
        titles.add(getString(R.string.intro3));
        titles.add(getString(R.string.intro4));
        titles.add(getString(R.string.intro5));
        titles.add(getString(R.string.intro6));

        subtitles.add(getString(R.string.intro1_subtitle));
        subtitles.add(getString(R.string.intro2_subtitle));
        subtitles.add(getString(R.string.intro3_subtitle));
        subtitles.add(getString(R.string.intro4_subtitle));
        subtitles.add(getString(R.string.intro5_subtitle));
        subtitles.add(getString(R.string.intro6_subtitle));

        try {
            animationRawIds.add(R.raw.intro_free);
            animationRawIds.add(R.raw.intro_filter_searching);
            animationRawIds.add(R.raw.intro_friends);
            animationRawIds.add(R.raw.intro_like);
            animationRawIds.add(R.raw.intro_profile);
            animationRawIds.add(R.raw.intro_verify);
        }catch (Exception e){
            // If the animation list cannot be built the screen closes, since playAnimation would
            // fail without it.
            finish();
        }


        IntroPagerAdapter adapter = new IntroPagerAdapter(context,titles,subtitles);

        ViewPager pager = findViewById(R.id.text_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {

            }

            @Override
            public void onPageSelected(int position) {

                // Dot and animation follow the selected page so both stay in step with swipes.
                highlightIndicator(position);
                playAnimation(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goto_next();
            }
        });
        // The page-change listener does not fire for the initial page, so page 0 is set up by
        // hand.
        highlightIndicator(0);
        playAnimation(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home button behaves like back and continues to the home screen.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
