/*
 * Turns each callback inherited from GameCallback into a named command plus a payload, and hands
 * it to the CommonCallbackHandler taken from ActHost's context bridge. Each override either builds
 * a fresh HashMap or passes a list through, then calls one of two static dispatchers. Those
 * dispatchers look up the bridge on every call, and no payload is kept between callbacks. One
 * shared instance is reached through getInstance, created lazily under double-checked locking. The
 * command strings and map keys are the contract with the receiver. Several keys differ from the
 * Java parameter names, and two commands are each sent from two methods with different key sets.
 */
package app.bridge.callback;

import com.common.common.act.v2.ActHost;
import com.common.game.CommonCallbackHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallbackDispatcher extends GameCallback {
    /**
     * Volatile, so a thread that sees a non-null reference in the unlocked first check also sees a
     * fully constructed object. Nothing in this class reassigns it after creation.
     */
    private static volatile CallbackDispatcher instance;

    /**
     * Protected rather than private, so subclasses can exist, but getInstance only ever builds a
     * plain CallbackDispatcher.
     */
    protected CallbackDispatcher() {

    }

    /**
     * The first null test skips the lock once the instance exists. The second test, inside the
     * class lock, stops two threads that both passed the first test from each creating an
     * instance.
     */
    public static CallbackDispatcher getInstance() {
        if (instance == null) {
            synchronized (CallbackDispatcher.class) {
                if (instance == null) {
                    instance = new CallbackDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the bridge on every call instead of caching it, so a bridge later set on ActHost is
     * used by the next dispatch. The bridge must be a CommonCallbackHandler; any other type makes
     * the cast throw ClassCastException, which nothing here catches, so it propagates out of the
     * calling callback.
     */
    public static void dispatchMap(String cmd, HashMap<String, Object> data) {
        CommonCallbackHandler cBridge = (CommonCallbackHandler) ActHost.getInstance().getContextBridge();
        cBridge.commonCallbackByMap(cmd, data);
    }

    /**
     * List counterpart of dispatchMap, with the same per-call lookup and the same cast
     * requirement.
     */
    public static void dispatchList(String cmd, List<Map<String, String>> data) {
        CommonCallbackHandler cBridge = (CommonCallbackHandler) ActHost.getInstance().getContextBridge();
        cBridge.commonCallbackByList(cmd, data);
    }

    /**
     * Primitive arguments are autoboxed into the Object-valued map. The receiver sees a Boolean
     * here, and an Integer, Long or Double in the other callbacks.
     */
    @Override
    public void onEeaLocationResult(boolean isInEea) {
        logInfo("isRequestLocationInEeaOrUnknownCallback，result：" + isInEea);
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", isInEea);
        dispatchMap("isRequestLocationInEeaOrUnknownCallback", map);
    }

    /**
     * The frequency argument is sent under the key "type", not "frequency".
     */
    @Override
    public void onPhotoCameraResult(int frequency, int result) {
        logInfo("图片相册和拍照获取成功的回调, type:" + frequency + "result:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", frequency);
        map.put("result", result);
        dispatchMap("showPhotoCameraAuthorizationCallback", map);
    }

    @Override
    public void onImagePicked(String path) {
        logInfo("图片相册和拍照获取成功的回调, path:" + path);
        HashMap<String, Object> map = new HashMap<>();
        map.put("path", path);
        dispatchMap("imagePickCallback", map);
    }

    @Override
    public void onCameraAlbumPermission(boolean result) {
        logInfo("图片相册和拍照获取成功的回调, permission:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("permission", result);
        dispatchMap("cameraAlbumPermissionCallback", map);
    }

    /**
     * All seven values are sent, with lat and lng boxed as Double. A null string argument becomes
     * a null map value, which HashMap accepts.
     */
    @Override
    public void onLocationResult(int code, String country, String state, String city, String subLocality, double lat, double lng) {
        logInfo("locationCallback, code:" + code + ",country:" + country + ",state:" + state + ",city:" + city + ",subLocality:" + subLocality + ",lat:" + lat + ",lng:" + lng);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("country", country);
        map.put("state", state);
        map.put("city", city);
        map.put("subLocality", subLocality);
        map.put("lat", lat);
        map.put("lng", lng);
        dispatchMap("locationCallback", map);
    }

    @Override
    public void onUnzipFinished(int code, String info) {
        logInfo("unZipPathToPathCallback");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("info", info);
        dispatchMap("unZipPathToPathCallback", map);
    }

    /**
     * Sends the int under "status" and writes no log line, unlike most callbacks here.
     */
    @Override
    public void onCopyToDcim(int result) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", result);
        dispatchMap("copy2SystemDCIMCallback", map);
    }


    /**
     * Width and height are forwarded unchecked and without logging.
     */
    @Override
    public void onScreenSizeChanged(int width, int height) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("width", width);
        map.put("height", height);
        dispatchMap("notifyScreenSizeChanged", map);
    }

    @Override
    public void onTestModeChecked(String result) {
        logInfo("checkTestModeCallback---code:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", result);
        dispatchMap("checkTestModeCallback", map);
    }

    @Override
    public void onThirdSensitiveChecked(String result) {
        logInfo("checkThirdSensitiveInfoCallback---result:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", result);
        dispatchMap("checkThirdSensitiveInfoCallback", map);
    }

    @Override
    public void onServerFileSelected(String pImagePath) {
        logInfo("serverFileSelectorCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("path", pImagePath);
        dispatchMap("serverFileSelectorCallBack", map);
    }

    /**
     * Only logs. No command is dispatched and all three arguments are ignored.
     */
    @Override
    public void onShowGdprInApp(int i, int i1, String s) {
        logInfo("showGDPRInAppCallback, 暂无需求，暂不实现");
    }

    @Override
    public void onQrCodeCreated(String path) {
        logInfo("获取二维码的回调, path:" + path);
        HashMap<String, Object> map = new HashMap<>();
        map.put("path", path);
        dispatchMap("createQRcodeCallback", map);
    }

    /**
     * Shares the "afterShareApp" command with onAppSharedToPlat but sends an empty map, so the
     * receiver must cope with a missing platType key.
     */
    @Override
    public void onAppShared() {
        logInfo("好评回调了");
        dispatchMap("afterShareApp", new HashMap<>());
    }

    /**
     * Same command as onAppShared, here carrying platType, and with no log line.
     */
    @Override
    public void onAppSharedToPlat(int platType) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("platType", platType);
        dispatchMap("afterShareApp", map);
    }


    /**
     * actionTime is the wall-clock time in milliseconds at the moment this method runs.
     */
    @Override
    public void onInterstitialShown(final int stateCode) {
        logInfo("插屏广告展示回调 showInterstitialResultCallback---result:" + stateCode);
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", stateCode);
        map.put("actionTime", System.currentTimeMillis());
        dispatchMap("showInterstitialResult", map);
    }

    /**
     * Sends an empty payload, so the command name alone carries the event.
     */
    @Override
    public void onInterstitialClosed() {
        logInfo("插屏广告关闭回调 showInterstitialCloseCallback");
        dispatchMap("showInterstitialClose", new HashMap<>());
    }

    /**
     * Marked deprecated, yet it still dispatches "videoShow", stamping actionTime at dispatch time
     * as onInterstitialShown does.
     */
    @Override
    @Deprecated
    public void onVideoShow(int videoFlag) {
        logInfo("视频展示回调, videoFlag:" + videoFlag);
        HashMap<String, Object> map = new HashMap<>();
        map.put("videoFlag", videoFlag);
        map.put("actionTime", System.currentTimeMillis());
        dispatchMap("videoShow", map);
    }

    /**
     * Sends "afterVideo" without actionTime. For example, onVideoFinished(3) arrives here and
     * sends {videoFlag: 3, result: 1}.
     */
    public void onVideoPlayed(int videoFlag, int result) {
        logInfo("视频播放回调, videoFlag:" + videoFlag + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("videoFlag", videoFlag);
        map.put("result", result);
        dispatchMap("afterVideo", map);
    }

    /**
     * Adds the caller's actionTime as a Long. Because onVideoPlayed uses the same "afterVideo"
     * command without it, receivers must treat actionTime as optional.
     */
    public void onVideoPlayedWithTime(int videoFlag, int result, long actionTime) {
        logInfo("视频播放回调, videoFlag:" + videoFlag + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("videoFlag", videoFlag);
        map.put("result", result);
        map.put("actionTime", actionTime);
        dispatchMap("afterVideo", map);
    }

    /**
     * Reports failure through "afterVideo" with result fixed at 0. For example, onVideoFailed(2,
     * 1700L) sends {videoFlag: 2, result: 0, actionTime: 1700}.
     */
    @Override
    public void onVideoFailed(int videoFlag, long actionTime) {
        onVideoPlayedWithTime(videoFlag, 0, actionTime);
    }

    @Override
    public void onVideoButtonStatusSet(int status) {
        logInfo("设置激励视频按钮状态, status:" + status);
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        dispatchMap("setVideoButtonStatus", map);
    }

    /**
     * The error message goes under "msg", while orderId keeps its name.
     */
    @Override
    public void onPayFailed(String pOrderId, String pErroMsg) {
        logError("payFailedCallback, orderId:" + pOrderId + ",erroMsg:" + pErroMsg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", pOrderId);
        map.put("msg", pErroMsg);
        dispatchMap("payFailedCallback", map);
    }

    /**
     * This command starts with a capital letter, unlike most. Command strings are the only link to
     * the receiver, so their spelling and case must be kept.
     */
    @Override
    public void onOnlineCountryCode(String result) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", result);
        dispatchMap("OnlineIsoCountryCodeCallback", map);
    }

    @Override
    public void onPlatSucceeded(String pOrderId, String pJson) {
        logError("platSucceedCallback, orderId:" + pOrderId + ",json:" + pJson);
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", pOrderId);
        map.put("json", pJson);
        dispatchMap("platSucceedCallback", map);
    }

    /**
     * The list goes through dispatchList with no logging. The failed-order, refund, gift and
     * restore callbacks below do the same.
     */
    @Override
    public void onFixOrdersByPlat(List<Map<String, String>> dataList) {
        dispatchList("getFixOrdersByPlatCallback", dataList);
    }

    /**
     * pOrdersResult is sent under "orderId".
     */
    @Override
    public void onNewOrderStarted(String pOrdersResult) {
        logError("startNewOrderCallback, orderId:" + pOrdersResult);
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", pOrdersResult);
        dispatchMap("startNewOrderCallback", map);
    }

    @Override
    public void onFailedOrdersByPlat(List<Map<String, String>> dataList) {
        dispatchList("getFailedOrdersByPlatCallback", dataList);
    }

    @Override
    public void onRefundProductQueried(List<Map<String, String>> dataList) {
        dispatchList("getRefundProductCallback", dataList);
    }

    /**
     * pId goes under "pProductID", payType under "iStatue" and result under "expiresDate". The
     * receiver reads these exact keys.
     */
    @Override
    public void onSubscriptionResult(String pId, int payType, String result) {
        logError("getSubscriptionResultCallBack, pProductID:" + pId + ",iStatue:" + payType + ",expiresDate:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("pProductID", pId);
        map.put("iStatue", payType);
        map.put("expiresDate", result);
        dispatchMap("getSubscriptionResultCallBack", map);
    }

    @Override
    public void onAdClick(int adzType) {
        logInfo("onAdsClick---adzType: " + adzType);
        HashMap<String, Object> map = new HashMap<>();
        map.put("adzType", adzType);
        dispatchMap("adsClickCallback", map);
    }

    /**
     * ecpm is boxed as a Double, and the command name starts with a capital A.
     */
    @Override
    public void onAdEcpm(int adzType, double ecpm) {
        logInfo("adECPMCallBack, adzType:" + adzType + " ecpm:" + ecpm);
        HashMap<String, Object> map = new HashMap<>();
        map.put("adzType", adzType);
        map.put("ecpm", ecpm);
        dispatchMap("AdECPMCallBack", map);
    }

    /**
     * This method and the next two have empty bodies, so those events are neither logged nor
     * dispatched.
     */
    @Override
    public void onAdPositionStatus(int i, int i1, String s) {

    }

    @Override
    public void onEventTriggered() {

    }

    @Override
    public void onRecordReported(String s, String s1, String s2, long l) {

    }

    /**
     * Returns 0 without consulting any field or argument.
     */
    @Override
    public int getDefaultStatus() {
        return 0;
    }

    /**
     * Foreground and background notices carry an empty map.
     */
    @Override
    public void onAppBackground() {
        dispatchMap("onAppEnterBackground", new HashMap<>());
    }

    @Override
    public void onAppForeground() {
        dispatchMap("onAppEnterForeground", new HashMap<>());
    }

    /**
     * Reports completion as result 1 through onVideoPlayed, the counterpart of onVideoFailed's 0.
     */
    @Override
    public void onVideoFinished(int videoFlag) {
        onVideoPlayed(videoFlag, 1);
    }

    @Override
    public void onGameLogin(int result, String userInfo) {
        logInfo("游戏登入回调, code:" + result + ",userInfo:" + userInfo);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", result);
        map.put("userInfo", userInfo);
        dispatchMap("loginCallback", map);
    }

    @Override
    public void onLoginUserInfo(String pLoginInfo) {
        logInfo("loginGetUserInfoCallback---userInfo:" + pLoginInfo);
        HashMap<String, Object> map = new HashMap<>();
        map.put("userInfo", pLoginInfo);
        dispatchMap("loginGetUserInfoCallback", map);
    }

    @Override
    public void onGameUserInfo(int code, String userInfo) {
        logInfo("gameServiceGetUserInfoCallback---code:" + code + ",userInfo:" + userInfo);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("userInfo", userInfo);
        dispatchMap("gameServiceGetUserInfoCallback", map);
    }

    /**
     * Here code is a String, unlike the int code in onGameLogin and onGameUserInfo.
     */
    @Override
    public void onLocationByIpResult(String code, String msg) {
        logInfo("locationByIpCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        dispatchMap("locationByIpCallback", map);
    }

    /**
     * This callback and the redeem, exchange-code and aigc callbacks that follow share one shape.
     * Each sends two strings as "code" and "msg", under a command spelled the same as its log tag.
     */
    @Override
    public void onRedeemCode(String code, String msg) {
        logInfo("redeemGetCodeCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        dispatchMap("redeemGetCodeCallback", map);
    }

    @Override
    public void onRedeemOffCode(String code, String msg) {
        logInfo("redeemOffCodeCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        dispatchMap("redeemOffCodeCallback", map);
    }

    @Override
    public void onRedeemVerifyCode(String code, String msg) {
        logInfo("redeemVerifyCodeCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        dispatchMap("redeemVerifyCodeCallback", map);
    }

    @Override
    public void onRedeemAllInfo(String code, String msg) {
        logInfo("redeemGetAllInfoCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        dispatchMap("redeemGetAllInfoCallback", map);
    }

    @Override
    public void onExchangeCodeVerified(String code, String msg) {
        logInfo("exchangeCodeVerifyCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        dispatchMap("exchangeCodeVerifyCallback", map);
    }

    @Override
    public void onExchangeCodeConfirmed(String code, String msg) {
        logInfo("exchangeCodeConfirmCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        dispatchMap("exchangeCodeConfirmCallback", map);
    }

    @Override
    public void onAigcAsked(String code, String msg) {
        logInfo("aigcAskCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        dispatchMap("aigcAskCallback", map);
    }

    @Override
    public void onGivenGiftQueried(List<Map<String, String>> dataList) {
        dispatchList("getQryGivenGiftCallback", dataList);
    }

    @Override
    public void onServerNoUiLogin(String state) {
        logError("serverNoUiLoginCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", state);
        dispatchMap("serverNoUiLoginCallBack", map);
    }

    @Override
    public void onServerLoginResult(int type) {
        logError("serverLoginResultCallBack---type:" + type);
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        dispatchMap("serverLoginResultCallBack", map);
    }

    /**
     * The cloud-archive callbacks echo the key alongside code and msg, and the pull callback also
     * sends the value.
     */
    @Override
    public void onCloudArchiveUploaded(int code, String msg, String key) {
        logInfo("uploadCloudArchiveCallback");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("key", key);
        dispatchMap("uploadCloudArchiveCallback", map);
    }

    @Override
    public void onCloudArchivePulled(int code, String msg, String key, String value) {
        logInfo("pullCloudArchiveCallback");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("key", key);
        map.put("value", value);
        dispatchMap("pullCloudArchiveCallback", map);
    }

    @Override
    public void onWatchConnectInit(int state) {
        logInfo("initWatchConnect");
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", state);
        dispatchMap("initWatchConnectCallBack", map);
    }

    /**
     * The log tag differs from the dispatched command, and the int is sent under "state". Search
     * the command string, not the log text, to trace this event.
     */
    @Override
    public void onWatchConnectState(int pMessage) {
        logInfo("receiveMessageConnectStateCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", pMessage);
        dispatchMap("receiveDataFromWatchOnConnectCallback", map);
    }

    /**
     * The error int goes under "code", and the log tag again differs from the command name.
     */
    @Override
    public void onWatchMessageSent(int error) {
        logInfo("sendMessageToWatchSendResultCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", error);
        dispatchMap("sendMessageToWatchOnSendResultCallBack", map);
    }

    /**
     * The content string is sent under "filePath".
     */
    @Override
    public void onFileReceivedFromWatch(String pContent) {
        logInfo("receiveFileFromWatchCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("filePath", pContent);
        dispatchMap("receiveDataFromWatchOnFileCallback", map);
    }

    @Override
    public void onWatchMessageReceived(String pMessage) {
        logInfo("receiveMessageFromWatchCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg", pMessage);
        dispatchMap("receiveDataFromWatchOnMessageCallBack", map);
    }

    /**
     * progress is boxed as a Long with no range check.
     */
    @Override
    public void onFileSendProgress(long progress) {
        logInfo("querySendFileToWatchProgress");
        HashMap<String, Object> map = new HashMap<>();
        map.put("progress", progress);
        dispatchMap("querySendFileToWatchProgress", map);
    }

    @Override
    public void onFileSentToWatch(int code) {
        logInfo("sendFileToWatchSendResultCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        dispatchMap("sendFileToWatchOnSendResultCallBack", map);
    }

    @Override
    public void onFileCancelled(int code) {
        logInfo("cancelFileToWatchCancelResultCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        dispatchMap("cancelFileToWatchCancelResultCallBack", map);
    }

    @Override
    public void onRestoreStaticStarted(List<Map<String, String>> results) {
        dispatchList("startRestoreStaticCallback", results);
    }

    /**
     * The four rank callbacks share one shape: an int code and a string result, under a command
     * matching the log tag.
     */
    @Override
    public void onRankAdded(int code, String result) {
        logInfo("ranklistAddRankDataCallback, code:" + code + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("result", result);
        dispatchMap("ranklistAddRankDataCallback", map);
    }

    @Override
    public void onRankQueried(int code, String result) {
        logInfo("ranklistQueryRankCallback, code:" + code + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("result", result);
        dispatchMap("ranklistQueryRankCallback", map);
    }

    @Override
    public void onRankListUserQueried(int code, String result) {
        logInfo("ranklistQueryUserRankListCallback, code:" + code + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("result", result);
        dispatchMap("ranklistQueryUserRankListCallback", map);
    }

    @Override
    public void onRankListQueried(int code, String result) {
        logInfo("ranklistQueryRankListCallback, code:" + code + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("result", result);
        dispatchMap("ranklistQueryRankListCallback", map);
    }

    /**
     * curSize is renamed "downloadSize", and no ratio is computed here. For example, totalSize 200
     * and curSize 50 arrive as {totalSize: 200, downloadSize: 50}.
     */
    @Override
    public void onGoogleAssetSchedule(String moduleName, long totalSize, long curSize) {
        logInfo("downloadGoogleAssetScheduleCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("moduleName", moduleName);
        map.put("totalSize", totalSize);
        map.put("downloadSize", curSize);
        dispatchMap("downloadGoogleAssetScheduleCallBack", map);
    }

    @Override
    public void onGoogleAssetDownloadFailed(String moduleName, int errorCode) {
        logInfo("downloadGoogleAssetFailCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("moduleName", moduleName);
        map.put("errorCode", errorCode);
        dispatchMap("downloadGoogleAssetFailCallBack", map);
    }

    /**
     * fullPath is sent under "assetPath".
     */
    @Override
    public void onGoogleAssetDownloaded(String moduleName, String fullPath) {
        logInfo("downloadGoogleAssetSuccessCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("moduleName", moduleName);
        map.put("assetPath", fullPath);
        dispatchMap("downloadGoogleAssetSuccessCallBack", map);
    }

    /**
     * Deprecated, but still sends a single int under "result". The two certification callbacks
     * below use the same shape under different commands.
     */
    @Override
    @Deprecated
    public void onCertificationNeeded(int result) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", result);
        dispatchMap("needCertificationCallback", map);
    }

    @Override
    public void onCertificationChecked(int result) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", result);
        dispatchMap("checkCertificationedCallback", map);
    }

    @Override
    public void onCertificationResult(int result) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", result);
        dispatchMap("certificationCallback", map);
    }

    /**
     * Only logs finishDate. None of the order fields are forwarded, and no command is dispatched.
     */
    @Override
    public void onPayFinished(String orderId, String packageName, String productId,
            String orderToken, long finishDate, String tid) {
        logError("Pay finishDate:" + finishDate);
    }
}
