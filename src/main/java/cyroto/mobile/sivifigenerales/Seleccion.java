/*
 * Lets the user pick the place a new record belongs to, then opens the matching registration form.
 * onCreateView builds the helpers and registers the fragment. setDefaults then starts the location
 * listener, fills the spinner from cat_locations, wires the three buttons and shows how many
 * catalog locations exist. A spinner pick and the backyard button each write the location type,
 * method and ubicacion_id into static Constants fields, and resetRegistro reads that type to
 * choose which form replaces this fragment. The QR button only launches a scanner from the hosting
 * activity.
 */
package cyroto.mobile.sivifigenerales;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;

public class Seleccion extends Fragment {
    View rootView;
    Context cntxt;
    DBHelper dbH;
    TextView tvLat, tvLon, tvAcc, lblInfoBottom;
    FuncionesGenerales func;
    ListView lv;
    boolean conListener = false;
    String fldTabla = "description";
    Spinner cbo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            this.rootView = inflater.inflate(R.layout.seleccion, container, false);
            lv = rootView.findViewById(R.id.listPoints);
            // The hosting activity is the context for the helpers and the database, and fnLeerQr
            // later casts it to AppCompatActivity.
            cntxt = this.getActivity();
            func = new FuncionesGenerales(cntxt);
            dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
            // Registers this fragment under its tab and marks the tab as active. Other screens read
            // tab_active to decide what to refresh.
            Constants.MAP_FR.put(Constants.tab_seleccion, this);
            Constants.tab_active = Constants.tab_seleccion;
            func.resetMaps();
            // setDefaults reads rootView, func and dbH, so it has to run after they are assigned
            // above.
            setDefaults();
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setDefaults() {
        try {
            tvLat = rootView.findViewById(R.id.txtLat);
            tvLon = rootView.findViewById(R.id.txtLon);
            tvAcc = rootView.findViewById(R.id.txtAcc);
            lblInfoBottom = rootView.findViewById(R.id.lblInfoBottom);
            // This is the same list view found in onCreateView; looking it up again lets
            // setDefaults work on its own once rootView exists.
            lv = rootView.findViewById(R.id.listPoints);
            func.hideSoftKeyboard(tvLat);
            // Hands this fragment, the latitude, longitude and accuracy labels, the list and the
            // bottom label to the location listener that FuncionesGenerales sets up.
            func.activateLocationListener(this, tvLat, tvLon, tvAcc, null, lv, true, lblInfoBottom);
            // Comma-joined column list for fillComboFromTable, with the location id column first
            // and description second.
            String fldValue = Constants.fld_ubicacion_id + ",description";
            cbo = rootView.findViewById(R.id.spin_list);
            func.fillComboFromTable(dbH, "cat_locations", cbo, fldValue, true);
            // Position 0 is set without animation before the listener is attached. The listener
            // ignores position 0 anyway, so this starting selection never opens a form.
            cbo.setSelection(0, false);
            listenerToSpinner(cbo);
            // With false, resetRegistro takes no branch, so nothing is opened while the screen is
            // being set up.
            resetRegistro(false);
            setButtonListeners();
            updateList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the spinner's dropdown as if it had been tapped, so one of its entries can be picked.
     */
    public void fnListAll(View v) {
        try {
            cbo = rootView.findViewById(R.id.spin_list);
            cbo.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backyard entry uses the non-commercial location type, method 4 and ubicacion_id 0. This
     * opens Registro with no catalog location attached.
     */
    public void fnTraspatios(View v) {
        try {
            Constants.var_location_type = Constants.VAL_LOCATION_TYPE_NO_COMERCIAL;
            Constants.method = 4;
            Constants.ubicacion_id = 0;
            resetRegistro(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fnLeerQr(View v) {
        try {
            // The integrator is built from the activity, so the scan result goes back to the
            // activity rather than to this fragment. If the context is not an AppCompatActivity,
            // the cast fails and the error is only logged.
            IntentIntegrator intentIntegrator = new IntentIntegrator((AppCompatActivity) cntxt);
            // Any barcode format is accepted, the screen may rotate with the device, and the
            // scanned image is kept with the result.
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            intentIntegrator.setBeepEnabled(true);
            intentIntegrator.setOrientationLocked(false);
            intentIntegrator.setBarcodeImageEnabled(true);

            intentIntegrator.initiateScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the nearby-location list depending on how many rows cat_locations has.
     */
    private void updateList() {
        TextView lblUbicListTitle = rootView.findViewById(R.id.lblUbicInfo);
        TextView lblUbicTitle = rootView.findViewById(R.id.lblTitleUbic);

        // The title text gets Constants.distLat through the string resource's format argument.
        String strTitulo = getString(R.string.lblUbicCercanas, Constants.distLat);

        lblUbicTitle.setText(strTitulo);
        try {
            // The count comes from column 0 of the cursor's first row. For example, 12 shows the
            // list and the title with a message built from 12, while 0 hides both and shows the
            // no-locations message in the error colour. If the cursor has no row, the labels keep
            // their old text and the cursor is still closed.
            Cursor c = dbH.getCountFromTable("cat_locations", true);
            int intNumUbic = 0;
            if (c.moveToFirst()) {
                intNumUbic = c.getInt(0);
                if (intNumUbic > 0) {
                    lv.setVisibility(View.VISIBLE);
                    lblUbicTitle.setVisibility(View.VISIBLE);
                    lblUbicListTitle.setText(getString(R.string.lblUbicInfo, intNumUbic));
                    lblUbicListTitle.setTextColor(getResources().getColor(R.color.info_text));
                } else {
                    lv.setVisibility(View.GONE);
                    lblUbicTitle.setVisibility(View.GONE);
                    lblUbicListTitle.setText(getString(R.string.msg_no_ubicaciones));
                    lblUbicListTitle.setTextColor(getResources().getColor(R.color.error_color));
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the exception's own message is shown in the label, in the error colour.
            lblUbicListTitle.setText(e.getMessage());
            lblUbicListTitle.setTextColor(getResources().getColor(R.color.error_color));
        }
    }

    /**
     * Acts only when boolOpen is true. A commercial location opens Registro_comercial, a
     * non-commercial one opens Registro, and any other type does nothing. The selected menu item
     * is unchecked before the fragment is swapped.
     */
    public void resetRegistro(boolean boolOpen) {
        if (boolOpen) {
            // Constants.var_location_type must already be set by the caller, as fnTraspatios and
            // the spinner listener do just before they call with true.
            switch (Constants.var_location_type) {
                case Constants.VAL_LOCATION_TYPE_NO_COMERCIAL:
                    Fragment fragment = new Registro();
                    if (fragment != null) {
                        if (Constants.selectedItem != null) {
                            Constants.selectedItem.setChecked(false);
                        }
                        func.changeFragment(cntxt, fragment);
                    }
                    break;
                case Constants.VAL_LOCATION_TYPE_COMERCIAL:
                    Fragment frComercios = new Registro_comercial();
                    if (frComercios != null) {
                        if (Constants.selectedItem != null) {
                            Constants.selectedItem.setChecked(false);
                        }
                        func.changeFragment(cntxt, frComercios);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each listener forwards its click to the fn method of the same name.
     */
    public void setButtonListeners() {
        rootView.findViewById(R.id.btnListAll)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        fnListAll(view);
                    }
                });
        rootView.findViewById(R.id.btnTraspatios)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        fnTraspatios(view);
                    }
                });
        rootView.findViewById(R.id.btnLeerQr)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        fnLeerQr(view);
                    }
                });
    }

    public void listenerToSpinner(Spinner spinner) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // Position 0 is skipped; any other position is looked up by its displayed text.
                if (arg2 != 0) {
                    try {
                        // Both sides are lowercased, so the match ignores case: a displayed
                        // "Market North" is compared as "market north". If several rows share a
                        // description, the first row returned is used.
                        String strQryLocation = "SELECT " + Constants.fld_ubicacion_id + " FROM cat_locations WHERE lower(description) = ?";
                        // try-with-resources closes the cursor whether or not a row matches.
                        try (Cursor cursor1 = dbH.getWritableDatabase().rawQuery(strQryLocation, new String[]{arg0.getItemAtPosition(arg2).toString().toLowerCase()});) {
                            // Only a match changes state: the location becomes commercial with
                            // method 3 and the row's id, and resetRegistro then opens
                            // Registro_comercial. Without a match nothing is set and the screen
                            // stays as it is.
                            if (cursor1.moveToFirst()) {
                                Constants.var_location_type = Constants.VAL_LOCATION_TYPE_COMERCIAL;
                                Constants.method = 3;
                                // If the id column is absent, getColumnIndex gives -1 and getInt
                                // throws. The error is only logged, after the type and method have
                                // already been set and before any navigation.
                                Constants.ubicacion_id = cursor1.getInt(cursor1.getColumnIndex(Constants.fld_ubicacion_id));
                                resetRegistro(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // When the spinner loses its selection, the shared selection state is cleared:
                // method becomes 0, the location, site type and zone ids become -1, and the QR
                // text becomes empty.
                Constants.method = 0;
                Constants.ubicacion_id = -1;
                Constants.qrRawText = "";
                Constants.ubicacion_tipo_sitio_id = -1;
                Constants.ubicacion_zona_id = -1;
            }
        });
    }
}
