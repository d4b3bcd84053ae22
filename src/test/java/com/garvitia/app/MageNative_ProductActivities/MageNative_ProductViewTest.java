/*
 * Robolectric tests of the product page, which the tests open by a product handle or a product id
 * extra and fill from the local test server. The open helper waits until the page is visible with
 * a name and its loader is closed; the tests then click views and read the offer price, toasts,
 * the wishlist icon and the cart badge. Cart contents are checked in MageNative_CartSession's
 * preferences, where each variant id maps to a quantity stored as a string. The class constants
 * are product and variant ids, used as opaque strings for extras, wishlist entries and cart keys.
 */
package com.garvitia.app.MageNative_ProductActivities;

import static com.garvitia.app.TestShop.waitForStart;
import static com.garvitia.app.TestShop.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvitia.app.MageNative_Activities.MageNative_Home_Page;
import com.garvitia.app.MageNative_Activities.MageNative_MainActivity;
import com.garvitia.app.MageNative_CartActivities.MageNative_CartListing;
import com.garvitia.app.MageNative_SessionActivities.MageNative_CartSession;
import com.garvitia.app.MageNative_WishListActivities.MageNative_Wishlist_Session;
import com.garvitia.app.R;
import com.garvitia.app.TestShop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MageNative_ProductViewTest {
    static final String TEE = "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0LzEwMg==";
    static final String DIYA_VARIANT = "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0VmFyaWFudC8yMDE=";
    static final String TEE_M_RED = "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0VmFyaWFudC8yMDM=";
    static final String KURTA_M = "Z2lkOi8vc2hvcGlmeS9Qcm9kdWN0VmFyaWFudC8yMDk=";
    /**
     * This is the application context the page uses too, so the cart and wishlist sessions built
     * here read and write the same preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MageNative_CartSession cart;

    @Before
    public void setUp() {
        TestShop.startServer();
        MageNative_MainActivity.currencycode = "Rs.";
        cart = new MageNative_CartSession(context);
    }

    private MageNative_ProductView open(String extra, String value) {
        MageNative_ProductView page = TestShop.open(MageNative_ProductView.class, new Intent().putExtra(extra, value));
        // The page stays hidden until the product has loaded; waiting for a non-empty name as well
        // makes sure the data has been bound, not only shown.
        waitUntil(() -> page.main_product_view.getVisibility() == View.VISIBLE && page.productName.length() > 0);
        // This relies on the page having shown a dialog, its loader; waiting for it to close keeps
        // later clicks from racing the load.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return page;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String badge(MageNative_ProductView page) {
        // The badge is looked up from the decor view so the search covers the whole window, not
        // only the content view.
        return text(page.getWindow().getDecorView().findViewById(R.id.MageNative_hotlist_hot));
    }

    @Test
    public void openedByHandleShowsTheProduct() {
        MageNative_ProductView page = open("product_handle", "brass-diya-lamp");
        // An identity check: the latest dialog must be the page's own loader field.
        assertTrue(ShadowDialog.getLatestDialog() == page.loader);
        assertEquals("Brass Diya Lamp", text(page.productName));
        assertEquals("Rs.799.00", text(page.offerPrice));
        // The description WebView gets HTML through loadDataWithBaseURL, and the shadow keeps the
        // last data passed.
        assertTrue(shadowOf(page.MageNative_description).getLastLoadDataWithBaseURL().data.contains("<p>"));
        assertEquals(1, page.pager.getAdapter().getCount());
        assertNotNull(((ImageView) page.qr_img).getDrawable());
        // getCreatedFromResId gives the drawable's source resource, so the plain wish icon marks a
        // product that is not in the wishlist.
        assertEquals(R.drawable.wish, shadowOf(page.wish_icon.getDrawable()).getCreatedFromResId());
        assertTrue(page.wish_icon.isEnabled());
    }

    @Test
    public void openedByIdShowsTheProduct() {
        // The wishlist entry is added before opening, so the page must start with the red icon
        // that test 184 expects.
        new MageNative_Wishlist_Session(context).addProduct(TEE);
        MageNative_ProductView page = open("product_id", TEE);
        assertEquals("Classic Tee", text(page.productName));
        // The page builds the product link with https, while its data comes over http.
        assertEquals("https://localhost:8765/products/classic-tee", page.product_url);
        assertEquals(R.drawable.wishred, shadowOf(page.wish_icon.getDrawable()).getCreatedFromResId());
        assertTrue(page.pager.getAdapter().getCount() > 1);
    }

    @Test
    public void optionsPickTheVariant() {
        MageNative_ProductView page = open("product_handle", "classic-tee");
        // A depth-first findViewById on options_list finds the first option's pallet, the size
        // cards; the second option row's pallet is a Spinner.
        ViewGroup sizes = (ViewGroup) page.findViewById(R.id.options_list).findViewById(R.id.pallet);
        Spinner colors = (Spinner) ((ViewGroup) page.findViewById(R.id.options_list)).getChildAt(1).findViewById(R.id.pallet);
        int highlighted = context.getResources().getColor(R.color.status_bar_color);
        // S is preselected and highlighted, the spinner reports Red
        waitUntil(() -> text(page.offerPrice).equals("Rs.499.00") && !page.chooseVariant);
        // Card 0 is S, as the comment above says; its background is set to the highlight color.
        assertEquals(highlighted, ((CardView) sizes.getChildAt(0)).getCardBackgroundColor().getDefaultColor());

        // The click goes to the text inside the third card, L; the price changes within the click,
        // so no wait is needed.
        sizes.getChildAt(2).findViewById(R.id.txt1).performClick();
        assertEquals("Rs.549.00", text(page.offerPrice));
        assertEquals(highlighted, ((CardView) sizes.getChildAt(2)).getCardBackgroundColor().getDefaultColor());
        // Only the chosen card keeps the highlight; the earlier one loses it.
        assertFalse(highlighted == ((CardView) sizes.getChildAt(0)).getCardBackgroundColor().getDefaultColor());

        // L / Blue is not sold: N/A and both buttons refuse
        colors.setSelection(1);
        // A Spinner reports its selection through a listener posted to the looper, so the new
        // price is awaited rather than read at once.
        waitUntil(() -> text(page.offerPrice).equals("Rs.N/A"));
        // With a missing variant the two buttons answer differently: add-to-bag toasts
        // variantunavail and buy toasts chooseoption.
        page.addtobagsection.performClick();
        assertEquals(context.getString(R.string.variantunavail), ShadowToast.getTextOfLatestToast());
        page.buysection.performClick();
        assertEquals(context.getString(R.string.chooseoption), ShadowToast.getTextOfLatestToast());
        // Neither refusal may write anything to the cart.
        assertFalse(cart.isCartSet());

        // M / Blue has its own picture: the slider turns to it
        sizes.getChildAt(1).findViewById(R.id.txt1).performClick();
        assertEquals("Rs.529.00", text(page.offerPrice));
        ViewPager pager = page.pager;
        // list1 holds the image URLs in pager order, so the pager's current item must be the blue
        // image.
        assertEquals("http://localhost:8765/images/tee-blue.png", page.list1.get(pager.getCurrentItem()));
    }

    @Test
    public void anOptionOtherThanSizeIsASpinner() {
        MageNative_ProductView page = open("product_handle", "cushion-cover");
        // With one option that is not a size, the first pallet found is a Spinner; the generic
        // findViewById needs no cast.
        Spinner materials = page.findViewById(R.id.options_list).findViewById(R.id.pallet);
        waitUntil(() -> text(page.offerPrice).equals("Rs.349.00"));
        materials.setSelection(1);
        waitUntil(() -> text(page.offerPrice).equals("Rs.449.00"));
        // After the selection the variant counts as chosen.
        assertFalse(page.chooseVariant);
    }

    @Test
    public void aProductWithOnlySizeCardsBuysThePreselectedSize() {
        MageNative_ProductView page = open("product_handle", "cotton-kurta");
        page.addtobagsection.performClick();
        // Without any size click the add uses the preselected variant, saving quantity "1" under
        // its key.
        waitUntil(() -> "1".equals(cart.pref.getString(KURTA_M, "")));
    }

    @Test
    public void anUnknownHandleSaysSo() {
        // The open helper is not used, because it would wait for a product view that never
        // appears.
        MageNative_ProductView page = TestShop.open(MageNative_ProductView.class, new Intent().putExtra("product_handle", "no-such-product"));
        waitUntil(() -> context.getString(R.string.productnotfound).equals(ShadowToast.getTextOfLatestToast()) && !page.loader.isShowing());
    }

    @Test
    public void quantityNeverGoesBelowOne() {
        MageNative_ProductView page = open("product_handle", "brass-diya-lamp");
        page.up_quant.performClick();
        page.up_quant.performClick();
        // Two up clicks take the quantity from 1 to 3.
        assertEquals("3", text(page.quant));
        for (int i = 0; i < 4; i++) {
            page.down_quant.performClick();
        }
        // Four down clicks from 3 would reach -1, but the quantity stops at 1.
        assertEquals("1", text(page.quant));
    }

    @Test
    public void addToCartAddsToWhatTheCartHolds() {
        MageNative_ProductView page = open("product_handle", "brass-diya-lamp");
        page.up_quant.performClick();
        page.addtobagsection.performClick();
        // A quantity of 2 is saved as the string "2"; the button comes back enabled and the badge
        // shows the new count.
        waitUntil(() -> "2".equals(cart.pref.getString(DIYA_VARIANT, "")));
        waitUntil(() -> page.addtobagsection.isEnabled() && "2".equals(badge(page)));

        page.addtobagsection.performClick();
        // The quantity field still reads 2 and is added to the 2 already held, giving 4; the
        // quantity is not replaced.
        waitUntil(() -> "4".equals(cart.pref.getString(DIYA_VARIANT, "")));
    }

    @Test
    public void addToCartOverStockIsRefused() {
        // The cart already holds 2 of M / Red, so the later add of 2 asks for 4 in all.
        cart.saveCart(TEE_M_RED, 2);
        MageNative_ProductView page = open("product_handle", "classic-tee");
        waitUntil(() -> !page.chooseVariant);
        ((ViewGroup) page.findViewById(R.id.pallet)).getChildAt(1).findViewById(R.id.txt1).performClick();
        page.up_quant.performClick();
        page.addtobagsection.performClick();
        // The buttons are disabled during the stock check, so their return marks its end.
        waitUntil(() -> page.addtobagsection.isEnabled() && page.buysection.isEnabled());
        // 2 held plus 2 asked is 4, which is over the 3 in stock, so the add is refused and the
        // stored quantity stays 2.
        assertEquals("Only 3 items of Classic Tee - M / Red are left in stock.", ShadowToast.getTextOfLatestToast());
        assertEquals("2", cart.pref.getString(TEE_M_RED, ""));
    }

    @Test
    public void buyNowOpensTheCartListingItsLines() {
        MageNative_ProductView page = open("product_handle", "brass-diya-lamp");
        page.buysection.performClick();
        // Buy now saves the variant with quantity 1 before starting the cart listing.
        Intent intent = waitForStart(MageNative_CartListing.class);
        assertEquals("1", cart.pref.getString(DIYA_VARIANT, ""));
        // The listing is opened with the intent the page started, as the system would.
        MageNative_CartListing listing = TestShop.open(MageNative_CartListing.class, intent);
        // One cart line gives four texts, so a size of 4 means the line has been bound.
        waitUntil(() -> TestShop.texts(listing.findViewById(R.id.cart_list)).size() == 4);
        assertEquals("[Brass Diya Lamp, Default Title, Rs.799.00, Qty: 1]", TestShop.texts(listing.findViewById(R.id.cart_list)).toString());
    }

    @Test
    public void aQuantityCheckThatFailsOnlineGivesThePageBack() {
        MageNative_ProductView page = open("product_handle", "brass-diya-lamp");
        // The shop becomes unreachable only after the page has loaded, so only the quantity check
        // goes out and fails.
        TestShop.unreachableShop();
        page.addtobagsection.performClick();
        // After the failure both buttons are enabled again and cartclick is true.
        waitUntil(() -> page.addtobagsection.isEnabled() && page.buysection.isEnabled() && page.cartclick);
        page.buysection.performClick();
        waitUntil(() -> !page.loader.isShowing() && page.addtobagsection.isEnabled() && page.buysection.isEnabled());
        // A failed check must leave the cart unset.
        assertFalse(cart.isCartSet());
    }

    @Test
    public void wishlistNeedsALogin() {
        MageNative_ProductView page = open("product_handle", "brass-diya-lamp");
        page.wish_icon.performClick();
        // With no stored login the click only toasts.
        assertEquals(context.getString(R.string.pleaselogin), ShadowToast.getTextOfLatestToast());

        // This stores the credentials and a stale token in the login preferences; that is enough
        // for the next click to add the product.
        TestShop.storeExpiredLogin("asha@example.com", "secret123");
        MageNative_Wishlist_Session wishlist = new MageNative_Wishlist_Session(context);
        page.wish_icon.performClick();
        assertTrue(wishlist.isProductAlreadyPresent(page.intent_product_id));
        // The toast starts with the product name in capitals.
        assertEquals("BRASS DIYA LAMP " + context.getString(R.string.addedtowish), ShadowToast.getTextOfLatestToast());
        page.wish_icon.performClick();
        // A second click removes the product and restores the plain icon.
        assertFalse(wishlist.isProductAlreadyPresent(page.intent_product_id));
        assertEquals(R.drawable.wish, shadowOf(page.wish_icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareSendsTheProductLink() {
        MageNative_ProductView page = open("product_handle", "brass-diya-lamp");
        page.share_product.performClick();
        // The share click starts a chooser, which wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://localhost:8765/products/brass-diya-lamp"));
    }

    @Test
    public void backAfterANotificationOpensTheHomePage() {
        // The "fromnotification" extra is what changes how back behaves on this page.
        MageNative_ProductView page = TestShop.open(MageNative_ProductView.class,
                new Intent().putExtra("product_id", TEE).putExtra("fromnotification", TEE));
        page.onBackPressed();
        waitForStart(MageNative_Home_Page.class);
        // Back starts the home page, and the product page finishes.
        assertTrue(page.isFinishing());
    }
}
