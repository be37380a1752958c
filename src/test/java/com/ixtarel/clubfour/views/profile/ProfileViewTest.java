/*
 * Exercises the member profile screen inside the tab-bar home, both the member's own profile and
 * another member's, and checks each action against the test backend's store. Own-profile tests
 * open tab 5 of a home started from the launcher and cover the photo, details, likes, privacy,
 * field edits, username rules, photo deletion and upload. Other-profile tests first mark the
 * viewer as paid, then open "otherprofile" with the other member's id. They cover visits,
 * favourites, friend requests, messages, flirts, blocking, reports and banned members. The helpers
 * at the end find edit-row buttons, icon buttons and dialogs for the tests to tap.
 */
package com.ixtarel.clubfour.views.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownMultiCheck;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;
import com.mikepenz.ionicons_typeface_library.Ionicons;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileViewTest extends ClubTestBase {

    @Test
    public void myProfileShowsPhotoInfoAndLikes() {
        FCTabBarManager home = profile(1);
        // The photo, loaded from the backend, takes its own height.
        waitLong(() -> shown(home.actualView, v -> v instanceof ImageView).getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT);
        // The summary line shows at once, while the relationship status only appears after "More
        // info" opens the details.
        assertNotNull(shown(home, "34 years, Milano, IT"));
        assertNull(shown(home, "Single"));
        tap(home, "More info");
        assertNotNull(shown(home, "Single"));
        assertNotNull(shown(home, "Travel, Cinema, Art"));
        // Tapping the like count raises it from 0 to 1 on screen and then adds member 1 to the
        // likers of photo 11 in the store.
        tap(home, "0 likes");
        assertNotNull(shown(home, "1 likes"));
        waitFor(() -> backend.store().photo(11).likedBy.contains(1));
        // The lock icon makes the photo titled "Duomo" leave the view.
        tap(icon(home, Ionicons.Icon.ion_ios_locked));
        waitFor(() -> shown(home, "Duomo") == null);
    }

    @Test
    public void profileErrorOffersRetry() {
        FCTabBarManager home = homeFromLauncher(1);
        Store.Member me = backend.store().member(1);
        // A changed stored password makes the profile request fail, so the tab shows a refresh
        // icon; restoring the password lets the retry load the profile.
        me.password = "changed";
        home.tabBar.tabClick(5);
        waitFor(() -> icon(home, Ionicons.Icon.ion_android_refresh) != null);
        me.password = "marco123";
        tap(icon(home, Ionicons.Icon.ion_android_refresh));
        waitFor(() -> shown(home, "34 years, Milano, IT") != null);
    }

    @Test
    public void editProfileSavesEachFieldAndDeletesPhoto() {
        FCTabBarManager home = profile(1);
        tap(home, "Edit profile");
        // choose() opens each row's dropdown and sends one option; the store check below shows the
        // saved codes, for example "Engaged" as 3 and France as "FR".
        choose(home, "Looking for", "Men");
        choose(home, "Age", "40");
        choose(home, "Relationship status", "Engaged");
        choose(home, "Country", "France");
        edit(home, "City / ZIP code");
        ((EditText) shown(home.actualView, v -> v instanceof EditText && "Enter...".equals(String.valueOf(((EditText) v).getHint())))).setText("Lyo");
        waitFor(() -> shown(home, "Lyon") != null);
        tap(home, "Lyon");
        edit(home, "Play level"); // one level: Advanced instead of Novice
        // Tapping Novice and then Advanced changes the chosen level, which the store records as
        // [5].
        View levels = shown(home.actualView, v -> v instanceof FCDropdownMultiCheck);
        tap(find(levels, "Novice"));
        tap(find(levels, "Advanced"));
        tap(home, "Send");
        ((EditText) shown(home.actualView, v -> v instanceof EditText)).setText("marcoNuovo");
        tap(home, "Save");
        waitFor(() -> shown(home, "Changes saved") != null && shown(home, "Edit profile") != null);
        Store.Member m = backend.store().member(1);
        // All saved fields are compared as one list of strings, so a single failure shows every
        // value at once.
        assertEquals(Arrays.asList("marcoNuovo", "40", "3", "FR", "202", "Lyon", "[f, m]", "[5]"),
                Arrays.asList(m.username, "" + m.age, m.sentimentalStatus, m.countryCode, m.cityId, m.cityName, "" + m.sexPreferences, "" + m.playLevel));
        waitFor(() -> shown(home, "40 years, Lyon, FR") != null);
        tap(home, "Edit profile");
        assertNotNull(shown(home, "Advanced")); // the reloaded profile's level
        // The close icon on the photo deletes it: photo 11 leaves the store and its title leaves
        // the screen.
        tap(icon(home, Ionicons.Icon.ion_ios_close_empty));
        waitFor(() -> backend.store().photo(11) == null && shown(home, "Duomo") == null);
    }

    @Test
    public void usernameMustBeValidAndFree() {
        FCTabBarManager home = profile(1);
        tap(home, "Edit profile");
        EditText name = (EditText) shown(home.actualView, v -> v instanceof EditText);
        // Each case pairs a username with the alert it must raise: 5 characters is too short, 14
        // is too long, an underscore is not allowed, and the last name belongs to another member.
        String[][] cases = {{"marco", "The username must be 6 to 12 characters"}, {"marcomilano123", "The username must be 6 to 12 characters"},
                {"marco_milano", "The username may only contain letters and numbers"}, {"giuliaroma", "This username is already taken"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            tap(home, "Save");
            // The loop variable c is effectively final in each pass, so the lambda may capture it.
            waitFor(() -> c[1].equals(alertMessage()));
        }
        // None of the cases was saved, so the username is still "marcomilano" and the form is
        // still open.
        assertEquals("marcomilano", backend.store().member(1).username);
        assertNotNull(shown(home, "Save"));
    }

    @Test
    public void otherMemberProfileRecordsVisitAndActs() {
        FCTabBarManager home = other(1, 4);
        // Opening member 4's profile must have recorded a visit from member 1 to member 4.
        assertTrue(backend.store().visits.stream().anyMatch(r -> r.from == 1 && r.to == 4));
        tap(home, "Favourite");
        tap(home, "Friends");
        tap(home, "Message");
        // "Message" opens a dialog whose edit text takes the message and whose positive button
        // sends it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shown(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText("Hallo Lukas");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(home, "Flirt");
        tap(home, "Send");
        // The flirt's "Send" adds a second message from 1 to 4, so two are expected: the typed
        // text and the flirt's text.
        waitFor(() -> messages(1, 4).size() == 2);
        assertTrue(messages(1, 4).containsAll(Arrays.asList("Hallo Lukas", "Hi, how are you?")));
        assertTrue(backend.store().favorites.stream().anyMatch(r -> r.from == 1 && r.to == 4));
        assertTrue(backend.store().friendRequests.stream().anyMatch(r -> r.from == 1 && r.to == 4));
        tap(icon(home, Ionicons.Icon.ion_ios_locked));
        waitFor(() -> shown(home, "Private") != null);
    }

    @Test
    public void blockUnblockAndReport() {
        FCTabBarManager home = other(1, 4);
        tap(home, "Block");
        // confirm() checks the dialog text before pressing a button; the negative button leaves
        // the block state as it was.
        confirm("Do you want to block lukasberlin?", DialogInterface.BUTTON_NEGATIVE);
        assertNull(shown(home, "User unblocked")); // nothing changed
        tap(home, "Block");
        confirm("Do you want to block lukasberlin?", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shown(home, "Unblock") != null);
        // While the member is blocked, messaging and the details button are hidden, and the
        // blacklist holds exactly one entry.
        assertNull(shown(home, "Message"));
        assertNull(shown(home, "More info"));
        assertEquals(1, backend.store().blacklist.size());
        tap(home, "Unblock");
        confirm("Do you want to unblock lukasberlin?", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shown(home, "Message") != null);
        assertTrue(backend.store().blacklist.isEmpty());
        tap(home, "Report");
        // The report is sent with the chosen reason, and the store keeps that reason as the
        // report's text.
        tap(home, "Spam");
        tap(home, "Send");
        waitFor(() -> backend.store().reports.size() == 1);
        assertEquals("Spam", backend.store().reports.get(0).text);
    }

    @Test
    public void bannedMemberShowsOnlyPhoto() {
        // A banned member's profile shows neither the block action nor the details button.
        backend.store().member(6).banned = true;
        FCTabBarManager home = other(1, 6);
        assertNull(shown(home, "Block"));
        assertNull(shown(home, "More info"));
    }

    @Test
    public void uploadNeedsPickedPhotoAndTitleThenAwaitsApproval() throws Exception {
        FCTabBarManager home = profile(1);
        tap(home, "Upload photo");
        // The second tap starts an activity for a result, which is taken below as the picker
        // intent and answered with a picked file.
        tap(home, "Upload photo");
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        File file = new File(home.getCacheDir(), "picked.jpg");
        // A real 1200x900 JPEG is written to the cache directory so the returned URI points at
        // readable image data.
        ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", file);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Once a picture has been picked, the "Take photo" choice is no longer shown.
        assertNull(shown(home, "Take photo"));
        // The photo count before the upload is the index the new photo gets in the store list.
        int photos = backend.store().photos.size();
        tap(home, "UPLOAD PHOTO");
        // Without a title the upload is refused with a required-field notice.
        assertNotNull(shown(home, "This field is required"));
        ((EditText) shown(home.actualView, v -> v instanceof EditText)).setText("Lake");
        tap(home, "UPLOAD PHOTO");
        waitFor(() -> shown(home, "Photo uploaded. It will be visible after approval.") != null);
        Store.Photo p = backend.store().photos.get(photos);
        // Owner, title and approval joined in one string: the new photo belongs to member 1, is
        // titled "Lake" and is not yet approved.
        assertEquals("1 Lake false", p.owner + " " + p.title + " " + p.approved);
        assertTrue(p.bytes.length > 0);
        // Advancing the main looper by two seconds runs tasks posted with a delay up to then;
        // afterwards the view is "profile" and lists "Lake".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> shown(home, "Lake") != null);
        assertEquals("profile", home.actualViewName);
    }

    private List<String> messages(int from, int to) {
        // Collects the texts of stored messages from one member to another, in store order.
        List<String> l = new ArrayList<>();
        for (Store.Msg m : backend.store().messages) if (m.from == from && m.to == to) l.add(m.text);
        return l;
    }

    private static void confirm(String message, int button) {
        assertEquals(message, alertMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the work the button click posted before the caller checks
        // the screen.
        shadowOf(getMainLooper()).idle();
    }

    private FCTabBarManager profile(int member) {
        FCTabBarManager home = homeFromLauncher(member);
        home.tabBar.tabClick(5);
        // Both the details button and the like count must be shown before a test starts tapping.
        waitFor(() -> shown(home, "More info") != null && shown(home, "0 likes") != null);
        return home;
    }

    /** Opens the other member's profile as the payer-gated taps do, the viewer made paid by the test. */
    private FCTabBarManager other(int member, int other) {
        // Paid status is set in the store before the home is launched, before any screen has
        // loaded.
        backend.store().member(member).setPaid(true);
        FCTabBarManager home = homeFromLauncher(member);
        Map<String, Object> params = new HashMap<>();
        params.put("userid", other);
        // The other member's id is passed under "userid"; the wait ends once that member's
        // username is found on screen.
        home.setActivity("otherprofile", params);
        waitFor(() -> find(home, backend.store().member(other).username) != null);
        return home;
    }

    /** Opens the edit-mode row's value (the button beside its title). */
    private static void edit(FCTabBarManager home, String title) {
        ((ViewGroup) shown(home, title).getParent()).getChildAt(1).performClick();
    }

    private static void choose(FCTabBarManager home, String title, String option) {
        edit(home, title);
        tap(home, option);
        tap(home, "Send");
    }

    private static View icon(FCTabBarManager home, Ionicons.Icon icon) {
        // Finds the shown icon button whose icon is exactly the one given, searching only the
        // current view; tests compare the result with null.
        return shown(home.actualView, v -> v instanceof FCIconButton && ((FCIconButton) v).getIcon() == icon);
    }
}
