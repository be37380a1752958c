package com.ixtarel.clubfour.views;

import android.os.Bundle;

import com.ixtarel.clubfour.classes.subclasses.view.FCLinearActivity;
import com.ixtarel.clubfour.services.push.FCPushService;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCLoginService;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.views.loginregister.LoginRegisterActivity;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

/**
 * Launcher and push-notification target: boots the services, then opens home for a stored member
 * or the start screen otherwise.
 */
public class MainActivity extends FCLinearActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackgroundIndex();
        FCPushService.pushOpenPage = getIntent().getIntExtra("notification_type", 0);
        FCTranslate.start();
        // The domain is needed by every later request. Both callbacks come on success or error,
        // so the routing never waits longer than two requests.
        FCWebService.getDomain(domainOk -> {
            FCWebService.splash("", idprov -> FCStorageService.get().idprov(idprov));
            FCLoginService.requestLogin(loginOk -> route());
        });
    }

    private void route() {
        if (isFinishing()) return;
        presentNew(this, FCStorageService.get().isLogged() ? FCTabBarManager.class : LoginRegisterActivity.class);
        finish();
    }
}
