/*
 * Builds pipe-separated "key:value" strings and passes each one to the SDK log's clog at level 0
 * under a fixed event name. Nullable text fields in some reporters are turned into empty strings,
 * while others append their arguments as given. uploadErrorLog instead sends raw UTF-8 bytes to
 * the configured log URL and keeps an error count in preferences. Every reporting method is
 * static, so no instance state is involved.
 */
package com.quavatro.infrastructure.log;

import com.quavatro.core.feature.SdkHelper;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.connection.Network;

import java.io.UnsupportedEncodingException;

public final class ClogReporter {
    private static ClogReporter instance = null;
    public static String payload = "";

    /**
     * Lazily creates the instance on first call; none of the static reporters read it.
     */
    public static ClogReporter getInstance() {
        if (instance == null) {
            instance = new ClogReporter();
        }
        return instance;
    }

    /**
     * For example, cost 350, a null failFlag and 2 failures give
     * "cost:350|fail_flag:|fail_times:2".
     */
    public static void reportLoginTime(int cost, String failFlag, int failTimes) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("cost:").append(cost);
        stringBuilder.append("|fail_flag:").append(failFlag == null ? "" : failFlag);
        stringBuilder.append("|fail_times:").append(failTimes);
        SdkHelper.getInstance().getLog().clog(0, "LOGIN_TIME", stringBuilder.toString());
    }

    /**
     * delpre resets the error counter to 0 first. The counter is incremented and committed only
     * when str is non-null, whatever getNetData returns. A null str sends nothing and commits
     * nothing here.
     */
    public static void uploadErrorLog(String str, boolean delpre) {
        if (delpre) {
            PreferenceStore.getInstance().putInt("errexceptioncount", 0);
        }
        try {
            if (str != null) {
                Network network = new Network();
                // The checked UnsupportedEncodingException must be caught, although UTF-8 is a
                // charset every Java platform is required to support.
                byte[] entity = str.getBytes("utf-8");
                String url = ServerUrlConfig.nrtlog;
                // The result of getNetData is not checked.
                network.getNetData(url, entity, true);
                PreferenceStore.getInstance().addInt("errexceptioncount", 1);
                PreferenceStore.getInstance().commit();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void reportLogout() {
        // LOGOUT carries an empty detail string.
        SdkHelper.getInstance().getLog().clog(0, "LOGOUT", "");
    }

    public static void reportSoftwareInstall(String versionCode, String oldVercode) {
        StringBuilder stringBuilder = new StringBuilder();
        // For example, versionCode "12" and a null oldVercode give "version_code:12|old_vercode:".
        stringBuilder.append("version_code:").append(versionCode == null ? "" : versionCode);
        stringBuilder.append("|old_vercode:").append(oldVercode == null ? "" : oldVercode);
        SdkHelper.getInstance().getLog().clog(0, "SOFTWARE_INSTALL", stringBuilder.toString());
    }

    /**
     * The log keys differ from the parameter names: playlist_id is sent as item_id, share_type as
     * item_type, app_type as platform, result as is_install and playlist_content as road_ids.
     */
    public static void reportPlaylistShare(String playlist_id, String share_type, String app_type, String result, String playlist_content) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("item_id:").append(playlist_id == null ? "" : playlist_id);
        stringBuilder.append("|item_type:").append(share_type == null ? "" : share_type);
        stringBuilder.append("|platform:").append(app_type == null ? "" : app_type);
        stringBuilder.append("|is_install:").append(result == null ? "" : result);
        stringBuilder.append("|road_ids:").append(playlist_content == null ? "" : playlist_content);
        SdkHelper.getInstance().getLog().clog(0, "PLAYLIST_SHARE", stringBuilder.toString());
    }

    public static void reportOpenMusicApp() {
        SdkHelper.getInstance().getLog().clog(0, "OPEN_DMMUSIC_APP", "");
        DLOG.mark();
    }

    public static void reportSdjCharge1(String pay_type) {
        StringBuilder stringBuilder = new StringBuilder();
        // pay_type has no null guard, so a null value is appended as the text "null";
        // reportSdjCharge2, reportSdjAlipayInstall, reportSongDownload and reportThirdLogin do the
        // same with their string arguments.
        stringBuilder.append("from:").append(pay_type);
        SdkHelper.getInstance().getLog().clog(0, "SDJ_CHARGE1", stringBuilder.toString());
    }

    public static void reportSdjCharge2(String pay_type, int charge) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("pay_type:").append(pay_type);
        stringBuilder.append("|charge:").append(charge);
        SdkHelper.getInstance().getLog().clog(0, "SDJ_CHARGE2", stringBuilder.toString());
    }

    public static void reportSdjAlipayInstall(String pay_type, int isInstall) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("click_type:").append(pay_type);
        // isInstall is logged as the raw int, unlike reportSongDownload, which maps its status.
        stringBuilder.append("|is_success:").append(isInstall);
        SdkHelper.getInstance().getLog().clog(0, "SDJ_ALIPAY_INSTALL", stringBuilder.toString());
    }

    public static void reportSongDownload(int songId, int status, String ids) {
        // Only status 0 counts as success; for example, status 0 logs is_success:1 and status 3
        // logs is_success:0.
        int isSuccess = status == 0 ? 1 : 0;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("song_id:").append(songId);
        stringBuilder.append("|is_success:").append(isSuccess);
        stringBuilder.append("|road_ids:").append(ids);
        SdkHelper.getInstance().getLog().clog(0, "SDJ_SONG_DOWNLOAD", stringBuilder.toString());
    }

    public static void reportThirdLogin(String platform, String failFlag) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("platform:").append(platform);
        stringBuilder.append("|fail_flag:").append(failFlag);
        SdkHelper.getInstance().getLog().clog(0, "THIRD_LOGIN", stringBuilder.toString());
    }
}
