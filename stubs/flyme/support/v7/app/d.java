// Stand-in for the activity base of Flyme's AppCompat fork under its shrunk name (flyme.support.v7.app.d).
package flyme.support.v7.app;

public class d extends AppCompatActivity {
}
