/*
 * Checks the SDK's setup pieces: GameApi.Builder's key checks and init callback, the privacy
 * consent dialog, the phone and ID-number checks in StringUtils, and the linked agreement text
 * that PrivacyUtils builds. The consent test follows one flow: the first agreePrivacy call shows a
 * dialog, a link in its text opens WebViewActivity on a bundled asset page, and tapping agree runs
 * the callback, closes the dialog and stores consent in PreferenceManager. A later call then runs
 * the callback at once and returns true. The text test traces where each clickable span starts and
 * ends and which asset page it opens.
 */
package com.privofen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.privofen.game.activity.WebViewActivity;
import com.privofen.game.api.GameApi;
import com.privofen.game.common.PreferenceManager;
import com.privofen.game.example.Screen;
import com.privofen.game.util.PrivacyUtils;
import com.privofen.game.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * JUnit builds a new test instance per method, so each test gets its own host activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void builderRefusesBadKeysAndHandsTheApiToInitComplete() {
        // An id of 0 and an empty key are each refused with IllegalArgumentException when create
        // is called.
        for (GameApi.Builder bad : new GameApi.Builder[]{new GameApi.Builder(activity, 0, "secret"),
                new GameApi.Builder(activity, 1, "")}) {
            try {
                bad.create();
                fail("accepted bad keys");
            } catch (IllegalArgumentException expected) {
            }
        }
        // The array lets the anonymous listener hand the created API back to the test.
        final GameApi[] handed = new GameApi[1];
        new GameApi.Builder(activity, 1, "secret").create(new GameApi.Builder.InitListener() {
            public void initComplete(GameApi gameApi) {
                handed[0] = gameApi;
            }

            public void initError(String errorMsg) {
            }
        });
        // initComplete only arrives once the main looper runs its pending work, so handed[0] is
        // read after idling.
        Screen.idle();
        // The API keeps the application context, not the activity it was built with.
        assertSame(activity.getApplicationContext(), handed[0].getAppContext());
    }

    @Test
    public void agreePrivacyShowsConsentOnceAndLinksTheAgreements() {
        GameApi api = new GameApi.Builder(activity, 1, "secret").create();
        api.init(activity, "game");
        api.onCreate(activity);
        final int[] agreed = {0};
        // Before consent the call returns false and shows the dialog; the callback has not run
        // yet.
        assertFalse(api.agreePrivacy(() -> agreed[0]++));
        Dialog consent = Screen.dialog();
        assertTrue(consent.isShowing());

        TextView content = (TextView) Screen.view("content");
        Spanned text = (Spanned) content.getText();
        int title = text.toString().indexOf("《隐私协议》");
        // The span covering the first character of 《隐私协议》 is the privacy policy link.
        text.getSpans(title, title + 1, ClickableSpan.class)[0].onClick(content);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("file:///android_asset/privacy_policy.html", page.getStringExtra("url"));
        // WebViewActivity's first content child is a WebView that loads the url extra.
        ViewGroup pageView = Robolectric.buildActivity(WebViewActivity.class, page).setup().get()
                .findViewById(android.R.id.content);
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) pageView.getChildAt(0)).getLastLoadedUrl());
        // Agreeing runs the callback once, closes the dialog and stores consent.
        Screen.click("agree");
        assertEquals(1, agreed[0]);
        assertFalse(consent.isShowing());
        assertTrue(PreferenceManager.getInstance(activity).isAgreePrivacy());

        // Once consent is stored the call returns true and runs the callback at once, with no new
        // dialog.
        assertTrue(api.agreePrivacy(() -> agreed[0]++));
        assertEquals(2, agreed[0]);
        assertSame(consent, Screen.dialog());
    }

    @Test
    public void phoneAndIdShapes() {
        assertTrue(StringUtils.isPhone("13812345678"));
        // Rejected: a second digit of 2, ten or twelve digits, and a letter.
        for (String bad : new String[]{"12012345678", "1381234567", "138123456789", "1381234567a"}) {
            assertFalse(bad, StringUtils.isPhone(bad));
        }
        assertTrue(StringUtils.isIdCode("11010519900307123X"));
        assertTrue(StringUtils.isIdCode("110105199003071234"));
        // An 18th character of X is accepted but Y is not; 17 characters or a leading X fail.
        for (String bad : new String[]{"11010519900307123", "11010519900307123Y", "X10105199003071234"}) {
            assertFalse(bad, StringUtils.isIdCode(bad));
        }
    }

    @Test
    public void privacyTextLinksEachTitleFoundAndTheLeadIn() {
        final List<Object> leadIn = new ArrayList<>();
        String full = "已阅读并同意服务协议，隐私协议，未成年保护协议";
        Spanned text = (Spanned) PrivacyUtils.getPrivacyText(activity, full, leadIn::add);
        ClickableSpan[] spans = text.getSpans(0, full.length(), ClickableSpan.class);
        // One span per title plus one lead-in span.
        assertEquals(4, spans.length);
        String[] pages = {"user_agreement", "privacy_policy", "minor_policy"};
        String[] titles = {"服务协议", "隐私协议", "未成年保护协议"};
        for (int i = 0; i < 3; i++) {
            ClickableSpan link = text.getSpans(full.indexOf(titles[i]), full.indexOf(titles[i]) + 1, ClickableSpan.class)[0];
            // Each title link ends where its title ends.
            assertEquals(full.indexOf(titles[i]) + titles[i].length(), text.getSpanEnd(link));
            link.onClick(null);
            assertEquals("file:///android_asset/" + pages[i] + ".html",
                    shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        }
        ClickableSpan lead = text.getSpans(0, 1, ClickableSpan.class)[0];
        // The lead-in runs from index 0 to where 服务协议 starts, index 6 after the six-character
        // 已阅读并同意.
        assertEquals(full.indexOf("服务协议"), text.getSpanEnd(lead));
        lead.onClick(null);
        // The lead-in click goes to the listener, called once.
        assertEquals(1, leadIn.size());

        // 《服务协议》 wins over the bare title, and a text without a title gets no link.
        String bracketed = "请阅读《服务协议》";
        Spanned two = (Spanned) PrivacyUtils.getPrivacyText(activity, bracketed, null);
        ClickableSpan link = two.getSpans(0, bracketed.length(), ClickableSpan.class)[0];
        // The bracketed link starts at 《, index 3, not at the bare title inside it.
        assertEquals(bracketed.indexOf("《"), two.getSpanStart(link));
        // Without all three titles there is no lead-in link, even with a listener.
        assertEquals(1, ((Spanned) PrivacyUtils.getPrivacyText(activity, bracketed, leadIn::add))
                .getSpans(0, bracketed.length(), ClickableSpan.class).length);
        assertEquals(0, ((Spanned) PrivacyUtils.getPrivacyText(activity, "无协议", null))
                .getSpans(0, 3, ClickableSpan.class).length);
    }
}
