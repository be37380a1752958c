/*
 * Serves as the base screen for the app. onCreate builds a white, full-size RelativeLayout as the
 * content view, and subclasses add their views through addView and use the helpers for keyboard,
 * backgrounds, screen size and launching screens. It also drives social sign-in: socialLogin
 * records the provider with FCSocialManager and starts the Facebook button, Google sign-in or a
 * web view flow, and onActivityResult routes each result back. Each successful path ends in
 * afterSocialLogin, which shows a loading overlay and lets FCSocialLogin choose between an error
 * alert, registration or the home screen. Google sign-in adds a background People API fetch for
 * birthdate and sex that runs before afterSocialLogin.
 */
package com.ixtarel.clubfour.classes.subclasses.view;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.people.v1.People;
import com.google.api.services.people.v1.model.Birthday;
import com.google.api.services.people.v1.model.Date;
import com.google.api.services.people.v1.model.Gender;
import com.google.api.services.people.v1.model.Person;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.services.social.FCSocialEmailStatus;
import com.ixtarel.clubfour.services.social.FCSocialLogin;
import com.ixtarel.clubfour.services.social.FCSocialManager;
import com.ixtarel.clubfour.services.social.FCSocialName;
import com.ixtarel.clubfour.services.social.FCSocialUser;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.FCAlert;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.views.loginregister.WebViewActivity;
import com.ixtarel.clubfour.views.loginregister.login.LoginActivity;
import com.ixtarel.clubfour.views.loginregister.register.RegisterActivity;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses get a ready content layout and the social sign-in flow; they override beforeLoad and
 * call the protected helpers rather than calling setContentView themselves.
 */
public abstract class FCLinearActivity extends AppCompatActivity {

    /*VIEW*/
    private RelativeLayout layout;

    /*IMAGES*/
    private String IMAGES_BASE_PATH = "images/";

    /*GOOGLE*/
    private final int GOOGLE_SOCIAL_LOGIN = 2;
    /**
     * Built in initSocialBtns on every onCreate from the options in gso; loginGoogle takes its
     * sign-in intent from it.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Static, so each activity's onCreate replaces it with a freshly built copy that is shared by
     * every instance.
     */
    public static GoogleSignInOptions gso;

    /*FACEBOOK*/
    private LoginButton facebookBtn;
    /**
     * Fed every activity result in onActivityResult, which is how the Facebook button's registered
     * callback gets its success, cancel or error call.
     */
    private CallbackManager callbackManager;

    /*OTHER*/
    private final int OTHER_SOCIAL_LOGIN = 3;

    /*LOADING*/
    private FCView loadingView;

     @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // beforeLoad runs before the layout exists, so an override must not call addView or
        // removeView, which would use the still-null layout.
        beforeLoad();
        /**GLOBAL CONTEXT**/
        App.setContext(getApplicationContext());
        // The one root that addView, removeView and setBackground all work on; later children are
        // drawn above earlier ones.
        layout = new RelativeLayout(this);
        layout.setFitsSystemWindows(true);
        layout.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
        layout.setBackgroundColor(Color.WHITE);
        // Taps on empty parts of the screen reach this root and close the keyboard.
        setKeyboardHideOn(layout);
        setContentView(layout);
        // Must come after the layout is created, because it attaches the hidden Facebook button
        // through addView.
        initSocialBtns();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void beforeLoad(){

    }

    /**---------------------------------
     **----------COMMON ACTIONS---------
     **---------------------------------
     */

    /** BUILD & VISUALIZATION **/
    protected void addView(View view) {
        // Removing first lets a view that is already a child be added again without an error, and
        // moves it to the top of the drawing order.
        layout.removeView(view);
        layout.addView(view);
    }

    protected void removeView(View view){
        layout.removeView(view);
    }

    /**
     * Returns the display width converted by FCUtilities.pxToDp plus one; showSocialLoading
     * subtracts the spinner size from it to centre the spinner.
     */
    protected int getWidth(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int displayWidth = FCUtilities.pxToDp(displaymetrics.widthPixels);
        return displayWidth+1;
    }

    /**
     * Same as getWidth but for the display height, also plus one.
     */
    protected int getHeight(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int displayHeight = FCUtilities.pxToDp(displaymetrics.heightPixels);
        return displayHeight+1;
    }

    /** LAUNCH **/
    protected void present(Activity activity, Class classIn){
        startActivity(new Intent(activity, classIn));
    }

    protected void presentNew(Activity activity, Class classIn) {
        Intent intent = new Intent(activity, classIn);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    /** SETTINGS **/
    protected void fullScreen() {
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Sets the same fullscreen flag as fullScreen, so the two calls have the same effect.
     */
    protected void hideStatusBar(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** VIEW **/
    protected void setBackground(String imgName){
        // The image fills the layout and is cropped to keep its aspect ratio; because addView
        // appends it, it should be set before other views so it stays behind them.
        ImageView img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
        // Any failure to open or decode the asset is swallowed, and the empty ImageView is still
        // added.
        try (InputStream in = getAssets().open(IMAGES_BASE_PATH + imgName)) { img.setImageDrawable(Drawable.createFromStream(in, null)); }catch (Exception e) {}
        this.addView(img);
    }

    protected void setBackgroundIndex(){
        // Loads the asset at images/index/loginregister-bg.jpg.
        setBackground("index/loginregister-bg.jpg");
    }

    /** KEYBOARD **/
    protected void initFieldFocus (View view){
        // Starts the field unfocused with the keyboard hidden; after that a click shows the
        // keyboard, and losing focus hides it.
        hideSoftKeyboard();
        view.clearFocus();
        view.setOnClickListener((View v) -> showSoftKeyboard(v));
        view.setOnFocusChangeListener( (View v, boolean hasFocus) ->  {
            if(hasFocus){
                showSoftKeyboard(v);
            }else{
                hideSoftKeyboard();
            }
        });
    }

    protected void setKeyboardHideOn(View view){
        // Without being clickable, a plain layout would not receive the click that hides the
        // keyboard.
        view.setClickable(true);
        view.setOnClickListener((View v) -> hideSoftKeyboard());
    }

    public void hideSoftKeyboard() {
        // Does nothing when no view has focus, since the window token is taken from the focused
        // view.
        if(getCurrentFocus()!=null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public void hideSoftKeyboard(View view) {
        // Uses the given view's window token, so it works even when nothing has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Focus is requested first because the input method shows the keyboard for the focused
        // view.
        view.requestFocus();
        if(imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**---------------------------------
     **----------SOCIAL ACTIONS---------
     **---------------------------------
     */
     public void socialLogin(FCSocialName socialName){
         // The provider is recorded before the flow starts; any value other than FACEBOOK or
         // GOOGLE falls through to the web view flow.
         FCSocialManager.loginInProgress(socialName);
         switch (socialName) {
             case FACEBOOK: loginFacebook(); break;
             case GOOGLE: loginGoogle(); break;
             default: loginOther(); break;
         }
     }

     private void loginFacebook(){
         // Clicks the hidden login button to start the Facebook flow; its outcome comes back
         // through onActivityResult to callbackManager.
         facebookBtn.performClick();
     }
     private void loginGoogle(){
         // The result returns to onActivityResult with request code GOOGLE_SOCIAL_LOGIN.
         startActivityForResult(googleSignInClient.getSignInIntent(), GOOGLE_SOCIAL_LOGIN);
     }

    private void loginOther(){
        // The web view is expected to finish with a boolean "result" extra, which onActivityResult
        // checks before calling afterSocialLogin.
        startActivityForResult(new Intent(this, WebViewActivity.class), OTHER_SOCIAL_LOGIN);
    }

    /****SOCIAL BUTTONS****/
    private void initSocialBtns(){
         /****GOOGLE****/
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(FCSocialManager.googleClientID)
                .requestServerAuthCode(FCSocialManager.googleClientID)
                .requestScopes(new Scope("https://www.googleapis.com/auth/user.birthday.read"),
                        new Scope( "profile" ),
                        new Scope( "openid" ))
                .requestEmail()
                .build();
        // gso asks for an ID token and a server auth code for FCSocialManager.googleClientID, for
        // the email, and for the birthday, profile and openid scopes that FCSocialProfile uses
        // later.
        googleSignInClient = GoogleSignIn.getClient(this, gso);


         /****FACEBOOK****/
        facebookBtn = new LoginButton(this);
        // These permissions decide which profile fields the Graph request can return.
        facebookBtn.setReadPermissions("public_profile", "email", "user_gender", "user_birthday");
        callbackManager = CallbackManager.Factory.create();
        facebookBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                App.print("---> [FACEBOK] LOGIN SUCCESS");
                App.print(loginResult.getAccessToken());
                AccessToken accessToken = loginResult.getAccessToken();
                String userID = loginResult.getAccessToken().getUserId();
                // The Graph callback runs once the response arrives, and only that callback stores
                // the user and calls afterSocialLogin.
                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        (JSONObject object, GraphResponse response) -> {
                            App.print("---> [FACEBOOK] GRAPH API USER INFO:");
                            App.print(object);
                            // Missing fields come back from FCUtilities.getJSONString and are
                            // passed on as they are.
                            String email = FCUtilities.getJSONString(object, "email");
                            String birthdate = FCUtilities.getJSONString(object, "birthday");

                            //FOR EXCLUDE THE DAY AND MONTH WE PUT JANUARY 1
                            App.print("[FACEBOOK] OLD BIRTHDAY = " + birthdate);
                            // A year-only birthday such as "1990" becomes "01/01/1990" before
                            // being reformatted from the MM/dd/yyyy pattern; an empty birthday is
                            // left empty.
                            if(birthdate.length() == 4) birthdate = "01/01/" + birthdate;
                            if(!birthdate.isEmpty()) birthdate = FCUtilities.dateFormatSocial(birthdate, "MM/dd/yyyy");
                            App.print("[FACEBOOK] NEW BIRTHDAY = " + birthdate);

                            String gender = FCUtilities.getJSONString(object, "gender");

                            //SAVE USER ON LOGIN MANAGER
                            FCSocialManager.setLogged(new FCSocialUser(FCSocialName.FACEBOOK, accessToken.getToken(), "", userID, email, birthdate, gender));

                            //Log-In Success
                            afterSocialLogin();
                        });
                // The "fields" parameter limits which user fields the Graph response carries.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, email, first_name, last_name, gender, hometown, location, meeting_for");
                request.setParameters(parameters);
                request.executeAsync();
            }
            @Override
            public void onCancel() {
                // A cancel only logs; no alert is shown and afterSocialLogin is not called.
                App.print("---> [FACEBOK] LOGIN CANCEL");
            }
            @Override
            public void onError(FacebookException error) {
                App.print("---> [FACEBOK] LOGIN ERROR");
                App.print(error.toString());
                // A Facebook error shows the same alert as the other failed logins.
                loginError();
            }
        });
        // Kept invisible but attached to the layout so loginFacebook can trigger it from a custom
        // button.
        facebookBtn.setVisibility(View.INVISIBLE);
        addView(facebookBtn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to Facebook first; it only responds to its own request codes,
        // so the Google and web view results below still go on.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        App.print("----> RESULT FROM ACTIVITY RECEIVED.... -- " + resultCode + " -- " + requestCode );

        // Google results are read from the returned intent, whatever the result code.
        if(requestCode == GOOGLE_SOCIAL_LOGIN){
            App.print("----> STARTING SIGN IN WITH GOOGLE....");
            //handle google response
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }else{
            // Any request other than Google's reaches this switch. A cancelled web view flow shows
            // the login error. An OK result proceeds only for the web view flow, and only when its
            // "result" extra is true.
            switch (resultCode){
                case Activity.RESULT_OK: if(requestCode == OTHER_SOCIAL_LOGIN && data.getBooleanExtra("result", false)) afterSocialLogin(); break;
                case Activity.RESULT_CANCELED: if(requestCode == OTHER_SOCIAL_LOGIN) loginError(); break;
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which leads to
            // the alert in the catch block.
            GoogleSignInAccount signInResult = completedTask.getResult(ApiException.class);
            // For a non-null account the user is stored with empty birthdate and sex, then
            // FCSocialProfile fills these in the background and calls afterSocialLogin; a null
            // account ends the flow with no message.
            if(signInResult != null){
		String userID = signInResult.getId();
            	String email = signInResult.getEmail(); 
                App.print("----> [GOOGLE] USERID = " + userID);
                App.print("----> [GOOGLE] EMAIL = " + email);
                //Sign-In Success. Save user on login manager.
		FCSocialManager.setLogged(new FCSocialUser(FCSocialName.GOOGLE, signInResult.getIdToken(), "", userID, email, "", ""));
		//Get the additional information.
                new FCSocialProfile(signInResult.getAccount()).execute();
            }
        } catch (ApiException e) {
            App.print("---> [GOOGLE] SIGN IN ERROR!");
            App.print("---> [GOOGLE] signInResult: failed -> code = " + e.getStatusCode());
            // Both failure and user cancellation end here, since getResult throws in both cases.
            loginError();
        }
    }

    /**
     * Shared end point of the three providers. The overlay is shown at once, and each outcome of
     * FCSocialLogin.loginSuccess is handled on its own path.
     */
    final void afterSocialLogin(){
        showSocialLoading();
        // When no user is logged in, nothing more runs and the overlay stays on screen.
        if(FCSocialManager.isLogged()){
            FCSocialLogin.loginSuccess((FCSocialEmailStatus codeEmail) ->  {
                switch (codeEmail){
                    case LOGIN_ERROR: App.print("[USER-EMAIL] LOGIN ERROR");
                        hideSocialLoading();
                        loginError();
                        break;
                    case NOT_VALID: App.print("[USER-EMAIL] NOT VALID");
                        hideSocialLoading();
                        emailNotValid();
                        break;
                    // The overlay is left up here; registerNewUser hides it when registration
                    // answers.
                    case NOT_REGISTERED:
                        App.print("[USER-EMAIL] NOT REGISTERED");
                        registerNewUser();
                        break;
                    case ALREADY_REGISTERED: hideSocialLoading(); showHome(); break;
                    // Any other status is treated as a login error.
                    default: hideSocialLoading(); loginError(); break;
                }
            });
        }
    }

    /**
     * Used for Facebook errors, Google failures, a cancelled web view flow and a LOGIN_ERROR
     * status from FCSocialLogin.
     */
    final void loginError(){
        FCAlert.showAlert(this, FCTranslate.t("translate_error"), FCTranslate.t("translate_index_login_error_title"));
    }

    private void showSocialLoading(){
        // Each call makes a new overlay that covers the whole layout and replaces the field, so
        // each call should be paired with hideSocialLoading.
        loadingView = new FCView(this).frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).backgroundColor(FCColor.alphaBlack(160));
        final int LOADING_CIRCLE_DP = 60;
        AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams( FCUtilities.dpToPx(LOADING_CIRCLE_DP) ,  FCUtilities.dpToPx(LOADING_CIRCLE_DP)));
        // With getWidth() returning 361 dp, (361 - 60) / 2 = 150 in integer division, and the
        // spinner's left edge goes at dpToPx(150).
        progressBar.setX(FCUtilities.dpToPx((getWidth()-LOADING_CIRCLE_DP) /2));
        progressBar.setY(FCUtilities.dpToPx((getHeight()-LOADING_CIRCLE_DP) /2));
        progressBar.setIndicator("BallClipRotateIndicator");
        progressBar.setIndicatorColor(FCColor.flatGrayDark);
        progressBar.setVisibility(View.VISIBLE);
        loadingView.addView(progressBar);
        // addView puts the overlay above every other child, so it blocks taps on the screen below.
        addView(loadingView);
        progressBar.show();
    }

    private void hideSocialLoading(){
        // Before the first showSocialLoading there is nothing to remove, so the null check skips
        // it.
        if(loadingView != null) removeView(loadingView);
    }

    private void registerNewUser() {
        App.print("[USER-EMAIL] REGISTER NEW USER");
        // On false, only the overlay is hidden; no alert is shown and the user stays on this
        // screen.
        FCSocialLogin.registerNewUser((boolean res) -> {
            App.print("[USER-EMAIL] REGISTER NEW = " +res);
            hideSocialLoading();
            if(res) showHome();
        });
    }

    private void emailNotValid(){
        FCAlert.showAlert(this, FCTranslate.t("translate_error"), FCTranslate.t("translate_error_reg_002"));
    }

    protected void showLogin(){
        this.present(this, LoginActivity.class);
    }

    protected void showRegister(){
        this.present(this, RegisterActivity.class);
    }


    protected void showHome(){
        App.print("[USER-EMAIL] SHOW HOME");
        this.present(this, FCTabBarManager.class);
    }


    /****************************
     **********CLASSES***********
     ****************************/

    /**GOOGLE ASYNCTASK**/
    private static HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();
    /**
     * Shared by every FCSocialProfile task to build its People client.
     */
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
    /**
     * The lint check is suppressed because the inner task holds the activity so that it can call
     * afterSocialLogin when it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private class FCSocialProfile extends AsyncTask<Void, Void, Person> {
        private Account mAccount;

        FCSocialProfile(Account account) {
            mAccount = account;
        }

        /**
         * Runs off the main thread. It signs the People API client in as the chosen Google account
         * and asks only for birthdays and genders.
         */
        @Override
        protected Person doInBackground(Void... params) {
            Person person = null;
            try {
                List<String> scopes = new ArrayList<>(Arrays.asList("profile",
                        "openid",
                        "openid",
                        "https://www.googleapis.com/auth/user.birthday.read"
                        ));

                // The credential is built from the app context and the same account that just
                // signed in, so no extra account picker is shown.
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(App.context(), scopes);
                credential.setSelectedAccount(mAccount);
                People peopleService = new com.google.api.services.people.v1.People.Builder(
                        HTTP_TRANSPORT,
                        JSON_FACTORY,
                        credential)
                        .setApplicationName("TheFLIST")
                        .build();


               // personFields limits the response to the birthday and gender fields that the
               // extract methods read.
               Person profile = peopleService.people()
                        .get("people/me")
                        .set("personFields", "birthdays,genders")
                        .execute();

              // Both extract methods write to FCSocialManager.user from this background thread,
              // before onPostExecute runs.
              extractBirthday(profile);
              extractGender(profile);

                person = profile;
            } catch (IOException e) {
                // On an IOException, null is returned and the stored user keeps empty birthdate
                // and sex; onPostExecute still continues the login.
                e.printStackTrace();
            }
            return person;
        }

        private void extractBirthday(Person profile){
            List<Birthday> birthdays = profile.getBirthdays();
            if(birthdays!= null && birthdays.size() > 0){
                App.print("[GOOGLE] BIRTHDAYS: " + birthdays);

                String birthdate = "";
                // Only the first birthday is used.
                Date birth = birthdays.get(0).getDate();
                // The parts are joined without zero padding, so year 1990, month 3, day 7 gives
                // "1990-3-7".
                birthdate = birth.getYear() + "-" + birth.getMonth() + "-" + birth.getDay();
                FCSocialManager.user.setBirthdate(birthdate);
            }
        }

        private void extractGender(Person profile){
            List<Gender> genders = profile.getGenders();
            if(genders != null && genders.size() > 0){
                App.print("[GOOGLE] GENDERS: " + genders);
                // Only the first gender is used, and an empty value leaves the stored sex
                // unchanged.
                String g = genders.get(0).getValue();
                if(!g.isEmpty()) FCSocialManager.user.setSex(g);
            }
        }

        /**
         * Runs on the main thread and ignores the fetched Person; the profile data has already
         * been written in doInBackground.
         */
        @Override
        protected void onPostExecute(Person person) {
            System.out.println("[GOOGLE] AFTER SOCIAL LOGIN");
            afterSocialLogin();
        }

        @Override
        protected void onCancelled() {

        }
    }
}
