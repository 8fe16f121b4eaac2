package unnamed;

/**
 * Base of the app's tool screens (building setting).
 */
public class BaseActivity extends HostActivity {
}
