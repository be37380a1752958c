/*
 * Drives the messages tab of the home screen against the test backend, checking what a non-paying
 * and a paying member can see and do. Each test seeds the backend's store, opens home as a member
 * through openMessages, then taps and waits for the UI or the store to catch up. act plays another
 * member posting straight to the backend, so live events reach the running app. The before-hook
 * clears two static flags of the messages provider, because static fields keep their values
 * between tests run in the same JVM.
 */
package com.ixtarel.clubfour.views.chat;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.classes.FCChat;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.services.providers.FCMessagesProvider;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChatViewTest extends ClubTestBase {
    /**
     * Set by openMessages; the later steps of each test read views and the current view name
     * through it.
     */
    private FCTabBarManager home;

    @Before
    public void resetChatFlags() {
        // Both flags start false in every test, whatever an earlier test left in them.
        FCMessagesProvider.loadNewMessages = FCMessagesProvider.MESSAGE_DELETED = false;
    }

    /** Opens home as the member and taps the messages tab. */
    private void openMessages(int member, String shown) {
        storeMember(member);
        home = launch(FCTabBarManager.class);
        // Tab index 1 is the messages tab in these tests.
        home.tabBar.tabClick(1);
        // Waits for a text the caller knows is on the first loaded page, so the finds that follow
        // do not race the load.
        waitFor(() -> find(home, shown) != null);
    }

    /**
     * Taps the positive button of the most recent dialog, as used for delete confirmations; if no
     * dialog has been shown, getLatestDialog gives null and this fails.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The member does something through the backend, as that member's app would. */
    private void act(int member, String path, String key, Object value, String key2, Object value2) throws Exception {
        // Carries the member's credentials from the store plus two caller-chosen fields, and every
        // value is sent as a string, so 1 becomes "1" and true becomes "true".
        JsonObject p = new JsonObject();
        p.addProperty("userid", "" + member);
        p.addProperty("password", backend.store().member(member).password);
        p.addProperty(key, "" + value);
        p.addProperty(key2, "" + value2);
        // Posts straight to the backend, bypassing the app; setDoOutput makes it a POST, with the
        // JSON form-encoded as a single data field.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("data=" + URLEncoder.encode(p.toString(), "UTF-8")).getBytes());
        // Any reply other than the bare success result fails here, so a refused action shows at
        // once rather than as a later timeout.
        assertEquals("{\"result\":true}", new String(c.getInputStream().readAllBytes()));
    }

    /**
     * First stored message from one member to another, or null while none exists yet; tests poll
     * it inside waitFor.
     */
    private Store.Msg message(int from, int to) {
        return backend.store().messages.stream().filter(m -> m.from == from && m.to == to).findFirst().orElse(null);
    }

    @Test
    public void nonPayerListPagesOnScrollHidesReceivedTextsAndLeadsToPayPage() {
        Store s = backend.store();
        // Ten freshly added members each send member 1 one message, giving more conversations than
        // the first page shows.
        for (int i = 0; i < 10; i++) {
            Store.Msg m = new Store.Msg();
            m.id = s.nextId();
            m.from = s.addMember("w" + i + "@example.com", "pw").id;
            m.to = 1;
            m.text = "Hi";
            s.messages.add(m);
        }
        openMessages(1, "w9");
        // The first page shows the new senders but not the older seeded conversation with member
        // 2, which arrives only once scrolling to the end loads the next page.
        assertTrue(find(home, "w0") != null && find(home, "giuliaroma") == null);
        scrollToEnd(home.actualView);
        waitFor(() -> find(home, "giuliaroma") != null);
        // As a non-payer, message texts are hidden, both the new ones and member 2's seeded one;
        // only the pay prompt shows.
        assertNull(find(home, "Hi"));
        assertNull(find(home, "Ciao Marco!"));
        assertNotNull(find(home, "Become VIP to read"));
        click(home, "giuliaroma");
        assertEquals("paypage", home.actualViewName);
        // Tapping led to the pay page rather than the conversation, so member 2's message is still
        // unread and dateRead stays empty.
        assertEquals("", message(2, 1).dateRead);
    }

    @Test
    public void payerReadsSendsAndDeletesConversations() {
        // Member 1 now pays, so texts show and conversations open instead of leading to the pay
        // page.
        backend.store().member(1).setPaid(true);
        Store.Msg lukas = new Store.Msg();
        lukas.id = backend.store().nextId();
        lukas.from = 4;
        lukas.to = 1;
        lukas.text = "Hallo Marco";
        // Inserted at index 0, ahead of the seeded messages in the store's list.
        backend.store().messages.add(0, lukas);
        openMessages(1, "Ciao Marco!");
        assertNotNull(find(home, "Hallo Marco"));
        // The unread count sits in the same row as the sender's name, so it is searched for inside
        // the name's parent.
        assertNotNull(find((View) find(home, "giuliaroma").getParent(), "1")); // unread mark

        click(home, "giuliaroma");
        waitFor(() -> "chatdetail".equals(home.actualViewName) && find(home.actualView, "Ciao Marco!") != null);
        // Opening the conversation marks member 2's message read on the server.
        assertTrue(!message(2, 1).dateRead.isEmpty());
        views(home.actualView, EditText.class).get(0).setText("Ci vediamo all'una/alle due?");
        click(home, "Send");
        assertNotNull(find(home.actualView, "Ci vediamo all'una/alle due?")); // as typed
        // Waits until the stored text equals the message the chat object holds, that is, until the
        // app has taken in the server's answer.
        waitFor(() -> message(1, 2) != null && message(1, 2).text.equals(((FCChat) ReflectionHelpers.getField(home.actualView, "chat")).getMessage())); // the app has the answer
        // The server stores the text HTML-escaped, with the apostrophe as &#39; and the slash as
        // &#x2F;, while the list below shows it as typed.
        assertEquals("Ci vediamo all&#39;una&#x2F;alle due?", message(1, 2).text);
        // The action bar's left button goes back from the detail to the list.
        home.getSupportActionBar().getCustomView().findViewWithTag("FC_ACTIONBAR_LEFT_BUTTON").performClick();
        waitFor(() -> "message".equals(home.actualViewName) && find(home, "Ci vediamo all'una/alle due?") != null);
        click(home, "giuliaroma");
        waitFor(() -> "chatdetail".equals(home.actualViewName) && find(home.actualView, "Ciao Marco!") != null);

        ViewGroup topRight = home.getSupportActionBar().getCustomView().findViewWithTag("FC_ACTIONBAR_RIGHT_VIEW");
        views(topRight, FCIconButton.class).get(0).performClick(); // trash
        confirm();
        waitFor(() -> "message".equals(home.actualViewName) && find(home, "giuliaroma") == null);
        // Deleting marks each direction only for the deleting member: the received message gets
        // deleteTo 1, the sent one deleteFrom 1, and member 2's own side keeps deleteFrom 0.
        assertTrue(message(2, 1).deleteTo == 1 && message(2, 1).deleteFrom == 0 && message(1, 2).deleteFrom == 1);

        // Climbs from the name text to its first long-clickable ancestor, the row that takes the
        // long press.
        View row = find(home, "lukasberlin");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        confirm();
        // Waits on the same object the test added to the store; the empty-list text shows the last
        // conversation has left the list.
        waitFor(() -> lukas.deleteTo == 1 && find(home, "No messages yet") != null); // the row goes once the server has deleted it
    }

    @Test
    public void sendingBeforeTheConversationAnswersAndAFailedSend() {
        Store s = backend.store();
        s.member(1).setPaid(true);
        openMessages(1, "Ciao Marco!");
        click(home, "giuliaroma");
        EditText field = views(home.actualView, EditText.class).get(0);
        field.setText("Ci sei?");
        // Sent right after opening, before the detail has loaded its messages, yet the send must
        // still reach the server.
        click(home, "Send"); // the conversation has not answered yet
        waitFor(() -> message(1, 2) != null && find(home.actualView, "Ciao Marco!") != null);
        assertEquals("Ci sei?", message(1, 2).text);

        // A blacklist entry from member 2 to member 1 makes the server refuse member 1's next
        // message.
        s.blacklist.add(new Store.Rel(2, 1)); // giuliaroma blocks marcomilano: the server refuses the next one
        field.setText("Rispondi!");
        click(home, "Send");
        // After the refusal the app puts the text back into the field.
        waitFor(() -> field.getText().toString().equals("Rispondi!")); // back in the field to send again
        assertTrue(views(home.actualView, FCTextView.class).stream().noneMatch(t -> t.getText().toString().equals("Rispondi!"))); // no bubble as if sent
    }

    @Test
    public void liveEventsUpdateBadgesListAndOpenConversation() throws Exception {
        backend.store().member(1).setPaid(true);
        openMessages(1, "Ciao Marco!");
        // Waits for member 1's live connection before any act, so the events that act triggers
        // reach the app; the starting badges are 1 for messages and 3 for the bell.
        waitFor(() -> backend.live().connections(1) > 0 && badge(home, "message").equals("1") && badge(home, "bell").equals("3"));

        // Member 4 sends; the message badge goes from 1 to 2 and a new-message banner shows.
        act(4, "/messages/send", "profileid", 1, "message", "Hallo");
        waitFor(() -> badge(home, "message").equals("2") && find(home, "New message").isShown());
        click(home, "New message");
        waitFor(() -> find(home, "Hallo") != null);

        click(home, "giuliaroma");
        waitFor(() -> find(home.actualView, "Ciao Marco!") != null);
        // Two messages arrive while member 2's conversation is open, and only member 2's may
        // appear in the detail.
        act(4, "/messages/send", "profileid", 1, "message", "Noch da?");
        act(2, "/messages/send", "profileid", 1, "message", "Sei qui?");
        waitFor(() -> find(home.actualView, "Sei qui?") != null);
        assertNull(find(home.actualView, "Noch da?")); // another conversation's

        // Member 6 favorites member 1, which takes the bell badge from 3 to 4.
        act(6, "/send/favorite", "receiver", 1, "action", true);
        waitFor(() -> badge(home, "bell").equals("4"));
    }
}
