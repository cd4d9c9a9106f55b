/*
 * Hosts the app's three screens in one ViewPager. The adapter builds one fragment per entry of a
 * three-title array, so the page count, each tab title and the fragment picked for a position all
 * come from the same indexes 0 to 2.
 */
package salestax.adeeb.com.salestaxen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Launcher activity: pages between the before-tax, after-tax and change-of-rate screens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each page's position is its index here, and getCount is this array's length. A fourth
        // title with no matching case would fall to the default branch and show another
        // change-of-rate screen.
        final String[] titles = {"Before Tax", "After Tax", "Change Tax"};

        ViewPager viewPager = findViewById(R.id.viewPager);
        // With this behavior only the page on screen reaches the resumed state, and the tests use
        // that to find the visible fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return BeforeFragment.newInstance(titles[0]);
                    case 1:
                        return AfterFragment.newInstance(titles[1]);
                    // The default branch serves position 2 and any higher position.
                    default:
                        return ChangeFragment.newInstance(titles[2]);
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
