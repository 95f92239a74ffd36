package torlatia.com.yrbso.poets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.net.AppUtils;

import org.junit.Test;

/**
 * Starts the app here: the launcher activity under Robolectric, against the server stand-in, and
 * prints what its screen shows. Run with: mvn test -Dtest=StartApp
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        HomeActivity home = launch(HomeActivity.class);
        System.out.println("Started " + home.getLocalClassName() + " against " + AppUtils.serverUrl);
        print(home.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
