/*
 * Drives MainActivity under Robolectric as a user would. Each test gets a new activity from
 * start(), switches pages with show(), types into EditTexts, clicks Calculate or Reset, then
 * compares the result TextViews. show() idles the main looper so the page's fragment is resumed
 * before current() looks for it, and assertError idles before reading the latest dialog. The
 * number of decimal places is kept in default SharedPreferences under "decimalPlaces" and carries
 * from one page to the next.
 */
package salestax.adeeb.com.salestaxen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a user would: MainActivity started, each screen reached through the pager.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * calculate() fills the ids in this order, so the values it gets must come as price first,
     * then rate.
     */
    private static final int[] BEFORE_AND_AFTER_INPUTS = {R.id.editTextTextOriginalPrice, R.id.editTextTextTaxRate};
    private static final int[] CHANGE_INPUTS = {R.id.editTextTextOriginalPrice, R.id.editTextTextTaxRate1,
            R.id.editTextTextTaxRate2};
    /**
     * assertResults pairs these ids with its expected values in this order, so the order of the
     * array decides which value each view must show.
     */
    private static final int[] BEFORE_AND_AFTER_RESULTS = {R.id.textViewPriceWithTaxReport,
            R.id.textViewTaxRateReport, R.id.textViewTaxAmountReport, R.id.textViewPriceBeforeTaxReport};
    private static final int[] CHANGE_RESULTS = {R.id.textViewOldTaxAmount, R.id.textViewNewTaxAmount,
            R.id.textViewNewPrice, R.id.textViewDifference};

    private MainActivity activity;
    private ViewPager viewPager;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        viewPager = activity.findViewById(R.id.viewPager);
    }

    @Test
    public void startShowsTheThreeScreensWithTheirTitles() {
        assertEquals(3, viewPager.getAdapter().getCount());
        String[] titles = {"Before Tax", "After Tax", "Change Tax"};
        Class<?>[] screens = {BeforeFragment.class, AfterFragment.class, ChangeFragment.class};
        for (int position = 0; position < 3; position++) {
            assertEquals(titles[position], viewPager.getAdapter().getPageTitle(position));
            show(position);
            assertTrue(screens[position].isInstance(current()));
        }
    }

    @Test
    public void priceBeforeTaxAddsTheTax() {
        View page = show(0);
        calculate(page, BEFORE_AND_AFTER_INPUTS, "100", "10");
        // 100 at 10% gives a tax of 10 and 110 in all, shown with one decimal place, which is the
        // default spinner choice.
        assertResults(page, BEFORE_AND_AFTER_RESULTS, "100.0", "10.0", "10.0", "110.0");
    }

    @Test
    public void priceWithTaxTakesTheTaxOut() {
        View page = show(1);
        calculate(page, BEFORE_AND_AFTER_INPUTS, "110", "10");
        // 110 with 10% tax included gives 110 / 1.1 = 100 before tax, so the tax is 10.
        assertResults(page, BEFORE_AND_AFTER_RESULTS, "110.0", "10.0", "10.0", "100.0");
    }

    @Test
    public void changeOfRateGivesTheNewPriceAndDifference() {
        View page = show(2);
        calculate(page, CHANGE_INPUTS, "110", "10", "15");
        // 110 with 10% included gives 100 before tax. Old tax is 10, new tax at 15% is 15, new
        // price is 115, and the difference 110 − 115 = −5.
        assertResults(page, CHANGE_RESULTS, "10.0", "15.0", "115.0", "-5.0");
    }

    @Test
    public void decimalPlacesChosenOnOneScreenAreUsedByTheNext() {
        Spinner spinner = show(0).findViewById(R.id.spinnerDecimal);
        // Index 1 is the default choice and gives the one-decimal "x.0" format seen in the other
        // tests.
        assertEquals(1, spinner.getSelectedItemPosition());
        spinner.setSelection(3);
        // Idling lets the spinner's selection listener run, and that listener stores the choice
        // that the next line reads back.
        idle();
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("decimalPlaces", -1));

        View change = show(2);
        assertEquals(3, ((Spinner) change.findViewById(R.id.spinnerDecimal)).getSelectedItemPosition());
        // No calculation was run, so these are the starting zeros, formatted with the three
        // decimals read from the stored preference.
        assertResults(change, CHANGE_RESULTS, "0.000", "0.000", "0.000", "0.000");
    }

    @Test
    public void resetClearsTheInputsAndShowsZeros() {
        for (int position = 0; position < 3; position++) {
            View page = show(position);
            int[] inputs = position < 2 ? BEFORE_AND_AFTER_INPUTS : CHANGE_INPUTS;
            // "15" goes unused on the first two pages because calculate() loops over
            // inputs.length, which is 2 there.
            calculate(page, inputs, "110", "10", "15");
            page.findViewById(R.id.buttonReset).performClick();
            for (int input : inputs) {
                assertEquals("", text(page, input));
            }
            // After reset the results go back to zero in the default one-decimal format.
            assertResults(page, position < 2 ? BEFORE_AND_AFTER_RESULTS : CHANGE_RESULTS, "0.0", "0.0", "0.0", "0.0");
        }
    }

    @Test
    public void beforeTaxErrorsShowADialogAndKeepTheResults() {
        assertBeforeOrAfterErrors(show(0), "Please enter the price before tax");
    }

    @Test
    public void afterTaxErrorsShowADialogAndKeepTheResults() {
        assertBeforeOrAfterErrors(show(1), "Please enter the price with tax");
    }

    @Test
    public void changeErrorsShowADialogAndKeepTheResults() {
        View page = show(2);
        // Each step fixes the previous fault so the next check in the screen's order is the one
        // that fires. An empty price is reported before any rate.
        assertError(page, CHANGE_RESULTS, "Please enter the price with tax");
        type(page, R.id.editTextTextOriginalPrice, "110");
        assertError(page, CHANGE_RESULTS, "Please enter the old tax rate percentage");
        type(page, R.id.editTextTextTaxRate1, "10");
        assertError(page, CHANGE_RESULTS, "Please enter the new tax rate percentage");
        type(page, R.id.editTextTextTaxRate2, "15");
        // The new rate is already valid, so 100.5 tests only the upper bound of the old rate.
        type(page, R.id.editTextTextTaxRate1, "100.5");
        assertError(page, CHANGE_RESULTS, "The old tax rate must be between 0 and 100 inclusive");
        type(page, R.id.editTextTextTaxRate1, "10");
        type(page, R.id.editTextTextTaxRate2, "-1");
        assertError(page, CHANGE_RESULTS, "The new tax rate must be between 0 and 100 inclusive");
        type(page, R.id.editTextTextTaxRate2, ".");
        assertError(page, CHANGE_RESULTS, "Please enter a valid number");
        type(page, R.id.editTextTextTaxRate2, "15");
        // Both rates are valid again, so the "Please enter a valid number" message can only come
        // from the price field.
        type(page, R.id.editTextTextOriginalPrice, ".");
        assertError(page, CHANGE_RESULTS, "Please enter a valid number");
    }

    /**
     * The same order of checks holds on both pages. Only the message for an empty price differs
     * between them.
     */
    private void assertBeforeOrAfterErrors(View page, String emptyPriceMessage) {
        assertError(page, BEFORE_AND_AFTER_RESULTS, emptyPriceMessage);
        type(page, R.id.editTextTextOriginalPrice, "100");
        assertError(page, BEFORE_AND_AFTER_RESULTS, "Please enter the tax rate percentage");
        type(page, R.id.editTextTextTaxRate, "101");
        assertError(page, BEFORE_AND_AFTER_RESULTS, "The tax rate must be between 0 and 100 inclusive");
        // −0.5 tests the lower bound, after 101 tested the upper one.
        type(page, R.id.editTextTextTaxRate, "-0.5");
        assertError(page, BEFORE_AND_AFTER_RESULTS, "The tax rate must be between 0 and 100 inclusive");
        type(page, R.id.editTextTextTaxRate, ".");
        assertError(page, BEFORE_AND_AFTER_RESULTS, "Please enter a valid number");
        type(page, R.id.editTextTextTaxRate, "10");
        type(page, R.id.editTextTextOriginalPrice, ".");
        assertError(page, BEFORE_AND_AFTER_RESULTS, "Please enter a valid number");
    }

    /**
     * Clicks Calculate, idles so the dialog appears, checks its message text, then dismisses it
     * before the next click. The final check shows that a failed calculation leaves the result
     * views at their zeros.
     */
    private void assertError(View page, int[] results, String message) {
        page.findViewById(R.id.buttonCalculate).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        assertResults(page, results, "0.0", "0.0", "0.0", "0.0");
    }

    private View show(int position) {
        // A false smoothScroll skips the animation, and the idle that follows completes the page
        // switch so the new fragment is resumed.
        viewPager.setCurrentItem(position, false);
        idle();
        return current().requireView();
    }

    private Fragment current() {
        // Returns the first resumed fragment. This finds the visible page only because the adapter
        // resumes just the current fragment.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed()) {
                return fragment;
            }
        }
        throw new AssertionError("no screen is shown");
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as fragment transactions, listeners and
        // dialog display.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Values beyond inputs.length are ignored. Fewer values than inputs would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static void calculate(View page, int[] inputs, String... values) {
        for (int i = 0; i < inputs.length; i++) {
            type(page, inputs[i], values[i]);
        }
        page.findViewById(R.id.buttonCalculate).performClick();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void assertResults(View page, int[] ids, String... expected) {
        for (int i = 0; i < ids.length; i++) {
            // Each expected value is compared with a trailing newline added, since the result
            // views end their text with one.
            assertEquals(expected[i] + "\n", text(page, ids[i]));
        }
    }
}
