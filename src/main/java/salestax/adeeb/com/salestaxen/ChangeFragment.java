/*
 * Works out how a tax-inclusive price changes when its tax rate moves from an old percentage to a
 * new one. Everything is wired up in onCreateView. A calculate handler reads three input fields,
 * checks them, finds the pre-tax price and writes four formatted results. A reset handler clears
 * the inputs and zeroes the results. The chosen number of decimal places sits in a field shared by
 * the spinner listener and both handlers. It is also saved to the default shared preferences, so
 * it outlasts the fragment.
 */
package salestax.adeeb.com.salestaxen;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

public class ChangeFragment extends Fragment {

    Spinner spinnerDecimalPlaces;
    /**
     * Holds the spinner position, which is used directly as the digit count after the decimal
     * point in every result format.
     */
    int decimalPlaces;

    public ChangeFragment() {
        // Required into create an instance of
        // THIS fragment when system will need it
    }

    /**
     * Packs the given text into the arguments bundle under the key "msg" before returning the new
     * fragment.
     */
    public static ChangeFragment newInstance(String message) {
        ChangeFragment fragment = new ChangeFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_change, container, false);

        final EditText price = rootView.findViewById(R.id.editTextTextOriginalPrice);
        final EditText oldTax = rootView.findViewById(R.id.editTextTextTaxRate1);
        final EditText newTax = rootView.findViewById(R.id.editTextTextTaxRate2);

        final TextView oldTaxAmount = rootView.findViewById(R.id.textViewOldTaxAmount);
        final TextView newTaxAmount = rootView.findViewById(R.id.textViewNewTaxAmount);
        final TextView newPrice = rootView.findViewById(R.id.textViewNewPrice);
        final TextView difference = rootView.findViewById(R.id.textViewDifference);

        Button calculate = rootView.findViewById(R.id.buttonCalculate);
        // Pads the button label with two spaces on each side.
        calculate.setText("  " + calculate.getText() + "  ");

        spinnerDecimalPlaces = rootView.findViewById(R.id.spinnerDecimal);

        // Both the closed spinner and its open rows pass through setCentered, so every entry is
        // shown centred.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(),
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.decimalPlaces)) {
            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return setCentered(super.getView(position, convertView, parent));
            }

            @NonNull
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return setCentered(super.getDropDownView(position, convertView, parent));
            }

            // Looks up android.R.id.text1, the text view id used by both built-in row layouts this
            // adapter inflates.
            private View setCentered(View view) {
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setGravity(Gravity.CENTER);
                return view;
            }
        };

        // getDropDownView in the base adapter inflates this layout for open rows, so it must set
        // before the adapter is attached.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDecimalPlaces.setAdapter(adapter);

        spinnerDecimalPlaces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the selection with apply, which writes in the background, so the next view
                // creation reads the latest choice.
                decimalPlaces = position;
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putInt("decimalPlaces", decimalPlaces).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing
            }
        });

        // Falls back to 1 when no choice has been saved yet.
        decimalPlaces = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("decimalPlaces", 1);
        spinnerDecimalPlaces.setSelection(decimalPlaces);

        // With 2 decimal places this builds "%,.2f\n", so 1234.5 shows as 1,234.50 with grouping
        // separators from the default locale. This format is fixed at view creation, so a later
        // spinner change only shows up on the next calculate or reset.
        String format = "%,." + decimalPlaces + "f" + "\n";
        oldTaxAmount.setText(String.format(format, 0.0));
        newTaxAmount.setText(String.format(format, 0.0));
        newPrice.setText(String.format(format, 0.0));
        difference.setText(String.format(format, 0.0));

        calculate.setOnClickListener(view -> {
                    String original = price.getText().toString();
                    String firstTax = oldTax.getText().toString();
                    String secondTax = newTax.getText().toString();

                    // Any parseDouble below, in the range checks or in the calculation, jumps to
                    // the catch when the text is not a number, so one handler covers every field.
                    try {
                        if (original.isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                            builder.setTitle("Error");
                            builder.setMessage("Please enter the price with tax");
                            builder.setNeutralButton("OK", null);
                            builder.show();
                        } else if (firstTax.isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                            builder.setTitle("Error");
                            builder.setMessage("Please enter the old tax rate percentage");
                            builder.setNeutralButton("OK", null);
                            builder.show();
                        } else if (secondTax.isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                            builder.setTitle("Error");
                            builder.setMessage("Please enter the new tax rate percentage");
                            builder.setNeutralButton("OK", null);
                            builder.show();
                        } else if (Double.parseDouble(firstTax) < 0 || Double.parseDouble(firstTax) > 100) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                            builder.setTitle("Error");
                            builder.setMessage("The old tax rate must be between 0 and 100 inclusive");
                            builder.setNeutralButton("OK", null);
                            builder.show();
                        } else if (Double.parseDouble(secondTax) < 0 || Double.parseDouble(secondTax) > 100) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                            builder.setTitle("Error");
                            builder.setMessage("The new tax rate must be between 0 and 100 inclusive");
                            builder.setNeutralButton("OK", null);
                            builder.show();
                        } else {
                            double priceWithTax = Double.parseDouble(original);
                            double oldTaxRate = Double.parseDouble(firstTax);
                            double newTaxRate = Double.parseDouble(secondTax);
                            // Strips the old tax out of the tax-inclusive price, which is the same as
                            // priceWithTax / (1 + oldTaxRate/100). For example, 110 at 10% gives
                            // 110 - 100 * 0.1 = 100.
                            double priceBeforeTax = priceWithTax - (priceWithTax / (1 + (oldTaxRate / 100))) * (oldTaxRate / 100);
                            // The new tax is applied to the pre-tax price. Continuing the 110 at
                            // 10% example with a new rate of 5%: 100 * 0.05 = 5, which gives a new
                            // price of 105.
                            double newTaxValue = priceBeforeTax * (newTaxRate / 100);
                            double newPriceWithTax = priceBeforeTax + newTaxValue;

                            String decimal = "%,." + decimalPlaces + "f" + "\n";
                            // The old tax amount is recomputed from priceBeforeTax rather than stored.
                            // It equals priceWithTax - priceBeforeTax, which is 10 in the example
                            // above.
                            oldTaxAmount.setText(String.format(decimal, priceBeforeTax * (oldTaxRate / 100)));
                            newTaxAmount.setText(String.format(decimal, newTaxValue));
                            newPrice.setText(String.format(decimal, newPriceWithTax));
                            // Old price minus new price is positive when the tax fell: 110 - 105 =
                            // 5 in the example. It is negative when the new rate is higher.
                            difference.setText(String.format(decimal, priceWithTax - newPriceWithTax));

                            // The keyboard is hidden only after a successful calculation, using
                            // the window token of the clicked button. On an error dialog it stays
                            // open for editing.
                            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    } catch (NumberFormatException e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setTitle("Error");
                        builder.setMessage("Please enter a valid number");
                        builder.setNeutralButton("OK", null);
                        builder.show();
                    }
                }
        );
        // Empties the three inputs and sets every result back to zero, using the current
        // decimalPlaces so the digit count matches the latest spinner choice.
        Button reset = rootView.findViewById(R.id.buttonReset);
        reset.setOnClickListener(view -> {
            price.setText("");
            oldTax.setText("");
            newTax.setText("");
            String decimal = "%,." + decimalPlaces + "f" + "\n";
            oldTaxAmount.setText(String.format(decimal, 0.0));
            newTaxAmount.setText(String.format(decimal, 0.0));
            newPrice.setText(String.format(decimal, 0.0));
            difference.setText(String.format(decimal, 0.0));
        });

        return rootView;
    }
}
