/*
 * Before each test it starts an SdkServer, writes a properties file with the server's URL and the
 * app credentials, and initializes Core from that file; after each test it closes the server and
 * clears the SDK's static singletons. Subclasses drive the SDK and record callbacks through
 * listener into outcomes. They use await and settle to let answers posted to the main looper
 * arrive. signIn stores a server-issued token directly instead of running a sign-in.
 */
package net.talveren.asdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.auth.IAuthorizer;
import net.talveren.asdk.core.auth.OAuthResponseRedirectActivity;
import net.talveren.asdk.core.auth.OAuthStorage;
import net.talveren.asdk.core.auth.SetupActivity;
import net.talveren.asdk.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the stand-in server, writes the SDK's settings file pointing at it and sets up the SDK.
 */
public abstract class SdkTestSupport {
    protected Application app;
    protected SdkServer server;
    protected String settings;
    /**
     * One entry per listener callback, in arrival order; tests compare the whole list, so an extra
     * or repeated callback fails them.
     */
    protected final List<String> outcomes = new ArrayList<>();
    protected final SetupActivity.SetupListener listener = new SetupActivity.SetupListener() {
        public void onSuccess() {
            outcomes.add("success");
        }

        public void onError() {
            outcomes.add("error");
        }

        public void onCancel() {
            outcomes.add("cancel");
        }
    };

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = new SdkServer();
        Properties props = new Properties();
        props.setProperty("applicationId", SdkServer.APP_ID);
        props.setProperty("consumerKey", SdkServer.CONSUMER_KEY);
        props.setProperty("consumerSecret", SdkServer.CONSUMER_SECRET);
        props.setProperty("serverUrl", server.url());
        File file = new File(app.getFilesDir(), "asdk.properties");
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        }
        // Kept for the sign-in sequences, which take the settings path too; the file is written
        // and closed before Core.initialize is given it.
        settings = file.getPath();
        Core.initialize(app, settings);
    }

    /** Stops the server; the SDK's singletons go, so that the next test starts with none set up. */
    @After
    public void stopServer() throws IOException {
        server.close();
        // These names must match static fields in those classes; setStaticField fails when one is
        // missing, which would break teardown for every subclass.
        ReflectionHelpers.setStaticField(Core.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Injector.class, "sInstances", null);
        ReflectionHelpers.setStaticField(OAuthResponseRedirectActivity.class, "sNormalAuthDao", null);
    }

    /** Runs the main looper, where the SDK's answers arrive, until done holds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Checked once before looping, so a condition already true costs no sleep; at most 1000
        // rounds of 5 ms give a budget of about 5 s. idle runs only what is due at the looper's
        // current time and does not move its clock.
        boolean held = done.getAsBoolean();
        for (int i = 0; i < 1000 && !held; i++) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idle();
            held = done.getAsBoolean();
        }
        assertTrue("timed out", held);
    }

    /** Lets answers still under way arrive. */
    protected static void settle() throws InterruptedException {
        // Called after a first outcome, so that a second callback posted shortly after would be in
        // the list before the test asserts it holds exactly one.
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
    }

    /** Stores the user's access token and id, as a finished sign-in does. */
    protected void signIn(String userId) {
        // accessToken gives the token at index 0 and its secret at index 1; both go onto the
        // shared authorizer without running a sign-in sequence.
        String[] token = server.accessToken(userId);
        Injector.getInstance(IAuthorizer.class).setTokenWithSecret(token[0], token[1]);
        new OAuthStorage(app).setUserId(userId);
    }
}
