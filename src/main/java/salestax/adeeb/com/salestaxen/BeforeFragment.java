/*
 * Adds a percentage tax to a pre-tax price and reports the rate, the tax and the total.
 * onCreateView inflates the layout and sets up a decimal-places spinner saved in the default
 * shared preferences under "decimalPlaces". It attaches Calculate and Reset handlers that format
 * their results with that precision. The decimalPlaces field is shared: the spinner listener
 * updates it, and the click handlers read it each time they run. Calculate checks the inputs in
 * order and shows the first error in a dialog; otherwise it multiplies out the tax and fills four
 * report views.
 */
package salestax.adeeb.com.salestaxen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

public class BeforeFragment extends Fragment {

    Spinner spinnerDecimalPlaces;
    /**
     * Precision used in every "%,.Nf" format, taken straight from the spinner position, so
     * position 0 shows whole numbers.
     */
    int decimalPlaces;

    /**
     * Fragments must keep a public no-argument constructor for framework recreation; pass data
     * through newInstance.
     */
    public BeforeFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the message into the arguments bundle under "msg" so it is kept when the fragment is
     * recreated.
     */
    public static BeforeFragment newInstance(String message) {

        BeforeFragment beforeFragment = new BeforeFragment();
        Bundle args = new Bundle();
        args.putString("msg", message);
        beforeFragment.setArguments(args);

        return beforeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager places the returned view in the
        // container.
        final View view = inflater.inflate(R.layout.fragment_before, container, false);

        final EditText editTextTextOriginalPrice = view.findViewById(R.id.editTextTextOriginalPrice);
        final EditText editTextTextTaxRate = view.findViewById(R.id.editTextTextTaxRate);

        final TextView textViewPriceWithTaxReport = view.findViewById(R.id.textViewPriceWithTaxReport);
        final TextView textViewTaxRateReport = view.findViewById(R.id.textViewTaxRateReport);
        final TextView textViewTaxAmountReport = view.findViewById(R.id.textViewTaxAmountReport);
        final TextView textViewPriceBeforeTaxReport = view.findViewById(R.id.textViewPriceBeforeTaxReport);

        // Button Calculate
        Button calculate = view.findViewById(R.id.buttonCalculate);
        // Adds two spaces on each side of the label to widen the button; each inflation creates a
        // new button, so the padding is not repeated.
        calculate.setText("  " + calculate.getText() + "  ");

        // Spinner Decimal Places Preferences
        spinnerDecimalPlaces = view.findViewById(R.id.spinnerDecimal);

        // ArrayAdapter
        ArrayAdapter<String> adapterDecimalPlaces = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.decimalPlaces)) {
            // Both the selected item and the dropdown rows are centered through setCentered.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return setCentered(view);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                return setCentered(view);
            }

            private View setCentered(View view) {
                // android.R.id.text1 is the text view in both platform row layouts used here, so
                // one lookup covers both cases.
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setGravity(Gravity.CENTER);
                return view;
            }
        };

        // Adapter Resource
        adapterDecimalPlaces.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Set Adapter
        spinnerDecimalPlaces.setAdapter(adapterDecimalPlaces);

        spinnerDecimalPlaces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The list position is the precision, so the entries of the decimalPlaces array
                // must be ordered to match.
                decimalPlaces = position;

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Saved asynchronously with apply and read again on the next onCreateView.
                sharedPreferences.edit().putInt("decimalPlaces", decimalPlaces).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Retrieve the saved visual settings and apply to all below
        decimalPlaces = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("decimalPlaces", 1);
        // The default of one decimal place applies until a choice has been saved.
        spinnerDecimalPlaces.setSelection(decimalPlaces);

        // Fill placeholder results
        textViewPriceWithTaxReport.setText(String.format("%,." + decimalPlaces + "f\n", 0.0));
        // Zero placeholders use the precision at creation time, for example "0.0" with the default
        // of one place; later spinner changes show only after Calculate or Reset.
        textViewTaxRateReport.setText(String.format("%,." + decimalPlaces + "f\n", 0.0));
        textViewTaxAmountReport.setText(String.format("%,." + decimalPlaces + "f\n", 0.0));
        textViewPriceBeforeTaxReport.setText(String.format("%,." + decimalPlaces + "f\n", 0.0));

        calculate.setOnClickListener(c -> {

            // Both fields are read on each click, so edits made after creation are picked up.
            String priceBeforeTaxStr = editTextTextOriginalPrice.getText().toString();
            String taxRateStr = editTextTextTaxRate.getText().toString();

            double priceBeforeTax;
            double taxRate;

            double taxAmount;
            double priceWithTax;

            try {
                // The price is checked before the rate, and the range check runs last; each
                // failure shows its own dialog and stops the calculation.
                if (priceBeforeTaxStr.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setTitle("Error");
                    builder.setMessage("Please enter the price before tax");
                    builder.setNeutralButton("OK", null);
                    builder.show();
                } else if (taxRateStr.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setTitle("Error");
                    builder.setMessage("Please enter the tax rate percentage");
                    builder.setNeutralButton("OK", null);
                    builder.show();
                } else if ((Double.parseDouble(taxRateStr) < 0) || (Double.parseDouble(taxRateStr) > 100)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setTitle("Error");
                    builder.setMessage("The tax rate must be between 0 and 100 inclusive");
                    builder.setNeutralButton("OK", null);
                    builder.show();
                } else {
                    // An unparseable price throws here and reaches the catch below.
                    priceBeforeTax = Double.parseDouble(priceBeforeTaxStr);
                    taxRate = Double.parseDouble(taxRateStr);

                    // Example: price 100 and rate 7.5 give tax 100 * 7.5 / 100 = 7.5 and a total
                    // of 107.5.
                    taxAmount = priceBeforeTax * taxRate / 100.0;

                    priceWithTax = priceBeforeTax + taxAmount;

                    // With two decimal places, price 1000 and rate 15 are shown as "1,000.00",
                    // "15.00", "150.00" and "1,150.00" in the order these four lines set them; the
                    // grouping separator follows the default locale.
                    textViewPriceWithTaxReport.setText(String.format("%,." + decimalPlaces + "f\n", priceBeforeTax));
                    textViewTaxRateReport.setText(String.format("%,." + decimalPlaces + "f\n", taxRate));
                    textViewTaxAmountReport.setText(String.format("%,." + decimalPlaces + "f\n", taxAmount));
                    textViewPriceBeforeTaxReport.setText(String.format("%,." + decimalPlaces + "f\n", priceWithTax));

                    // Close Soft Keyboard
                    InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden through the clicked button's window token only when
                    // the calculation succeeds.
                    inputManager.hideSoftInputFromWindow(c.getWindowToken(), 0);
                }
            } catch (NumberFormatException e) {
                // Catches a failed parse of either input, including one from the range check.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle("Error");
                builder.setMessage("Please enter a valid number");
                builder.setNeutralButton("OK", null);
                builder.show();
            }

        });

        Button reset = view.findViewById(R.id.buttonReset);
        // Empties the inputs and writes zeros with whatever precision is selected at the moment of
        // the click.
        reset.setOnClickListener(c -> {
            editTextTextOriginalPrice.setText("");
            editTextTextTaxRate.setText("");

            textViewPriceWithTaxReport.setText(String.format("%,." + decimalPlaces + "f\n", 0.0));
            textViewTaxRateReport.setText(String.format("%,." + decimalPlaces + "f\n", 0.0));
            textViewTaxAmountReport.setText(String.format("%,." + decimalPlaces + "f\n", 0.0));
            textViewPriceBeforeTaxReport.setText(String.format("%,." + decimalPlaces + "f\n", 0.0));

        });
        return view;
    }
}
