package com.common.gdpr;

import android.os.Bundle;
import android.widget.TextView;

import com.common.common.act.v2.ActHost;
import com.common.common.act.v2.template.StartTemplate;
import com.common.route.privacy.GDPRProvider;

import callback.Intercept;
import router.ServiceLocator;

/**
 * The example game's start page: shows its page, asks for consent at launch through the SDK's
 * privacy provider, and completes when the consent flow does, so that the host switches to the
 * game.
 */
public class StartAct extends StartTemplate {

    @Override
    public Object onCreate(Bundle savedInstanceState, Intercept<Object> intercept) {
        // proceed() runs first, so the template's own creation finishes before the page is set and
        // consent is asked.
        Object result = intercept.proceed();
        TextView page = new TextView(ActHost.getInstance().getActivity());
        page.setText("start page");
        notifyState.onContentView(page);
        System.out.println("[game] start page shown");
        GDPRProvider gdpr = ServiceLocator.getInstance().getProvider(GDPRProvider.class);
        gdpr.showGDPRInLauncher(ActHost.getInstance().getActivity(), (adsState, gdprState, msg) -> {
            System.out.println("[game] consent flow done, GDPR state " + gdprState);
            // Completing only inside the consent callback keeps the host on the start page until
            // the consent flow has ended.
            notifyState.onComplete();
        });
        return result;
    }
}
