/*
 * Shows a ClickableNotification over a FocusActivity and checks the popup's text. It checks that
 * the popup takes over the window's callback while showing but still passes focus changes on. A
 * tap must close it, give the callback back and start NotificationBoardActivity.
 */
package net.talveren.asdk.core.notifications.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.SdkTestSupport;
import net.talveren.asdk.core.notifications.MessageDescription;
import com.aldemex.velraro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClickableNotificationTest extends SdkTestSupport {

    /**
     * Records each focus change it receives, so the test can tell whether the popup passed one on.
     */
    public static class FocusActivity extends Activity {
        final List<Boolean> focus = new ArrayList<>();

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            focus.add(hasFocus);
        }
    }

    /**
     * The popup shows the message and a capped badge; the activity still hears its focus change; a
     * tap closes it and opens the board.
     */
    @Test
    public void notificationShowsAndOpensTheBoard() {
        ActivityController<FocusActivity> controller = Robolectric.buildActivity(FocusActivity.class).setup();
        FocusActivity activity = controller.get();
        // Kept to check that the popup replaces the callback while showing and restores this same
        // one when closed.
        Window.Callback own = activity.getWindow().getCallback();
        ClickableNotification notification = new ClickableNotification();
        notification.notify(activity, new MessageDescription("3 new messages", null, 0, 150, 4, "1001", new Intent()),
                activity);
        // Runs what notify posted to the main looper before the popup is looked up.
        shadowOf(getMainLooper()).idle();

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotSame(own, activity.getWindow().getCallback());
        View view = popup.getContentView();
        assertEquals("3 new messages",
                ((TextView) view.findViewById(R.id.gree_notificationMessageTextView)).getText().toString());
        assertEquals("99+", ((TextView) view.findViewById(R.id.gree_notificationCountImageView)).getText().toString());
        // Setup may already have recorded focus; clearing leaves only the change made below.
        activity.focus.clear();
        controller.windowFocusChanged(false);
        assertEquals(List.of(false), activity.focus);

        view.performClick();
        assertFalse(popup.isShowing());
        // The same object, not just an equal one, is back on the window.
        assertSame(own, activity.getWindow().getCallback());
        assertEquals(NotificationBoardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
