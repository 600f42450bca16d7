/*
 * Fetches level badge data and gift animation tables from the server, keeps each last-used JSON in
 * preferences, and fills the public in-memory tables. loadResources starts one level request and
 * one gift request per area ("cn" and "us"). Each request sends the version read from its cached
 * JSON; when the reply carries that same version, the cached JSON is parsed and used instead of
 * the reply. Parsed entries go into expLevels, wealthLevels and animations, and their image links
 * are then either preloaded or filled from bundled resources. levelRequesting and giftRequesting
 * are cleared in the callbacks, and the IfMissing methods return early while theirs is set.
 */
package com.quavatro.core.feature;

import android.graphics.Bitmap;

import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.data.config.AppInfoConfig;
import com.quavatro.data.config.RT;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.resource.Animation;
import com.quavatro.data.model.resource.ExpLevel;
import com.quavatro.data.model.resource.WealthLevel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.infrastructure.util.image.ImageHelper;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared instance, reached through getInstance; callers read its public tables directly.
 */
public final class ResourceManager {

    private static ResourceManager instance = null;

    /**
     * Set just before the level GET and cleared in both onJson and onError; loadLevelIfMissing
     * does nothing while it is true.
     */
    private boolean levelRequesting = false;

    /**
     * Cleared in both gift callbacks; loadGiftIfMissing returns early while it is true.
     */
    private boolean giftRequesting = false;

    /**
     * Read once at construction. While it is false, a level whose LevelTable lookup gives a
     * positive resource id gets its bundled image written into the image cache instead of a
     * preload. The preference is set to true after an exp table is parsed, but this field keeps
     * its startup value for the rest of the run.
     */
    private boolean levelPreWritten = false;

    // cn 国内， us 国外
    // key 为 cn或us, 另一个Hashtable为 key 为动画id， value 为 Animation对象
    public Hashtable<String, Hashtable<Integer, Animation>> animations = null;

    /**
     * Keyed by level number; onJson skips levels already present, so the first entry seen for a
     * level is kept.
     */
    public Hashtable<Integer, ExpLevel> expLevels = null;

    /**
     * Keyed by level number; unlike expLevels, a later entry for the same level replaces the
     * earlier one.
     */
    public Hashtable<Integer, WealthLevel> wealthLevels = null;

    private ResourceManager() {
        animations = new Hashtable<String, Hashtable<Integer, Animation>>();
        expLevels = new Hashtable<Integer, ExpLevel>();
        wealthLevels = new Hashtable<Integer, WealthLevel>();

        levelPreWritten = PreferenceStore.getInstance().getBoolean("level_resource_pre_write",
            false);
    }

    /**
     * Synchronized so concurrent first calls build only one instance and read the pre-write flag
     * once.
     */
    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }

        return instance;

    }

    /**
     * Three independent asynchronous requests; their replies can arrive in any order.
     */
    public void loadResources() {
        loadLevelResource();
        loadGiftResource("cn");
        loadGiftResource("us");

    }

    private void loadLevelResource() {
        String cached = PreferenceStore.getInstance().getString("sdj.resource.level", true);
        int version = 0;
        // The version stays 0 when nothing is cached or the cached text fails to parse, so the
        // request then carries version 0.
        if (cached != null && cached.length() > 0) {
            try {
                version = new JSONObject(cached).optInt("version");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Captured as finals so the callback can compare the reply's version and fall back to the
        // cached text.
        final String ret = cached;
        final int cacheVer = version;

        BaseCallback levelResourceCallback = new BaseCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onJson(JSONObject response, int requestId) {
                DLOG.debug();

                // Cleared before parsing, so a later loadLevelIfMissing can retry even if the code
                // below throws.
                levelRequesting = false;

                JSONObject data = response;
                if (data != null) {
                    // Example: cache holds version 5. A reply with version 5 is replaced by the
                    // cached JSON; a reply with version 6 is used as is and overwrites the cache.
                    // If re-parsing the cached text fails, the exception is caught and the reply
                    // is kept.
                    if (data.optInt("version", 0) == cacheVer) {
                        try {
                            data = new JSONObject(ret);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    JSONArray expLevelArray = data.optJSONArray("exp");
                    JSONArray wealthLevelArray = data.optJSONArray("wealth");

                    // Whichever object was chosen is written back, so the stored JSON and the
                    // tables built below come from the same data.
                    PreferenceStore.getInstance().putString("sdj.resource.level", data.toString());

                    if (expLevelArray != null) {
                        int count = expLevelArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject obj = expLevelArray.optJSONObject(i);
                            ExpLevel expLv = new ExpLevel();
                            expLv.level = obj.optInt("lv");
                            expLv.link = obj.optString("lk");
                            // Existing levels are not replaced, whether repeated in this array or
                            // already loaded by an earlier reply.
                            if (!expLevels.containsKey(expLv.level)) {
                                expLevels.put(expLv.level, expLv);
                            }
                        }

                        PreferenceStore.getInstance().putBoolean("level_resource_pre_write", true);
                        if (expLevels != null) {
                            Enumeration<Integer> menum = expLevels.keys();
                            while (menum.hasMoreElements()) {
                                Integer expLevelKey = menum.nextElement();
                                ExpLevel expLevel = expLevels.get(expLevelKey);

                                // The result is treated as a raw resource id. When it is positive
                                // and the pre-write has not happened this run, the bundled image
                                // is stored under the link's cache key; otherwise the link is
                                // handed to ImageHelper.preload.
                                int imgResId = LevelTable.getExpThreshold(expLevel.level);
                                if (imgResId > 0 && !levelPreWritten) {
                                    cacheImage(imgResId, expLevel.link);
                                } else {
                                    ImageHelper.preload(expLevel.link, -1, -1);
                                }
                            }
                        }
                    }

                    if (wealthLevelArray != null) {
                        int count = wealthLevelArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject obj = wealthLevelArray.optJSONObject(i);
                            WealthLevel wealthLevel = new WealthLevel();
                            wealthLevel.level = obj.optInt("lv");
                            wealthLevel.femaleLink = obj.optString("glk");
                            wealthLevel.maleLink = obj.optString("blk");

                            // put overwrites any earlier entry for this level.
                            wealthLevels.put(wealthLevel.level, wealthLevel);
                        }

                        if (wealthLevels != null) {
                            Enumeration<Integer> menum = wealthLevels.keys();
                            while (menum.hasMoreElements()) {
                                Integer wealthLevelKey = menum.nextElement();
                                WealthLevel wealthLevel = wealthLevels.get(wealthLevelKey);
                                // One resource id serves both links, so the female and male cache
                                // entries receive the same bundled image.
                                int imgResId = LevelTable.getThreshold(wealthLevel.level, 0);

                                if (imgResId > 0 && !levelPreWritten) {
                                    cacheImage(imgResId, wealthLevel.femaleLink);
                                    cacheImage(imgResId, wealthLevel.maleLink);
                                } else {
                                    ImageHelper.preload(wealthLevel.femaleLink, -1, -1);
                                    ImageHelper.preload(wealthLevel.maleLink, -1, -1);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg, int status) {
                // Only the flag is reset; tables and the stored JSON stay as they were.
                levelRequesting = false;
            }
        };

        Params httpParams = new Params();
        httpParams.put("version", version); // 等级图片资源的版本号
        httpParams.put("scale", 3); // 等级图像的缩放比例
        httpParams.put("cv", AppInfoConfig.clientVersion); // 客户端版本

        // Set before the GET is issued, so a loadLevelIfMissing call during the request returns
        // early.
        levelRequesting = true;
        String rankUrl = HttpClient2.buildUrl(ServerUrlConfig.rank_resourceinfo,
            httpParams);
        HttpClient2.getInstance().get(rankUrl, levelResourceCallback);

    }

    private void loadGiftResource(final String area) {
        // One preference key per area, e.g. "sdj.resource.giftcn" for "cn".
        String cached = PreferenceStore.getInstance().getString("sdj.resource.gift" + area, true);
        int version = 0;
        if (cached != null && cached.length() > 0) {
            try {
                version = new JSONObject(cached).optInt("version");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final String ret = cached;
        final int cacheVer = version;

        BaseCallback giftAnimationCallback = new BaseCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onJson(JSONObject response, int requestId) {

                DLOG.debug();

                giftRequesting = false;

                JSONObject data = response;
                if (data != null) {
                    // Same version check as the level request: a matching version swaps in the
                    // cached JSON for this area.
                    if (data.optInt("version", 0) == cacheVer) {
                        try {
                            data = new JSONObject(ret);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 缓存礼物动画资源
                    JSONArray array = data.optJSONArray("resources");
                    PreferenceStore.getInstance().putString("sdj.resource.gift" + area, data.toString());
                    if (array != null) {
                        // A fresh table is built for each reply and replaces the area's whole
                        // table, so ids missing from the new reply disappear.
                        Hashtable<Integer, Animation> animes = new Hashtable<Integer, Animation>();
                        Animation anime = null;
                        JSONObject object = null;
                        for (int i = 0; i < array.length(); i++) {
                            object = array.optJSONObject(i);
                            anime = new Animation();
                            anime.id = object.optInt("id");
                            anime.type = object.optInt("type");
                            anime.link = object.optString("link");
                            anime.pic = object.optString("pic");
                            animes.put(anime.id, anime);
                        }
                        animations.put(area, animes);
                        // Runs after the put because downloadAnimations reads the area's table
                        // from animations.
                        downloadAnimations(area);
                    }
                }
            }

            @Override
            public void onError(int code, String msg, int status) {
                giftRequesting = false;
            }
        };

        Params httpParams = new Params();
        httpParams.put("version", version); // 礼物资源的版本号
        httpParams.put("area", area); // 地区码就是us和cn
        httpParams.put("cv", AppInfoConfig.clientVersion); // 客户端版本
        String giftUrl = HttpClient2.buildUrl(ServerUrlConfig.gift_resourceinfo,
            httpParams);
        DLOG.debug();
        HttpClient2.getInstance().get(giftUrl, giftAnimationCallback);

    }

    /**
     * The tables are created in the constructor, so in practice this reloads when either table is
     * empty.
     */
    public synchronized void loadLevelIfMissing() {
        if (levelRequesting) {
            return;
        }

        boolean shouldLoad = (expLevels == null || expLevels.size() <= 0)
                || (wealthLevels == null || wealthLevels.size() <= 0);
        if (shouldLoad) {

            loadLevelResource();
        }
    }

    private synchronized void loadGiftIfMissing(String area) {
        if (giftRequesting) {
            return;
        }

        // Loads when the requested area has no stored table, regardless of other areas.
        boolean shouldLoad = (animations == null || !animations.containsKey(area));
        if (shouldLoad) {

            loadGiftResource(area);
        }
    }

    /**
     * Uses the current room's roomKey as the area. It returns link when non-empty, else pic. On a
     * miss it returns "" and asks for that area's table, so a later call for the same id may
     * succeed.
     */
    public String getAnimationUrl(int id) {
        Animation anime = null;
        if (animations != null && animations.containsKey(RoomManager.getInstance().roomKey)) {
            Hashtable<Integer, Animation> _anims = animations.get(RoomManager
                .getInstance().roomKey);
            if (_anims.containsKey(id)) {
                anime = _anims.get(id);
            }
        }
        String result = "";
        if (anime == null) {
            loadGiftIfMissing(RoomManager.getInstance().roomKey);
        } else {
            result = StringUtil.isNotEmpty(anime.link) ? anime.link : anime.pic;
        }
        return result;
    }

    /**
     * Preloads link and pic of every animation in the area, skipping empty strings.
     */
    private void downloadAnimations(String area) {
        if (animations != null && animations.containsKey(area)) {
            Hashtable<Integer, Animation> _anims = animations.get(area);
            Enumeration<Integer> enumeration = _anims.keys();
            Animation anime = null;
            while (enumeration.hasMoreElements()) {
                anime = _anims.get(enumeration.nextElement());
                if (StringUtil.isNotEmpty(anime.link)) {
                    ImageHelper.preload(anime.link, -1, -1);
                }
                if (StringUtil.isNotEmpty(anime.pic)) {
                    ImageHelper.preload(anime.pic, -1, -1);
                }
            }
        }
    }

    /**
     * The cache file is named from ImageHelper.cacheKey with the same -1, -1 sizes used by the
     * preload calls. An existing file is left untouched, so bundled images never overwrite cached
     * ones.
     */
    private static void cacheImage(int imgResId, String imgUrl) {
        String cacheName = String.valueOf(ImageHelper.cacheKey(imgUrl, -1, -1));
        File imgFile = new File(RT.defaultImage
                + File.separator + cacheName);
        if (!imgFile.exists()) {
            Bitmap output = BitmapUtils.decodeRawResource(RT.application,
                imgResId);
            DLOG.debug();

            BitmapUtils.saveBitmapToFile(imgFile, output);
        }
    }
}
