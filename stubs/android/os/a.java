// Stand-in for a Flyme system hook under its shrunk name (android.os.a): a(package) is told the app's
// package at start; there is nothing to hook here.
package android.os;

public class a {
    public static void a(String packageName) {
    }
}
