/*
 * Shows the walkthrough fragment full-screen under an action bar whose Up button closes the
 * screen.
 */
package zenrotro.stickermaker.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import zenrotro.stickermaker.utils.AppUtils;
import zenrotro.stickermaker.walkthrough.WalkthroughFragment;

public class WalkthroughActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a configuration change the fragment manager restores the tagged fragment itself,
        // so the tag check stops a second copy from being added.
        if (getSupportFragmentManager().findFragmentByTag("walkthroughFragment") == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(android.R.id.content, new WalkthroughFragment(), "walkthroughFragment");
            ft.commit();
        }

        AppUtils.setupTheme(this);

        // Set ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including Up, finishes the activity and is reported as handled.
        finish();
        return true;
    }

}
