// Stand-in for the crash-reporting service's start call (not served): it reports nothing.
package c.a.a.a;

import android.content.Context;

public class c_2 {

    public static void a(Context context, com.b.a.f kit) {
    }
}
