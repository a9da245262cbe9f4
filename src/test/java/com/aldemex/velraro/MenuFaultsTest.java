/*
 * One run through the menus checks three behaviours in turn. The credits text shrinks to fit a
 * line too long for the page, the locked second world plays the error sound, and a server alert
 * whose address already carries a query gets the device id and language appended with &. The
 * screen qualifiers fix a landscape 800 x 480 layout.
 */
package com.aldemex.velraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.a.a.help.FeaturedPanel;
import com.a.a.msg.Message;
import com.app.audio.SoundManager;
import com.velraro.data.PurchaseStore;
import com.velraro.data.SaveFixture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuFaultsTest {
    @Test
    public void creditsFitLockedGhettoSoundsAMessagesOwnQueryKeepsItsParameters() throws Exception {
        MenuRun run = new MenuRun();
        // the credits, once shown, fit a line too long for the page
        run.click(R.id.settings_main);
        TextView developed = (TextView) run.view(R.id.developed_help);
        // The line is made longer than the page before the credits are shown, so it is the credits
        // screen that has to shrink it.
        developed.setText("Developed by the studio: programming, art, levels, music, sound and testing");
        run.click(R.id.credits_help);
        // The shrunk size must equal MainActivity.scaleX(15) exactly, with no tolerance.
        assertEquals(MainActivity.scaleX(15), developed.getTextSize(), 0f);
        run.click(R.id.button_back_help);

        // the locked second world plays the error sound, as the others do
        run.click(R.id.play_main);
        run.worlds();
        // The world image is touched rather than clicked: MenuRun.touch sends a single ACTION_DOWN
        // to the view.
        run.touch(R.id.guetto_image);
        assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.error));
        run.click(R.id.button_back);

        // a message whose page address has a query of its own
        PurchaseStore store = PurchaseStore.getSharedInstance();
        // The alert is handed to the server, the queue is flushed, and the run then waits until
        // one alert has been saved.
        run.server.give(new Message("ALERT", "@NEWS", "1", "http://127.0.0.1/news?from=server"));
        store.flushQueue();
        SaveFixture.waitForSavedAlerts(1);
        FeaturedPanel.syncCount();
        run.main.featured.show((RelativeLayout) run.view(R.id.mainLayout), 0);
        // The address already has a query, so id and lang are joined with &; an address without
        // one gets ? instead, as MenuTest's alert check shows.
        assertEquals("http://127.0.0.1/news?from=server&id=" + store.getDeviceId() + "&lang=en",
                shadowOf((WebView) run.view(R.id.webview_alert)).getLastLoadedUrl());
        run.close();
    }
}
