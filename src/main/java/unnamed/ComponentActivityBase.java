package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat activity every screen of the app stands on (toolbar, back dispatcher, themes).
 */
public abstract class ComponentActivityBase extends AppCompatActivity
{
}
