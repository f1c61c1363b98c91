package sh.lilithgame.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lilithgame.hgame.gp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1 when the SDK config is refused: the retry dialog, whose Retry asks the SDK again. */
public class StartRefusedTest extends GameStart {

    @Override
    protected void beforeStart() {
        sdkServer.setMaintenance(true);
    }

    @Test
    public void aRefusedConfigShowsTheRetryDialogAndRetryAsksAgain() throws Exception {
        assertFalse(gameInitRan());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.init_fail_des), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        // Still refused: the dialog comes back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertFalse(gameInitRan());

        // The server answers again: Retry goes on to the game's init.
        sdkServer.setMaintenance(false);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(this::gameInitRan);
    }
}
