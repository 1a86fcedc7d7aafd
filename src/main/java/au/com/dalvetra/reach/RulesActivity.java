/*
 * Shows RulesFragment by inflating activity_rules and placing the fragment in its rulesContainer
 * view.
 */
package au.com.dalvetra.reach;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class RulesActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_rules);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(ResourceIds.id.rulesContainer, new RulesFragment())
                .commit();
        }
    }
}
