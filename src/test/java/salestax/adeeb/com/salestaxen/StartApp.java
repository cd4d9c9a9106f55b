/*
 * Builds MainActivity and prints its title, then moves to each adapter position in turn, idling
 * the main looper so that page's fragment is resumed, and prints that fragment's view tree. print
 * walks the tree depth-first. Spinners report their selected item, other ViewGroups recurse into
 * their children, and TextViews (EditTexts and Buttons among them) print their trimmed text, or
 * their hint in brackets when the text is empty.
 */
package salestax.adeeb.com.salestaxen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric, and prints what each of its three screens shows
 * (README: the start command). Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        System.out.println(activity.getTitle());
        for (int position = 0; position < viewPager.getAdapter().getCount(); position++) {
            viewPager.setCurrentItem(position, false);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + viewPager.getAdapter().getPageTitle(position));
            // Only the fragment on screen is resumed, so this prints just the current page, as
            // current() finds it in the test.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.isResumed()) {
                    print(fragment.requireView());
                }
            }
        }
    }

    private static void print(View view) {
        // Spinner is tested before ViewGroup because a Spinner is itself a ViewGroup. Otherwise
        // its child views would be printed instead of its selection.
        if (view instanceof Spinner) {
            System.out.println("Spinner: " + ((Spinner) view).getSelectedItem() + " decimal places");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Trimming removes whitespace such as the trailing newline in result views, so an
            // input that only holds whitespace shows its hint.
            String text = textView.getText().toString().trim();
            System.out.println(view.getClass().getSimpleName() + ": "
                    + (text.isEmpty() ? "[" + textView.getHint() + "]" : text));
        }
    }
}
