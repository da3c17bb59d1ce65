/*
 * Tests the forgot-password flow opened from the login screen. send types a user name and presses
 * next. A known account gets the server's message in a one-button popup whose confirm closes the
 * whole dialog. An unknown one gets the error text, a toast and clickable support links. An answer
 * lacking its r field shows the JSON error text.
 */
package online.drasavel.cmnsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import online.drasavel.cmnsdk.modules.auth.views.dialogs.ForgotPasswordDialogFragment;
import online.drasavel.cmnsdk.modules.auth.views.fragments.ForgotPasswordFragment;
import online.drasavel.cmnsdk.modules.auth.views.fragments.LoginFragment;
import online.drasavel.cmnsdk.utilities.HashUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends SdkTestBase {

    /** The login screen's "forgot password" opens the forgot-password dialog. */
    private ForgotPasswordFragment forgotPasswordPage() {
        LoginFragment login = loginScreen();
        login.requireView().findViewById(R.id.tv_forgotPassword).performClick();
        // The page sits inside the dialog fragment and is found through the login screen's
        // activity.
        return find(login.requireActivity(), ForgotPasswordFragment.class);
    }

    private static void send(ForgotPasswordFragment page, String userName) {
        ((EditText) page.requireView().findViewById(R.id.et_emailForgotPassword)).setText(userName);
        page.requireView().findViewById(R.id.bt_nextForgotPassword).performClick();
    }

    @Test
    public void aKnownUserGetsTheServersMessageInAPopupWhoseConfirmClosesTheDialog() {
        // The account is stored with the MD5 hash of its password.
        server.addAccount("player01", HashUtils.INSTANCE.hashCodeMD5("secret1"), "p@example.com");
        ForgotPasswordFragment page = forgotPasswordPage();
        // The page's parent fragment is the dialog that confirm must remove.
        ForgotPasswordDialogFragment dialog = (ForgotPasswordDialogFragment) page.requireParentFragment();

        send(page, "player01");

        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new password has been sent to the email of player01", shadowOf(popup).getMessage().toString());
        // Confirm is the popup's only button; pressing it must close the dialog, which is checked
        // by isAdded turning false.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !dialog.isAdded());
    }

    @Test
    public void anUnknownUserSeesTheErrorAndTheSupportLinks() {
        ForgotPasswordFragment page = forgotPasswordPage();
        TextView error = page.requireView().findViewById(R.id.tv_errorApi);
        TextView support = page.requireView().findViewById(R.id.tvSupport);

        send(page, "nobody01");

        waitUntil(() -> error.getText().length() > 0);
        assertEquals("Account does not exist", error.getText().toString());
        assertEquals("Account does not exist", ShadowToast.getTextOfLatestToast());
        // The support text becomes visible together with the error.
        assertEquals(View.VISIBLE, support.getVisibility());
        ClickableSpan[] links = ((Spanned) support.getText()).getSpans(0, support.length(), ClickableSpan.class);
        ShadowActivity screen = shadowOf(page.requireActivity());
        // The first span starts a dial intent, the second a mailto intent to the support address.
        links[0].onClick(support);
        assertEquals(Intent.ACTION_DIAL, screen.getNextStartedActivity().getAction());
        links[1].onClick(support);
        assertEquals("mailto:support@example.com", screen.getNextStartedActivity().getDataString());
    }

    @Test
    public void anAnswerWithoutTheMessageShowsTheError() {
        ForgotPasswordFragment page = forgotPasswordPage();
        TextView error = page.requireView().findViewById(R.id.tv_errorApi);
        // The answer has e 0 but no r, so reading r fails with org.json's "No value for r", and
        // that text ends up in the error view.
        server.answerNextWith("lost-password", "{\"e\":0}");

        send(page, "player01");

        waitUntil(() -> "No value for r".equals(error.getText().toString()));
    }
}
