// Stand-in for the package manager extension of the Flyme framework (flyme.pm.PackageManagerExt), reached
// by reflection: isMzApp(package) tells whether the package is installed on this system.
package flyme.pm;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageManagerExt {
    private final Context context;

    private PackageManagerExt(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PackageManagerExt getInstance(Context context) {
        return new PackageManagerExt(context);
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
