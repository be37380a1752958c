/*
 * Payment form for one FCPayProduct, received through the "product" parameter. initView reads the
 * product and calls loadView, which clears the table and appends, in order, a header with the
 * product's title and description, a bordered card form, a consent checkbox and a help link.
 * getTextField collects the four text fields into fields in creation order (name, surname, card
 * number, CVV), and confirmPayment pairs them by index with FIRSTNAME, LASTNAME, PAN and CVV.
 * confirmPayment also reads the month and year dropdowns and adds currency and product id. It
 * sends the request only when nothing failed and the checkbox is ticked, and the response decides
 * which page parentView shows next.
 */
package com.ixtarel.clubfour.views.paypage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.FCConfig;
import com.ixtarel.clubfour.R;
import com.ixtarel.clubfour.classes.FCPayProduct;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCCustomButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCPosition;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCButtonValue;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCSelectButton;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.classes.subclasses.view.FCViewLinear;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCAlert;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.views.paypage.ccutils.TKEditText;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Credit card payment page for a selected product.
 */
@SuppressLint("ViewConstructor")
public class BuyProductPageView extends FCTabView{

    /**
     * getTextField picks each field's id with fields.size() as the index. A form build can
     * therefore create at most four text fields, and their ids follow creation order.
     */
    private int fieldIds[] = {R.id.paypage_field0,R.id.paypage_field1,R.id.paypage_field2,R.id.paypage_field3};
    /**
     * Cleared at the start of each addBody and refilled in creation order. confirmPayment relies
     * on that order to match fields to column names.
     */
    private List<TKEditText> fields = new ArrayList<>();
    private CheckBox checkBox;
    private FCDropdownSingleCheck monthDropdown;
    private FCDropdownSingleCheck yearDropdown;
    private FCSelectButton monthButton;
    private FCSelectButton yearButton;
    /**
     * Disabled while a payment request is in flight. It is enabled again only when the callback
     * gets no response object.
     */
    private FCCustomButton payButton;
    /**
     * Must be non-null by the time loadView runs, since addHeader and confirmPayment read its
     * fields.
     */
    FCPayProduct product;

    public BuyProductPageView(Context context, int width, int height) {
        super(context,  width,  height, FCTranslate.t("translate_paypage_crd_title"));
        setParent("paypage");
        table.setPadding(FCUtilities.dpToPx(10),FCUtilities.dpToPx(10),FCUtilities.dpToPx(10),FCUtilities.dpToPx(10));

    }

    @Override
    protected void initView() {
        // If the parameters are missing or have no "product" entry, the previously held product
        // stays in place.
        if (getParameters() != null){
            if (getParameters().get("product") != null) product = (FCPayProduct)getParameters().get("product");
        }
        loadView();
    }

    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();
        setTopTitle(FCTranslate.t("translate_paypage_crd_title"));
        // The form is rebuilt, discarding anything typed, only when the sender is "paypage". Other
        // senders keep the current form.
        if (getSender().equals("paypage")) initView();
    }


    @Override
    protected void loadView() {
        // The table is cleared first so repeated loads replace the form instead of stacking a
        // second copy below it.
        table.removeAllViews();
        addHeader();
        addBody();
        addBottom();
        addBottomSupport();
    }

    private void addHeader(){

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setBackgroundColor(FCColor.flatWhite);
        FCTextView titleLabel = new FCTextView().frame(0,0,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT).text(product.selectedTitle).textColor(Color.WHITE).backgroundColor(FCColor.flatRed).bold().align(View.TEXT_ALIGNMENT_CENTER).gravity(Gravity.CENTER_VERTICAL);
        titleLabel.setPadding(0,FCUtilities.dpToPx(5),0,FCUtilities.dpToPx(5));
        content.addView(titleLabel);
        FCTextView descriptionLabel = new FCTextView().frame(0,0,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT).text(product.selectedDescription).textColor(FCColor.flatGrayDark).align(View.TEXT_ALIGNMENT_CENTER).gravity(Gravity.CENTER_VERTICAL);
        descriptionLabel.setPadding(0,FCUtilities.dpToPx(10),0,FCUtilities.dpToPx(10));
        content.addView(descriptionLabel);
        table.addView(content);
    }

    private void addBody(){
        // Child x positions and widths in this file are derived from bodyWidth. For example, width
        // 400 gives bodyWidth 350.
        int bodyWidth = width - 50;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setPadding(FCUtilities.dpToPx(15),FCUtilities.dpToPx(20),FCUtilities.dpToPx(15),FCUtilities.dpToPx(15));
        // setY moves the body 10dp down when drawn, without pushing the rows added after it.
        content.setY(FCUtilities.dpToPx(10));
        content.setBackgroundColor(Color.WHITE);
        // This drawable replaces the white colour set just before: a 1px green stroke around a
        // white fill.
        GradientDrawable shape =  new GradientDrawable();
        shape.setStroke(1, FCColor.flatGreen);
        shape.setColor(Color.WHITE);
        content.setBackground(shape);

        FCImageView crdTop = new FCImageView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 40).image("paypage/crd/crd_cc.png").aspect(ImageView.ScaleType.FIT_CENTER);
        content.addView(crdTop);

        FCView crdTop2 = new FCView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 15);
        content.addView(crdTop2);

        // Must run before the first getTextField call, because ids and the focus chain come from
        // the current size of fields.
        fields.clear();
        FCView name = new FCView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 80);
        // Name (style 5) takes the left half and surname (style 6) the right half of the same
        // 80-high row.
        View name1 = getTextView(5, FCTranslate.t("translate_paypage_crd_cc_name"));
        name.addView(name1);
        View name2 = getTextField(5,false,50,false);
        name.addView(name2);
        View surname1 = getTextView(6,FCTranslate.t("translate_paypage_crd_cc_surname"));
        name.addView(surname1);
        View surname2 = getTextField(6,false,50,false);
        name.addView(surname2);
        content.addView(name);

        FCView crdNumber = new FCView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 80);
        View crdNum1 = getTextView(5,FCTranslate.t("translate_paypage_crd_cc_number"));
        crdNumber.addView(crdNum1);
        // The card number field is full width and accepts at most 16 characters. confirmPayment
        // strips spaces and then requires exactly 16 characters, so any spaces typed leave too few
        // and the number is rejected.
        View crdNum2 = getTextField(5,true,16,false);
        crdNumber.addView(crdNum2);
        content.addView(crdNumber);
        FCView expdate = new FCView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 80);
        View expdate1 = getTextView(5,FCTranslate.t("translate_paypage_crd_cc_date"));
        expdate.addView(expdate1);
        View expdate2 = getExpiryDate();
        expdate.addView(expdate2);
        content.addView(expdate);
        FCView cvv = new FCView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 80);
        View cvv1 = getTextView(5,FCTranslate.t("translate_paypage_crd_cc_cvv"));
        cvv.addView(cvv1);
        // The CVV is the fourth field, so it gets no next-focus link, and lastBtn true makes it
        // call done() instead of next().
        View cvv2 = getTextField(5,false,3,true);
        cvv.addView(cvv2);
        content.addView(cvv);
        FCView confirm = new FCView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 80);
        payButton = new FCCustomButton(Ionicons.Icon.ion_ios_locked_outline, FCPosition.LEFT, FCColor.flatGreen,Color.WHITE,5).frame(0,0,ViewGroup.LayoutParams.MATCH_PARENT,45).initText(FCTranslate.t("translate_paypage_crd_submit"),View.TEXT_ALIGNMENT_CENTER);
        payButton.click(v -> confirmPayment());
        confirm.addView(payButton);
        content.addView(confirm);
        // The translated statement is followed by a line break and a fixed line built around
        // FCConfig.APP_DOMAIN.
        String statementHtml = FCTranslate.t("translate_paypage_crd_statement") + "<br>"+"www."+FCConfig.APP_DOMAIN+".com +41 00 555 01 23";
        FCTextView statement = new FCTextView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 40).html(statementHtml).size(11);
        statement.setLineSpacing(1, 1.2f);
        content.addView(statement);
        // The label spans bodyWidth - 90 and the image starts at bodyWidth - 80, leaving a 10 gap.
        // With bodyWidth 350, the label covers 0 to 260 and the image 270 to 350.
        FCTextView sslLabel = new FCTextView().frame(0,0, bodyWidth - 90,40).text(FCTranslate.t("translate_paypage_crd_ssl")).size(11).bold().gravity(Gravity.CENTER_VERTICAL);
        content.addView(sslLabel);
        FCImageView sslImage = new FCImageView().frame(bodyWidth - 80,0,80,40).image("paypage/crd/crd_acertigo.png").aspect(ImageView.ScaleType.FIT_CENTER);
        content.addView(sslImage);
        table.addView(content);

    }

    private void addBottom(){

        int bodyWidth = width - 50;

        FCView complain = new FCView().frame(0, 20, ViewGroup.LayoutParams.MATCH_PARENT, 50);
        complain.radius(0, 1,  FCColor.flatGray);
        complain.setPadding(FCUtilities.dpToPx(10),FCUtilities.dpToPx(10),FCUtilities.dpToPx(10),FCUtilities.dpToPx(10));
        checkBox = new CheckBox(context);
        // The box starts ticked. If it is unticked, confirmPayment shows the privacy error instead
        // of paying.
        checkBox.setChecked(true);
        complain.addView(checkBox);
        String txt1 = FCTranslate.t("translate_paypage_crd_flagTxt1");
        FCTextView flagText = new FCTextView().frame(40,0,bodyWidth - 40,50).text(txt1).size(11);
        flagText.setLineSpacing(1, 1.2f);
        complain.addView(flagText);
        table.addView(complain);
    }

    private void addBottomSupport(){
        FCView help = new FCView().frame(0, 30, ViewGroup.LayoutParams.MATCH_PARENT, 360);
        FCButton btn = new FCButton().frame(0,0,ViewGroup.LayoutParams.MATCH_PARENT,30);
        // A 30-high button shares its frame with the underlined label. A click switches parentView
        // to "settings_help".
        btn.click(v -> parentView.setActivity("settings_help"));
        help.addView(btn);
        String helpHtml = "<u>" + FCTranslate.t("translate_paypage_crd_help") + "</u>";
        FCTextView helpLabel = new FCTextView().frame(0,0,ViewGroup.LayoutParams.MATCH_PARENT,30).html(helpHtml).size(12);
        help.addView(helpLabel);
        table.addView(help);
    }

    // style 5 places the label in the left column, any other value in the right column
    private FCTextView getTextView(int style,String txt){
        // With bodyWidth 350, labelWidth is 170, so a right-column label starts at x 180.
        int bodyWidth = width - 50;
        int labelWidth = (bodyWidth/2) - 5;
        int labelX;
        if (style == 5){
            labelX = 0;
        } else{
            labelX = labelWidth + 10;
        }
        return new FCTextView().frame(labelX, 0, labelWidth, 20).text(txt).size(14);
    }

    /**
     * Half-width fields are bodyWidth/2 - 6 wide and full-width fields bodyWidth + 20. With
     * bodyWidth 350 that gives 169 or 370, and a style-6 field starts at 169 + 10 = 179.
     */
    private View getTextField(int style,boolean fullWidth,int maxLength,boolean lastBtn){
        int bodyWidth = width - 50;
        int nameWidth;
        if (!fullWidth){
            nameWidth = (bodyWidth/2) - 6;
        } else{
            nameWidth = bodyWidth + 20;
        }
        int nameX;
        if (style == 5){
            nameX = 0;
        } else{
            nameX = nameWidth + 10;
        }
        FCViewLinear name  = new FCViewLinear().frame(nameX, 25, nameWidth, 45).horizontal();
        TKEditText edit = new TKEditText(context).border();
        edit.setId(fieldIds[fields.size()]);
        // Each of the first three fields points its down and right focus at the next id, so focus
        // runs name, surname, card number, CVV.
        if (fields.size() < 3){
            edit.setNextFocusDownId(fieldIds[fields.size() + 1]);
            edit.setNextFocusRightId(fieldIds[fields.size() + 1]);
        }
        ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        edit.setLayoutParams(linearParams);
        edit.setPadding(FCUtilities.dpToPx(10),FCUtilities.dpToPx(10),FCUtilities.dpToPx(10),FCUtilities.dpToPx(10));
        if (lastBtn){
            edit.done();
        } else{
            edit.next();
        }
        // setFilters replaces the view's whole filter array with this single length cap.
        edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        fields.add(edit);
        name.addView(edit);
        return name;
    }

    /**
     * Builds the month and year select buttons, each backed by a single-choice dropdown. The first
     * entry of each list is the translated placeholder text, which confirmPayment treats as
     * "nothing chosen".
     */
    private FCView getExpiryDate(){
        int bodyWidth = width - 50;
        int monthWidth = (bodyWidth/2) - 5;
        FCView view = new FCView().frame(0, 25, bodyWidth, 40);
        List<FCButtonValue> months = new ArrayList<>();
        months.add(new FCButtonValue(FCTranslate.t("translate_paypage_crd_cc_mm")));
        // Thirteen entries in total: the placeholder, then "01" to "12", with single digits
        // zero-padded (for example 3 becomes "03").
        for(int i=1; i<13; i++) {
            String nStr = "" + i;
            if (i < 10){ nStr = "0" + nStr;}
            months.add(new FCButtonValue(nStr));
        }
        monthButton = new FCSelectButton().frame(0,0,monthWidth,40).text(FCTranslate.t("translate_paypage_crd_cc_mm"));
        monthButton.getButton().setBackgroundResource(android.R.drawable.edit_text);
        // On selection, the chosen value is copied into the button and the chosen title is shown
        // on it.
        monthDropdown = new FCDropdownSingleCheck(FCTranslate.t("translate_paypage_crd_cc_date"), width, height - 100, 150, months,selectedTitle -> {
            monthButton.setButtonValue(monthDropdown.getSelected().getButtonValue());
            monthButton.setText(selectedTitle);
        });
        // The button starts on the placeholder, and the dropdown's selection is synced to it
        // before the first open.
        monthButton.setButtonValue(months.get(0));
        monthDropdown.setSelectedValue(monthButton.getButtonValue().getValue());
        // Each tap re-syncs the dropdown to the button's current value before showing it, then
        // hides the keyboard.
        monthButton.click(v -> {
            monthDropdown.setSelectedValue(monthButton.getButtonValue().getValue());
            monthDropdown.show();
            hideSoftKeyboard();
        });
        view.addView(monthButton);
        // The dropdown is attached to this tab view itself, not to the expiry row.
        removeView(monthDropdown);
        addView(monthDropdown);
        List<FCButtonValue> years = new ArrayList<>();
        years.add(new FCButtonValue(FCTranslate.t("translate_paypage_crd_cc_aa")));
        // Ten entries, from the current calendar year up to nine years later. substring(2,4) keeps
        // the last two digits of a four-digit year, so a year 20ab becomes "ab".
        int year1 = Calendar.getInstance().get(Calendar.YEAR);
        int year2 = year1 + 10;
        // Two-digit years for the next ten years
        for(int i=year1; i<year2; i++) {
            String nStr = "" + i;
            String nStrShort = nStr.substring(2,4);
            years.add(new FCButtonValue(nStrShort));
        }
        // The year button starts 10 past the month button and is 1 narrower than it.
        yearButton = new FCSelectButton().frame(10 + monthWidth,0,monthWidth - 1,40).text(FCTranslate.t("translate_paypage_crd_cc_aa"));
        yearButton.getButton().setBackgroundResource(android.R.drawable.edit_text);
        yearDropdown = new FCDropdownSingleCheck(FCTranslate.t("translate_paypage_crd_cc_date") , width, height - 100, 150, years,selectedTitle -> {
            yearButton.setButtonValue(yearDropdown.getSelected().getButtonValue());
            yearButton.setText(selectedTitle);
        });
        yearButton.setButtonValue(years.get(0));
        yearDropdown.setSelectedValue(yearButton.getButtonValue().getValue());
        yearButton.click(v -> {
            yearDropdown.setSelectedValue(yearButton.getButtonValue().getValue());
            yearDropdown.show();
            hideSoftKeyboard();
        });
        view.addView(yearButton);
        removeView(yearDropdown);
        addView(yearDropdown);
        return view;
    }

    private void confirmPayment() {

        hideSoftKeyboard();

        int errors = 0;
        JsonObject arr = new JsonObject();

        List<String> cols = new ArrayList<>();
        cols.add("FIRSTNAME");
        cols.add("LASTNAME");
        cols.add("PAN");
        cols.add("CVV");
        // fields[i] is paired with cols[i]. A value that is empty or fails its check is left out
        // of arr, setError is called on that field, and errors goes up by one.
        for (int i =0; i < fields.size(); i++) {
            String key = cols.get(i);
            TKEditText editText = fields.get(i);
            String cellVal = editText.getText().toString();
            // The card number has its spaces removed and must then be exactly 16 characters. Its
            // characters are not checked for digits here.
            if (key.equals("PAN")){
                cellVal = cellVal.replaceAll(" ","");
                if (cellVal.length() != 16){
                    cellVal = "";
                }
            }
            if (key.equals("CVV")){
                // The CVV must be exactly three digits: "123" passes, while "12a" and "12" are
                // blanked and counted as errors.
                if (cellVal.length() != 3 || (!cellVal.matches("[0-9]+"))){
                    cellVal = "";
                }
            }

            if (!cellVal.equals("")) {
                arr.addProperty(key, cellVal);
            } else {
                fields.get(i).setError("");
                errors += 1;
            }

        }
        // No selection, or the placeholder still selected, counts one error and gives the button a
        // red border. A real month resets the border to gray and adds EXPMONTH.
        if (monthDropdown.getSelected() != null){
            String month = monthDropdown.getSelected().getValue();

            // The placeholder is recognised by comparing with the same translated text used to
            // build the list.
            if (!month.equals(FCTranslate.t("translate_paypage_crd_cc_mm"))) {
                monthButton.getButton().radius(4,1,FCColor.flatGray);
                arr.addProperty("EXPMONTH", month);
            }else{
                errors++;
                monthButton.getButton().radius(4,1,FCColor.flatRed);
            }
        }else{
            errors++;
            monthButton.getButton().radius(4,1,FCColor.flatRed);
        }

        // The year follows the same rule as the month, adding EXPYEAR on success.
        if (yearDropdown.getSelected() != null){
            String year = yearDropdown.getSelected().getValue();
            if (!year.equals(FCTranslate.t("translate_paypage_crd_cc_aa"))) {
                yearButton.getButton().radius(4,1,FCColor.flatGray);
                arr.addProperty("EXPYEAR", year);
            }else{
                errors++;
                yearButton.getButton().radius(4,1,FCColor.flatRed);
            }
        }else{
            errors++;
            yearButton.getButton().radius(4,1,FCColor.flatRed);
        }
        // These two keys are added even when validation fails. Nothing is sent in that case
        // anyway.
        arr.addProperty("currency", product.currency);
        arr.addProperty("productId", product.id);
        // Field and expiry errors are reported first. The checkbox is only checked once every
        // input is valid.
        if (errors > 0) {
            showError(FCTranslate.t("translate_paypage_crd_error_general"));
        } else if (!checkBox.isChecked()) {
            showError(FCTranslate.t("translate_paypage_crd_error_privacy"));
        } else {
            // Four card fields, expiry month and year, currency and product id
            if (arr.entrySet().size() == 8) {
                showLoading();
                // The button stays disabled from here on. The success and denied paths leave this
                // page, and only the no-response path enables it again.
                payButton.setEnabled(false);
                FCWebService.payRequest("/crd/pay", arr, true, (responseObj, error) -> {
                    hideLoading();
                    if (responseObj != null) {
                        boolean result = FCUtilities.getJsonBool(responseObj, "result");
                        if (result){
                            String ip = FCUtilities.getJsonString(responseObj, "IP");
                            // Only a non-empty IP leads on: the payer cache is reset, the IP from
                            // the response is stored, and the success page is shown.
                            if (!ip.equals("")) {

                                FCPayer.resetPayerCache();
                                FCStorageService.get().ip(responseObj.get("IP").getAsString());
                                parentView.setActivity("successpaypage");
                            }
                        } else {
                            parentView.setActivity("deniedpaypage");
                        }
                    } else{
                        // With no response object, the button is enabled again. An alert with an
                        // empty message, plus a log line, appears only when an error object is
                        // present.
                        payButton.setEnabled(true);
                        if (error != null){
                            showError("");
                            App.print("---> ERROR");
                            App.print(error);
                        }

                    }
                });
            }
        }

    }


    /**
     * The alert title is always the translated "translate_error" text, and the given message is
     * its body.
     */
    private void showError(String message){
        FCAlert.showAlert(context,FCTranslate.t("translate_error"),message);
    }

}
