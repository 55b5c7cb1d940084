// Stand-in for the change-log dialog library (not served): b() gives a dialog with the app's
// change log, the string resource "changelog", and an OK button.
package b.a.a.a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class a_2 {

    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public Dialog b() {
        int changelog = context.getResources().getIdentifier("changelog", "string", context.getPackageName());
        return new AlertDialog.Builder(context)
                .setMessage(changelog)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
