// Stand-in for google-api-client-android's GoogleAccountCredential: holds the account and scopes, but no
// Google account can be reached here to get an OAuth2 token. With the app's server setting (FCConfig.SERVER) set,
// each request it initializes is pointed, when executed, at that backend's /provider/google, keeping the query,
// which answers for the stand-in identity; with none set, every request fails with an IOException.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.ixtarel.clubfour.FCConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GoogleAccountCredential implements HttpRequestInitializer, HttpExecuteInterceptor {

    private final List<String> scopes;
    private Account selectedAccount;

    private GoogleAccountCredential(Collection<String> scopes) {
        this.scopes = new ArrayList<>(scopes);
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(scopes);
    }

    public GoogleAccountCredential setSelectedAccount(Account selectedAccount) {
        this.selectedAccount = selectedAccount;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        if (FCConfig.SERVER != null) {
            request.setInterceptor(this);
            return;
        }
        throw new IOException("No Google account can be reached to get a token for "
                + (selectedAccount == null ? "no account" : selectedAccount.name) + " with scopes " + scopes);
    }

    @Override
    public void intercept(HttpRequest request) {
        String url = request.getUrl().build();
        int query = url.indexOf('?');
        request.setUrl(new GenericUrl(FCConfig.SERVER + "/provider/google" + (query < 0 ? "" : url.substring(query))));
    }
}
