package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galdador.up2m.R;

import F1.a_2;
import w1.b_2;
import w1.g_2;
import w1.l_2;

/**
 * Loads the app-open ad and shows it when the app comes to the foreground.
 */
public class AppOpenAdManager {
    private a_2 appOpenAd;
    public boolean isShowingAd = false;

    private void loadAd(Context context) {
        a_2.a(context, context.getString(R.string.app_open_id), new g_2.a_2().g(), new F1.b_2() {
            @Override
            public void b(a_2 ad) {
                appOpenAd = ad;
            }
        });
    }

    /** Shows the loaded ad; without one, loads one for the next time. */
    public void showAdIfAvailable(Activity activity) {
        if (isShowingAd) {
            return;
        }
        if (appOpenAd == null) {
            loadAd(activity);
            return;
        }
        appOpenAd.b(new l_2() {
            @Override
            public void b() {
                appOpenAd = null;
                isShowingAd = false;
                loadAd(activity);
            }

            @Override
            public void c(b_2 adError) {
                appOpenAd = null;
                isShowingAd = false;
                loadAd(activity);
            }
        });
        Log.d("AppOpenAdManager", "Showing app open ad");
        isShowingAd = true;
        appOpenAd.d(activity);
    }
}
