package cc.caltevo.major;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

/**
 * The application under Robolectric, which takes a Test-named subclass of the manifest's
 * application for every test. Robolectric runs no service and answers a binding with no component
 * name, which the push SDK can't take: its ChannelService is named before the application starts
 * and binds, and an unbind ends there.
 */
public class TestAlienApplication extends AlienApplication {

    @Override
    public void onCreate() {
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, "com.taobao.accs.ChannelService"), null);
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        super.onCreate();
    }
}
