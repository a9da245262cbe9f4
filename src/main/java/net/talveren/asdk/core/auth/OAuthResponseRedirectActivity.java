/*
 * Receives a redirect URI delivered by intent, either at creation or through onNewIntent, and
 * hands it on before closing itself. Both entry points drop a missing URI and otherwise call
 * redirect. redirect asks the shared OAuthNormalDao whether to forward the URI to SetupActivity or
 * to start DirectLoginAPIThread on a new background thread.
 */
package net.talveren.asdk.core.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.Injector;

/**
 * OAuthリダイレクト用Activity
 */
public class OAuthResponseRedirectActivity extends Activity {
    private static final String TAG = OAuthResponseRedirectActivity.class.getSimpleName();

    /**
     * Static, so one lookup serves every instance of this activity for the life of the process.
     */
    private static OAuthNormalDao sNormalAuthDao;

    /**
     * Resolves the DAO lazily on first use and caches it in sNormalAuthDao.
     */
    private OAuthNormalDao getNormalAuthDao() {
        if (sNormalAuthDao == null) {
            sNormalAuthDao = Injector.getInstance(OAuthNormalDao.class);
        }
        return sNormalAuthDao;
    }

    /**
     * The DAO flag is read at each call, so the branch taken depends on its state when the URI
     * arrives; either way the activity ends, since both callers finish it after redirect returns.
     */
    private void redirect(Uri uri)
    {
        if(getNormalAuthDao().getIsDirectingToSetupActivity()) {
            Intent intent = new Intent(this, SetupActivity.class);
            intent.setData(uri);
            startActivity(intent);
        } else {
            new Thread(new DirectLoginAPIThread(uri)).start();
            finish();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty text view is set as content, so nothing is shown while the URI is handled.
        TextView textView = new TextView(this);
        textView.setText("");
        setContentView(textView);

        // インテントURI取得
        try {
            Uri uri = getIntent().getData();
            if (uri == null) {
                finish();
                return;
            }
            redirect(uri);
            finish();
        } catch (NullPointerException e) {
            // Any null hit while reading or forwarding the URI is logged, and the activity is
            // still closed.
            GLog.printStackTrace(TAG, e);
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            // インテントURI取得
            Uri uri = intent.getData();
            if (uri == null) {
                finish();
                return;
            }
            redirect(uri);
            finish();
        } catch (NullPointerException e) {
            GLog.printStackTrace(TAG, e);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
