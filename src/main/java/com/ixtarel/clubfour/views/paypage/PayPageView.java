/*
 * Builds the purchase page: a header with a background image and four translated selling points, a
 * row of product cards loaded asynchronously from FCPayService, and a footer of VIP text. The
 * products list is the shared state. initView renders the page with an empty list and shows
 * loading, then the getProducts callback fills the list, resets each product's clicked and opened
 * flags and renders again. Ticking a card's circle or toggling its info changes those flags and
 * calls loadView, which discards and rebuilds the whole table from the list. Ticking a circle also
 * opens buyproductpage with that product.
 */
package com.ixtarel.clubfour.views.paypage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.ixtarel.clubfour.classes.FCPayProduct;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCIcon;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.payer.FCPayService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

@SuppressLint("ViewConstructor")
public class PayPageView extends FCTabView {



    /**
     * Card state lives on the FCPayProduct objects themselves (clicked, opened), so the cards are
     * rebuilt from this list instead of being updated in place.
     */
    private List<FCPayProduct> products = new ArrayList<>();

    public PayPageView(Context c, int w, int h) {
        super(c, w, h, FCTranslate.t("translate_paypage_title"));
        initViewOnShow();
        backgroundColor(FCColor.flatWhite);
    }

    @Override
    protected void initView() {
        // An empty sender or "buyproductpage" leaves the current parent unchanged. Any other
        // sender is passed to setParent.
        String sender = getSender();
        if (!sender.equals("") && !sender.equals("buyproductpage")) setParent(sender);
        // The first render runs with an empty list (header, empty package row, footer). Loading
        // then shows until the getProducts callback hides it and renders again.
        loadView();
        showLoading();
        getProducts();
    }

    @Override
    protected void loadView() {
        table.removeAllViews();
        addHeader();
        addPackages();
        addVipFooter();
    }

    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();
        setTopTitle(FCTranslate.t("translate_paypage_title"));
    }

    ///func getProducts
    private void getProducts() {
        // The callback replaces the list contents and clears clicked and opened on every product,
        // so a fresh load starts with no card ticked or expanded.
        FCPayService.getProducts(prds -> {
            hideLoading();
            products.clear();
            products.addAll(prds);
            for (FCPayProduct p: products) {p.clicked = false; p.opened = false;}
            loadView();
        });
    }

    ///func addHeader
    private void addHeader() {
        // The header keeps a 320:195 aspect ratio to the view width, with float division before
        // rounding. For example, width 360 gives 360/320*195 = 219.375, which rounds to 219.
        int headerHeight = Math.round((float) width/320 * 195);
        FCView v = new FCView().frame(0,0,width,headerHeight);
        /// Table Header
        FCImageView bkg = new FCImageView().frame(0,0,width, headerHeight).image("paypage/pp_bkg.png").aspect(ImageView.ScaleType.CENTER_CROP);
        v.addView(bkg);
        /// Table Body
        int xPs = width/2-50;
        int lbW = xPs + 90, lbH = 35;
        FCView vPt = new FCView().frame(xPs,35,lbW,headerHeight-40);
        List<String> pts = getPoints();
        for (int i=0; i<pts.size(); i++) {
            String pt = pts.get(i);
            // Each point takes a 35-high band. The 15-high star is moved down 8, close to the 10
            // that would centre it against the 35-high text.
            vPt.addView(new FCImageView().frame(0,i*lbH+8,15,15).image(new FCIcon().icon(Ionicons.Icon.ion_star).sizeDp(15).color(Color.YELLOW)));
            vPt.addView(new FCTextView().frame(20, i*lbH, lbW-15-5, 35).text(pt).size(13).textColor(Color.BLACK)
                    .gravity(Gravity.CENTER_VERTICAL).line(1,1));
        }
        v.addView(vPt);
        table.addView(v);
    }

    /// func getPoints
    private List<String> getPoints() {
        List<String> res = new ArrayList<>();
        // The loop runs for i = 1 to 4, so the header always shows four points, from
        // translate_paypage_point_1 to translate_paypage_point_4.
        for (int i=1; i<5; i++) res.add(FCTranslate.t("translate_paypage_point_"+i));
        return res;
    }

    ///func addPackages
    private void addPackages() {
        TableRow row = new TableRow(context);
        TableRow.LayoutParams layoutParams=new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setMinimumHeight(FCUtilities.dpToPx(100));
        row.setLayoutParams(layoutParams);
        LinearLayout hView = new LinearLayout(context);
        hView.setOrientation(LinearLayout.HORIZONTAL);
        hView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each card gets a third of the width after 40 is taken off. With width 360, wButt = 320/3
        // = 106 (integer division).
        int wButt = (width-40)/3;
        // Cards are built only when there are exactly three products. Any other count, including
        // the empty list before loading finishes, leaves the row empty.
        if (products.size() == 3) {
            for (int i=0; i<products.size(); i++)  {
                hView.addView(getPackage(i,wButt));
            }
        }
        row.addView(hView);
        table.addView(row);
    }

    ///func getPackage
    private LinearLayout getPackage(int i, int wButt) {
        /// Init
        FCPayProduct p = products.get(i);
        boolean isOpened = p.opened;
        /// GET VIEW BUTTON
        LinearLayout vButton = new LinearLayout(context);
        vButton.setOrientation(LinearLayout.VERTICAL);
        vButton.setLayoutParams(new ViewGroup.LayoutParams(FCUtilities.dpToPx(wButt), LayoutParams.WRAP_CONTENT));
        vButton.setX(FCUtilities.dpToPx((i+1)*10));
        /// Top spacer when the package is closed
        if (!isOpened)
            vButton.addView(new FCView().frame(0, 0, MATCH_PARENT, 5));
        /// WHITE CARD
        LinearLayout vButtonBottom = new LinearLayout(context);
        vButtonBottom.setOrientation(LinearLayout.VERTICAL);
        vButtonBottom.setLayoutParams(new LinearLayout.LayoutParams(FCUtilities.dpToPx(wButt), LayoutParams.WRAP_CONTENT));
        vButtonBottom.setBackgroundColor(Color.WHITE);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(FCUtilities.dpToPx(5));
        shape.setColor(Color.WHITE);
        vButtonBottom.setBackground(shape);
        // Elevation is only available from Lollipop (API 21) on, so older devices get the rounded
        // white card without a shadow.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {vButtonBottom.setElevation(FCUtilities.dpToPx(5));}
        /// TITLE
        FCTextView lbTitle = new FCTextView().frame(0, 0, MATCH_PARENT, 26).backgroundColor(FCColor.flatRed).
                text(p.title).size(14).bold().textColor(Color.WHITE).align(View.TEXT_ALIGNMENT_CENTER);
        lbTitle.gravity(Gravity.CENTER);
        lbTitle.radius(2, 0, FCColor.flatRed);
        vButtonBottom.addView(lbTitle);
        /// GET SPACER
        int hSpacer = 10;
        vButtonBottom.addView(new FCView().frame(0, 0, MATCH_PARENT, hSpacer));
        /// GET CIRCLE
        LinearLayout hCircle = new LinearLayout(context);
        hCircle.setOrientation(LinearLayout.VERTICAL);
        hCircle.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        hCircle.setGravity(Gravity.CENTER);
        vButtonBottom.addView(hCircle);
        // CIRCLE
        FCIconButton circleButton = new FCIconButton(Color.TRANSPARENT, Ionicons.Icon.ion_ios_circle_outline, 30, FCColor.flatGray).frame(0, 0, 50, 50);
        circleButton.setLayoutParams(new LinearLayout.LayoutParams(FCUtilities.dpToPx(50), FCUtilities.dpToPx(50)));
        circleButton.setGravity(Gravity.CENTER);
        hCircle.addView(circleButton);
        // CHECK ICON
        FCImageView checkIcon = new FCImageView().image(new FCIcon().icon(Ionicons.Icon.ion_checkmark).sizePx(20).color(FCColor.flatGreen));
        checkIcon.setLayoutParams(new LinearLayout.LayoutParams(FCUtilities.dpToPx(20), FCUtilities.dpToPx(20)));
        checkIcon.setX(FCUtilities.dpToPx(15));
        checkIcon.setY(FCUtilities.dpToPx(15));
        checkIcon.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        // The checkmark is shown over the circle only for the ticked product. clickProduct ensures
        // that at most one product is ticked.
        if (!p.clicked) checkIcon.setVisibility(GONE);
        circleButton.addView(checkIcon);
        // The lambda captures i and p from this build, and every loadView rebuilds all cards with
        // fresh listeners. clickProduct marks this card and re-renders, then buyProduct opens the
        // purchase page with p.
        circleButton.click(v -> {
            clickProduct(i);
            buyProduct(p);
        });
        /// TEXT
        vButtonBottom.addView(new FCView().frame(0, 0, MATCH_PARENT, 5));
        vButtonBottom.addView(new FCTextView().frame(4, 0, wButt - 8, LayoutParams.WRAP_CONTENT).
                text(p.price).size(16).align(View.TEXT_ALIGNMENT_CENTER));
        vButtonBottom.addView(new FCView().frame(0, 0, MATCH_PARENT, 4));
        vButtonBottom.addView(new FCTextView().frame(4, 0, wButt - 8, LayoutParams.WRAP_CONTENT).
                text(p.priceText).size(12).align(View.TEXT_ALIGNMENT_CENTER));
        vButtonBottom.addView(new FCView().frame(0, 0, MATCH_PARENT, hSpacer * 2));
        // Only an expanded card shows the total text and the HTML description, each followed by a
        // spacer of hSpacer*2 = 20.
        if (isOpened) {
            FCTextView lbPriceTotal = new FCTextView().frame(4, 0, wButt - 8, LayoutParams.WRAP_CONTENT).
                    text(p.totalText).size(11).align(View.TEXT_ALIGNMENT_CENTER);
            lbPriceTotal.setLineSpacing(1, 1.1f);
            vButtonBottom.addView(lbPriceTotal);
            /// DESC
            vButtonBottom.addView(new FCView().frame(0, 0, MATCH_PARENT, hSpacer * 2));
            FCTextView lbDesc = new FCTextView().frame(4, 0, wButt - 8, LayoutParams.WRAP_CONTENT).
                    align(View.TEXT_ALIGNMENT_CENTER).html(p.description).size(11);
            lbDesc.setPadding(FCUtilities.dpToPx(5), 0, FCUtilities.dpToPx(5), 0);
            lbDesc.setLineSpacing(1, 1.2f);
            vButtonBottom.addView(lbDesc);
            vButtonBottom.addView(new FCView().frame(0, 0, MATCH_PARENT, hSpacer * 2));
        }
        vButton.addView(vButtonBottom);
        /// INFO TOGGLE
        int wOption = wButt - 40;
        // "+" marks a collapsed card and "-" an expanded one, followed by the translated info
        // label.
        String tOption = isOpened ? "-" : "+";
        tOption += " "+FCTranslate.t("translate_paypage_info");
        FCButton btOption = new FCButton().frame((wButt - wOption) / 2, 0, wOption, 27).
                backgroundColor(Color.WHITE).radius(4).text(tOption).bold().
                textColor(FCColor.flatBlack).size(13);
        btOption.setPadding(0, 0, 0, FCUtilities.dpToPx(1));
        btOption.setGravity(Gravity.BOTTOM);
        btOption.click(v -> openProduct(i));
        // A negative Y moves the toggle up by 10 so that it overlaps the bottom edge of the white
        // card above it.
        btOption.setY(FCUtilities.dpToPx(-10));
        vButton.addView(btOption);

        return vButton;
    }

    ///func addVipFooter
    private void addVipFooter() {
        TableRow row = new TableRow(context);
        row.setLayoutParams(new TableRow.LayoutParams(MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        FCView v = new FCView();
        v.setLayoutParams(new TableRow.LayoutParams(MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        FCTextView lbTitle = new FCTextView().frame(20,0,width-40,LayoutParams.WRAP_CONTENT).bold().size(14).
                text(FCTranslate.t("translate_paypage_footer_title")).
                textColor(Color.BLACK);
        lbTitle.setPadding(0,FCUtilities.dpToPx(20),0,0);
        v.addView(lbTitle);
        Map<String, String > footerParams = new HashMap<>();
        // These fill the h and d placeholders of the footer body translation; FCTranslate.t does
        // the substitution.
        footerParams.put("h","24");
        footerParams.put("d","90");
        FCTextView lbText = new FCTextView().frame(20,0,width-40,LayoutParams.WRAP_CONTENT).size(13.5f).
                text(FCTranslate.t("translate_paypage_footer_body",footerParams)).textColor(Color.BLACK);
        lbText.setLineSpacing(1,1.2f);
        // Both labels are framed at y 0 in the same FCView. The title has 20 of top padding, and
        // this 50 of top padding is what places the body text below the title.
        lbText.setPadding(0,FCUtilities.dpToPx(50),0,FCUtilities.dpToPx(20));
        v.addView(lbText);
        row.addView(v);
        table.addView(row);
    }

    ///func buyProduct
    private void buyProduct(FCPayProduct p) {
        // The chosen product reaches buyproductpage under the key "product".
        Map<String, Object> m = new HashMap<>();
        m.put("product",p);
        parentView.setActivity("buyproductpage",m);
    }

    ///func resetClickProduct
    private void resetClickProduct() {
        for (int i=0; i< products.size(); i++) {products.get(i).clicked=false;}
    }

    ///func clickProduct
    private void clickProduct(int pos) {
         // Every tick is cleared first, so exactly one product is ticked after the call. The table
         // is then rebuilt to show the checkmark.
         resetClickProduct();
         products.get(pos).clicked = true;
         loadView();
    }

    ///func resetOpenProduct
    private void resetOpenProduct() {
        for (int i=0; i< products.size(); i++) {products.get(i).opened=false;}
    }

    ///func openProduct
    private void openProduct(int pos) {
        // Tapping the toggle of an open card closes all cards. Tapping a closed card closes the
        // others and opens that one, so at most one card is ever expanded.
        if (products.get(pos).opened) {
            resetOpenProduct();
        } else {
            resetOpenProduct();
            products.get(pos).opened = true;
        }
        loadView();
    }


}
