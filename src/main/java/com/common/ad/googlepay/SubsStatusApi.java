/*
 * Sends a subscription-status query to the pay server. querySubStatus fills a QuerySubsRequest
 * with the caller's item list and with app and device identity taken from UserAppHelper, Build and
 * config helpers. It then posts the request to the "pay" host and has the reply parsed into a
 * QuerySubsResponse for the callback.
 */
package com.common.ad.googlepay;

import core.GameConfig;
import core.LogUtil;

import network.NetClient;

import android.os.Build;

import com.common.common.AppType;
import com.common.common.CommonConfig;
import com.common.common.UserAppHelper;
import com.common.common.net.HostProvider;
import com.common.common.utils.AdSourceHelper;
import com.google.gson.reflect.TypeToken;

import network.ResponseCallback;

import java.util.List;

public class SubsStatusApi {

    public static void querySubStatus(List<QuerySubsRequest.QueryItem> splist, ResponseCallback<QuerySubsResponse> callback) {
        QuerySubsRequest querySubsRequest = new QuerySubsRequest();
        querySubsRequest.setPkg(UserAppHelper.getApplication().getPackageName());
        querySubsRequest.setSpList(splist);
        // In the SDK app type the dbtId comes from AdSourceHelper; in any other app it is the
        // market channel.
        if (AppType.SDK.name.equals(UserAppHelper.getAppName())) {
            querySubsRequest.setDbtId(AdSourceHelper.getDbtId(UserAppHelper.getApplication()));
        } else {
            querySubsRequest.setDbtId(UserAppHelper.getMarketChannel());
        }
        querySubsRequest.setGameId(GameConfig.getGameId());
        querySubsRequest.setAppVer(UserAppHelper.getAppVersionName(UserAppHelper.getApplication()));
        querySubsRequest.setChnl(UserAppHelper.getNetworkCarrier());
        querySubsRequest.setModel(Build.MODEL);
        // Sends the numeric Android API level as a string, not the release name.
        querySubsRequest.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        querySubsRequest.setDeviceId(UserAppHelper.getDeviceInfo(false));
        querySubsRequest.setInstVer(CommonConfig.getInstallVersion(UserAppHelper.getApplication()));
        // The anonymous TypeToken subclass keeps the generic response type at runtime, so the
        // parser can build a QuerySubsResponse.
        NetClient.post(querySubsRequest,
                getBaseUrl(),
                "/PayServer/publish/querySubStatus.do", new TypeToken<QuerySubsResponse>() {
                }.getType(), callback);
    }

    /**
     * Resolves the base URL by the "pay" key from HostProvider and logs it before returning it.
     */
    public static String getBaseUrl() {
        String pay = HostProvider.getInstance().getHost("pay");
        LogUtil.log("COMPayNetUtil", "PayUtil---getBaseUrl:" + pay);
        return pay;
    }
}
