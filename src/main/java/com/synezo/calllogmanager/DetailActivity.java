/*
 * Reads the contact name, number and SMS total from the launching intent, titles the toolbar with
 * them, and attaches an inner FragmentPagerAdapter that builds one page fragment per position with
 * the number in its arguments. The adapter reads contactNumber and totalSms from the activity's
 * fields, so onCreate sets them before the adapter is attached. The page count and titles both
 * come from one array, so a page is added by extending that array and the switch in getItem
 * together.
 */
package com.synezo.calllogmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.synezo.calllogmanager.Fragment.Incoming_CallListFragment;
import com.synezo.calllogmanager.Fragment.Message_Contact_Fragment;
import com.synezo.calllogmanager.Fragment.Missed_CallListFragment;
import com.synezo.calllogmanager.Fragment.Outgoing_CallListFragment;
import com.synezo.calllogmanager.Fragment.SummaryFragment;

/**
 * Per-contact details opened from CallListFragment ("MESSAGE" = "CALL") or MessageListFragment
 * ("MESSAGE" = "MSG"). Five pages show the summary, the incoming, outgoing and missed calls, and
 * the messages of CONTACT_NUMBER; the message list opens on the Messages page.
 */
public class DetailActivity extends AppCompatActivity {

    /**
     * Order must match the cases of getItem, and the length is the page count.
     */
    private static final String[] PAGE_TITLES = {"Summary", "Incoming", "Outgoing", "Missed", "Messages"};
    /**
     * Index of "Messages" in PAGE_TITLES; it has to move with that entry if pages are reordered.
     */
    private static final int MESSAGES_PAGE = 4;

    /**
     * Set in onCreate from the intent and read by the adapter each time it builds a page.
     */
    String contactNumber;
    String totalSms;

    private class DetailPagerAdapter extends FragmentPagerAdapter {

        DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call builds a new fragment and a new Bundle; only the summary page also gets T_SMS,
         * and positions 4 and up fall to the default case and get the message fragment.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            Bundle bundle = new Bundle();
            bundle.putString("CONTACT_NUMBER", contactNumber);

            switch (position) {
                case 0:
                    fragment = new SummaryFragment();
                    bundle.putString("T_SMS", totalSms);
                    break;
                case 1:
                    fragment = new Incoming_CallListFragment();
                    break;
                case 2:
                    fragment = new Outgoing_CallListFragment();
                    break;
                case 3:
                    fragment = new Missed_CallListFragment();
                    break;
                default:
                    fragment = new Message_Contact_Fragment();
                    break;
            }

            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No bounds check: the pager asks only for positions 0 to getCount() - 1.
            return PAGE_TITLES[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Any missing extra comes back null; a null name is handled below, and a null number is
        // passed to the pages as is.
        String contactName = getIntent().getStringExtra("CONTACT_NAME");
        contactNumber = getIntent().getStringExtra("CONTACT_NUMBER");
        totalSms = getIntent().getStringExtra("TOTAL_SMS");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Unknown contacts have no name, so the number is shown instead.
        if (contactName == null || contactName.isEmpty()) {
            getSupportActionBar().setTitle(contactNumber);
        } else {
            getSupportActionBar().setTitle(contactName);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager()));

        // The current page is restored with the pager after a recreation.
        if (savedInstanceState == null && "MSG".equals(getIntent().getStringExtra("MESSAGE"))) {
            viewPager.setCurrentItem(MESSAGES_PAGE);
        }
    }
}
