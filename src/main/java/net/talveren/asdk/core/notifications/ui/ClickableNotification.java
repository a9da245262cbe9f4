/*
 * Shows a message popup over an activity and, while it is up, swaps that activity's window
 * callback for mWindowCallback. notify saves the window and its callback, installs the
 * replacement, fills the inflated layout from a MessageDescription and shows a non-focusable
 * PopupWindow at the top or bottom of the decor view. Every dispatch method of the replacement
 * puts the saved callback back and then forwards the event, so the swap lasts for one input event
 * at most. A tap on the popup, dismiss, or the window being detached also restores the callback
 * and closes the popup. The fields are shared by notify, the click listener and the callback, so
 * notify must run before the others.
 */
package net.talveren.asdk.core.notifications.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.TreeMap;

import net.talveren.asdk.api.GreePlatformSettings;
import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.RR;
import net.talveren.asdk.core.analytics.Logger;
import net.talveren.asdk.core.notifications.MessageDescription;

public class ClickableNotification {

  private static final String TAG = "ClickableNotification";
  
  /**
   * Popup from the latest notify; only onDetachedFromWindow sets it back to null, which is why the
   * other paths check it.
   */
  private PopupWindow mPopup;
  /**
   * Window whose callback is swapped; every restore path calls setCallback on it with mCallback.
   */
  private Window mWindow;
  private Window.Callback mCallback;
  private Activity mActivity;


  /**
   * Does nothing before notify, since both fields are still null; otherwise it restores the
   * callback first and then closes the popup.
   */
  public void dismiss() {
    if (mWindow != null) {
      mWindow.setCallback(mCallback);
    }

    if (mPopup != null) {
      mPopup.dismiss();
    }
  }

  
  // Notification
  @SuppressWarnings("deprecation")
  public void notify(Context context, final MessageDescription md, Activity pActivity) {
    if (md == null) {
      GLog.d(TAG, "Not found MessageDescription.");
      return;
    }
    // Returns before any field is written, so an earlier popup and its saved callback are left as
    // they were.
    if (pActivity == null || pActivity.isFinishing()) {
      GLog.d(TAG, "Activity Finished.");
      return;
    }
    mActivity = pActivity;

    mWindow = pActivity.getWindow();
    // Read before setCallback below, so mCallback holds the activity's own callback rather than
    // mWindowCallback.
    mCallback = pActivity.getWindow().getCallback();
    mWindow.setCallback(mWindowCallback);

    // If true, notification will be displayed at bottom of a screen.

    boolean at_bottom = GreePlatformSettings.isNotificationsAtScreenBottom();

    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(RR.layout("gree_internal_notification"), null);
    
    // Message
    TextView message = (TextView)view.findViewById(RR.id("gree_notificationMessageTextView"));
    message.setText(md.getMessage());
    
    // Icon
    // show bitmap. if it does not exist, show iconID.
    ImageView icon = (ImageView)view.findViewById(RR.id("gree_notificationImageView"));
    Bitmap bitmapIcon = md.getBitmapIcon();
    // A bitmap takes precedence; with no bitmap and an id of 0 or less, the layout's default image
    // stays.
    if (bitmapIcon != null) {
      icon.setImageBitmap(bitmapIcon);
    
    } else if (md.getIconId() > 0){
      icon.setImageResource(md.getIconId());
    } 
    
    
    // Count
    int badge = md.getBadge();
    TextView txtCount = (TextView) view.findViewById(RR.id("gree_notificationCountImageView"));
    // For example, a badge of 5 shows "5", a badge of 150 shows "99+", and 0 or a negative value
    // hides the count.
    if (badge > 0) {
      txtCount.setVisibility(View.VISIBLE);
      if (badge > 99) {
        txtCount.setText("99+");
      } else {
        txtCount.setText(badge+"");
      }
      
    } else {
      txtCount.setVisibility(View.GONE);
    }


    // On "Tap" event
    View caret = view.findViewById(RR.id("gree_notificationCaretImageView"));
    caret.setVisibility(View.VISIBLE);
    
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The callback is restored before the board is launched, so later events reach the
        // activity's own callback.
        mWindow.setCallback(mCallback);
        mPopup.dismiss();
        
        // Nothing happens beyond closing when there is no click intent; type 2 logs without
        // arguments, type 4 adds the user id, and any other type opens the board without logging.
        if (md.getOnClickIntent() != null) {
          if (md.getType() == 2) {
            Logger.recordLog(
                "pg",
                "http://notice.example/game",
                "in_game_notification",
                null);
          } else if (md.getType() == 4) {
            TreeMap<String, String> args = new TreeMap<String, String>();
            args.put("user_id", md.getUid());
            Logger.recordLog(
                "pg",
                "http://notice.example/game",
                "in_game_notification",
                args);
          }
          
          NotificationBoardActivity.launch(mActivity);
        }
      }
    });
    
    
    // Not focusable, so the activity keeps input focus and key events still pass through the
    // window callback installed above.
    mPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    mPopup.setContentView(view);
    mPopup.setBackgroundDrawable(new BitmapDrawable(pActivity.getResources()));
    mPopup.setTouchable(true);
    mPopup.setFocusable(false);
    mPopup.setOutsideTouchable(true);
    mPopup.setAnimationStyle(android.R.style.Animation_Dialog);
    // Returning true for ACTION_OUTSIDE consumes outside touches, so the popup's own outside-touch
    // dismissal does not run and the popup stays up.
    mPopup.setTouchInterceptor(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
          return true;
        }
        return false;
      }
    });

    final View vRoot = mActivity.getWindow().getDecorView();
    if (at_bottom) {
      // Displays message at bottom of screen.
      mPopup.showAtLocation(vRoot, Gravity.BOTTOM, 0, 0);
    } else {
      // Displays message at top of screen.
      Rect rect = new Rect();
      // The visible frame's top is the space taken above the content, such as a status bar, so a
      // top popup is shown just below it.
      vRoot.getWindowVisibleDisplayFrame(rect);
      mPopup.showAtLocation(vRoot, Gravity.TOP, 0, rect.top);
    }

  }

  private Window.Callback mWindowCallback = new Window.Callback() {

    // Any key event restores the saved callback, but only BACK closes the popup; other keys leave
    // it showing.
    private void dispatchBackButton(KeyEvent event) {
      // Change to normal callback and invoke.
      mWindow.setCallback(mCallback);
      
      // close popup only if back button is clicked
      if (mPopup != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        mPopup.dismiss();
      }
    }

    // Any motion event routed here restores the saved callback, but only ACTION_SCROLL closes the
    // popup.
    private void dispatchBackButton(MotionEvent event) {
      // Change to normal callback and invoke.
      mWindow.setCallback(mCallback);

      // Dismiss popup on scroll
      if (mPopup != null && event.getAction() == MotionEvent.ACTION_SCROLL) {
        mPopup.dismiss();
      }
    }

    // While this object is installed, these lifecycle and menu calls do nothing and are not passed
    // on to the saved callback; only a focus change is.
    @Override
    public void onActionModeFinished(ActionMode mode) {
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onContentChanged() {
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
      return false;
    }

    @Override
    public View onCreatePanelView(int featureId) {
      return null;
    }

    // Clearing mPopup makes later dismiss calls and handlers skip the closed popup.
    @Override
    public void onDetachedFromWindow() {
      // Delete  PopupWindow , and set callback. 
      if (mPopup != null) {
        mPopup.dismiss();
        mPopup = null;
      }
      mWindow.setCallback(mCallback);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
      return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
      return false;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {

    }

    @Override
    public boolean onPreparePanel(int featureId, View v, Menu menu) {
      return false;
    }

    @Override
    public boolean onSearchRequested() {
      return false;
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
      return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
      mCallback.onWindowFocusChanged(hasFocus);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
      return null;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
      return null;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
      // Once the saved callback is restored, getCallback returns it, so the event reaches the
      // activity; true is returned whatever it answers.
      dispatchBackButton(event);

      mWindow.getCallback().dispatchGenericMotionEvent(event);

      return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      dispatchBackButton(event);

      mWindow.getCallback().dispatchKeyEvent(event);

      return true;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
      dispatchBackButton(event);

      // Forwarded like the others, but false is returned regardless of the activity's result.
      mWindow.getCallback().dispatchKeyShortcutEvent(event);

      return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
      // Restores without closing the popup, then forwards to the activity's callback.
      mWindow.setCallback(mCallback);

      mWindow.getCallback().dispatchPopulateAccessibilityEvent(event);

      return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
      // A touch restores the callback but leaves the popup showing until a tap, BACK, dismiss or
      // detach closes it.
      mWindow.setCallback(mCallback);

      mWindow.getCallback().dispatchTouchEvent(event);

      return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
      // Trackball events go through the motion variant, which closes the popup only for
      // ACTION_SCROLL.
      dispatchBackButton(event);

      mWindow.getCallback().dispatchTrackballEvent(event);

      return false;
    }

  };

}
