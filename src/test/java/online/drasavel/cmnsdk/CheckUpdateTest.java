/*
 * Tests the update check the game runs before play. Answers records each callback in arrival
 * order. When the SDK handles the check, a newer server build shows a popup of the server's
 * buttons, while an equal build, a stopped server or an answer without release data all lead
 * straight to onPlayGame. When the game handles it, isShow and the model come back through
 * onCheckUpdateSuccess and nothing is shown.
 */
package online.drasavel.cmnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import online.drasavel.cmnsdk.models.CheckUpdateModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CheckUpdateTest extends SdkTestBase {
    private static final String BUNDLE = "online.drasavel.cmnsdk";
    private static final String LINK = "https://example.com/app";

    /** Records each answer the SDK gives. */
    private static class Answers implements CheckUpdateCallback {
        /**
         * Synchronized because callbacks can arrive on another thread while waitUntil reads the
         * list from the test thread.
         */
        final List<String> got = Collections.synchronizedList(new ArrayList<>());
        CheckUpdateModel model;

        @Override
        public void onCheckUpdateSuccess(int isShow, CheckUpdateModel data) {
            got.add("success " + isShow);
            model = data;
        }

        @Override
        public void onUpdate() {
            got.add("update");
        }

        @Override
        public void onPlayGame() {
            got.add("play");
        }
    }

    /** The game's check and the SDK's first answer to it. */
    private Answers answered(boolean isUpdateInSDK) throws Exception {
        Answers answers = new Answers();
        SDKManager.INSTANCE.checkUpdate(game, isUpdateInSDK, answers);
        // Waits only for the first answer; a later answer would still be added to the list.
        waitUntil(() -> !answers.got.isEmpty());
        return answers;
    }

    @Test
    public void optionalUpdateShowsTheServersButtonsAndUpdateOpensTheLink() throws Exception {
        // The server's release build 2 against the app's versionCode 1 counts as newer. With build
        // 1 (next test) nothing is shown.
        server.setRelease(BUNDLE, 2, 1, LINK);

        Answers answers = new Answers();
        SDKManager.INSTANCE.checkUpdate(game, true, answers);

        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout buttons = (LinearLayout) shadowOf(popup).getView();
        // Two buttons appear in server order: Update first, then Play.
        assertEquals(2, buttons.getChildCount());
        Button update = (Button) buttons.getChildAt(0);
        assertEquals("Update", update.getText().toString());
        assertEquals("Play", ((Button) buttons.getChildAt(1)).getText().toString());
        assertEquals("Build 2 is available. Update now?", shadowOf(popup).getMessage().toString());

        update.performClick();

        // Clicking Update reports only onUpdate, never onPlayGame, and starts a view intent for
        // the link.
        assertEquals(Collections.singletonList("update"), answers.got);
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(LINK, view.getDataString());
    }

    @Test
    public void noUpdatePlaysOn() throws Exception {
        server.setRelease(BUNDLE, 1, 1, LINK);

        assertEquals(Collections.singletonList("play"), answered(true).got);
        // No popup at all when the builds match.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void outsideTheSdkTheCallerGetsTheServersAnswerAndNothingIsShown() throws Exception {
        server.setRelease(BUNDLE, 2, 1, LINK);

        Answers answers = answered(false);

        // The SDK only forwards isShow and the model; the game decides what to show.
        assertEquals(Collections.singletonList("success 2"), answers.got);
        assertEquals(2, answers.model.getButton().size());
        assertEquals(LINK, answers.model.getButton().get(0).getLink());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverDownStillLetsTheGameStart() throws Exception {
        // A failed request must still end in onPlayGame instead of leaving the game without an
        // answer.
        server.stop();

        assertEquals(Collections.singletonList("play"), answered(true).got);
    }

    @Test
    public void anAnswerWithoutTheReleaseStillLetsTheGameStart() throws Exception {
        // An answer with e 0 but no release data still falls back to playing.
        server.answerNextWith("check-update", "{\"e\":0}");

        assertEquals(Collections.singletonList("play"), answered(true).got);
    }
}
