/*
 * Receives an ad load's result: a non-null ad list, or an error code and message.
 */
package ads.redirect;

import androidx.annotation.NonNull;

import java.util.List;

public interface AdLoadListener {
    void onAdsLoaded(@NonNull List<NativeAd> adList);
    void onError(int errorCode, String errorMessage);
}
