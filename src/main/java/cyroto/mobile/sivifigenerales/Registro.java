/*
 * Drives a plague-survey form for one location: on creation it resolves the location from
 * Constants.method (database lookup, QR text or fixed backyard values), shows or hides the form
 * sections, fills the spinners and reloads an earlier record with status "3" for that location if
 * one exists. Saving goes through fnSave, which validates GPS, location and spinners and builds
 * one row per plague toggle into MAP_PLAGAS. It then asks for an observation and writes every row
 * through insertPoint, each of which first upserts the header with status "3". Next it sets the
 * header to status "2", calls sendToServer and, through finished(), resets shared state and opens
 * Seleccion. State is shared through static Constants fields (main_id, ubicacion_id, method,
 * qrRawText) and MAP_LOCAL, which starts as the same map object as Constants.MAP_REG.
 */
package cyroto.mobile.sivifigenerales;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Registro extends Fragment {

    Context cntxt;
    TextView txtVal1, txtVal2, txtVal3, txtVal4, txtVal5, txtVal6, txtVal7, txtVal8;
    TextView tvLat, tvLon, tvAcc, tvDist;
    TextView lblInfoBottom, lblInfoGPS;
    EditText edit;
    Button btnGlobal;
    View rootView;
    Spinner cbo;
    DBHelper dbH;
    FuncionesGenerales func;
    RelativeLayout RL;
    /**
     * mapChkIds maps each generated CheckBox view id to the "id" column of the row it was built
     * from; it is filled by addCheckboxToTableLayout. hideKeyboardOnChange treats the keys of
     * mapSpinDiv as view ids of spinners.
     */
    Map<Integer, Integer> idMap, mapChkIds, mapBtnEd, mapSpinDiv;
    String _htmlval;
    WebView wbv;
    /**
     * Coordinates are shown with up to five decimals, e.g. -99.1234567 prints as "-99.12346";
     * trailing zeros are dropped, so 15.0 prints as "15".
     */
    DecimalFormat format = new DecimalFormat("#.#####");
    DecimalFormat format2 = new DecimalFormat("#.##");
    DecimalFormat format3 = new DecimalFormat("#,###,###.##");
    SimpleDateFormat formatFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    LocationManager mlocManager;
    float accuracy = 10000;
    boolean hasAccuracy = false;

    Map<String, String> MAP_LOCAL, MAP_ATERRIZAJE, MAP_PUNTOS;
    Map<Integer, Map<String, String>> MAP_PLAGAS;
    /**
     * Replaced with a new empty set at the start of each validation.
     */
    Collection<Map<String, String>> Detalles = new HashSet<>();

    HashSet<Integer> hashBotonTiempo, hashParametros;

    long main_id;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            super.onCreate(null);
            // Clears whatever the container already shows so this form replaces it. A null
            // container throws here, and the catch returns null so no view is shown.
            container.removeAllViews();

            rootView = inflater.inflate(R.layout.registro, container, false);
            cntxt = getActivity();

            func = new FuncionesGenerales(cntxt);
            dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

            // MAP_LOCAL and Constants.MAP_REG are the same object from here on, so writes through
            // either name are seen by the other.
            MAP_LOCAL = Constants.MAP_REG;
            func.initializeMapFromTable(Constants.table1, MAP_LOCAL);

            Constants.tab_active = Constants.tab_formulario;
            // Registers this instance by class so other code can reach the live fragment.
            Constants.MAP_FR.put(Registro.class, this);
            // Must run after rootView, func, dbH and MAP_LOCAL are set, since setDefaults reads
            // all of them.
            setDefaults();
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }

        return rootView;
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each with its own alert: GPS
     * enabled, a complete GPS fix, a location id present, that id above 0, good accuracy, then the
     * four spinners. Only after all of them does it rebuild the plague rows and copy the GPS fix
     * into the header map.
     */
    private boolean validateAndSetValues() {
        try {
            boolean v = Constants.hasGPS;
            if(!v){ func.alert(getString(R.string.msg_habilitar_GPS)); return v; }

            v = func.hasAllGPSValues(Constants.MAP_GPS);
            if(!v) { func.alert(getString(R.string.msg_esperando_posicion)); return v; }

            // A missing or empty location id resets the location state, rebuilds the form through
            // setDefaults and asks for a QR scan.
            v = MAP_LOCAL.get(Constants.fld_ubicacion_id) != null && !"".equals(MAP_LOCAL.get(Constants.fld_ubicacion_id));
            if(!v) {
                Constants.ubicacion_id = -1;
                Constants.qrRawText = ""; Constants.method = 0;
                setDefaults();
                func.alert(getString(R.string.msg_error_no_QR));
                return v;
            }

            // A non-numeric id makes Integer.valueOf throw, which falls to the outer catch and its
            // generic alert. The "-1" stored by setTopInfo fails this check.
            v = Integer.valueOf(MAP_LOCAL.get(Constants.fld_ubicacion_id)) > 0;
            if(!v) {
                Constants.ubicacion_id = -1;
                Constants.qrRawText = ""; Constants.method = 0;
                setDefaults();
                func.alert(getString(R.string.msg_error_no_QR));
                return v;
            }

            v = Constants.hasAccuracy;
            if(!v){ func.alert(getString(R.string.msg_precision)); return v; }

            Detalles = new HashSet<>();

            Spinner spin = rootView.findViewById(R.id.cbo_tipo_sitio);
            String  msg = getString(R.string.msg_valida_1);

            // validarSpin receives the spinner, the alert text, the lookup table and the key under
            // which the selection is stored in MAP_LOCAL.
            v = func.validarSpin(spin, msg, "site_type", "site_type_id", MAP_LOCAL);
            if (!v) return v;

            spin = rootView.findViewById(R.id.cbo_cultivo);
            msg = getString(R.string.msg_valida_2);

            v = func.validarSpin(spin, msg, "crops", "crop_id", MAP_LOCAL, "crop_id", "description");
            if (!v) return v;

            spin = rootView.findViewById(R.id.cbo_plagas);
            msg = getString(R.string.msg_valida_3);

            v = func.validarSpin(spin, msg, "cat_plague", "plague_id", MAP_LOCAL);
            // The plague key is dropped from the header map whether the check passed or not, so it
            // never reaches the header row; plague ids are stored per row from the toggle tags
            // instead.
            MAP_LOCAL.remove("plague_id");
            if (!v) return v;

            spin = rootView.findViewById(R.id.cbo_fenologia);
            msg = getString(R.string.msg_valida_4);

            v = func.validarSpin(spin, msg, "cat_fenologias", "phenology_id", MAP_LOCAL);
            if (!v) return v;

            // The plague rows are rebuilt from the toggles on every validation.
            MAP_PLAGAS = new HashMap<>();
            LinearLayout LL = rootView.findViewById(R.id.div_plagas);
            // The chosen phenology id is copied into every plague row and then removed from the
            // header map, so it is stored only on the rows.
            v = getValueFromLinear(LL, MAP_LOCAL.get("phenology_id"));
            MAP_LOCAL.remove("phenology_id");

            // The header gets the GPS fix current at validation time; each plague row gets a fresh
            // fix later in insertPoint.
            func.GPSToMap(MAP_LOCAL);
            return true;
        } catch (Exception ex) { func.alert("Hay un error en las validaciones"); ex.printStackTrace(); return false; }
    }

    private boolean validateAndSetValuesDetalle() {
        try{
            // Builds a new map holding only the current GPS values.
            MAP_PUNTOS = new HashMap<>();
            func.GPSToMap(MAP_PUNTOS);
            return true;
        } catch (Exception ex) { ex.printStackTrace(); return false; }
    }

    private boolean hasAtLeastOnePoint(){
        try{
            // MAP_PLAGAS is null until a validation has run; the resulting exception is caught and
            // reported as false.
            return MAP_PLAGAS.size() > 0;
        }catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private boolean hasAllRequiredPoints(){
        try{
            // Requires an exact match: the count of table2 rows of the current header, under the
            // "> 0" condition passed along, must equal Constants.numeroDeRegistros.
            return dbH.getCountDetallesWithMainId(Constants.table2, "record_general_id", Constants.main_id + "", "> 0") == Constants.numeroDeRegistros;
        }catch (Exception ex){ ex.printStackTrace(); return false; }
    }

    /**
     * Writes the header with the given status. If Constants.main_id is above 0 the row with that
     * id is updated, keeping its creation time; otherwise a new row is inserted and its id is kept
     * in both main_id fields.
     */
    public boolean insertUpdateMain(String status){
        try {
            // The date and time fields are refreshed on every call, so both status writes during a
            // save stamp the header again.
            MAP_LOCAL.put(Constants.nomFecha, func.hoy());
            MAP_LOCAL.put(Constants.nomFechaHora, func.ahora());
            // The creation time is set only when no header exists yet; an update keeps the stored
            // value.
            if(Constants.main_id <= 0) MAP_LOCAL.put(Constants.nomCreated, func.ahora());
            MAP_LOCAL.put(Constants.nomUpdated, func.ahora());
            MAP_LOCAL.put(Constants.nomStatus, status);
            MAP_LOCAL.put(Constants.nomIMEI, func.getIMEI());
            MAP_LOCAL.put("location_id", Constants.ubicacion_id + "");
            // The method column is written as "1" whatever Constants.method holds.
            MAP_LOCAL.put("method", "1");

            MAP_LOCAL.put("year", String.valueOf(func.getCurrentYear()));

            if(Constants.main_id > 0){
                Map<String,String> MAP_updatecondition = new HashMap<>();
                MAP_updatecondition.put("id", String.valueOf(Constants.main_id));

                // The id is taken out so the update does not write the key column, and it is put
                // back after a successful update so the map again carries it.
                if(MAP_LOCAL.containsKey("id")) MAP_LOCAL.remove("id");
                boolean bool = dbH.updateFromMap(Constants.table1, MAP_LOCAL, MAP_updatecondition);

                if (!bool) {
                    func.alert(getString(R.string.msg_error_actualizar));
                    return false;
                }
                MAP_LOCAL.put("id", String.valueOf(Constants.main_id));
                func.alert(getString(R.string.msg_actualizado));
            }else {
                // The new row id goes to both the static and the instance main_id; an id of 0 or
                // below counts as a failed insert. For example, a first call with main_id -1
                // inserts row 42, and later calls in the same save update row 42.
                Constants.main_id = main_id =  func.insertFromMap(dbH, Constants.table1, MAP_LOCAL);
                if (main_id <= 0) {
                    func.alert(getString(R.string.msg_error_insertar));
                    return false;
                }
                func.alert(getString(R.string.msg_insertado));
            }

        } catch (Exception ex) { ex.printStackTrace(); func.alert(getString(R.string.msg_error_insertar)); return false; }
        return true;
    }

    /**
     * Stops at the first plague row that fails. Rows of this record from an earlier save are
     * removed first, so saving again stores each plague once.
     */
    private boolean insert_plagues(){
        try{
            // The plague rows of this header are deleted by record_general_id before any row is
            // inserted.
            dbH.getWritableDatabase().delete(Constants.table3, "record_general_id = ?", new String[]{Constants.main_id + ""});
            for(int plagID : MAP_PLAGAS.keySet()){
                boolean bool = insertPoint(MAP_PLAGAS.get(plagID));
                if(!bool) { return false; }
            }
        }catch (Exception ex){ ex.printStackTrace(); return false; }
        return true;
    }
    public boolean insertPoint(Map<String, String> MAP_POINT){
        try{
            // The header is upserted with status "3" before each row, so the first row of a new
            // record creates the header and its id, and every later row updates it. Each call also
            // shows a success alert.
            boolean bool = insertUpdateMain("3");
            if(!bool) return false;

            long detalle_id ;

            // Each row gets its own GPS fix and is linked to the header through record_general_id.
            func.GPSToMap(MAP_POINT);
            MAP_POINT.put("record_general_id", Constants.main_id + "");
            MAP_POINT.put(Constants.nomStatus, "2");
            MAP_POINT.put(Constants.nomCreated, func.ahora());
            MAP_POINT.put(Constants.nomUpdated, func.ahora());
            detalle_id = func.insertFromMap(dbH,Constants.table3,MAP_POINT);

            if(detalle_id > 0){ return true; }
            else{ func.alert(getString(R.string.msg_error_insertar)); return false; }

        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    public void fnSave(View view){
        try{
            // Validation also fills MAP_PLAGAS, which the next check and the dialog rely on.
            if(validateAndSetValues()){
                if(!hasAtLeastOnePoint()) { func.alert(getString(R.string.msg_error_zero_plagas)); return; }

                final AlertDialog.Builder builder = new AlertDialog.Builder(cntxt);
                LayoutInflater inflater = this.getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.observacion, null);
                final EditText et_obs = dialogLayout.findViewById(R.id.txt_observaciones);
                builder.setView(dialogLayout);
                // Nothing is written until the positive button is pressed; cancel leaves the
                // database unchanged.
                builder.setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(getString(R.string.msg_guardando))
                        .setNegativeButton(getString(R.string.lbl_cancelar), null)
                        .setPositiveButton(getString(R.string.lbl_guardar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The observation goes into the header map before the upserts so
                                // both header writes carry it.
                                MAP_LOCAL.put("observation", et_obs.getText().toString());
                                if(insert_plagues()){
                                    // The header moves from status "3" to "2" only after every
                                    // plague row was stored. If this update fails, finished() is
                                    // not called and the form stays filled.
                                    boolean b = insertUpdateMain("2");
                                    if(b){
                                        // The form is reset and closed whether the send succeeds
                                        // or not; only the message differs.
                                        boolean bs = func.sendToServer(Constants.main_id + "");
                                        if(bs){ func.alert2(getString(R.string.msg_insertado_linea)); finished(); }
                                        else{ func.alert2(getString(R.string.msg_error_no_linea)); finished(); }
                                    }
                                } else { func.alert(getString(R.string.msg_error_insertar)); }
                            }
                        })
                        .show();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void fillFormFromDB(){
        try{
            // The header id comes from Constants.MAP_APP_IDS, which getOldInfo sets just before
            // this is called.
            Cursor cur = dbH.getWithId(Constants.table1, Constants.MAP_APP_IDS.get(Constants.table1) +"");
            if(cur.moveToFirst()){
                // The map is reset to the table's columns first, then every key that matches a
                // cursor column is overwritten; keys with no column keep their reset value.
                func.initializeMapFromTable(Constants.table1, MAP_LOCAL);

                for (String key : MAP_LOCAL.keySet()) {
                    int index = cur.getColumnIndex(key);
                    if(index >= 0)
                        MAP_LOCAL.put(key, cur.getString(cur.getColumnIndex(key)));
                }
            }
            cur.close();
        }catch (Exception ex){ ex.printStackTrace(); }
    }

    /**
     * Both the clickable and enabled states follow the flag; resetForm passes false.
     */
    public void habilitar(boolean flag){
        try{
            Button btn = rootView.findViewById(R.id.btnGuardar);
            if(btn != null){
                btn.setClickable(flag);
                btn.setEnabled(flag);
            }
        }catch (Exception ex){ ex.printStackTrace(); }
    }

    public void setDefaults() {
        try{
            tvLat = rootView.findViewById(R.id.txtLat);
            tvLon = rootView.findViewById(R.id.txtLon);
            tvAcc = rootView.findViewById(R.id.txtAcc);
            tvDist = rootView.findViewById(R.id.txtVal3);
            lblInfoBottom = rootView.findViewById(R.id.lblInfoBottom);
            lblInfoGPS = rootView.findViewById(R.id.lblInfoGPS);

            // The listener updates the latitude, longitude, accuracy and distance text views and
            // the GPS label.
            func.activateLocationListener(this, tvLat,tvLon, tvAcc, tvDist, null, false, lblInfoGPS);

            Constants.MAP_CONTROLS_IDS = new HashMap<>();
            hashParametros = new HashSet<>();

            // The order matters. getValues resolves the location, checkUbicacion uses its id to
            // decide visibility, and resetForm clears the stored header id. setTopInfo then writes
            // the id into MAP_LOCAL, and getOldInfo searches by it and may set the header id
            // again.
            getValues();
            checkUbicacion();
            resetForm(false);
            setButtonListeners();
            setTopInfo();
            getOldInfo();
        }catch (Exception ex){ ex.printStackTrace();}
    }

    /**
     * Looks for a record at this location with status "3" (still open) in the range given by
     * func.hoyMenos(Constants.numDiasRegValido). If found, its values are loaded so it can be
     * continued. Otherwise main_id is -1 and the next save inserts a new header.
     */
    private void getOldInfo() {
        try{
            int id = func.checkIfExistsOnTable(dbH, Constants.table1,
                    func.hoyMenos(Constants.numDiasRegValido),
                    Constants.ubicacion_id + "",
                    "3");

            // resetForm(true) reloads the spinners and selects the values just read from the
            // stored header.
            if(id > 0){
                Constants.MAP_APP_IDS.put(Constants.table1, id);
                Constants.main_id = id;
                fillFormFromDB();
                resetForm(true);
            }else{
                Constants.MAP_APP_IDS.put(Constants.table1, -1);
                Constants.main_id = -1;
            }
        }catch (Exception ex){ ex.printStackTrace(); }
    }

    public  void getValues() {
        try {
            // Method 0 clears the location, 1 and 3 read it from the locations table, 2 parses the
            // scanned QR text and 4 uses fixed values; any other value leaves the location
            // untouched.
            switch (Constants.method) {
                case 0:
                    Constants.ubicacion_id = -1;
                    break;

                case 1: // ir a la base de datos para obtener los datos de la ubicacion
                case 3:
                    Cursor curs;
                    try{
                        curs = dbH.selectRecordFromUbicaciones(Constants.ubicacion_id + "");
                    }catch (Exception e){ e.printStackTrace(); return; }

                    try {
                        if (curs.moveToFirst()) {
                            Constants.ubic_name = curs.getString(curs.getColumnIndex("description"));
                            Constants.ubicacion_lat = curs.getFloat(curs.getColumnIndex("latitude"));
                            Constants.ubicacion_lon = curs.getFloat(curs.getColumnIndex("longitude"));
                        } else {
                            // When no row is found the id becomes -1 and checkUbicacion hides the
                            // form sections at once.
                            func.alert(getString(R.string.edo_no_ubicacion));
                            Constants.ubicacion_id = -1;
                            checkUbicacion();
                        }
                    } finally {
                        if(curs != null)
                            curs.close();
                    }
                    break;

                case 2: // QR, obtener el codigo leido
                    if (Constants.qrRawText.compareTo("") != 0) {
                        // Fields are split on "&": index 0 is the id, 1 the name, 3 the latitude
                        // and 4 the longitude, and index 2 is not read. For example
                        // "12&Farm&x&19.4&-99.1" gives id 12, latitude 19.4 and longitude -99.1.
                        // Text with fewer than five parts throws, and the fields set before the
                        // failure stay as they are.
                        String qrtext[] = Constants.qrRawText.split("&");
                            Constants.ubicacion_id = Integer.valueOf(qrtext[0]);
                            Constants.ubic_name = qrtext[1];
                            Constants.ubicacion_lat = Float.valueOf(qrtext[3]);
                            Constants.ubicacion_lon = Float.valueOf(qrtext[4]);
                    }
                    break;
                case 4:
                    // The coordinates are nonzero, so setTopInfo's zero check passes for this
                    // method.
                    Constants.ubicacion_id = Integer.MAX_VALUE;
                    Constants.ubic_name = getString(R.string.lbl_traspatios);
                    Constants.ubicacion_lat = 15;
                    Constants.ubicacion_lon = -100;
                    break;
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    private void checkUbicacion() {
        try {
            // The sections are shown unless there is no valid location id.
            int visibility = View.VISIBLE;
            String msg = "";

            // A location id of 0 or below hides all four sections and shows the no-location
            // message in the bottom label.
            if (Constants.ubicacion_id <= 0) {
                msg = getString(R.string.edo_no_ubicacion);
                visibility = View.GONE;
            }
            LinearLayout v = rootView.findViewById(R.id.div_gps);
            if(v != null) v.setVisibility(visibility);

            v = rootView.findViewById(R.id.div_main_info);
            if(v != null) v.setVisibility(visibility);

            v = rootView.findViewById(R.id.div_registro);
            if(v != null) v.setVisibility(visibility);

            v = rootView.findViewById(R.id.div_buttons);
            if(v != null) v.setVisibility(visibility);

            TextView info = rootView.findViewById(R.id.lblInfoBottom);
            info.setText(msg);
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    private boolean setTopInfo() {
        try {
            // A latitude or longitude of exactly 0 is treated as missing. The thrown exception
            // only jumps to the catch, which returns false without writing the location id.
            if(Constants.ubicacion_lat == 0 || Constants.ubicacion_lon == 0){
                func.alert(getString(R.string.msg_error_no_QRPosicion));
                throw new EmptyStackException();
            }

            // The id is written under fld_ubicacion_id in both maps, where validateAndSetValues
            // looks for it.
            if(Constants.ubicacion_id > 0) {
                MAP_LOCAL.put(Constants.fld_ubicacion_id,String.valueOf(Constants.ubicacion_id));
                Constants.MAP_REG.put(Constants.fld_ubicacion_id, String.valueOf(Constants.ubicacion_id));

                txtVal1 = rootView.findViewById(R.id.txtVal1);
                txtVal2 = rootView.findViewById(R.id.txtVal2);
                txtVal3 = rootView.findViewById(R.id.txtVal3);

                txtVal1.setText(Constants.ubic_name);
                // Longitude is shown first, then latitude.
                String s = "( " + format.format(Constants.ubicacion_lon) + ", " + format.format(Constants.ubicacion_lat) + " )";
                txtVal2.setText(s);

                return true;
            }else {
                // Clears the location state and stores "-1" as the id, which validateAndSetValues
                // then rejects.
                Constants.ubicacion_id = -1;
                Constants.qrRawText = ""; Constants.method = 0;
                Constants.MAP_REG.put(Constants.fld_ubicacion_id, String.valueOf(Constants.ubicacion_id));
                return false;
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        return false;
    }

    private void resetForm(boolean old) {
        try {
            // Only a fresh form clears the stored header id; a reload keeps the id found by
            // getOldInfo.
            if(! old) Constants.MAP_APP_IDS.put(Constants.table1, -1);

            prepareSpinner(rootView.findViewById(R.id.cbo_tipo_sitio), "site_type_id", "site_type", old);
            prepareSpinner(rootView.findViewById(R.id.cbo_cultivo), "crop_id", "crops", old);
            prepareSpinner(rootView.findViewById(R.id.cbo_fenologia), "phenology_id", "cat_fenologias", old);
            // The multi spinner is only filled; the key and flag passed here are not used to
            // restore a selection.
            prepareMultiSpinner(rootView.findViewById(R.id.cbo_plagas), "plage_id", "cat_plague", old);

            habilitar(false);
        }catch (Exception ex){ ex.printStackTrace(); }
    }

    /**
     * A true flag disables the view and makes it unclickable.
     */
    private void blockView(View view, boolean chk){
        view.setEnabled(! chk);
        view.setClickable(! chk);
    }

    private void resetFormDetalles(boolean old, boolean borrar) {
        try{
            // With borrar true nothing happens; otherwise a reload refreshes the web view with the
            // table2 rows of the current header.
            if(borrar) return;

            if(old) func.updateWebView(wbv, (int)Constants.main_id, Constants.table2);

        }catch (Exception ex){ ex.printStackTrace(); }
    }

    private void prepareSpinner (Spinner spinner, String id, String TABLE, boolean b){
        try{
            if (spinner == null) return;
            func.fillComboFromTable(dbH, TABLE, spinner, true);

            if(Constants.debug) {
                ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
                Random rand = new Random();
                // Picks an index from 1 to count-1 and skips index 0; with 5 items, nextInt(4)+1
                // gives 1 to 4. An adapter with a single item makes nextInt(0) throw, which the
                // catch absorbs.
                int value = rand.nextInt((adapter.getCount() - 1 - 1) + 1) + 1;

                spinner.setSelection(value);
            }

            if(b && MAP_LOCAL.containsKey(id)){
                if(MAP_LOCAL.get(id).compareTo("") != 0){
                    String str = MAP_LOCAL.get(id);
                    // The stored value is an id, so its display text is looked up, upper-cased and
                    // matched against the adapter items; getPosition returns -1 when no item
                    // matches.
                    int pos = ((ArrayAdapter<String>) spinner.getAdapter())
                            .getPosition(dbH.getValorPorID(TABLE, str).toUpperCase());
                    spinner.setSelection(pos);
                }
            }

        }catch (Exception ex){ ex.printStackTrace(); }
    }

    private void prepareMultiSpinner (MultiSpinner spinner, String id, String TABLE, boolean b){
        try{
            func.fillComboFromTable(dbH, TABLE, spinner, false, true, null);
            if (spinner == null) return;
        }catch (Exception ex){ ex.printStackTrace(); }
    }

    /**
     * Walks the layout tree depth-first and appends one row to MAP_PLAGAS for each ToggleButton
     * found. Exact class comparison is used, so subclasses of LinearLayout or ToggleButton are not
     * matched. It returns false on every path; the results are read from MAP_PLAGAS.
     */
    private boolean getValueFromLinear(LinearLayout LL, String fenología) {
        for(int k = 0; k < LL.getChildCount(); k++) {
            //descender en el layout si es otro layout
            if (LL.getChildAt(k).getClass() == LL.getClass()) {
                getValueFromLinear((LinearLayout) LL.getChildAt(k), fenología);
            }
            if (LL.getChildAt(k).getClass() == ToggleButton.class){ //si es un toggleButton, obtener su valor, el tag y avanzar
                ToggleButton tgl = (ToggleButton) LL.getChildAt(k);
                Map<String, String> MAP_PLAGAS_ROW = new HashMap<>();
                func.initializeMapFromTable(Constants.table3, MAP_PLAGAS_ROW);
                MAP_PLAGAS_ROW.put("plague_id", tgl.getTag(R.string.tag_plaga_id).toString());
                // A checked toggle records one positive and zero negatives, and an unchecked one
                // the reverse.
                MAP_PLAGAS_ROW.put("total_positive", tgl.isChecked() ? "1": "0");
                MAP_PLAGAS_ROW.put("total_negative", tgl.isChecked() ? "0": "1");
                MAP_PLAGAS_ROW.put("tot_station_points", "1");
                MAP_PLAGAS_ROW.put("phenology_id",fenología);
                MAP_PLAGAS_ROW.put("created", func.ahora());
                MAP_PLAGAS_ROW.put("station_id", "1");
                MAP_PLAGAS_ROW.put("status", "2");

                // Keys follow discovery order starting at 1; nested calls share the same map, so
                // three toggles get keys 1, 2 and 3 wherever they sit in the tree.
                int key = MAP_PLAGAS.size() + 1;
                MAP_PLAGAS.put(key, MAP_PLAGAS_ROW);
            }
        }
        return false;
    }

    private void addPlagasToCheck(List<String> list) {
        LinearLayout LL = rootView.findViewById(R.id.div_plagas);
        // The toggles are rebuilt from scratch, so any yes/no answers already given are lost when
        // the selection changes.
        LL.removeAllViews();

        // One params object with weight 1 and width 0 is shared by the label and the toggle, so
        // each takes half the row.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        for (String item : list) {
            LinearLayout fila = new LinearLayout(cntxt);

            TextView tv  = new TextView(cntxt);
            tv.setLayoutParams(p);
            tv.setText(item + ":");
            tv.setGravity(Gravity.RIGHT);

            fila.addView(tv);

            ToggleButton tb = new ToggleButton(cntxt);
            tb.setLayoutParams(p);
            tb.setBackgroundDrawable(cntxt.getDrawable(R.drawable.tb_selector));
            tb.setTextOn(getString(R.string.lbl_si));
            tb.setTextOff(getString(R.string.lbl_no));
            tb.setChecked(false);
            tb.setGravity(Gravity.CENTER);
            tb.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            tb.setTextColor(getResources().getColorStateList(R.color.text_color_tb));
            tb.setScaleX(0.8f);
            tb.setScaleY(0.8f);
            // The plague id is looked up by name in cat_plague; getValueFromLinear reads this tag
            // back when building the rows.
            tb.setTag(R.string.tag_plaga_id, dbH.getIDPorValor("cat_plague", item, "name"));
            tb.setTag(R.string.tag_plaga_name, item);

            fila.addView(tb);

            LL.addView(fila);
        }
    }

    /**
     * Lays the table's rows out as checkboxes, len per row; for example 7 rows with len 3 give
     * rows of 3, 3 and 1. A cursor with no rows adds nothing.
     */
    private void addCheckboxToTableLayout(TableLayout TL, final String tabla, final int len) {
        TableRow tableRow = new TableRow(cntxt);
        tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT));

        Cursor curs = dbH.selectFromTabla(tabla);
        try{
            if(curs.moveToFirst()) {
                int i = 0;
                int id;
                mapChkIds = new HashMap<>();

                do {
                    // A full row is added to the table and a new one started; the last, possibly
                    // partial, row is added after the loop.
                    if(i == len){ TL.addView(tableRow); tableRow = new TableRow(cntxt);
                                  tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                                                            TableLayout.LayoutParams.WRAP_CONTENT, 1)); i = 0; }

                    CheckBox chkb = new CheckBox(cntxt);
                    id = View.generateViewId();

                    chkb.setText(curs.getString(curs.getColumnIndex("name")));
                    chkb.setId(id);

                    mapChkIds.put(id, curs.getInt(curs.getColumnIndex("id")));

                    TableRow.LayoutParams p = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                    chkb.setLayoutParams(p);
                    chkb.setChecked(false);

                    tableRow.addView(chkb);
                    i++;
                } while (curs.moveToNext());
                TL.addView(tableRow);
            }
        } finally {
            if(curs != null)
                curs.close();
        }
        return;
    }

    public void setButtonListeners() {
        try{
            Spinner spin = rootView.findViewById(R.id.cbo_cultivo);
            if(spin != null){
                spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String valor = parent.getItemAtPosition(position).toString();
                        // The spinner shows the crop description, so the crop_id is looked up from
                        // that text before querying.
                        String cultivoID = dbH.getIDPorValor("crops", valor, "crop_id", "description");

                        if(cultivoID != null && cultivoID.compareTo("") != 0){
                            // Only plagues linked to the crop with an active relation (status 1)
                            // are listed, ordered by the second column, the plague name.
                            String sql = "SELECT cp.id, cp.name FROM cat_plague cp INNER JOIN rel_crop_plague rel ON rel.plague_id = cp.id AND rel.status = 1 WHERE rel.crop_id = "
                                    + cultivoID + " ORDER BY 2 ";
                            try {
                                Cursor c = dbH.getCursorFromQuery(sql);
                                try{
                                    MultiSpinner msp = rootView.findViewById(R.id.cbo_plagas);
                                    // The old plague list is cleared before filling; a crop with
                                    // no linked plagues leaves it empty and shows an alert.
                                    msp.clearItems();

                                    if (c.moveToFirst()) {
                                        func.fillCombo(msp, c, false, true, null);
                                    } else {
                                        func.alert(getString(R.string.msg_error_no_plaga_para_cultivo));
                                    }
                                } finally { if (c != null) c.close(); }
                            } catch (Exception ex) { ex.printStackTrace(); }
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
                });
            }

            Button btn = rootView.findViewById(R.id.btnGuardar);
            if(btn != null){
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { fnSave(view); }
                });
            }

            MultiSpinner msp = rootView.findViewById(R.id.cbo_plagas);
            if(msp != null){
                msp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        List<String> list = msp.getSelectedItemsList();
                        // An empty selection leaves the toggles from the previous selection in
                        // place.
                        if(list.size() > 0){ addPlagasToCheck(list); }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
                });
            }
        }catch (Exception ex){ ex.printStackTrace(); }
    }

    public void resetSpinnerInsideDiv(LinearLayout LL){
        for (int i = 0; i < LL.getChildCount(); i++) {
            View v = LL.getChildAt(i);
            // instanceof is used here, so subclasses of Spinner and LinearLayout are also reset,
            // and each spinner goes back to index 0.
            if(v instanceof Spinner) { ((Spinner) v).setSelection(0); }
            if(v instanceof LinearLayout){ resetSpinnerInsideDiv((LinearLayout) v); }
        }
    }

    public void setCheckboxSelected(TableLayout TL, boolean v){
        // Only CheckBoxes that are direct children of a TableRow directly under the table are
        // changed.
        for(int i = 0; i < TL.getChildCount(); i++){
            View vv = TL.getChildAt(i);
            if(vv instanceof TableRow){
                TableRow row = (TableRow) vv;
                for(int j = 0; j < row.getChildCount(); j++){
                    View child = row.getChildAt(j);
                    if (child instanceof CheckBox) {
                        ((CheckBox) child).setChecked(v);
                    }
                }
            }
        }
    }

    public void clearTextInsideDiv(LinearLayout LL, String text){
        for (int i = 0; i < LL.getChildCount(); i++) {
            View v = LL.getChildAt(i);
            // Every EditText in the tree, at any depth, gets the same text.
            if(v instanceof EditText) { ((EditText) v).setText(text);  }

            if(v instanceof LinearLayout){
                clearTextInsideDiv((LinearLayout) v, text);
            }
        }
    }

    public void finished(){
        // Clears the stored header id and the location state so setDefaults rebuilds an empty form
        // with method 0, whose sections are hidden, before switching to Seleccion. qrRawText is
        // not cleared here.
        resetForm(false);
        Constants.ubicacion_id = -1;
        Constants.ubicacion_tipo_sitio_id = -1;
        Constants.ubicacion_zona_id = -1;
        Constants.method = 0;
        Constants.main_id = -1;

        setDefaults();
        Seleccion seleccion = new Seleccion();
        func.changeFragment(cntxt,seleccion);
    }

    public void hideKeyboardOnChange(){
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                func.hideSoftKeyboard(v);
                // Returning false lets the spinner still handle the touch after the keyboard is
                // hidden.
                return false;
            }
        };

        for(int ID : mapSpinDiv.keySet()){
            Spinner spin = rootView.findViewById(ID);
            spin.setOnTouchListener(touchListener);
        }
    }
}
