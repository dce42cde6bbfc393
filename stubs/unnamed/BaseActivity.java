// Stand-in for the Flutter engine's activity, which no registry here serves: a plain Activity.
package unnamed;

import android.app.Activity;

public class BaseActivity extends Activity {
}
