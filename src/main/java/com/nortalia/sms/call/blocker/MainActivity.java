/*
 * Starts BackgroundServices and then fills the ViewPager through an anonymous
 * FragmentPagerAdapter, which builds the lists page at position 0, the blocked calls page at 1 and
 * the blocked messages page at any other position. TITLES gives both the page count and each
 * page's title. Its order must therefore match the position branches in getItem. A new page needs
 * a title here and a branch there.
 */
package com.nortalia.sms.call.blocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.nortalia.sms.call.blocker.services.BackgroundServices;

/**
 * Launcher screen: the lists, the blocked calls and the blocked messages as three titled pages.
 * It starts the service that keeps the blocking receivers registered.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Positions 0, 1 and 2 index this array, so getCount, getPageTitle and getItem all depend on
     * its order and length.
     */
    private static final int[] TITLES = {R.string.tab_lists, R.string.tab_calls, R.string.tab_msgs};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The service is started on every onCreate, for example after a rotation, and Android
        // hands the running service another start command each time.
        startService(new Intent(this, BackgroundServices.class));

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new BlackWhiteFragActivity();
                } else if (position == 1) {
                    return new CallsFragmentActivity();
                }
                // With three titles, only position 2 reaches this line, but any position past 1
                // would also get the messages page.
                return new MessagesFragmentActivity();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The position indexes TITLES directly, so the pager must never ask for a title
                // past the array's length.
                return getString(TITLES[position]);
            }
        });
    }
}
