// Stand-in for the package manager of the Flyme framework (android.content.pm.FlymePackageManager), reached
// by reflection: isMzApp(package) tells whether the package is installed on this system. It has no
// per-user package suspending, so callers fall back to the Android PackageManager.
package android.content.pm;

import android.content.Context;

public class FlymePackageManager {
    private final Context context;

    private FlymePackageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FlymePackageManager getInstance(Context context) {
        return new FlymePackageManager(context);
    }

    public boolean isMzApp(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
