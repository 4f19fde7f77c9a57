/*
 * A spinner that opens a multi-choice dialog instead of a dropdown and shows the chosen names,
 * joined by commas, as its single entry. setItems is expected to run first: it stores the names
 * and listener, sizes selected from the ids and marks the ids found in a comma-separated string.
 * Before that, performClick returns false and shows no dialog. Ticks in the dialog are written
 * into selected, and both OK and cancelling end in onCancel, which rebuilds the text and passes
 * selected to the listener.
 */
package cyroto.mobile.sivifigenerales;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

public class MultiSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

    private List<String> items;
    private List<String> SelectedItems;
    /**
     * Parallel to items by index. It is also handed to the dialog, so its values are the check
     * states shown each time the dialog opens.
     */
    private boolean[] selected;
    private String defaultText;
    private MultiSpinnerListener listener;
    private boolean hasSomethingSelected;

    Context cntxt;

    public MultiSpinner(Context context) {
        super( context );
        cntxt = context;
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super( context, attrs );
        cntxt = context;
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );
        cntxt = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selected[which] = isChecked;
    }

    /**
     * Rebuilds the text from selected. With items A, B, C and A and C ticked, the buffer is "A, C,
     * " and the last two characters are cut, giving "A, C". With all ticked, defaultText is shown
     * instead; with none ticked, the select prompt string is shown.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        hasSomethingSelected = false;
        // refresh text on spinner
        StringBuffer spinnerBuffer = new StringBuffer();
        boolean someUnselected = false;
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                spinnerBuffer.append( items.get( i ) );
                spinnerBuffer.append( ", " );
                hasSomethingSelected = true;
            } else {
                someUnselected = true;
            }
        }
        String spinnerText;
        if (someUnselected) {
            spinnerText = spinnerBuffer.toString();
            if (spinnerText.length() > 2)
                spinnerText = spinnerText.substring( 0, spinnerText.length() - 2 );
        } else {
            spinnerText = defaultText;
        }

        if( !hasSomethingSelected )
            spinnerText = getContext().getString(R.string.msg_seleccione);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>( getContext(),
                android.R.layout.simple_spinner_item, new String[]{spinnerText} );
        setAdapter( adapter );
        // listener is set only by setItems, so this call relies on setItems having run.
        listener.onItemsSelected( selected );
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
        if (items != null) {
            builder.setMultiChoiceItems( items.toArray( new CharSequence[items.size()] ), selected, this );
            // OK vibrates and then cancels the dialog instead of dismissing it, so it passes
            // through onCancel just like back or an outside touch.
            builder.setPositiveButton( android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FuncionesGenerales f = new FuncionesGenerales( cntxt );
                            f.vibra( 75 );
                            dialog.cancel();
                        }
                    } );
            builder.setOnCancelListener( this );
            builder.show();
            return true;
        } else {
            return false;
        }
    }

    public void setItems(List<String> items, List<String> itemsIDs, String selectedItems, String allText, MultiSpinnerListener listener) {
        this.items = items;
        this.defaultText = allText;
        this.listener = listener;

        // none selected by default
        hasSomethingSelected = false;
        // selected is sized from itemsIDs while the text uses items, so the two lists are expected
        // to share length and order.
        selected = new boolean[ itemsIDs.size() ];
        for (int i = 0; i < itemsIDs.size(); i++) {
            selected[ i ] = false;
        }





        String spinnerText = "";

        // IDs are compared after trimming, so "3, 7" matches ids "3" and "7". Names are added in
        // the order of selectedItems, not of the list: with itemsIDs ["7","3"], the text is
        // items[1] then items[0]. A repeated id adds its name twice. A null string shows the combo
        // prompt, while an empty string leaves the text empty unless some id is blank.
        if( selectedItems != null ) {
            String[] selectedIDs = selectedItems.trim().split( "," );
            for (int a = 0; a < selectedIDs.length; a++) {
                for (int b = 0; b < itemsIDs.size(); b++) {
                    if (selectedIDs[ a ].trim().equals( itemsIDs.get( b ).trim() )) {
                        selected[ b ] = true;
                        hasSomethingSelected = true;
                        spinnerText += spinnerText.equals("")?"":", ";
                        spinnerText += items.get( b );
                        break;
                    }
                }
            }
        }
        else{
            spinnerText = getContext().getString(R.string.msg_seleccione_cbo);
        }

        // all text on the spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>( getContext(),
                android.R.layout.simple_spinner_item, new String[]{spinnerText} );
        setAdapter( adapter );
    }

    /**
     * Returns the selected names, not the ids, joined with a bare comma, or "" when none is
     * ticked. Any exception, such as items still being null before setItems, is printed and null
     * is returned.
     */
    public String getSelectedItems()
    {
        try {
            String itemsSelected = "";
            int a = 0;
            for (String item :
                    items) {
                if( selected[a] ) {
                    itemsSelected += item + ",";
                }
                a++;
            }
            if( itemsSelected.compareTo( "" ) != 0 )
            {
                itemsSelected = itemsSelected.substring( 0, itemsSelected.length() - 1 );
            }

            return itemsSelected;
        }
        catch( Exception ex ){
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Same walk as getSelectedItems but returns the names as a list, empty when none is ticked and
     * null on an exception.
     */
    public List<String> getSelectedItemsList()
    {
        try {
            List<String> itemsSelected = new ArrayList<>();
            int a = 0;
            for (String item :
                    items) {
                if (selected[a]) {
                    itemsSelected.add(item);
                }
                a++;
            }
            return itemsSelected;
        }
        catch( Exception ex ){
            ex.printStackTrace();
        }
        return null;
    }

    public boolean hasSomethingSelected()
    {
        return hasSomethingSelected;
    }

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    /**
     * Only items is replaced; selected keeps its old values and size. performClick then shows an
     * empty list, because items is no longer null.
     */
    public void clearItems()
    {
        items = new ArrayList<>();
    }
}
