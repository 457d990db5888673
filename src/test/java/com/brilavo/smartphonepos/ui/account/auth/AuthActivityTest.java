/*
 * Walks the merchant qualification wizard and the bank-info completion under Robolectric against
 * the local gateway. Both are reached from page 0 of ManageActivity, or AuthActivity is built
 * directly. Each wizard step is a fragment in R.id.main, and the shared title button moves to the
 * next step or submits. step waits for that fragment. The child screens (industry chooser, bank
 * search, photo submit, gallery) are built from the intents AuthActivity starts, and their results
 * are fed back by hand. The tests read the gateway's registration record to check which values
 * reach the server.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.login;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.service.SubmitService;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.sysmanage.ManageActivity;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** Merchant qualification in five steps and the bank info, both from basic info in system management. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    /** The id TitleFragment gives the text button a screen puts on the right of its title. */
    private static final int TITLE_BUTTON = 0x118;

    /**
     * Each test gets its own GatewayRule, and login(gateway) gives it a signed-in session first.
     */
    @Rule
    public GatewayRule gateway = new GatewayRule();

    /**
     * Page 0 of ManageActivity is the basic info screen that leads to both flows.
     */
    private static ManageActivity basicInfo() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ManageActivity.class).putExtra("page", 0);
        return Robolectric.buildActivity(ManageActivity.class, it).setup().get();
    }

    /**
     * Returns the fragment currently in R.id.main. The cast assumes the activity is a
     * FragmentActivity.
     */
    private static Fragment page(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main);
    }

    /**
     * The wait lasts until a fragment of the wanted type has a view and the title button exists.
     * Fragment changes are asynchronous, so reading fields earlier would find stale views. The
     * latest toast is the failure message, so a validation refusal explains why a step never came.
     */
    private static <T> T step(AuthActivity auth, Class<T> type) {
        settleUntil(() -> type.isInstance(page(auth)) && page(auth).getView() != null
                && auth.findViewById(TITLE_BUTTON) != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), type.isInstance(page(auth)));
        return type.cast(page(auth));
    }

    /**
     * The id must belong to an EditText, or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens a picker dialog and takes what it offers (today, the first region). */
    private static void pick(Activity activity, int id) {
        // The picker's sure button takes whatever value the wheel starts on.
        activity.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureButton).performClick();
        // Idling the main looper lets the chosen value reach the screen before the next field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * AuthActivity is built from the intent ManageActivity actually started, so extras set by the
     * app carry over.
     */
    private static AuthActivity openAuth(ManageActivity manage) {
        Intent next = shadowOf(manage).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AuthActivity.class, next).setup().get();
    }

    /**
     * One photo as the user gives it: its button opens SubmitPicActivity, the gallery picks the picture, the
     * screen's submit starts SubmitService (run here as the host runs it), whose reply reaches the fragment;
     * returns SubmitPicActivity's result.
     */
    private static Intent photo(AuthActivity auth, int button, String pref) {
        auth.findViewById(button).performClick();
        Intent picIntent = shadowOf(auth).getNextStartedActivity();
        SubmitPicActivity pic = choosePicture(picIntent);
        while (shadowOf(pic).getNextStartedService() != null) { // services started before this screen
        }
        // On SubmitPicActivity the title button submits the chosen picture.
        pic.findViewById(TITLE_BUTTON).performClick();
        // The wait lasts until the submit has queued its upload service.
        settleUntil(() -> shadowOf(pic).peekNextStartedService() != null);
        // The service is created and given startCommand with flags 0 and startId 1 on the test
        // thread.
        Robolectric.buildService(SubmitService.class, shadowOf(pic).getNextStartedService()).create().startCommand(0, 1);
        // Each poll also moves the clock forward 200 ms, so delayed posts run. It ends only when
        // the screen is finishing and the reply has stored a URL under the given pref.
        settleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return pic.isFinishing() && !PrefsStore.getString(auth, pref, "").isEmpty();
        });
        // This passes the result to AuthActivity as onActivityResult would, since Robolectric does
        // not deliver it between separately built activities.
        shadowOf(auth).receiveResult(picIntent, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
        // The result intent carries the uploaded bytes in the pic extra, which the first photo
        // compares with the server's copy.
        return shadowOf(pic).getResultIntent();
    }

    /** SubmitPicActivity with the gallery's first picture chosen. */
    private static SubmitPicActivity choosePicture(Intent picIntent) {
        // The photo button must have started SubmitPicActivity and nothing else.
        assertEquals(SubmitPicActivity.class.getName(), picIntent.getComponent().getClassName());
        SubmitPicActivity pic = Robolectric.buildActivity(SubmitPicActivity.class, picIntent).setup().get();
        pic.findViewById(R.id.choosePhotoButton).performClick();
        Intent galleryIntent = shadowOf(pic).getNextStartedActivity();
        FileImageActivity gallery = Robolectric.buildActivity(FileImageActivity.class, galleryIntent).setup().get();
        GridView grid = gallery.findViewById(R.id.mGridView);
        // The gallery loads its grid adapter asynchronously, so the click waits until one is set.
        settleUntil(() -> grid.getAdapter() != null);
        // Position 0 is the picture inserted into the media store by the qualification test.
        grid.performItemClick(null, 0, 0);
        gallery.findViewById(TITLE_BUTTON).performClick();
        // The gallery's own result code and intent are handed to the submit screen as its activity
        // result.
        shadowOf(pic).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        return pic;
    }

    @Test
    public void qualificationStepsKeepTheirValuesAndAreSubmitted() throws Exception {
        login(gateway);
        gateway.server().state.merchants.get("800000001").addProperty("status", "0"); // not verified yet
        ManageActivity manage = basicInfo();
        // The wait lasts until the title button is both present and shown, since it appears only
        // once the merchant's status has been read.
        settleUntil(() -> manage.findViewById(TITLE_BUTTON) != null && manage.findViewById(TITLE_BUTTON).isShown());
        assertTrue(manage.findViewById(TITLE_BUTTON).isShown());
        manage.findViewById(TITLE_BUTTON).performClick();
        AuthActivity auth = openAuth(manage);
        step(auth, AuthFragment.class);

        // 1/5 basic info: industry from IndustryChoiceActivity, region and dates from their wheels
        type(auth, R.id.mct_name, "示例便利店");
        type(auth, R.id.shop_name, "一号店");
        auth.findViewById(R.id.no).performClick(); // not a unified licence: its 15-character number
        type(auth, R.id.lincense, "110000123456789");
        type(auth, R.id.phone, "01088886666");
        type(auth, R.id.tv_location_detail, "东城区一号");
        auth.findViewById(R.id.industry).performClick();
        // The industry chooser is started after the click's work has run, so the intent is only
        // peeked at until it exists.
        settleUntil(() -> shadowOf(auth).peekNextStartedActivity() != null);
        Intent choose = shadowOf(auth).getNextStartedActivity();
        IndustryChoiceActivity industry = Robolectric.buildActivity(IndustryChoiceActivity.class, choose).setup().get();
        ((ListView) industry.findViewById(R.id.mListView1)).performItemClick(null, 0, 0);
        ((ListView) industry.findViewById(R.id.mListView2)).performItemClick(null, 1, 1);
        // RESULT_OK is given explicitly, and the data comes from the chooser's result intent.
        shadowOf(auth).receiveResult(choose, Activity.RESULT_OK, shadowOf(industry).getResultIntent());
        // Position 0 in the first list and position 1 in the second give this name from the
        // gateway's seed.
        assertEquals("超市", ((TextView) auth.findViewById(R.id.tv_industry)).getText().toString());
        pick(auth, R.id.location);
        pick(auth, R.id.start_date);
        pick(auth, R.id.end_date);
        // All of step 1 is filled, so the title button moves on to the legal person step.
        auth.findViewById(TITLE_BUTTON).performClick();

        // 2/5 legal person; back to 1/5 and on again: the first step keeps its values
        step(auth, LegalPersonFragment.class);
        // popBackStack is asynchronous, and step waits until step 1 is back in place.
        auth.getSupportFragmentManager().popBackStack();
        step(auth, AuthFragment.class);
        assertEquals("一号店", ((EditText) auth.findViewById(R.id.shop_name)).getText().toString());
        auth.findViewById(TITLE_BUTTON).performClick();
        step(auth, LegalPersonFragment.class);
        type(auth, R.id.legal_person, "张三");
        // female here is what later reaches the server as boss_sex 2.
        auth.findViewById(R.id.female).performClick();
        type(auth, R.id.id_card, "11010519491231002X");
        type(auth, R.id.contact_phone, "13800138000");
        pick(auth, R.id.start_date);
        pick(auth, R.id.end_date);
        auth.findViewById(TITLE_BUTTON).performClick();

        // 3/5 settlement account, the bank found at /register/bank_no
        step(auth, SettlementInfoFragment.class);
        type(auth, R.id.account_name, "张三");
        type(auth, R.id.bank_account, "6222021234567890");
        // company here is what later reaches the server as account_type 1.
        auth.findViewById(R.id.company).performClick();
        auth.findViewById(R.id.search).performClick();
        Intent searchIntent = shadowOf(auth).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        type(search, R.id.content, "农商");
        search.findViewById(R.id.search).performClick();
        ListView banks = search.findViewById(R.id.listview);
        // Bank results come from the gateway, so the click waits until the list has at least one
        // row.
        settleUntil(() -> banks.getAdapter() != null && banks.getAdapter().getCount() > 0);
        banks.performItemClick(null, 0, 0);
        shadowOf(auth).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The chosen row fills bank_name on the settlement step.
        assertEquals("示例农商银行总行", ((EditText) auth.findViewById(R.id.bank_name)).getText().toString());
        auth.findViewById(TITLE_BUTTON).performClick();

        // 4/5 the six photos, each uploaded; the reply carries the picture's URL, which serves the upload
        step(auth, QualificationsFragment.class);
        // a picture in the device's gallery: a media store row and its file
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the display name is given. The inserted row's DATA column then gives the file path
        // where a real JPEG must exist for the gallery.
        ContentValues shot = new ContentValues();
        shot.put(MediaStore.Images.Media.DISPLAY_NAME, "shop.jpg");
        Uri shotUri = auth.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot);
        try (Cursor row = auth.getContentResolver().query(shotUri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File jpeg = new File(row.getString(0));
            // The parent directories may not exist yet, and FileOutputStream would fail without
            // them.
            jpeg.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(jpeg)) {
                // A 40 by 30 bitmap compressed to JPEG at quality 90 is enough for the gallery and
                // the upload.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // These are the bytes the submit screen sent, and the stored URL must serve the same bytes
        // back.
        byte[] sent = photo(auth, R.id.business_license, "bl_pic").getByteArrayExtra("pic");
        String url = PrefsStore.getString(auth, "bl_pic", "");
        // The URL must point into the test server's files path.
        assertTrue(url, url.startsWith(gateway.server().rootUrl() + "/files/"));
        // Reading the URL back shows the server stored exactly what the app uploaded.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(sent, in.readAllBytes());
        }
        // Each remaining photo goes through the same upload and must leave a URL under its own
        // pref.
        photo(auth, R.id.id_front, "boss_positive");
        photo(auth, R.id.id_back, "boss_back");
        photo(auth, R.id.inner_environment, "shop_pic3");
        photo(auth, R.id.outer_environment, "shop_pic1");
        photo(auth, R.id.cashier_box, "shop_pic2");
        auth.findViewById(TITLE_BUTTON).performClick();

        // 5/5 payment methods, the agreement box, then the submission for review
        step(auth, PaymentFragment.class);
        // getView with a null convertView builds a fresh row whose checkbox carries the adapter's
        // listener, and clicking it selects the first payment method.
        ListView methods = auth.findViewById(R.id.listView);
        methods.getAdapter().getView(0, null, methods).findViewById(R.id.checkbox).performClick();
        GridView pictures = auth.findViewById(R.id.gridView);
        // The first picture cell opens SubmitPicActivity for the payment method's picture.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.image).performClick();
        Intent picIntent = shadowOf(auth).getNextStartedActivity();
        SubmitPicActivity pic = choosePicture(picIntent);
        pic.findViewById(R.id.takePhotoButton).performClick(); // 拍照: the camera gets a file of the app's to write
        Intent camera = shadowOf(pic).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera gets a content URI rather than a file path.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // Submit still sends the gallery picture chosen earlier, since the camera never returned a
        // result.
        pic.findViewById(TITLE_BUTTON).performClick();
        settleUntil(pic::isFinishing);
        shadowOf(auth).receiveResult(picIntent, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
        // The agreement box must be ticked before the final submit.
        auth.findViewById(R.id.checkbox).performClick();
        auth.findViewById(TITLE_BUTTON).performClick();
        // The gateway keeps the submitted registration under the merchant number the login stored.
        JsonObject reg = gateway.server().state.registrations.get("800000001");
        // A status of 2 marks the submission as received for review.
        settleUntil(() -> "2".equals(reg.get("status").getAsString()));
        assertEquals("110000123456789", reg.get("bl_no").getAsString());
        // bl_type 2 follows from the no button at step 1.
        assertEquals("2", reg.get("bl_type").getAsString());
        assertEquals("2", reg.get("boss_sex").getAsString());
        assertEquals("1", reg.get("account_type").getAsString());
        assertEquals("张三", reg.get("boss_name").getAsString());
        // bank_no comes from the row picked in the bank search.
        assertEquals("103100000026", reg.get("bank_no").getAsString());
        assertEquals(url, reg.get("bl_pic").getAsString());
        // Exactly one payment method was selected, so the array holds one entry.
        assertEquals(1, reg.getAsJsonArray("payment").size());
        String pmtPic = reg.getAsJsonArray("payment").get(0).getAsJsonObject().get("pmt_pic").getAsString();
        assertTrue(pmtPic, pmtPic.startsWith(gateway.server().rootUrl() + "/files/"));
    }

    @Test
    public void missingOrShortFieldsAreRefused() {
        login(gateway);
        // register and complement are both false here, as the extras the test sets.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class)
                .putExtra("register", false).putExtra("complement", false);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, it).setup().get();
        step(auth, AuthFragment.class);
        // All fields are still empty, so the title button must be refused with info_not_null.
        auth.findViewById(TITLE_BUTTON).performClick();
        assertEquals(auth.getString(R.string.info_not_null), ShadowToast.getTextOfLatestToast());
        // The wizard must stay on step 1.
        assertTrue(page(auth) instanceof AuthFragment);
    }

    @Test
    public void industryWithoutSubTypesIsTaken() {
        login(gateway);
        // a category without sub types: the chooser returns only "name<br>id"
        JsonArray service = new JsonArray();
        // The entry is an id, a name and an empty list of sub types, appended to mctcls in the
        // seed.
        service.add("3");
        service.add("服务");
        service.add(new JsonArray());
        gateway.server().state.seed.getAsJsonObject("register_basic").getAsJsonArray("mctcls").add(service);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class)
                .putExtra("register", false).putExtra("complement", false);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, it).setup().get();
        step(auth, AuthFragment.class);
        auth.findViewById(R.id.industry).performClick();
        settleUntil(() -> shadowOf(auth).peekNextStartedActivity() != null);
        Intent choose = shadowOf(auth).getNextStartedActivity();
        IndustryChoiceActivity industry = Robolectric.buildActivity(IndustryChoiceActivity.class, choose).setup().get();
        ((ListView) industry.findViewById(R.id.mListView1)).performItemClick(null, 2, 2);
        shadowOf(auth).receiveResult(choose, Activity.RESULT_OK, shadowOf(industry).getResultIntent());
        // The screen shows the name alone, without the id the chooser appends.
        assertEquals("服务", ((TextView) auth.findViewById(R.id.tv_industry)).getText().toString());
    }

    @Test
    public void bankInfoIsCompletedFromBasicInfo() {
        login(gateway);
        // a merchant without a settlement account yet
        gateway.server().state.merchants.get("800000001").remove("account");
        ManageActivity manage = basicInfo();
        // basic info has loaded once bank_info is stored, so the rows below are in place.
        settleUntil(() -> !PrefsStore.getString(manage, "bank_info", "").isEmpty());
        ListView rows = page(manage).getView().findViewById(R.id.listview);
        // Position 2 in the basic info list opens AuthActivity straight at the settlement step.
        rows.performItemClick(null, 2, 2);
        AuthActivity auth = openAuth(manage);
        step(auth, SettlementInfoFragment.class);
        type(auth, R.id.bank_no, "102100099996");
        type(auth, R.id.bank_name, "示例银行北京分行");
        type(auth, R.id.account_name, "示例便利店");
        type(auth, R.id.bank_account, "6222021234567890");
        // a relative's account asks for the relative's ID, then for the authorisation photo
        auth.findViewById(R.id.relatives).performClick();
        type(auth, R.id.id, "11010519491231002X");
        auth.findViewById(TITLE_BUTTON).performClick();
        step(auth, QualificationsFragment.class);
        // With a relative's account, the qualification step shows the extra add_on photo.
        assertTrue(auth.findViewById(R.id.add_on).isShown());
        auth.getSupportFragmentManager().popBackStack();
        step(auth, SettlementInfoFragment.class);
        // Switching back to self makes the relative's ID and the add_on photo unnecessary, so the
        // title button submits at once.
        auth.findViewById(R.id.self).performClick();
        auth.findViewById(TITLE_BUTTON).performClick();
        // Completing bank info finishes AuthActivity and shows submit_success.
        settleUntil(auth::isFinishing);
        assertEquals(auth.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        JsonObject reg = gateway.server().state.registrations.get("800000001");
        // The server's record holds the account and bank number typed on this screen.
        assertEquals("6222021234567890", reg.get("account_no").getAsString());
        assertEquals("102100099996", reg.get("bank_no").getAsString());
    }

    @Test
    public void aNewKeywordSearchesFromTheFirstPage() {
        login(gateway);
        // Built without an intent, since the search needs no extras.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView banks = search.findViewById(R.id.listview);
        type(search, R.id.content, "农商");
        search.findViewById(R.id.search).performClick();
        // The first keyword must return rows before the second search.
        settleUntil(() -> banks.getAdapter().getCount() > 0);
        type(search, R.id.content, "北京");
        search.findViewById(R.id.search).performClick();
        // The wait lasts until the loading dialog is closed, so the second reply has been handled.
        settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A single row means the second keyword replaced the earlier results rather than adding a
        // page to them.
        assertEquals(1, banks.getAdapter().getCount());
        assertEquals("示例银行北京分行", search.banks.get(0).getBranch_name());
    }
}
