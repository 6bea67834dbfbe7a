/*
 * Drives the floating menu and the customer service screen through a logged-in session under
 * Robolectric. loggedIn inits the SDK, signs in over HTTP and empties the queue of started
 * screens, so each test starts from a logged-in game with nothing pending. service then reports a
 * role entering the game before building the customer screen, whose role field the tests read
 * back. ask fills and sends the form, and history flips to the answers page, polls until the given
 * texts appear and flips back. window searches the views held by the shadow window manager for the
 * floating button or a menu item.
 */
package com.lorravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.sdk.callback.GBConstants.GBCallbackType;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.customerservice.CustomerActivity;
import com.lorravo.sdk.data.GBStatisticsParames;
import com.lorravo.sdk.payment.GamebossMycardActivity;
import com.lorravo.sdk.usersystem.accountmanager.GBAccountManager;
import com.lorravo.sdk.other.GamebossFansFragment;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Floating menu and customer service, after a real login. */
public class FloatAndCustomerTest extends SdkTestBase {

    /** The game, inited and logged in with a new account. */
    private AppActivity loggedIn() throws Exception {
        // Overlay permission is granted before the SDK starts, so the floating button can later be
        // found among the window manager's views.
        ShadowSettings.setCanDrawOverlays(true);
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        GBSdkAPI.getInstance().init(game, "YOUR_APP_ID", "YOUR_APP_KEY", "FZJ");
        // init answers asynchronously, so sign-in is only sent once isInit reports true.
        idleUntil(() -> GBSdkAPI.getInstance().isInit());
        GBHttpHelper.getInstance().signInRequest(game, "hero01", "pass01");
        // Each check idles 100 ms so the sign-in request and its callback can run before
        // lastResult is read again.
        idleUntil(() -> {
            idleFor(100);
            return lastResult(GBCallbackType.LOGIN) != null;
        });
        // Code 0 is a successful login; any other code stops the test here.
        assertEquals(0, lastResult(GBCallbackType.LOGIN).getCode());
        // Each getNextStartedActivity call removes one queued intent, so the loop empties the
        // queue and later lookups of started screens see only what the test itself opened.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the welcome and notice screens are other tests'
        }
        return game;
    }

    /** Enters the game as role "Hero" on the server, then opens customer service. */
    private CustomerActivity service(String serverId) {
        // doEnterGame passes the role name and server id that the customer screen uses;
        // badFormShowsItsToastAndSendsNothing shows that server id s7 makes a send stop with a
        // toast.
        GBStatisticsParames role = new GBStatisticsParames();
        role.setRoleName("Hero");
        role.setServerId(serverId);
        GBSdkAPI.getInstance().doEnterGame(role);
        return Robolectric.buildActivity(CustomerActivity.class).setup().get();
    }

    /** Picks the category, fills the form and sends it. */
    private void ask(CustomerActivity cs, int main, int sub, String subject, String email) {
        ((Spinner) cs.findViewById(R.id.spinner_customer_main)).setSelection(main);
        // Idling lets the main spinner's selection handling run before the sub spinner is set,
        // since the valid sub indexes differ per main category.
        idleFor(100);
        ((Spinner) cs.findViewById(R.id.spinner_customer_sub)).setSelection(sub);
        idleFor(100);
        ((EditText) cs.findViewById(R.id.edit_customer_subject)).setText(subject);
        ((EditText) cs.findViewById(R.id.edit_customer_detail)).setText("It broke");
        ((EditText) cs.findViewById(R.id.edit_customer_email)).setText(email);
        // The send is asynchronous: callers wait for a toast or for the cleared subject field to
        // know it has ended.
        cs.findViewById(R.id.btn_costomer_comiit_content).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the history page and waits until it shows every text (every row's title too). */
    private void history(CustomerActivity cs, String... shown) throws Exception {
        // Clicking the answer button shows the history page and starts loading it.
        cs.findViewById(R.id.btn_costomer_answer).performClick();
        ExpandableListView list = cs.findViewById(R.id.custom_answer_expanlist);
        idleUntil(() -> {
            StringBuilder seen = new StringBuilder(screenText(cs));
            // The loop runs zero times while the list is hidden or has no adapter, so early polls
            // check only screenText; each group row is built with a null convertView just to read
            // its title.
            for (int g = 0; list.isShown() && list.getExpandableListAdapter() != null
                    && g < list.getExpandableListAdapter().getGroupCount(); g++) {
                seen.append(((TextView) list.getExpandableListAdapter().getGroupView(g, true, null, list)
                        .findViewById(R.id.tv_custom_answer_type_suject)).getText());
            }
            for (String one : shown) {
                if (!seen.toString().contains(one)) return false;
            }
            return true;
        });
        // The online button returns to the form, so a later ask finds its fields.
        cs.findViewById(R.id.btn_costomer_online).performClick();
    }

    /** The shown view with the id (or, for 0, the small window), or null. */
    private static View window(Activity activity, int id) {
        // Scans every view the shadow window manager holds for the activity's window manager.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // With id 0 the match is a TextView whose text is exactly GB; otherwise it is the
            // first window view whose tree contains the id, and the inner view is returned, e.g.
            // window(game, R.id.gameboss_float_pay) gives the pay item, not the whole menu.
            if (id == 0 ? view instanceof TextView && "GB".equals(((TextView) view).getText().toString())
                    : view.findViewById(id) != null) {
                return id == 0 ? view : view.findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void floatWindowShowsOnResumeAndItsMenuOpensEachScreen() throws Exception {
        AppActivity game = loggedIn();
        // onResume shows the floating button; idling lets it be attached.
        GBSdkAPI.getInstance().onResume(game);
        idleFor(10);
        View small = window(game, 0);
        assertTrue(small.isAttachedToWindow());
        GBSdkAPI.getInstance().onPause(game);
        idleFor(10);
        // After onPause the button is both gone from the window manager and detached from its
        // window.
        assertTrue(window(game, 0) == null && !small.isAttachedToWindow());
        GBSdkAPI.getInstance().onResume(game);
        // screens[i] is the screen expected for items[i]: account, fans, service and pay, in that
        // order.
        Class<?>[] screens = {GBAccountManager.class, GamebossFansFragment.class,
                CustomerActivity.class, GamebossMycardActivity.class};
        int[] items = {R.id.gameboss_float_account, R.id.gameboss_float_fans,
                R.id.gameboss_float_service, R.id.gameboss_float_pay};
        for (int i = 0; i < items.length; i++) {
            // Each round taps the button to open the menu, taps one item, and checks the menu has
            // closed again.
            window(game, 0).performClick();
            window(game, items[i]).performClick();
            assertTrue(window(game, items[i]) == null);
            Activity screen = startNext();
            // Service and pay are activities of their own; the account and fans screens are
            // fragments in the host's gameboss_details container, so for i = 0 the fragment's
            // class is compared with GBAccountManager.
            if (screen instanceof CustomerActivity || screen instanceof GamebossMycardActivity) {
                assertEquals(screens[i], screen.getClass());
            } else {
                assertEquals(screens[i], ((FragmentActivity) screen).getSupportFragmentManager()
                        .findFragmentById(R.id.gameboss_details).getClass());
            }
        }
    }

    @Test
    public void customerServiceSendsAQuestionAndListsItInHistory() throws Exception {
        loggedIn();
        CustomerActivity cs = service("7");
        // The role name passed to doEnterGame is filled into the form.
        assertEquals("Hero", text(cs, R.id.edit_customer_role_name));
        // Before any question the history shows the no-data text.
        history(cs, str("gb_customer_no_data"));
        ask(cs, 0, 0, "Lost sword", "hero@mail.com");
        idleUntil(() -> ShadowToast.showedToast("上傳成功！"));
        // A successful send clears subject and email; joining the two texts checks both are empty
        // in one assertion.
        assertEquals("", text(cs, R.id.edit_customer_subject) + text(cs, R.id.edit_customer_email));
        // A history row puts the main category label before the subject and shows the detail text
        // that ask sets.
        history(cs, "帳號問題查詢：Lost sword", "It broke");
        assertEquals(View.GONE, cs.findViewById(R.id.tv_customer_has_no_data).getVisibility());
    }

    @Test
    public void badFormShowsItsToastAndSendsNothing() throws Exception {
        loggedIn();
        // With server id s7 the send stops with the no-error toast.
        ask(service("s7"), 0, 0, "Lost", "hero@mail.com");
        assertEquals(str("gameboss_service_no_error"), ShadowToast.getTextOfLatestToast());
        CustomerActivity cs = service("7");
        // A blank subject and an email without a domain dot each stop with their own toast, and
        // the history afterwards shows nothing was sent.
        ask(cs, 0, 0, " ", "hero@mail.com");
        assertEquals(str("gb_customer_paramer_error_subject"), ShadowToast.getTextOfLatestToast());
        ask(cs, 0, 0, "Lost", "hero@mail");
        assertEquals(str("gameboss_mail_error"), ShadowToast.getTextOfLatestToast());
        history(cs, str("gb_customer_no_data"));
    }

    /** Each main/sub choice is sent as its event id, which the history shows as its type. */
    @Test
    public void categoryChoicesAreListedWithTheirTypes() throws Exception {
        loggedIn();
        CustomerActivity cs = service("7");
        // The main spinner holds seven categories, so index 6 is the last.
        assertEquals(7, ((Spinner) cs.findViewById(R.id.spinner_customer_main)).getCount());
        // Each pair is {main index, sub index}; the subject q plus the main index lets history
        // match row by row, e.g. {6, 0} sends q6.
        int[][] choices = {{0, 4}, {1, 2}, {2, 2}, {6, 0}};
        for (int[] choice : choices) {
            ask(cs, choice[0], choice[1], "q" + choice[0], "hero@mail.com");
            // Waiting for the cleared subject keeps the sends apart, since the next ask overwrites
            // the form.
            idleUntil(() -> text(cs, R.id.edit_customer_subject).isEmpty());
        }
        history(cs, "盜用問題詢問：q0", "儲值卡問題：q1", "遊戲內容詢問：q2", "活動相關問題：q6");
    }
}
