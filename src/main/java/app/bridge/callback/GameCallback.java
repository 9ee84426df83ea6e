/*
 * Declares the abstract set of event hooks through which platform results (ads, payments and
 * orders, redeem codes, rankings, cloud archives, watch connection, asset downloads, location,
 * permissions and app lifecycle) reach the game side. The static create() picks the concrete
 * receiver from the app type that UserApp reports: a Cocos game app gets
 * CocosGameCallback.create(), and any other type gets CallbackDispatcher.getInstance(). create()
 * also writes a class-wide label that logInfo and logError put in front of every message, so the
 * label reflects whichever create() call ran last rather than the instance doing the logging.
 * Apart from getDefaultStatus, each abstract member returns nothing and only carries results
 * inward.
 */
package app.bridge.callback;

import com.common.common.AppType;
import com.common.common.UserApp;
import com.common.common.utils.LogUtils;

import java.util.List;
import java.util.Map;

public abstract class GameCallback {

    /**
     * Single log tag shared by every subclass; the engine label goes into the message text instead
     * of the tag.
     */
    private static String logTag = "COM-GameCallbackHelper";
    /**
     * Static, so one value serves all instances; it stays "Undefined" until create() runs, and
     * each later create() call overwrites it.
     */
    private static String appType = "Undefined";

    /**
     * The equals call is made on the constant's name, so a null app type from UserApp falls into
     * the else branch instead of throwing.
     */
    public static GameCallback create(){
        GameCallback callback;
        if (AppType.COCOS_GAME_APP.name.equals(UserApp.getAppType())){
            appType = "Cocos";
            callback = CocosGameCallback.create();
        } else{
            // Stores the raw app type string as the label; if it is null, string concatenation in
            // the log helpers prints the text null.
            appType = UserApp.getAppType();
            callback = CallbackDispatcher.getInstance();
        }
        return callback;
    }

    /**
     * Prefixes the label and one space, so in a Cocos app the message ad loaded is logged under
     * the shared tag as Cocos ad loaded.
     */
    protected void logInfo(String message) {
        LogUtils.info(logTag, appType + " " + message);
    }

    /**
     * Same formatting as logInfo, sent at error level.
     */
    protected void logError(String message){
        LogUtils.error(logTag, appType + " " + message);
    }

    public abstract void onWatchMessageReceived(final String msg);
    public abstract void onWatchMessageSent(final int status);
    /**
     * Kept abstract although deprecated, so every subclass must still supply a body for it and for
     * onCertificationNeeded below.
     */
    @Deprecated
    public abstract void onVideoShow(final int pos_id);
    @Deprecated
    public abstract void onCertificationNeeded(final int age);
    public abstract void onEeaLocationResult(final boolean eea);
    public abstract void onCloudArchiveUploaded(final int code, final String msg, final String key);
    public abstract void onServerFileSelected(final String fileUrl);
    public abstract void onRankListUserQueried(final int ret, final String data);
    public abstract void onPhotoCameraResult(final int ret, final int num);
    public abstract void onLocationByIpResult(final String countryName, final String countryCode);
    public abstract void onQrCodeCreated(final String url);
    public abstract void onGameUserInfo(final int ret, final String data);
    public abstract void onRedeemVerifyCode(final String order, final String verifyCode);
    public abstract void onAdClick(final int pos_id);
    public abstract void onSubscriptionResult(final String skuId, final int ret, final String hash);
    public abstract void onVideoButtonStatusSet(final int result);
    public abstract void onImagePicked(final String url);
    public abstract void onCertificationChecked(final int ret);
    public abstract void onAdPositionStatus(final int pos_id, final int ret, final String msg);
    public abstract void onFileSentToWatch(final int fd);
    public abstract void onGoogleAssetDownloaded(final String moduleName, final String fullPath);
    public abstract void onFileCancelled(final int fd);
    public abstract void onTestModeChecked(final String msg);
    public abstract void onServerLoginResult(final int ret);
    public abstract void onRankAdded(final int ret, final String data);
    public abstract void onShowGdprInApp(final int pos_id, final int ret, final String msg);
    public abstract void onInterstitialClosed();
    public abstract void onEventTriggered();
    public abstract void onGoogleAssetDownloadFailed(final String moduleName, final int errorCode);
    /**
     * Like onGivenGiftQueried, onRefundProductQueried, onFailedOrdersByPlat and
     * onRestoreStaticStarted, this hook receives its records as a list of string-keyed maps rather
     * than a typed object.
     */
    public abstract void onFixOrdersByPlat(final List<Map<String, String>> orders);
    public abstract void onLoginUserInfo(final String data);
    public abstract void onGivenGiftQueried(final List<Map<String, String>> result);
    public abstract void onAdEcpm(final int pos_id, final double ecpm);
    public abstract void onRankListQueried(final int ret, final String data);
    public abstract void onRecordReported(final String arg1, final String arg2, final String arg3, final long arg4);
    public abstract void onFileSendProgress(final long size);
    public abstract void onRankQueried(final int ret, final String data);
    public abstract void onNewOrderStarted(final String exOrder);
    public abstract void onLocationResult(final int code,final String country,final String state,final String city,final String subLocality,double lat,double lng);
    public abstract void onExchangeCodeVerified(final String serialNumber,final String ext);
    public abstract void onUnzipFinished(final int code, final String info);
    public abstract void onServerNoUiLogin(final String msg);
    public abstract void onCameraAlbumPermission(final boolean hasPermission);
    public abstract void onInterstitialShown(final int pos_id);
    public abstract void onAigcAsked(final String id, final String promptVal);
    public abstract void onVideoFinished(final int pos_id);
    public abstract void onGameLogin(final int ret, final String data);
    public abstract void onCertificationResult(final int ret);
    public abstract void onWatchConnectState(final int state);
    public abstract void onOnlineCountryCode(final String code);
    public abstract void onPayFinished(final String hash, final String msg, final String orderId,final String productId, final long getGold, final String exOrder);
    public abstract void onThirdSensitiveChecked(final String msg);
    public abstract void onFileReceivedFromWatch(final String path);
    public abstract void onAppForeground();
    public abstract void onAppBackground();
    public abstract void onWatchConnectInit(final int state);

    public abstract void onRefundProductQueried(final List<Map<String, String>> orders);
    public abstract void onAppShared();
    public abstract void onRedeemCode(final String serialNumber, final String ext);
    public abstract void onVideoFailed(final int pos_id, final long actionTime);
    public abstract void onPayFailed(final String orderId, final String errorMsg);
    public abstract void onCopyToDcim(final int result);
    /**
     * The only abstract member with a return value; callers read a status code from the
     * implementation instead of being notified.
     */
    public abstract int getDefaultStatus();
    public abstract void onAppSharedToPlat(final int state);
    public abstract void onRedeemAllInfo(final String serialNumber, final String ext);
    public abstract void onCloudArchivePulled(final int code, final String msg, final String key,final String value);
    public abstract void onRedeemOffCode(final String serialNumber, final String ext);
    public abstract void onPlatSucceeded(final String orderId, final String json);
    public abstract void onFailedOrdersByPlat(final List<Map<String, String>> orders);
    public abstract void onGoogleAssetSchedule(final String moduleName, final long totalSize, final long curSize);
    public abstract void onScreenSizeChanged(final int width, final int height);
    public abstract void onRestoreStaticStarted(final List<Map<String, String>> result);
    public abstract void onExchangeCodeConfirmed(final String serialNumber,final String ext);
}
