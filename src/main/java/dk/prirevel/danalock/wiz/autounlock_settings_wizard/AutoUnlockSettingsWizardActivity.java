/*
 * Runs the auto-unlock wizard. It records the lock's mac in WizardKey for the pages to read,
 * starts the geofence manager, and shows the pages in a ViewPager. The Next button does not
 * advance the pager itself: it asks the page on screen, which calls toNextPage when it is ready to
 * move on.
 */
package dk.prirevel.danalock.wiz.autounlock_settings_wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import dk.prirevel.danalock.R;
import dk.prirevel.danalock.geofence.GeofenceManager;
import dk.prirevel.danalock.keys.WizardKey;
import dk.prirevel.danalock.wiz.WizardFragment;

/**
 * The auto-unlock wizard for the lock given as extra_mac_address: its pages in a pager, and a Next
 * button that the shown page handles.
 */
public class AutoUnlockSettingsWizardActivity extends FragmentActivity implements WizardFragment.ToNextWizardPage {
    /**
     * Static and shared by every instance. The pager shows the fragments that newFragmentInstance
     * returns, not these objects.
     */
    private static final WizardFragment[] PAGES = { new Autounlock03WizardFragment() };

    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WizardKey.setMac(getIntent().getStringExtra("extra_mac_address"));
        GeofenceManager.getInstance().start(this);

        setContentView(R.layout.activity_autounlock_settings_wizard);
        mPager = (ViewPager) findViewById(R.id.wizardPager);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PAGES[position].newFragmentInstance(position, PAGES.length);
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });
    }

    public void onClickNext(View v) {
        // instantiateItem returns the fragment the adapter already holds for the current position,
        // so the call reaches the page that is on screen.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) mPager.getAdapter();
        ((WizardFragment) adapter.instantiateItem(mPager, mPager.getCurrentItem())).onClickNext(this);
    }

    @Override
    public void toNextPage() {
        // With one page, 0 + 1 is past the end and ViewPager clamps it, so the pager stays where
        // it is.
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }
}
