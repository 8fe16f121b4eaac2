package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens that host ads, dialogs and fragments.
 */
public class HostActivity extends AppCompatActivity {
}
