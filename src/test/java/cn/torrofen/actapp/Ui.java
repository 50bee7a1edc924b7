package cn.torrofen.actapp;

import static org.junit.Assert.assertTrue;

import static cn.torrofen.actapp.Loopers.pumpUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.torrofen.actapp.control.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What a person does on a screen: type into a field, tap a control. */
public final class Ui {
    private Ui() {
    }

    public static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** Taps a control as a person can: only while it is enabled. */
    public static void click(View v) {
        assertTrue("disabled: " + v, v.isEnabled());
        v.performClick();
    }

    /** The digits a captcha shows, as a person types them. */
    public static String digits(int[] nums) {
        StringBuilder sb = new StringBuilder();
        for (int n : nums) {
            sb.append(n);
        }
        return sb.toString();
    }

    /** Answers the sign-in service's account dialog with {@code account} and OK. */
    public static void signInAs(String account) {
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(android.R.id.edit)).setText(account);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Logs in on the login screen: the class of the screen it opens, else the toast it shows. */
    public static String logIn(String phone, String password) {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        type(login.findViewById(R.id.yonghuming_login), phone);
        type(login.findViewById(R.id.mima), password);
        int toasts = ShadowToast.shownToastCount();
        click(login.findViewById(R.id.login_btn));
        Intent[] next = new Intent[1];
        pumpUntil(() -> ShadowToast.shownToastCount() > toasts
                || (next[0] = shadowOf(login).getNextStartedActivity()) != null, 15000);
        return next[0] != null ? next[0].getComponent().getClassName() : ShadowToast.getTextOfLatestToast();
    }
}
