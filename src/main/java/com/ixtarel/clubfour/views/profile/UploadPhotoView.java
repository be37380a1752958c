/*
 * Builds a form for choosing one photo, giving it a title and description and two yes/no options,
 * then uploading it. The form's state lives in plain fields (image, titleText, descText, the two
 * check flags and the upload status), and loadView throws away every child of table and rebuilds
 * the form from them. Any change of state is therefore followed by a loadView call. The upload
 * sends a width-capped copy of the bitmap with a JSON body, then shows a success or failure
 * message. After a success it clears the form and, two seconds later, switches the parent to the
 * view this one was opened from.
 */
package com.ixtarel.clubfour.views.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.google.gson.JsonObject;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCCustomButton;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCPosition;
import com.ixtarel.clubfour.classes.subclasses.FCTextField;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.multicheck.FCMultiCheck;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

public class UploadPhotoView extends FCTabView {

    /**
     * The picked photo. While it is null the form offers the gallery and camera buttons; once set,
     * it shows the preview with a close button instead.
     */
    private Bitmap image = null;
    private FCTextField titleField;
    private FCTextField descField;
    private FCMultiCheck anonymousField;
    private FCMultiCheck privateField;
    private FCView fieldsView;
    private FCButton sendButton;

    /**
     * These four hold the form values across rebuilds. The text fields write into them on every
     * keystroke; the check flags are only read back by updateChecks.
     */
    private String titleText = "";
    private String descText = "";
    private boolean anonymousCheck = false;
    private boolean privateCheck = false;

    /**
     * 0 shows no message, 1 shows the success message, and any other positive value shows the
     * failure message; the callback uses 2.
     */
    private int uploadResult = 0;
    /**
     * Set when a send is tried with an empty title; it marks the title field and pushes the
     * description field down to make room for the error label.
     */
    private boolean titleError = false;
    /**
     * True from the start of a request until its callback runs; while set, the send button shows a
     * loading text and further sends are ignored.
     */
    private boolean isUploading = false;


    public UploadPhotoView(Context context, int w, int h) {
        super(context, w, h, FCTranslate.t("translate_profile_upload_title"));
        initViewOnShow();
        table.setPadding(FCUtilities.dpToPx(10), FCUtilities.dpToPx(10), FCUtilities.dpToPx(10), FCUtilities.dpToPx(10));

        setKeyboardHideOn(table);
        setKeyboardHideOn(scrollView);
    }

    @Override
    protected void initView() {
        // The parent is only set when getSender returns a non-empty name; otherwise the current
        // parent is kept.
        String sender = getSender();
        if (!sender.equals("")) {
            setParent(sender);
        }
    }

    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();

        setTopTitle(FCTranslate.t("translate_profile_upload_title"));
        scrollToTop();
    }

    @Override
    protected void loadView() {
        // Rebuilds the whole form from the state fields; callers must call updateChecks first, or
        // the checkbox states made since the last rebuild are lost.
        hideSoftKeyboard();

        // The old field views are detached from their container before table is cleared, and new
        // instances are created below; fieldsView is null only before the first build.
        if (fieldsView!=null){
            fieldsView.removeView(anonymousField);
            fieldsView.removeView(privateField);
            fieldsView.removeView(titleField);
            fieldsView.removeView(descField);
        }
        // Components are added in a fixed order, which is the order they appear on screen:
        // preview, picker buttons, fields, send button, message, terms.
        table.removeAllViews();
        //Componentes
        addImageView();
        addPickerButton();
        addFields();
        addSendButton();
        addMessageView();
        addTerms();
        //Fin componentes

        hideSoftKeyboard();
    }

    /**
     * Resets the scroll offset of this view, the scroll view and table so the form opens at its
     * top each time it appears.
     */
    private void scrollToTop() {
        this.scrollTo(0, 0);
        scrollView.scrollTo(0, 0);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        table.scrollTo(0, 0);
    }

    private void addImageView() {
        if (image != null) {
            // The preview is a square as wide as the view minus 20; the close button sits in its
            // top-right 60 by 60 corner.
            int imgSize = width - 20;
            FCView previewContainer = new FCView().frame(0, 0, imgSize, imgSize);
            FCImageView previewImage = new FCImageView()
                    .frame(0, 0, imgSize, imgSize)
                    .aspect(ImageView.ScaleType.CENTER_CROP);
            previewImage.setImageBitmap(image);
            previewContainer.addView(previewImage);
            FCIconButton iconButton = new FCIconButton(FCColor.alphaBlack(100), Ionicons.Icon.ion_ios_close_empty, 25, Color.WHITE).frame(imgSize - 60, 0, 60, 60);
            iconButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checkbox states are saved before image is cleared, because loadView
                    // recreates the checkboxes from the flags.
                    updateChecks();
                    image = null;
                    loadView();
                }
            });
            previewContainer.addView(iconButton);
            table.addView(previewContainer);
        }
    }

    private void addPickerButton() {
        // Only shown while no photo is chosen. Both buttons start a single-image pick with the
        // ImagePicker library, one from the gallery and one from the camera.
        if (image == null) {
            FCView buttonView = new FCView().frame(0, 20, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 120);
            FCCustomButton pickerButton = new FCCustomButton(Ionicons.Icon.ion_ios_photos_outline, FCPosition.LEFT, Color.WHITE, FCColor.flatRed, 5, 2, FCColor.flatRed).
                    frame(0, 0, width - 20, 45).
                    initText(FCTranslate.t("translate_uploadphoto"), View.TEXT_ALIGNMENT_CENTER);
            pickerButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery flow asks for one image, returns from the gallery and hides the
                    // camera tile.
                    ImagePicker.create(activity) // Activity or Fragment
                            .returnMode(ReturnMode.GALLERY_ONLY)
                            .single() // single mode
                            .showCamera(false) // show camera or not (true by default)
                            .start();
                }
            });
            buttonView.addView(pickerButton);

            FCCustomButton cameraButton = new FCCustomButton(Ionicons.Icon.ion_ios_camera_outline, FCPosition.LEFT, FCColor.flatRed, Color.WHITE, 5, 2, FCColor.flatRed).
                    frame(0, 55, width - 20, 45).
                    initText(FCTranslate.t("translate_takephoto"), View.TEXT_ALIGNMENT_CENTER);
            cameraButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePicker.cameraOnly().start(activity); // Image capture, single mode
                }
            });
            buttonView.addView(cameraButton);

            table.addView(buttonView);
        }
    }

    private void addFields() {
        // Fields are laid out at fixed offsets: title at 0, description at 80, checkboxes 80 and
        // 130 below it. For example, with no error the private box ends at 250, inside the
        // 280-high container.
        int vWidth = width - 20;

        fieldsView = new FCView()
                .frame(0, 20, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 280);

        titleField = new FCTextField(FCTranslate.t("translate_profile_upload_title-form") + "*")
                .frame(10, 0, vWidth - 20, 70)
                .dark();
        titleField.text(titleText);
        setFieldFocus(titleField);

        // With the error flag set, the title is marked and focused, and a one-line required-field
        // label is placed at y 65, under the title.
        if (titleError) {
            titleField.error();
            titleField.requestFocus();

            FCTextView msgLbl = new FCTextView().frame(10, 65, vWidth - 20, 22)
                    .size(15)
                    .textColor(FCColor.flatRed)
                    .text(FCTranslate.t("translate_error_field_required"));
            msgLbl.line(1, 1);
            fieldsView.addView(msgLbl);
        } else {
            titleField.dark();
        }
        titleField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        titleField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });
        // Copies the text to titleText on every change, so typed text survives the next rebuild
        // without any explicit read.
        titleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                titleText = titleField.text();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        fieldsView.addView(titleField);
        hideSoftKeyboard();

        //add description field
        int descFieldY = 80;
        // The error label needs 15 extra pixels. With it the description moves from 80 to 95, the
        // anonymous box from 160 to 175 and the private box from 210 to 225.
        if (titleError) descFieldY += 15;
        descField = new FCTextField(FCTranslate.t("translate_profile_upload_description-form"))
                .frame(10, descFieldY, vWidth - 20, 70)
                .dark();
        descField.text(descText);
        setFieldFocus(descField);

        descField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        descField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });
        descField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                descText = descField.text();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        fieldsView.addView(descField);
        hideSoftKeyboard();

        int acTop = descFieldY + 80;

        // Each check group holds one option; updateChecks reads a flag as true when its group has
        // any selected item.
        anonymousField = new FCMultiCheck().frame(0, acTop, vWidth, 40);
        anonymousField.add(FCTranslate.t("translate_profile_upload_anon"),"a",anonymousCheck);
        fieldsView.addView(anonymousField);

        privateField = new FCMultiCheck().frame(0, acTop + 50, vWidth, 40);
        privateField.add(FCTranslate.t("translate_profile_upload_private"),"p",privateCheck);
        fieldsView.addView(privateField);

        table.addView(fieldsView);
        hideSoftKeyboard();
    }

    private void addSendButton() {
        FCView buttonView = new FCView().frame(0, 10, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 70);

        // The label follows isUploading at build time, so loadView must run after isUploading
        // changes for the label to update.
        String buttonText = FCTranslate.t("translate_uploadphoto").toUpperCase();
        if (isUploading){
            buttonText = FCTranslate.t("translate_paypage_crd_loading_2");
        }

        sendButton = new FCButton().frame(0, 10, width - 20, 45)
                .backgroundColor(FCColor.flatRed)
                .text(buttonText)
                .textColor(Color.WHITE).radius(5);
        sendButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPhotoAction();
            }
        });
        buttonView.addView(sendButton);
        table.addView(buttonView);
    }

    private void addMessageView() {
        if (!isUploading) {
            // Nothing is shown while a request is running or when uploadResult is 0.
            if (uploadResult > 0) {
                String msg = FCTranslate.t("translate_profile_upload_ko");
                if (uploadResult == 1) {
                    msg = FCTranslate.t("translate_profile_upload_ok");
                }
                FCTextView lbl = new FCTextView().frame(0, 0, android.view.ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .text(msg)
                        .size(14)
                        .align(View.TEXT_ALIGNMENT_CENTER)
                        .bold();
                lbl.setPadding(FCUtilities.dpToPx(20), FCUtilities.dpToPx(10), FCUtilities.dpToPx(20), FCUtilities.dpToPx(20));
                table.addView(lbl);
            }
        }
    }

    /**
     * Adds the terms text in small type as the last item of the form.
     */
    private void addTerms() {
        FCView view = new FCView()
                .frame(0, 0, android.view.ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setPadding(FCUtilities.dpToPx(0), FCUtilities.dpToPx(10), FCUtilities.dpToPx(0), FCUtilities.dpToPx(20));

        String txt = FCTranslate.t("translate_profile_upload_terms");

        FCTextView lbl = new FCTextView().frame(0, 0, android.view.ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .text(txt)
                .size(12);
        view.addView(lbl);

        table.addView(view);
    }


    //ACTIONS
    @Override
    protected void photoPickerListener(final Bitmap img) {
        // Receives a chosen bitmap, stores it and rebuilds so the preview replaces the picker
        // buttons; checks are saved first for the same reason as in the close button.
        super.photoPickerListener(img);

        image = img;
        updateChecks();
        loadView();
    }

    /**
     * Copies the current checkbox selections into the flags that the next rebuild uses.
     */
    private void updateChecks() {
        anonymousCheck = (anonymousField.totSelected() > 0);
        privateCheck = (privateField.totSelected() > 0);
        hideSoftKeyboard();
    }

    /**
     * Runs when send is tapped. It validates the title, marks the form as uploading, sends the
     * request and handles the result in a callback.
     */
    private void uploadPhotoAction() {
        hideSoftKeyboard();
        titleField.clearFocus();
        descField.clearFocus();

        updateChecks();

        // A tap while a request is in flight does nothing past saving the checks.
        if (!isUploading) {

            // An empty title only sets the error and rebuilds. A title with no photo clears any
            // earlier error, rebuilds, and sends nothing.
            if (!titleText.equals("")) {

                titleError = false;
                hideSoftKeyboard();
                loadView();

                if (image != null) {

                    uploadResult = 0;
                    isUploading = true;
                    hideSoftKeyboard();
                    // Second rebuild so the send button shows the loading text and any old result
                    // message is removed.
                    loadView();


                    JsonObject json = new JsonObject();
                    json.addProperty("title", titleText);
                    json.addProperty("description", descText);
                    json.addProperty("isPrivate", privateCheck);
                    json.addProperty("isAnonymous", anonymousCheck);

                    int photoWidth = image.getWidth();
                    int photoHeight = image.getHeight();

                    // Limit the width to 800 px, keeping the aspect ratio
                    if (photoWidth > 800) {
                        // Caps the width at 800 while keeping the aspect ratio. A 1600 by 1200
                        // photo becomes 800 by 600. The long cast keeps the product from
                        // overflowing int, and max(1, …) keeps a very flat image such as 4000 by 2
                        // from reaching height 0, which createScaledBitmap rejects.
                        photoHeight = Math.max(1, (int) ((long) photoHeight * 800 / photoWidth));
                        photoWidth = 800;
                    }
                    // The scaled copy is what gets uploaded; image itself keeps its full size.
                    Bitmap imgResize = Bitmap.createScaledBitmap(image, photoWidth, photoHeight, true);


                    FCWebService.requestUpload(imgResize, json, new FCWebCallbackListener() {
                        @Override
                        public void callback(JsonObject result, Exception e) {
                            // Cleared before anything else, so any rebuild below shows the normal
                            // button and the next send is accepted.
                            isUploading = false;
                            App.print("--> UPLOAD RESULT");
                            App.print(result);
                            if (e != null) {
                                App.print("--> UPLOAD ERROR");
                            }

                            // Resets the label on the current button directly, since the failure
                            // paths rebuild but no rebuild happens if result is null after e is
                            // set... both failure paths rebuild, and success rebuilds after a
                            // reset.
                            sendButton.text(FCTranslate.t("translate_uploadphoto").toUpperCase());

                            if (result != null) {
                                // Success needs a non-null response whose boolean result is true.
                                // A false result and a null response both show the failure message
                                // and keep the entered values.
                                if (FCUtilities.getJsonBool(result, "result")) {

                                    // All form state is cleared before the rebuild, so the new
                                    // form shows empty fields, unchecked boxes and the picker
                                    // buttons together with the success message.
                                    titleText = "";
                                    descText = "";
                                    anonymousCheck = false;
                                    privateCheck = false;
                                    image = null;

                                    //mensaje exito
                                    uploadResult = 1;
                                    hideSoftKeyboard();
                                    loadView();

                                    showFeed(FCTranslate.t("translate_feed_photo_uploaded"));

                                    // Two seconds after success, the message state and both fields
                                    // are cleared and the parent switches to the view named by
                                    // getParentName.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadResult = 0;
                                            titleField.text("");
                                            descField.text("");

                                            parentView.setActivity(getParentName());
                                        }
                                    }, 2000);
                                } else {
                                    //mensaje error
                                    uploadResult = 2;
                                    loadView();
                                }
                            } else {
                                //http error
                                uploadResult = 2;
                                // A null response also lands here; e, when present, is only
                                // logged.
                                loadView();
                            }
                        }
                    });
                }

            } else {
                titleError = true;
                hideSoftKeyboard();
                loadView();
            }
        }
    }




}
