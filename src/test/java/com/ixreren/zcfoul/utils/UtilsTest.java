/*
 * Robolectric tests of static Utils helpers: phone and email validators, input filters, and the
 * public query string built from shared preferences. The last test walks one preference state
 * through login and exitLogin. It checks that the query string and login flag follow the user_info
 * file while the phone_info device id survives logout.
 */
package com.ixreren.zcfoul.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void phoneAndEmailChecks() {
        // Accepts an 11-digit number starting 13; rejects a 12 prefix and a 10-digit number.
        assertTrue(Utils.isPhone("13800138000"));
        assertFalse(Utils.isPhone("12800138000"));
        assertFalse(Utils.isPhone("1380013800"));
        assertTrue(Utils.isEmail("a.b@mail.example.com"));
        assertFalse(Utils.isEmail("a.b@mail"));
        assertFalse(Utils.isEmail("13800138000"));
    }

    @Test
    public void refusePercentAndEmoji() {
        // Percent, ampersand and hash are dropped: "100% a&b#c" becomes "100 abc".
        assertEquals("100 abc", Utils.refusePercent("100% a&b#c"));
        EditText title = new EditText(ctx);
        // With "5", emoji are filtered and the text is capped: 6 characters remain after the emoji
        // go, and the first 5 are kept.
        Utils.refuseEmo("5", title);
        title.setText("好\uD83D\uDE00球\u26BD真好看啊");
        assertEquals("好球真好看", title.getText().toString());
        EditText comment = new EditText(ctx);
        // With "" the filter drops only the emoji and all 8 letters stay.
        Utils.refuseEmo("", comment);
        comment.setText("abcdefgh\uD83D\uDE00");
        assertEquals("abcdefgh", comment.getText().toString());
    }

    @Test
    public void publicParameterAndLoginState() {
        Utils.setSP(ctx, "imei", "dev1", "phone_info");
        String version = "&version=" + Utils.getVersionCode(ctx);
        assertFalse(Utils.isLogin(ctx));
        // Logged out, user_id and token are empty and uuid comes from phone_info; the version code
        // is appended before platform=1 and an empty openid.
        assertEquals("?user_id=&uuid=dev1&token=" + version + "&platform=1&openid=", Utils.getPublicParameter(ctx));

        Utils.setBoolean(ctx, "isLogin", true, "user_info");
        Utils.setSP(ctx, "user_id", "87", "user_info");
        Utils.setSP(ctx, "token", "tk", "user_info");
        assertTrue(Utils.isLogin(ctx));
        assertEquals("87", Utils.getSelfUserId(ctx));
        assertEquals("?user_id=87&uuid=dev1&token=tk" + version + "&platform=1&openid=", Utils.getPublicParameter(ctx));

        Utils.exitLogin(ctx);
        assertFalse(Utils.isLogin(ctx));
        assertEquals("", Utils.getSPString(ctx, "user_info", "token"));
        assertEquals("dev1", Utils.getSPString(ctx, "phone_info", "imei"));
        assertEquals("?user_id=&uuid=dev1&token=" + version + "&platform=1&openid=", Utils.getPublicParameter(ctx));
    }
}
