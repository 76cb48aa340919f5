// Stand-in for the support library's activity base class under its shrunk name; the support
// library is served only as AARs, and under its real names.
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {
}
