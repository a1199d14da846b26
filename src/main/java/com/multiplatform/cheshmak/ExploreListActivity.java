/*
 * Shows the signed-in user's explore lists in six tabs, each backed by its own LinkedList that
 * ExploreLoadTask fills page by page from the get_explore request. The tab listener and the intent
 * extras set actionType and point adapter.users at the matching list. Loads start from onCreate,
 * from a tab change onto an empty list, from swipes, from the retry text, from block dialogs and
 * from onResume's reload_list flag. The shared loading flag keeps swipes and the retry text from
 * starting a second load while one runs, and onPostExecute drops results whose type no longer
 * matches the visible tab. After each successful load refreshAds marks every maxAds-th row to
 * carry a native ad.
 */
package com.multiplatform.cheshmak;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.multiplatform.enums.UserActionType;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.BackgroundTask;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.LoginRedirector;
import com.multiplatform.helper.NativeAdLoader;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.helper.ads.AdvertiseManager;
import com.multiplatform.helper.ads.AdvertisePage;
import com.multiplatform.helper.chat.BlockUser;
import com.multiplatform.model.UserObject;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import app.list.adapter.UserAdapter;

import java.util.LinkedList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreListActivity extends SessionActivity {

    LottieAnimationView emptyAnimation;
    SwipyRefreshLayout swipeRefresh;
    ListView listView;
    TextView errorText;
    TabLayout tabLayout;
    UserAdapter adapter;
    UserObject currentUser;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * One cached list per tab; the adapter shows whichever one adapter.users points at, so
     * switching back to a loaded tab shows its rows without a new request.
     */
    public LinkedList<UserObject> likedUsers, dislikedUsers, passedUsers, matchedUsers, favoriteUsers, blockedUsers;
    String baseUrl = "";
    Context context;
    /**
     * True from onPreExecute until the last started load's onPostExecute; the retry text and the
     * swipe listener check it so that only one of their loads runs at a time.
     */
    public boolean loading = false;
    /**
     * The load started last; a load that ends after a newer one started applies nothing, so a tab
     * left and returned to while its page loads lists that page once.
     */
    ExploreLoadTask lastLoad;
    /**
     * Set by the BlockUser listener while its dialog operation is running, so taps on the block
     * tab are ignored until it reports false.
     */
    public boolean blocking = false;
    /**
     * The tab currently shown; every new ExploreLoadTask is given this value, and onPostExecute
     * compares against it.
     */
    public UserActionType actionType = UserActionType.like;
    boolean adsEnabled = true;
    /**
     * Kept in insertion order so that an index here matches the tab index used in the tab listener
     * and the intent handling below.
     */
    LinkedList<TabLayout.Tab> tabs = new LinkedList<>();
    NativeAdLoader adsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_list_layout);

        this.context = this;
        preferences = getSharedPreferences("init", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        baseUrl = AppConfig.getBaseUrl();

        // Without a stored login the activity logs out and returns at once, leaving the views,
        // lists and adsLoader unset; onDestroy checks adsLoader for null for this reason.
        if (!preferences.getBoolean("login", false)) {
            new LoginRedirector(context).logout();
            return;
        }

        currentUser = new UserObject();
        // If loading the stored user throws, the empty UserObject created above is kept, so
        // fetchExplore still has a non-null object.
        try {
            currentUser = UserObject.get_current_user(context);
        } catch (Exception e) {
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        likedUsers = new LinkedList<>();
        dislikedUsers = new LinkedList<>();
        passedUsers = new LinkedList<>();
        matchedUsers = new LinkedList<>();
        favoriteUsers = new LinkedList<>();
        blockedUsers = new LinkedList<>();

        errorText = findViewById(R.id.error_msg);
        swipeRefresh = findViewById(R.id.swipyrefreshlayout);
        listView = findViewById(R.id.listview);
        adapter = new UserAdapter(likedUsers, this);
        listView.setAdapter(adapter);
        emptyAnimation = findViewById(R.id.json_iv);
        emptyAnimation.setVisibility(View.GONE);
        // Clears any pending reload request, since the load at the end of onCreate already fetches
        // fresh data.
        preferencesEditor.putBoolean("reload_list", false).commit();

        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying restarts the current tab from offset 0; taps during a running load do
                // nothing.
                if (!loading)
                    new ExploreLoadTask(0, actionType).execute();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On the block tab a tap opens the block dialog for that user's chatid instead of
                // the details screen; both success and error reload the tab from offset 0 so the
                // list matches the server.
                if (actionType == UserActionType.block) {
                    if (blocking)
                        return;

                    new BlockUser(context).showDialog(adapter.users.get(position).chatid, false, new BlockUser.BlockListener() {
                        @Override
                        public void onSuccess() {
                            new ExploreLoadTask(0, actionType).execute();
                        }

                        @Override
                        public void onLoading(boolean status) {
                            blocking = status;
                        }

                        @Override
                        public void onError() {
                            new ExploreLoadTask(0, actionType).execute();
                        }
                    });
                } else {
                    // The tapped user is passed to UserInfoActivity as Gson JSON; the pass tab
                    // adds show_btn and the match tab adds matched_user as extra flags.
                    Intent details = new Intent(context, UserInfoActivity.class);
                    details.putExtra("data", new Gson().toJson(adapter.users.get(position)));
                    if (actionType == UserActionType.pass)
                        details.putExtra("show_btn", true);

                    if (actionType == UserActionType.match)
                        details.putExtra("matched_user", true);

                    startActivity(details);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {

                if (loading)
                    return;

                // Pulling from the top reloads from offset 0; pulling from the bottom asks for the
                // next page, using the number of rows already shown as the offset (20 rows shown
                // gives offset 20).
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    new ExploreLoadTask(0, actionType).execute();
                } else {
                    new ExploreLoadTask(adapter.users.size(), actionType).execute();
                }
            }
        });

        tabLayout = findViewById(R.id.tabbar);
        tabs.add(tabLayout.newTab().setText(getString(R.string.explore_title1)));
        tabs.add(tabLayout.newTab().setText(getString(R.string.explore_title2)));
        tabs.add(tabLayout.newTab().setText(getString(R.string.explore_title3)));
        tabs.add(tabLayout.newTab().setText(getString(R.string.explore_title4)));
        tabs.add(tabLayout.newTab().setText(getString(R.string.explore_title5)));
        tabs.add(tabLayout.newTab().setText(getString(R.string.explore_title6)));

        tabLayout.addTab(tabs.get(0));
        tabLayout.addTab(tabs.get(1));
        tabLayout.addTab(tabs.get(2));
        tabLayout.addTab(tabs.get(3));
        tabLayout.addTab(tabs.get(4));
        tabLayout.addTab(tabs.get(5));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            // Switches actionType and the adapter's list to the tab given by tab.getPosition(), values 0 to
            // 5 in the order the tabs were added. A request is sent only when that tab's list is
            // still empty, so previously loaded tabs are shown from cache.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                errorText.setVisibility(View.GONE);
                if (tab.getPosition() == 0) {
                    actionType = UserActionType.like;
                    adapter.users = likedUsers;
                } else if (tab.getPosition() == 1) {
                    actionType = UserActionType.dislike;
                    adapter.users = dislikedUsers;
                } else if (tab.getPosition() == 2) {
                    actionType = UserActionType.pass;
                    adapter.users = passedUsers;
                } else if (tab.getPosition() == 3) {
                    actionType = UserActionType.match;
                    adapter.users = matchedUsers;
                } else if (tab.getPosition() == 4) {
                    actionType = UserActionType.favorite;
                    adapter.users = favoriteUsers;
                } else if (tab.getPosition() == 5) {
                    actionType = UserActionType.block;
                    adapter.users = blockedUsers;
                }
                adapter.notifyDataSetChanged();
                emptyAnimation.setVisibility(View.GONE);
                if (adapter.users.size() == 0) {
                    new ExploreLoadTask(0, actionType).execute();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        try {
            // Opening from a notification selects the third tab (pass).
            boolean fromNotification = getIntent().getBooleanExtra("from_notification", false);
            if (fromNotification) {
                actionType = UserActionType.pass;
                tabLayout.selectTab(tabs.get(2), true);
            }
        } catch (Exception e) {
        }
        try {
            // A matching active_tab extra overrides the tab chosen above. When the extra is
            // absent, openTab is null and the equals call throws; the catch swallows it and the
            // earlier choice stays.
            String openTab = getIntent().getStringExtra("active_tab");
            if (openTab.equals(UserActionType.dislike.getValueStr())) {
                actionType = UserActionType.dislike;
                tabLayout.selectTab(tabs.get(1), true);
            } else if (openTab.equals(UserActionType.pass.getValueStr())) {
                actionType = UserActionType.pass;
                tabLayout.selectTab(tabs.get(2), true);
            } else if (openTab.equals(UserActionType.match.getValueStr())) {
                actionType = UserActionType.match;
                tabLayout.selectTab(tabs.get(3), true);
            } else if (openTab.equals(UserActionType.favorite.getValueStr())) {
                actionType = UserActionType.favorite;
                tabLayout.selectTab(tabs.get(4), true);
            } else if (openTab.equals(UserActionType.block.getValueStr())) {
                actionType = UserActionType.block;
                tabLayout.selectTab(tabs.get(5), true);
            }
        } catch (Exception e) {
        }

        // Loads the first tab; a tab chosen by the intent above is already loading through the
        // tab listener.
        if (tabLayout.getSelectedTabPosition() == 0)
            new ExploreLoadTask(0, actionType).execute();

        // The admob preference, default true, decides whether native ads are requested; the
        // adapter's undoEnabled flag follows the same value.
        adsEnabled = preferences.getBoolean("admob", true);
        adapter.undoEnabled = adsEnabled;
        adsLoader = new NativeAdLoader(context);
        adsLoader.setAdsLoadedListener(new NativeAdLoader.AdsLoadedListener() {
            @Override
            public void onAdsLoaded() {
                refreshAds();
            }
        });
        if (adsEnabled)
            adsLoader.loadNativeAds();

        AdvertiseManager advertiseManager = new AdvertiseManager(context);
        advertiseManager.showAdvertise(AdvertisePage.Explore);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adsLoader != null)
            adsLoader.destroyAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is reset before the reload so it triggers only one reload per time it is set.
        if (preferences.getBoolean("reload_list", false)) {
            preferencesEditor.putBoolean("reload_list", false).commit();
            new ExploreLoadTask(0, actionType).execute();
        }
    }

    /**
     * This Will Refresh the List After Loading New Ads
     */
    public void refreshAds() {
        for (int j = 0; j < adapter.users.size(); j++)
            adapter.users.get(j).is_ads = false;

        for (int j = 0; j < adsLoader.nativeAds.size(); j++) {
            if ((j * adsLoader.maxAds) + adsLoader.maxAds < adapter.users.size()) {
                adapter.users.get((j * adsLoader.maxAds) + adsLoader.maxAds).is_ads = true;
                adapter.users.get((j * adsLoader.maxAds) + adsLoader.maxAds).loaded_ads = true;
                adapter.users.get((j * adsLoader.maxAds) + adsLoader.maxAds).native_ads = adsLoader.nativeAds.get(j);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads one page for one tab. resultCode records the outcome: 0 for a parsed success, 1 when
     * no response or an empty one came back, 2 when the response's result field is not "true", and
     * 3 when the response is not valid JSON.
     */
    public class ExploreLoadTask extends BackgroundTask<Boolean, Boolean, Boolean> {
        int resultCode = 0;
        int offset = 0;
        /**
         * The tab this task was created for; onPostExecute applies results only while it still
         * equals the activity's actionType.
         */
        UserActionType actionType = UserActionType.like;
        public LinkedList<UserObject> results;

        public ExploreLoadTask(int offset, UserActionType actionType) {
            this.offset = offset;
            this.actionType = actionType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyAnimation.setVisibility(View.GONE);
            loading = true;
            lastLoad = this;
            // Offset 0 means a full reload, so the shown rows and that tab's cached list are
            // emptied first and the new page replaces them instead of being appended.
            if (offset == 0) {
                adapter.users.clear();

                UserActionType currentType = ExploreListActivity.this.actionType;
                if (currentType == UserActionType.like) {
                    likedUsers.clear();
                } else if (currentType == UserActionType.dislike) {
                    dislikedUsers.clear();
                } else if (currentType == UserActionType.pass) {
                    passedUsers.clear();
                } else if (currentType == UserActionType.match) {
                    matchedUsers.clear();
                } else if (currentType == UserActionType.favorite) {
                    favoriteUsers.clear();
                    adapter.users = favoriteUsers;
                } else if (currentType == UserActionType.block) {
                    blockedUsers.clear();
                }
            }

            errorText.setVisibility(View.GONE);
            // Setting the spinner through post defers it to the view's message queue, so it runs
            // after any work already queued there.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                }
            });
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Boolean... values) {
            results = new LinkedList<>();

            // A null body means the request itself failed, reported as code 1.
            String result = fetchExplore("get_explore", offset, actionType);
            if (result != null) {
                result = ResponseParser.decodeText(result);
            } else {
                resultCode = 1;
                return false;
            }

            if (result != null && !result.trim().equals("")) {
                JSONArray retList = null;
                boolean status = false;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Parsed once here only to check the result flag; a false flag ends the task
                    // with code 2, which onPostExecute shows as the tab's empty animation.
                    if (jsonObject.getString("result").trim().equals("true"))
                        status = true;
                    else {
                        resultCode = 2;
                        return false;
                    }
                } catch (JSONException e) {
                    resultCode = 3;
                    return false;
                }

                // A missing or malformed list field is not an error: retList stays null and the
                // page is treated as a success with no rows.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    retList = jsonObject.getJSONArray("list");
                } catch (Exception e) {
                }

                if (retList != null) {
                    try {
                        // Parse errors in individual entries are swallowed, so results may hold
                        // fewer users than the response listed.
                        ResponseParser.parseUserActions(context, retList, results, actionType);
                    } catch (Exception e) {
                    }
                }

                if (status)
                    resultCode = 0;
                else
                    resultCode = 3;

                return true;
            } else {
                resultCode = 1;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (lastLoad != this)
                return;

            // The spinner is stopped directly and again through post, so a start posted in
            // onPreExecute that runs later cannot leave it spinning.
            swipeRefresh.setRefreshing(false);
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            });
            loading = false;
            // Results from a tab the user has since left are discarded except for the
            // notifyDataSetChanged call at the end.
            if (this.actionType == ExploreListActivity.this.actionType) {
                // For codes 1 and 3 an error text appears only when the tab has no rows yet; a
                // failed next-page load keeps the rows already shown.
                if (resultCode == 1) {
                    LinkedList<UserObject> list = new LinkedList<>();
                    if (actionType == UserActionType.like) {
                        list = likedUsers;
                    } else if (actionType == UserActionType.dislike) {
                        list = dislikedUsers;
                    } else if (actionType == UserActionType.pass) {
                        list = passedUsers;
                    } else if (actionType == UserActionType.match) {
                        list = matchedUsers;
                    } else if (actionType == UserActionType.favorite) {
                        list = favoriteUsers;
                    } else if (actionType == UserActionType.block) {
                        list = blockedUsers;
                    }
                    if (list.size() == 0) {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(getString(R.string.connection_error));
                    }
                } else if (resultCode == 3) {
                    LinkedList<UserObject> list = new LinkedList<>();

                    if (actionType == UserActionType.like) {
                        list = likedUsers;
                    } else if (actionType == UserActionType.dislike) {
                        list = dislikedUsers;
                    } else if (actionType == UserActionType.pass) {
                        list = passedUsers;
                    } else if (actionType == UserActionType.match) {
                        list = matchedUsers;
                    } else if (actionType == UserActionType.favorite) {
                        list = favoriteUsers;
                    } else if (actionType == UserActionType.block) {
                        list = blockedUsers;
                    }
                    if (list.size() == 0) {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(getString(R.string.programm_error));
                    }
                } else if (resultCode == 2) {
                    // Code 2 picks the tab's empty animation and plays it only if the tab's list
                    // is empty, hiding the error text.
                    LinkedList<UserObject> list = new LinkedList<>();

                    if (actionType == UserActionType.like) {
                        list = likedUsers;
                        emptyAnimation.setAnimation(R.raw.empty_liked);
                    } else if (actionType == UserActionType.dislike) {
                        list = dislikedUsers;
                        emptyAnimation.setAnimation(R.raw.empty_dislike);
                    } else if (actionType == UserActionType.pass) {
                        list = passedUsers;
                        emptyAnimation.setAnimation(R.raw.empty_passed);
                    } else if (actionType == UserActionType.match) {
                        list = matchedUsers;
                        emptyAnimation.setAnimation(R.raw.empty_match);
                    } else if (actionType == UserActionType.favorite) {
                        list = favoriteUsers;
                        emptyAnimation.setAnimation(R.raw.empty_favorite);
                    } else if (actionType == UserActionType.block) {
                        list = blockedUsers;
                        emptyAnimation.setAnimation(R.raw.empty_blocked);
                    }
                    if (list.size() == 0) {
                        errorText.setVisibility(View.GONE);
                        emptyAnimation.setVisibility(View.VISIBLE);
                        emptyAnimation.playAnimation();
                    }
                } else if (resultCode == 0) {

                    // On success the page is appended to that tab's list and the adapter is
                    // pointed back at it; the empty animation is chosen in case the result leaves
                    // the list empty.
                    if (actionType == UserActionType.like) {
                        likedUsers.addAll(results);
                        adapter.users = likedUsers;
                        emptyAnimation.setAnimation(R.raw.empty_liked);
                    } else if (actionType == UserActionType.dislike) {
                        dislikedUsers.addAll(results);
                        adapter.users = dislikedUsers;
                        emptyAnimation.setAnimation(R.raw.empty_dislike);
                    } else if (actionType == UserActionType.pass) {
                        passedUsers.addAll(results);
                        adapter.users = passedUsers;
                        emptyAnimation.setAnimation(R.raw.empty_passed);
                    } else if (actionType == UserActionType.match) {
                        matchedUsers.addAll(results);
                        adapter.users = matchedUsers;
                        emptyAnimation.setAnimation(R.raw.empty_match);
                    } else if (actionType == UserActionType.favorite) {
                        favoriteUsers.addAll(results);
                        adapter.users = favoriteUsers;
                        emptyAnimation.setAnimation(R.raw.empty_favorite);
                    } else if (actionType == UserActionType.block) {
                        blockedUsers.addAll(results);
                        adapter.users = blockedUsers;
                        emptyAnimation.setAnimation(R.raw.empty_blocked);
                    }

                    if (adapter.users.size() == 0) {
                        errorText.setVisibility(View.GONE);
                        emptyAnimation.setVisibility(View.VISIBLE);
                        emptyAnimation.playAnimation();
                    } else {
                        errorText.setVisibility(View.GONE);
                    }

                    // Ad positions depend on row count, so they are recomputed after every page
                    // that adds rows.
                    refreshAds();
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a JSON body with user_id (left out when currentUser is null), the given tab's
     * actionType and the offset, encrypts it with TextDecoder.encode and sends it as the form
     * field param to baseUrl plus url. EasyGPS.generateSessionToken() goes under the name token.
     * Any exception in the request returns null, which the load task reports as code 1.
     */
    public String fetchExplore(String url, int offset, UserActionType actionType) {
        FormBody.Builder builder = new FormBody.Builder();
        JSONObject json = new JSONObject();
        try {
            if (currentUser != null)
                json.put("user_id", currentUser.user_id);

            json.put("action_type", actionType.getValueStr());
            json.put("offset", offset);
        } catch (Exception e) {
        }

        builder.add("param", TextDecoder.encode(json.toString()));
        FormBody formBody = builder.build();

        try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.addHeader("token", EasyGPS.generateSessionToken());
            requestBuilder.url(baseUrl + url);
            requestBuilder.post(formBody);

            return client.newCall(requestBuilder.build()).execute().body().string();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
