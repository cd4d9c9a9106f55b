/*
 * Works out the pre-tax price and the tax contained in a price that already includes tax.
 * onCreateView inflates the layout and sets up a decimal-places spinner whose position is saved in
 * the default shared preferences under "decimalPlaces". It also attaches Calculate and Reset click
 * handlers. The decimalPlaces field is the state these parts share: the spinner listener writes
 * it, and each formatted result reads it at the moment it is formatted. Calculate checks the two
 * inputs in a fixed order and shows an error dialog on the first failure; otherwise it divides the
 * rate out and fills four report views.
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

public class AfterFragment extends Fragment {

    Spinner spinnerDecimalPlaces;
    /**
     * Number of digits after the decimal point in every "%,.Nf" format; it is the selected spinner
     * position, so position 0 means whole numbers.
     */
    int decimalPlaces;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments go through newInstance instead.
     */
    public AfterFragment() {
        // Required empty public constructor
    }


    /**
     * Puts the message in the argument bundle under "msg", which the framework keeps with the
     * fragment when it is recreated.
     */
    public static AfterFragment newInstance(String message) {
        AfterFragment fragment = new AfterFragment();
        Bundle args = new Bundle();
        args.putString("msg", message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_after, container, false);

        final EditText editTextTextOriginalPrice = view.findViewById(R.id.editTextTextOriginalPrice);
        final EditText editTextTextTaxRate = view.findViewById(R.id.editTextTextTaxRate);

        final TextView textViewPriceWithTaxReport = view.findViewById(R.id.textViewPriceWithTaxReport);
        final TextView textViewTaxRateReport = view.findViewById(R.id.textViewTaxRateReport);
        final TextView textViewTaxAmountReport = view.findViewById(R.id.textViewTaxAmountReport);
        final TextView textViewPriceBeforeTaxReport = view.findViewById(R.id.textViewPriceBeforeTaxReport);

        // Button Calculate
        Button calculate = view.findViewById(R.id.buttonCalculate);
        // Pads the label with two spaces on each side to widen the button; the button is freshly
        // inflated on each call, so the padding does not build up.
        calculate.setText("  " + calculate.getText() + "  ");

        // Spinner Decimal Places Preferences
        spinnerDecimalPlaces = view.findViewById(R.id.spinnerDecimal);

        // ArrayAdapter
        ArrayAdapter<String> adapterDecimalPlaces = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.decimalPlaces)) {
            // The closed spinner and its dropdown rows go through the same centering helper.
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
                // Both simple_list_item_1 and simple_spinner_dropdown_item keep their text in
                // android.R.id.text1, so this lookup works for either kind of row.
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

                // The position doubles as the precision, so the order of the decimalPlaces string
                // array decides what each entry means.
                decimalPlaces = position;

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // apply writes in the background; the next onCreateView reads the value back from
                // the same key.
                sharedPreferences.edit().putInt("decimalPlaces", decimalPlaces).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Retrieve the saved visual settings and apply to all below
        decimalPlaces = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("decimalPlaces", 1);
        // When nothing has been saved yet, the default of one decimal place is used.
        spinnerDecimalPlaces.setSelection(decimalPlaces);

        // Fill placeholder results
        textViewPriceWithTaxReport.setText(String.format("%,." + decimalPlaces + "f\n", 0.0));
        // With decimalPlaces 2, 0.0 is shown as "0.00" plus a newline; these texts are not
        // reformatted when the spinner changes, only on the next Calculate or Reset.
        textViewTaxRateReport.setText(String.format("%,." + decimalPlaces + "f\n", 0.0));
        textViewTaxAmountReport.setText(String.format("%,." + decimalPlaces + "f\n", 0.0));
        textViewPriceBeforeTaxReport.setText(String.format("%,." + decimalPlaces + "f\n", 0.0));

        // Make Calculation
        calculate.setOnClickListener(c -> {

            // Read on each click, so the handler sees the current input.
            String priceWithTaxStr = editTextTextOriginalPrice.getText().toString();
            String taxRateStr = editTextTextTaxRate.getText().toString();

            double priceWithTax;
            double taxRate;

            double taxBase;

            double priceBeforeTax;


            try {
                // Checks run in the order price, rate, range, and only the first failing check
                // shows a dialog.
                if (priceWithTaxStr.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setTitle("Error");
                    builder.setMessage("Please enter the price with tax");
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
                    // A non-numeric price throws here and is caught below.
                    priceWithTax = Double.parseDouble(priceWithTaxStr);
                    taxRate = Double.parseDouble(taxRateStr);

                    // Divide the tax rate out of the price with tax
                    taxBase = priceWithTax / ((taxRate / 100.0) + 1.0);

                    // Calculate Price before Tax
                    priceBeforeTax = priceWithTax - taxBase * taxRate / 100.0;

                    // Example: price 115 and rate 15 give taxBase 115 / 1.15 = 100, then
                    // priceBeforeTax 115 - 100 * 0.15 = 100, then tax 100 * 15 / 100 = 15; the two
                    // steps reduce to price / (1 + rate / 100).
                    textViewPriceWithTaxReport.setText(String.format("%,." + decimalPlaces + "f\n", priceWithTax));
                    textViewTaxRateReport.setText(String.format("%,." + decimalPlaces + "f\n", taxRate));
                    // The tax is recomputed from the pre-tax price, which gives the same value as
                    // priceWithTax minus priceBeforeTax, up to rounding.
                    textViewTaxAmountReport.setText(String.format("%,." + decimalPlaces + "f\n", priceBeforeTax * taxRate / 100.0));
                    textViewPriceBeforeTaxReport.setText(String.format("%,." + decimalPlaces + "f\n", priceBeforeTax));

                    // Close Soft Keyboard
                    InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard only after a successful calculation, using the button's
                    // window token; the error paths leave it open.
                    inputManager.hideSoftInputFromWindow(c.getWindowToken(), 0);
                }
            } catch (NumberFormatException e) {
                // Any price or rate that cannot be parsed ends here, because every parse in the
                // try block is covered by this catch.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle("Error");
                builder.setMessage("Please enter a valid number");
                builder.setNeutralButton("OK", null);
                builder.show();
            }

        });

        // Reset
        Button reset = view.findViewById(R.id.buttonReset);
        // Clears both inputs and resets the reports to zero using the current decimalPlaces, which
        // includes any spinner change made since the view was created.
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
