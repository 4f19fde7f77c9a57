package cyroto.mobile.sivifigenerales;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Screen for a commercial-site record. It holds a general record (Constants.table1), its stations
 * (Constants.table3) and one detail row per repetition (Constants.table2). State is shared with
 * other screens through static fields of Constants.
 */
public class Registro_comercial extends Fragment {

    View rootView;
    EditText edit;
    LocationManager mlocManager;
    TextView tvLat, tvLon, tvAcc, tvDist, lblInfoBottom, lblInfoGPS;
    RelativeLayout RL;
    Map<String, String> MAP_LOCAL, MAP_STATION;
    FuncionesGenerales func;
    Spinner cbo;
    DBHelper dbH;
    Context cntxt;
    WebView wbv;
    String _htmlval;
    DecimalFormat format = new DecimalFormat("#.#####");
    DecimalFormat format2 = new DecimalFormat("#.##");
    /**
     * format3 groups thousands and keeps up to two decimals, so 1234567.891 becomes
     * "1,234,567.89".
     */
    DecimalFormat format3 = new DecimalFormat("#,###,###.##");
    SimpleDateFormat formatFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    float accuracy = 10000;
    boolean hasAccuracy = false;
    HashSet<Integer> hashParametros, hashBotonTiempo;
    long main_id, station_id;
    TextView txtVal1, txtVal2, txtVal3, txtVal4, txtVal5, txtVal6, txtVal7, txtVal8;
    Collection<Map<String, String>> Detalles = new HashSet<>();
    Map<Integer, Integer> mapSpinDiv, mapChkIds, MAP_IDS_STATIONS;
    Button btnGlobal;

    Map<Integer, Map<String, String>> MAP_PLAGAS;

    Map<Integer, Integer> mapBtnEd;//Mapa de botones y campos de edición correspondientes

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            super.onCreate(null);//Para que no use los fragmentos salvados
            // Views left in the container are removed before inflating. A null container throws
            // here, and the method returns null.
            container.removeAllViews();
            rootView = inflater.inflate(R.layout.registro_comercial, container, false);

            cntxt = getActivity();
            func = new FuncionesGenerales(cntxt);
            dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

            //Usaré la tabla de inserciones generadas en Configuración
            // MAP_LOCAL becomes the same object as Constants.MAP_REG, not a copy, so every put on
            // MAP_LOCAL is also seen through Constants.MAP_REG.
            MAP_LOCAL = Constants.MAP_REG;
            func.initializeMapFromTable(Constants.table1, MAP_LOCAL);

            Constants.tab_active = Constants.tab_formulario_comercial;
            Constants.MAP_FR.put(Registro_comercial.class, this);
            setDefaults();
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any error during setup leaves the fragment without a view.
        return null;
    }//onCreateView

    /**
     * Checks GPS, location, accuracy and density for the general record. It stops at the first
     * failure, which has already been shown to the user.
     */
    private boolean validateAndSetValues() {
        boolean has = false;
        try {
            //Antes de validar nada, validar si hay GPS para sitio de muestreo
            has = Constants.hasGPS;
            if (!has) {
                func.alert(getString(R.string.msg_habilitar_GPS));
                return false;
            }//Si no tiene GPS todo lo demás no debe considerarse

            //Validar si hay datos válidos de GPS
            has = func.hasAllGPSValues(Constants.MAP_GPS);
            if (!has) {
                func.alert(getString(R.string.msg_esperando_posicion));
                return false;
            }//Si no hay datos de GPS, todo lo demás no debe considerarse

            //Otorga error si la ubicación no ha sido establecida
            has = MAP_LOCAL.get(Constants.fld_ubicacion_id) != null && !"".equals(MAP_LOCAL.get(Constants.fld_ubicacion_id));
            if (!has) {
                Constants.ubicacion_id = -1;
                Constants.qrRawText = "";
                Constants.method = 0;

                setDefaults();
                func.alert(getString(R.string.msg_error_no_QR));
                return false;
            }//Si la ubicación no ha sido establecida, no procede

            // Non-numeric text throws here and ends in the catch, which alerts and returns false.
            has = Integer.valueOf(MAP_LOCAL.get(Constants.fld_ubicacion_id)) > 0;
            if (!has) {
                Constants.ubicacion_id = -1;
                Constants.qrRawText = "";
                Constants.method = 0;
                setDefaults();
                func.alert(getString(R.string.msg_error_no_QR));
                return false;
            }//Si la ubicación no ha sido establecida, no procede

            //Validar que la precisión sea válida
            has = Constants.hasAccuracy;
            if (!has) {
                func.alert(getString(R.string.msg_precision));
                return false;
            }//Si el móvil no cuenta con una precisión válida no continuar

            //La colección de detalles (valores para insertar en la tabla de detalle)
            Detalles = new HashSet<Map<String, String>>();

            edit = rootView.findViewById(R.id.txt_densidad);
            has = func.validaEditTextMin(edit, getString(R.string.msg_valida_6), 0, MAP_LOCAL, "density");
            if (!has) {
                return false;
            }

            //Los datos de GPS de ahora en MAP_LOCAL (tabla general)
            func.GPSToMap(MAP_LOCAL);
        } catch (Exception e) {
            func.alert("Hay un error en las validaciones");
            e.printStackTrace();
            has = false;
        }
        return has;
    }//validateAndSetValues

    /**
     * Builds MAP_STATION and one Detalles map per repetition field. It fails on the first
     * unselected spinner or empty field.
     */
    private boolean validateAndSetValuesDetalle() {
        boolean ok;
        try {
            //El mapa de detalles (estaciones) ya que cada vez se usa el map de la tabla de estaciones
            MAP_STATION = new HashMap<>();
            // The set is emptied and rebuilt on every call, so it only holds the rows of the point
            // being saved.
            Detalles.clear();
            //Reinicia los valores
            func.initializeMapFromTable(Constants.table3, MAP_STATION);

            //Los valores por estación y repetición
            //Plaga
            Spinner spinner = rootView.findViewById(R.id.cbo_plagas);
            ok = func.validarSpin(spinner, getString(R.string.msg_valida_3), "cat_plague", "plague_id", MAP_STATION);
            if (!ok) {
                return false;
            }//Mostrar error

            //La fenología seleccionada (estación)
            Spinner spinnerFenologia = rootView.findViewById(R.id.cbo_fenologia);
            ok = func.validarSpin(spinnerFenologia, getString(R.string.msg_valida_4), "cat_fenologias", "phenology_id", MAP_STATION);
            if (!ok) {
                return false;
            }//Mostrar error


            Iterator<Integer> itID = MAP_IDS_STATIONS.keySet().iterator();
            while (itID.hasNext()) {
                //Qué tipo de campo es
                int idEvento = itID.next();
                // A new map per field is needed because Detalles is a HashSet of maps, and maps
                // with equal contents count as one element. The "secuence" value (the repetition
                // number) is what keeps each row distinct.
                Map<String, String> MAP_LOCAL_PLAGAS = new HashMap<>();//Lo quita y lo vuelve a poner con cada repetición
                func.initializeMapFromTable(Constants.table2, MAP_LOCAL_PLAGAS);

                // This must agree with the grid that createGrid built from the same constant.
                // VAL_NUMERO means EditText cells; any other value is read as ToggleButton cells.
                if (Constants.var_tipo_campo == Constants.VAL_NUMERO) {//Edit text
                    EditText ed = rootView.findViewById(idEvento);
                    //Si ya tiene un valor
                    if (ed.getText().toString().compareTo("") == 0) {//No, mostrar error
                        func.alert(getString(R.string.msg_valida_5, MAP_IDS_STATIONS.get(idEvento)));
                        ed.requestFocus();
                        return false;
                    } else {//Sí
                        // Passing the text through Integer normalizes it, so "007" is stored as
                        // "7". Non-numeric text throws, and the catch returns false.
                        MAP_LOCAL_PLAGAS.put("value", Integer.valueOf(ed.getText().toString()).toString());
                    }
                } else {//Toggle button
                    ToggleButton tb = rootView.findViewById(idEvento);
                    MAP_LOCAL_PLAGAS.put("value", tb.isChecked() ? "1" : "0");
                }


                MAP_LOCAL_PLAGAS.put("record_general_id", String.valueOf(main_id));
                MAP_LOCAL_PLAGAS.put("record_station_id", String.valueOf(station_id));
                MAP_LOCAL_PLAGAS.put("secuence", String.valueOf(MAP_IDS_STATIONS.get(idEvento)));
                MAP_LOCAL_PLAGAS.put("status", "2");
                MAP_LOCAL_PLAGAS.put("datetime_cel", func.ahora());
                MAP_LOCAL_PLAGAS.put("created", func.ahora());
                MAP_LOCAL_PLAGAS.put("modified", func.ahora());
                Detalles.add(MAP_LOCAL_PLAGAS);
            }//for repetitions

            MAP_STATION.put("record_general_id", String.valueOf(Constants.main_id));//El record general anterior
            func.GPSToMap(MAP_STATION);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean hasAtLeastOnePoint() {
        try {
            return (dbH.getCountDetallesWithMainId(Constants.table3, "record_general_id", String.valueOf(Constants.main_id), "> 0") > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean hasAllRequiredPoints() {
        try {
            // Only equality with var_num_stations counts as complete. The count is of station rows
            // whose record_general_id is Constants.main_id.
            return (dbH.getCountDetallesWithMainId(Constants.table3, "record_general_id", String.valueOf(Constants.main_id), "> 0") == Constants.var_num_stations);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Saves MAP_LOCAL as the general record with the given status, stamping dates, device and
     * sampling data first. An update keeps the record's creation time.
     */
    public boolean insertUpdateMain(String status) {
        try {
            func.GPSToMap(MAP_LOCAL);
            MAP_LOCAL.put(Constants.nomFecha, func.hoy());
            MAP_LOCAL.put(Constants.nomFechaHora, func.ahora());
            if (Constants.main_id <= 0) MAP_LOCAL.put(Constants.nomCreated, func.ahora());
            MAP_LOCAL.put(Constants.nomUpdated, func.ahora());
            MAP_LOCAL.put(Constants.nomStatus, status);
            MAP_LOCAL.put(Constants.nomIMEI, func.getIMEI());

            MAP_LOCAL.put("location_id", String.valueOf(Constants.ubicacion_id));
            MAP_LOCAL.put("method", "1");
            MAP_LOCAL.put("year", String.valueOf(func.getCurrentYear()));
            MAP_LOCAL.put("crop_id", String.valueOf(Constants.qrCultivoID));
            MAP_LOCAL.put("site_type_id", "-100");//Para indicar que es comercial
            MAP_LOCAL.put("sampling_method_id", String.valueOf(Constants.var_sampling_method));


            // Update or insert is decided from Constants.main_id. On update the field main_id is
            // not touched, so this relies on getOldInfo having set both to the same value.
            if (Constants.main_id > 0) {//Update
                Map<String, String> MAP_IDS = new HashMap<>();
                MAP_IDS.put("id", String.valueOf(Constants.main_id));
                // The id goes only into the WHERE map. It is taken out of the values so the update
                // does not write the key column, and it is put back after a successful update.
                if (MAP_LOCAL.containsKey("id")) {
                    MAP_LOCAL.remove("id");
                }

                boolean ok = dbH.updateFromMap(Constants.table1, MAP_LOCAL, MAP_IDS);
                if (!ok) {
                    func.alert(getString(R.string.msg_error_actualizar));
                    return false;
                }

                MAP_LOCAL.put("id", String.valueOf(Constants.main_id));
                func.alert(getString(R.string.msg_actualizado));
            } else {//Insert
                // Both the field and the shared constant take the new row id. insertUpdateStation
                // reads the field, while the point counts and sendToServer read the constant.
                main_id = func.insertFromMap(dbH, Constants.table1, MAP_LOCAL);
                Constants.main_id = main_id;
                if (main_id <= 0) {
                    func.alert(getString(R.string.msg_error_insertar));
                    return false;
                }
                func.alert(getString(R.string.msg_insertado));
            }
        } catch (Exception e) {
            e.printStackTrace();
            func.alert(getString(R.string.msg_error_insertar));
            return false;
        }
        return true;
    }//insertUpdateMain

    /**
     * Saves MAP_STATION under the current main_id with the given status.
     */
    public boolean insertUpdateStation(String status) {
        try {
            //Datos que están en el MAP_STATION
            MAP_STATION.put(Constants.nomCreated, func.ahora());
            MAP_STATION.put(Constants.nomUpdated, func.ahora());
            MAP_STATION.put(Constants.nomStatus, status);
            // This overwrites the record_general_id set in validateAndSetValuesDetalle with the
            // field main_id, which insertUpdateMain has just set when the general record was new.
            MAP_STATION.put("record_general_id", String.valueOf(main_id));

            if (station_id > 0) {//Update
                Map<String, String> MAP_IDS = new HashMap<>();
                MAP_IDS.put("id", String.valueOf(station_id));

                if (MAP_STATION.containsKey("id")) {
                    MAP_STATION.remove("id");
                }

                boolean ok = dbH.updateFromMap(Constants.table3, MAP_STATION, MAP_IDS);
                if (!ok) {
                    func.alert(getString(R.string.msg_error_actualizar));
                    return false;
                }

                //Regresar station_id al mapa
                MAP_STATION.put("id", String.valueOf(station_id));
                func.alert(getString(R.string.msg_actualizado));
            } else {//Insert
                // The new id stays in station_id, so another save of the same point would update
                // this row. resetFormDetalles sets it back to -1 after each saved point.
                station_id = func.insertFromMap(dbH, Constants.table3, MAP_STATION);
                func.alert(getString(R.string.msg_insertado));
            }
        } catch (Exception e) {
            e.printStackTrace();
            func.alert(getString(R.string.msg_error_insertar));
            return false;
        }
        return true;
    }//insertUpdateStation

    /**
     * The order matters. The general record must exist to give main_id, the station needs main_id,
     * and the repetition rows need both ids.
     */
    private boolean insertPoint() {
        try {
            //Guarda la información general
            boolean ok = insertUpdateMain("3");
            if (!ok) {
                func.alert(getString(R.string.msg_error_insert_update, Constants.table1));
                return false;
            }
            //Guarda el punto (estación)
            ok = insertUpdateStation("3");
            if (!ok) {
                func.alert(getString(R.string.msg_error_insert_update, Constants.table3));
                return false;
            }

            //Guarda los valores de las repeticiones
            ok = dbH.insertAllFromCollection(Constants.table2, Detalles, String.valueOf(main_id), String.valueOf(station_id));
            if (!ok) {
                func.alert(getString(R.string.msg_error_insert_update, Constants.table2));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void fnSave(View v) {
        try {
            boolean hasValues = validateAndSetValues();
            if (!hasValues) {
                return;
            }

            //Que tenga por lo menos un punto
            hasValues = hasAtLeastOnePoint();
            if (!hasValues) {//Mostrar error
                func.alert(getString(R.string.msg_error_zero_plagas));
                return;
            }

            //Si el MS los requirió obligatoriamente, que ya este completo
            if (Constants.registrosObligados && !hasAllRequiredPoints()) {
                func.alert(getString(R.string.msg_error_not_enough, String.valueOf(Constants.var_num_stations)));
                return;
            }

            // The observation is typed in a dialog and written only when the user confirms. Cancel
            // leaves the record as it was.
            AlertDialog.Builder builder = new AlertDialog.Builder(cntxt);
            View vDialog = getLayoutInflater().inflate(R.layout.observacion, null);
            EditText et_obs = vDialog.findViewById(R.id.txt_observaciones);
            builder.setView(vDialog);

            builder.setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(getString(R.string.msg_guardando))
                    .setNegativeButton(getString(R.string.lbl_cancelar), null)
                    .setPositiveButton(getString(R.string.lbl_guardar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MAP_LOCAL.put("observation", et_obs.getText().toString());
                            boolean ok = insertUpdateMain("2");
                            // The record is already saved locally at this point, so both outcomes
                            // of the send end the capture and return to the first screen.
                            if (ok) {//Intentar enviar
                                boolean sent = func.sendToServer(String.valueOf(Constants.main_id));
                                if (sent) {//Mostrar que se envió
                                    func.alert2(getString(R.string.msg_insertado_linea));
                                    finished();//Regresa a la primera pantalla
                                } else//Mostrar error
                                {
                                    func.alert2(getString(R.string.msg_error_no_linea));
                                    finished();//Regresa a la primera pantalla
                                }
                            }//ok
                        }
                    }
                    )
                    .show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }//fnSave

    public void fnSavePoint(View v) {
        try {
            boolean ok;
            //Solo puede guardar un nuevo punto si no ha llegado al máximo de estaciones
            //Valida y setea
            ok = validateAndSetValuesDetalle();
            if (!ok) {
                return;
            }
            // This runs after validation and before the insert. Once the saved count equals
            // var_num_stations, no further point is accepted.
            ok = hasAllRequiredPoints();
            if (ok) {//Mostrar error
                func.alert(getString(R.string.msg_error_completo, String.valueOf(Constants.var_num_stations)));
                return;
            }

            //Guarda el punto
            ok = insertPoint();
            if (ok) {//Mostrar msg y hacer reset a la grid
                func.alert(getString(R.string.msg_insertado));
                resetFormDetalles(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//Guardar punto


    private void fillFormFromDB() {
        try {
            Cursor c = dbH.getWithId(Constants.table1, String.valueOf(Constants.MAP_APP_IDS.get(Constants.table1)));
            if (c.moveToFirst()) {
                func.initializeMapFromTable(Constants.table1, MAP_LOCAL);//Las llaves
                //Recorre para hacer los gets
                Iterator<String> it = MAP_LOCAL.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // getColumnIndex returns -1 for keys the row does not have. Those keys keep
                    // the values that initializeMapFromTable gave them.
                    int idx = c.getColumnIndex(key);
                    if (idx >= 0) {
                        MAP_LOCAL.put(key, c.getString(c.getColumnIndex(key)));
                    }
                }
            }//fin si puede mover al primero
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//fillFormFromDB

    public void habilitar(boolean habilita) {
        try {
            Button btnG = rootView.findViewById(R.id.btnGuardar);
            if (btnG != null) {
                btnG.setClickable(habilita);
                btnG.setEnabled(habilita);
            }
            Button btnPU = rootView.findViewById(R.id.btn_guarda_estacion);
            if (btnPU != null) {
                btnPU.setClickable(habilita);
                btnPU.setEnabled(habilita);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//Habilitar

    public void setDefaults() {
        try {
            tvLat = rootView.findViewById(R.id.txtLat);
            tvLon = rootView.findViewById(R.id.txtLon);
            tvAcc = rootView.findViewById(R.id.txtAcc);
            tvDist = rootView.findViewById(R.id.txtVal4);
            lblInfoBottom = rootView.findViewById(R.id.lblInfoBottom);
            lblInfoGPS = rootView.findViewById(R.id.lblInfoGPS);

            func.activateLocationListener(this, tvLat, tvLon, tvAcc, tvDist, null, false, lblInfoGPS);

            Constants.MAP_CONTROLS_IDS = new HashMap<>();

            //Para botones de validación
            hashParametros = new HashSet<Integer>();

            resetAllConstants();//Por si ya se habían usado
            getValues();

            checkUbicacion();//Establecer los linearlayouts por default; específicamente al div_gps, div_main_info, div_bitacora y div_buttons

            resetForm(false);//Que no tenga info previa al entrar por primera vez
            setButtonListeners();//Para el spinner de plagas y los botones de guardar


            // getOldInfo runs last because it searches by the location id that getValues and
            // setTopInfo have just set.
            setTopInfo();//Establecer la ubicación, cultivo y coordenadas
            getOldInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//setDefaults

    private void getOldInfo() {
        try {
            //Si ya hay una plaga seleccionada
            if (Constants.var_plague_id > 0) {
                // This only runs when a plague is already chosen. With no plague, main_id keeps
                // whatever value it had.
                int oldID = func.checkIfExistsOnTableWithPlaga(dbH, Constants.table1, func.hoyMenos(Constants.numDiasRegValido), String.valueOf(Constants.ubicacion_id), "3", String.valueOf(Constants.var_plague_id));
                if (oldID > 0) {//Sí tiene registros anteriores, autocompletarlos
                    Constants.MAP_APP_IDS.put(Constants.table1, oldID);
                    Constants.main_id = oldID;
                    main_id = Constants.main_id;
                    fillFormFromDB();
                    resetForm(true);//Recargar el formulario con los datos guardados
                } else {
                    Constants.MAP_APP_IDS.put(Constants.table1, -1);
                    Constants.main_id = -1;
                    main_id = Constants.main_id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//getOldInfo

    public void getValues() {
        try {
            switch (Constants.method) {
                case 0:
                    Constants.ubicacion_id = -1;
                    break;
                case 1:
                case 3:
                    try (Cursor c = dbH.selectRecordFromUbicaciones(String.valueOf(Constants.ubicacion_id))) {
                        if (c.moveToFirst()) {
                            Constants.ubic_name = c.getString(c.getColumnIndex("description"));
                            Constants.ubicacion_lat = c.getFloat(c.getColumnIndex("latitude"));
                            Constants.ubicacion_lon = c.getFloat(c.getColumnIndex("longitude"));
                            Constants.qrCultivoID = c.getInt(c.getColumnIndex("crop_id"));
                            Constants.qrCultivoName = c.getString(c.getColumnIndex("crop_name"));
                        } else {
                            func.alert(getString(R.string.edo_no_ubicacion));
                            Constants.ubicacion_id = -1;
                            checkUbicacion();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 2://Sitio desde QR
                    if (Constants.qrRawText.compareTo("") != 0) {
                        // The QR text is split on "&". Part 0 is the id, part 1 the name, and
                        // parts 3 and 4 the latitude and longitude; part 2 is not read. Fewer than
                        // five parts, or non-numeric values, throw into the outer catch after the
                        // earlier assignments have already been made.
                        String qr[] = Constants.qrRawText.split("&");
                        Constants.ubicacion_id = Integer.valueOf(qr[0]);
                        Constants.ubic_name = qr[1];
                        Constants.ubicacion_lat = Float.valueOf(qr[3]);
                        Constants.ubicacion_lon = Float.valueOf(qr[4]);
                    }
                    break;
                case 4:
                    Constants.ubicacion_id = Integer.MAX_VALUE;
                    Constants.ubic_name = getString(R.string.lbl_traspatios);
                    // The coordinates must be non-zero because setTopInfo rejects a location whose
                    // latitude or longitude is 0.
                    Constants.ubicacion_lat = 15;
                    Constants.ubicacion_lon = -100;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkUbicacion() {
        //Habilita o deshabilita el contenido de la actividad según exista o no una ubicación
        try {
            int show = View.VISIBLE;
            String msg = "";

            if (Constants.ubicacion_id <= 0) {
                // Without a location, the GPS, info, log and button sections are hidden.
                show = View.GONE;
                msg = getString(R.string.edo_no_ubicacion);
            }

            LinearLayout lin = rootView.findViewById(R.id.div_gps);
            if (lin != null) {
                lin.setVisibility(show);
            }
            lin = rootView.findViewById(R.id.div_main_info);
            if (lin != null) {
                lin.setVisibility(show);
            }
            lin = rootView.findViewById(R.id.div_bitacora);
            if (lin != null) {
                lin.setVisibility(show);
            }
            lin = rootView.findViewById(R.id.div_buttons);
            if (lin != null) {
                lin.setVisibility(show);
            }
            TextView tv = rootView.findViewById(R.id.lblInfoBottom);
            tv.setText(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//checkUbicacion

    private boolean setTopInfo() {
        try {
            //Ponerlo es encabezado
            if (Constants.ubicacion_lat == 0 || Constants.ubicacion_lon == 0) {
                func.alert(getString(R.string.msg_error_no_QRPosicion));
                throw new EmptyStackException();
            }
            if (Constants.ubicacion_id > 0) {
                MAP_LOCAL.put(Constants.fld_ubicacion_id, String.valueOf(Constants.ubicacion_id));//Para que guarde valor
                Constants.MAP_REG.put(Constants.fld_ubicacion_id, String.valueOf(Constants.ubicacion_id));//Para que guarde valor

                txtVal1 = rootView.findViewById(R.id.txtVal1);//Nombre de la ubicación
                txtVal2 = rootView.findViewById(R.id.txtVal2);//Cultivo
                txtVal3 = rootView.findViewById(R.id.txtVal3);//Latitud y longitud
                txtVal4 = rootView.findViewById(R.id.txtVal4);//Distancia

                txtVal1.setText(Constants.ubic_name);
                txtVal2.setText(Constants.qrCultivoName);
                // Longitude is shown before latitude, each with up to five decimals, so
                // -99.1234567 becomes "-99.12346".
                txtVal3.setText("( " + format.format(Constants.ubicacion_lon) + ", " + format.format(Constants.ubicacion_lat) + " )");
            } else {
                Constants.ubicacion_id = -1;
                Constants.qrRawText = "";
                Constants.MAP_REG.put(Constants.fld_ubicacion_id, String.valueOf(Constants.ubicacion_id));//Para que guarde valor

                Constants.method = 0;
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }//setTopInfo


    private void resetForm(boolean withData) {
        try {
            if (!withData) {
                Constants.MAP_APP_IDS.put(Constants.table1, -1);
            }

            //SPINNER
            Spinner spinnerPlagas = rootView.findViewById(R.id.cbo_plagas);
            // The plague spinner is refilled only on a reset without data and with no plague
            // chosen. Otherwise it is left as it is.
            if (!withData && Constants.var_plague_id == -1) {
                prepareSpinner(spinnerPlagas, "plage_id", "cat_plague2", withData);
            }

            Spinner spinnerFenologia = rootView.findViewById(R.id.cbo_fenologia);
            prepareSpinner(spinnerFenologia, "phenology_id", "cat_fenologias", withData);

            showDivCaptura(withData);
            if (withData) {//Si tiene data, crea la grid
                createGrid();
            }

            //Para aprovechar el wv ya existente
            wbv = rootView.findViewById(R.id.wbv_puntos);
            if (withData) {
                func.updateWebView(wbv, (int) Constants.main_id, Constants.table3);
            } else {
                func.resetWebView(wbv);
            }

            //Desactivar botones que desactivan al final de alguna validación
            habilitar(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//resetForm

    private void blockView(View v, boolean inhabilitar) {
        v.setEnabled(!inhabilitar);//Es lo opuesto; setEnabled será true sí inhabilitar ahora es false
        v.setClickable(!inhabilitar);
    }

    private void resetFormDetalles(boolean withData) {
        try {
            //Para la grid
            resetGrid();
            station_id = -1;//Para que guarde por insert, no por update
            if (withData) {
                func.updateWebView(wbv, (int) Constants.main_id, Constants.table3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//resetFormDetalles

    private void resetGrid() {
        try {
            Iterator<Integer> itID = MAP_IDS_STATIONS.keySet().iterator();
            while (itID.hasNext()) {
                //Qué tipo de campo es
                int idEvento = itID.next();
                // The class check is exact, so only the plain EditText views built in createGrid
                // take this branch. Every other id is cast to ToggleButton.
                if (rootView.findViewById(idEvento).getClass() == EditText.class) {
                    EditText ed = rootView.findViewById(idEvento);
                    ed.setText("0");
                } else {
                    ToggleButton tb = rootView.findViewById(idEvento);
                    tb.setChecked(false);
                }
            }//For ids
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//resetGrid

    private void prepareSpinner(Spinner s, String sMapKey, String sCatalogo, boolean withData) {
        try {
            if (s != null) {//Si el spinner está activo en el formulario
                func.fillComboFromTable(dbH, sCatalogo, s, true);//true: tiene elemento "Seleccione una opción" en posición 0

                if (Constants.debug) {
                    ArrayAdapter myAdap = (ArrayAdapter) s.getAdapter();
                    int min = 1;//después de - seleccione una opción
                    int max = myAdap.getCount() - 1;
                    Random rand = new Random();
                    // A random index from 1 to count-1 is picked, so the placeholder at 0 is never
                    // chosen; 5 items give 1..4. With only the placeholder the bound is 0, nextInt
                    // throws, and the catch skips the rest.
                    int indice = rand.nextInt(max - min + 1) + min;
                    s.setSelection(indice);
                }//if debug; random para pruebas

                if (withData && MAP_LOCAL.containsKey(sMapKey) && (MAP_LOCAL.get(sMapKey).compareTo("") != 0)) {//Tiene datos y el id tiene valor
                    String valor = (MAP_LOCAL.get(sMapKey));
                    String name = dbH.getValorPorID(sCatalogo, valor);//Obtener el nombre
                    ArrayAdapter myAdap = (ArrayAdapter) s.getAdapter(); //cast to an ArrayAdapter
                    // Selection is by display text, not by id. The name is looked up from the
                    // stored id and upper-cased to match the adapter entries.
                    s.setSelection(myAdap.getPosition(name.toUpperCase()));//Intentar seleccionar el que tenga el id correspondiente a valor
                }//fin de with data y valor es o no es nulo
            }//fin de si s, o el spinner, no es nulo
        }//try
        catch (Exception ex) {
            ex.printStackTrace();
        }//catch
    }//prepareSpinner

    private void prepareMultiSpinner(MultiSpinner s, String sMapKey, String sCatalogo, boolean withData) {
        try {
            func.fillComboFromTable(dbH, sCatalogo, s, false, true, null);
            if (s == null) {
                return;
            }
        }//try
        catch (Exception ex) {
            ex.printStackTrace();
        }//catch
    }//prepareMultiSpinner

    private boolean getValueFromLinear(LinearLayout l, String densidad) {
        boolean active = false;
        Map<String, String> MAP_tmpPlaga;
        for (int idx = 0; idx < l.getChildCount(); idx++) {
            //El child puede que sea un linear anidado, puede que sea un toggle o un edittext
            if (l.getChildAt(idx).getClass() == l.getClass()) {//Es un linearLayout anidado
                getValueFromLinear((LinearLayout) l.getChildAt(idx), densidad);//Obtiene el del linear interno
            }

            if (l.getChildAt(idx).getClass() == ToggleButton.class) {//Es un toggle
                ToggleButton tb = ((ToggleButton) l.getChildAt(idx));
                MAP_tmpPlaga = new HashMap<String, String>();
                func.initializeMapFromTable(Constants.table3, MAP_tmpPlaga);
                MAP_tmpPlaga.put("plague_id", tb.getTag(R.string.tag_plaga_id).toString());//El tag tiene el plague_id
                MAP_tmpPlaga.put("total_positive", (tb.isChecked()) ? "1" : "0");
                MAP_tmpPlaga.put("total_negative", (tb.isChecked()) ? "0" : "1");
                MAP_tmpPlaga.put("tot_station_points", "1");//Siempre será uno aquí
                MAP_tmpPlaga.put("phenology_id", String.valueOf(densidad));
                MAP_tmpPlaga.put("density", String.valueOf(densidad));
                MAP_tmpPlaga.put("created", func.ahora());//datetime
                MAP_tmpPlaga.put("station_id", "1");//Solo una estación
                MAP_tmpPlaga.put("status", "2");

                // Keys start at 1 and grow by one, as long as no entry is removed from MAP_PLAGAS.
                MAP_PLAGAS.put(MAP_PLAGAS.size() + 1, MAP_tmpPlaga);
            }//Toggle button
        }//for recorre views del linear padre
        return active;
    }//getValueFromLinear

    private void createGrid() {
        int cont = 0;
        int numeroLineas = getNumeroLineas();
        //Celdas vacías para completar la última fila
        int celdasVacias = numeroLineas - Constants.var_repetitions % numeroLineas;

        // This EditText is never added to the layout. It lets the focus chain start without a null
        // check; the first real field only becomes its next target.
        EditText prev = new EditText(cntxt);

        LinearLayout totalGrid = rootView.findViewById(R.id.div_bitacora).findViewById(R.id.div_repeticiones);
        totalGrid.removeAllViews();

        MAP_IDS_STATIONS = new HashMap<>();

        // Width 0 with weight 1 gives every cell, real or empty, the same share of its row. This
        // is why the padding keeps the last row's columns aligned with the full rows.
        LinearLayout.LayoutParams params_tb_parent = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        LinearLayout.LayoutParams params_tb = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);//Los elementos internos del toggle button
        LinearLayout.LayoutParams params_tv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params_tv.setMargins(4, 0, 4, 0);

        LinearLayout fila = new LinearLayout(cntxt);

        int rep = 1;//(primera repetición)
        while (rep <= Constants.var_repetitions) {//Número de TB y Edits a crear
            LinearLayout col = new LinearLayout(cntxt);
            col.setOrientation(LinearLayout.VERTICAL);
            col.setLayoutParams(params_tb_parent);

            TextView tvRep = new TextView(cntxt);
            tvRep.setLayoutParams(params_tv);
            tvRep.setText(String.valueOf(rep));
            tvRep.setBackgroundResource(R.color.highlight_bg2);

            col.addView(tvRep);

            if (Constants.var_tipo_campo == Constants.VAL_PRESENCIA)//es un toggle button
            {
                ToggleButton tb = new ToggleButton(cntxt);
                tb.setLayoutParams(params_tb);
                tb.setBackgroundDrawable(cntxt.getDrawable(R.drawable.tb_selector));
                tb.setTextOn(getString(R.string.lbl_si));
                tb.setTextOff(getString(R.string.lbl_no));
                tb.setChecked(false);
                tb.setGravity(Gravity.CENTER);
                tb.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tb.setTextColor(getResources().getColorStateList(R.color.text_color_tb));
                tb.setScaleX(0.9f);
                tb.setScaleY(0.9f);
                tb.setTag(R.string.tag_num_repeticion, rep);//El número de la repetición

                // Ids come from View.generateViewId. MAP_IDS_STATIONS maps each id to its 1-based
                // repetition number, which later becomes "secuence".
                int id = View.generateViewId();
                tb.setId(id);
                MAP_IDS_STATIONS.put(id, rep);
                col.addView(tb);
            } else {
                EditText ed = new EditText(cntxt);
                ed.setLayoutParams(params_tb);
                ed.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Four digits cap the value at 9999, so the Integer.valueOf in
                // validateAndSetValuesDetalle stays within int range.
                ed.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});//Hasta 4 dígitos
                ed.setText("0");
                ed.setTag(R.string.tag_num_repeticion, rep);//El número de la repetición
                ed.setSelectAllOnFocus(true);
                ed.setGravity(Gravity.CENTER);

                int id = View.generateViewId();//Cada control lo identifica por el id
                ed.setId(id);
                MAP_IDS_STATIONS.put(id, rep);

                //Encadena el foco del campo anterior al actual
                prev.setNextFocusForwardId(id);
                prev.setNextFocusRightId(id);
                prev.setNextFocusDownId(id);
                prev = ed;
                col.addView(ed);
            }
            //Ya contiene la columna completa
            fila.addView(col);

            cont++;
            // A row is added only when it is full. The last, partial row is padded and added after
            // the loop.
            if (cont == numeroLineas) {
                totalGrid.addView(fila);

                fila = new LinearLayout(cntxt);//Fila nueva
                cont = 0;
            }
            rep++;
        }

        for (int celda = 0; celda < celdasVacias; celda++) {
            LinearLayout vacia = new LinearLayout(cntxt);
            vacia.setLayoutParams(params_tb_parent);
            fila.addView(vacia);
        }

        totalGrid.addView(fila);
    }//createGrid

    /**
     * Cells per row, with examples: 4 -> 4 and 5 -> 5 (one row), 6 -> 3, 8 -> 4 (8 % 4 == 0), 9 ->
     * 5 (9 % 5 == 4), 11 -> 4 (11 % 4 == 3), 13 -> 5 (no rule fits).
     */
    private int getNumeroLineas() {
        /*
        Si el número de repeticiones es 7 o más, retorna 5 cuando ese
        número es múltiplo de 5 o le falta uno para serlo.
        En casos contrarios usa 4 bajo la misma regla,
        y si ni por 5 ni por 4 aplica, lo mete
        en un renglón de 5, a pesar de que sea un renglón incompleto
         */
        if (Constants.var_repetitions >= 7) {//Si el número de repeticiones es mayor o igual a siete
            if (Constants.var_repetitions % 5 == 0)//Se puede dividir por 5 de manera exacta
            {
                return 5;
            } else if (Constants.var_repetitions % 5 == 4)//Le falta uno para dividir por cinco de manera exacta
            {
                return 5;
            } else if (Constants.var_repetitions % 4 == 0)//Se puede dividir por 4 de manera exacta
            {
                return 4;
            } else if (Constants.var_repetitions % 4 == 3)//Le falta uno para dividir por cuatro de manera exacta
            {
                return 4;
            }

            return 5;
        } else//Menos de siete
        {
            if (Constants.var_repetitions % 3 == 0)//Se puede dividir por 3 de manera exacta
            {
                return 3;
            }
        }

        return Constants.var_repetitions;//Un sola fila
    }

    private void addCheckboxToTableLayout(TableLayout t, String tabla, int numCol) {
        TableRow tr = new TableRow(cntxt);

        tr.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.MATCH_PARENT));

        try (Cursor c = dbH.selectFromTabla(tabla)) {
            if (c.moveToFirst()) {
                // Maps each checkbox's generated view id to the catalog row id. A table with no
                // rows adds nothing and leaves mapChkIds as it was.
                mapChkIds = new HashMap<>();
                int contador = 0;
                do {
                    // A new TableRow starts after every numCol checkboxes.
                    if (contador == numCol) {
                        t.addView(tr);
                        tr = new TableRow(cntxt);
                        tr.setLayoutParams(new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.WRAP_CONTENT,
                                TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        contador = 0;

                    }

                    CheckBox chk = new CheckBox(cntxt);
                    int id = View.generateViewId();
                    chk.setText(c.getString(c.getColumnIndex("name")));
                    chk.setId(id);
                    mapChkIds.put(id, c.getInt(c.getColumnIndex("id")));
                    chk.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                    chk.setChecked(false);
                    tr.addView(chk);
                    contador++;

                }
                while (c.moveToNext());
                t.addView(tr);
            }
        }
    }

    public void setButtonListeners() {
        try {
            Spinner cbo = rootView.findViewById(R.id.cbo_plagas);
            if (cbo != null) {
                cbo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        ProgressDialog progreso = ProgressDialog.show(cntxt, getString(R.string.msg_cargando), getString(R.string.msg_espere), true);

                        // The previous sampling method is cleared first, so a plague with no
                        // method for this crop keeps nothing from the earlier choice.
                        resetAllConstants();
                        if (parent.getItemAtPosition(position).toString().compareTo(getString(R.string.msg_seleccione_cbo)) == 0) {//Oculta la captura al seleccionar la opción de "seleccione una opción"
                            showDivCaptura(false);
                        }//Seleccione una opción

                        String plagueID = dbH.getIDPorValor("cat_plague", parent.getItemAtPosition(position).toString(), "id", "name");//val1 es la cadena a buscar; val2 es el campo de la tabla destino, val3 es el campo a buscar en el where
                        if (plagueID != null && plagueID.compareTo("") != 0) {//Procede
                            //Obtener los datos del método de muestreo: numero de repeticiones y número de estaciones
                            String sql = ""
                                    + "SELECT "
                                    + "sm.*, ev.type as tipo_ev "
                                    + "FROM sampling_methods sm "
                                    + "INNER JOIN evaluation_variables ev ON sm.evaluation_variable_id = ev.id "
                                    + "WHERE sm.crop_id = " + String.valueOf(Constants.qrCultivoID) + " "
                                    + "AND sm.plague_id = " + plagueID + " "
                                    + "AND sm.status = 1 "
                                    + "LIMIT 1";

                            try (Cursor c = dbH.getCursorFromQuery(sql)) {
                                if (c.moveToFirst()) {//Sí se encontró el método adecuado
                                    Constants.var_tipo_campo = Constants.VAL_NUMERO;//Edittext
                                    String encabezado = getString(R.string.txt_encabezado_individuos);
                                    // "presencia" evaluation variables are captured as yes/no
                                    // toggles. Every other type uses numeric fields.
                                    if (c.getString(c.getColumnIndex("tipo_ev")).toLowerCase().compareTo("presencia") == 0) {
                                        Constants.var_tipo_campo = Constants.VAL_PRESENCIA;
                                        encabezado = getString(R.string.txt_encabezado_presencia);
                                    }

                                    Constants.var_sampling_method = c.getInt(c.getColumnIndex("id"));
                                    Constants.var_plague_id = c.getInt(c.getColumnIndex("plague_id"));
                                    Constants.var_name_sm = c.getString(c.getColumnIndex("name"));
                                    Constants.var_description_sm = c.getString(c.getColumnIndex("description"));
                                    Constants.var_num_stations = c.getInt(c.getColumnIndex("num_station"));
                                    Constants.var_repetitions = c.getInt(c.getColumnIndex("repetitions"));
                                    // Any positive "required" value makes the full station count
                                    // mandatory in fnSave.
                                    Constants.registrosObligados = c.getInt(c.getColumnIndex("required")) > 0;

                                    if (Constants.var_description_sm == null) Constants.var_description_sm = "";
                                    //Descripción del mét.muestreo
                                    TextView txtTMP = rootView.findViewById(R.id.tv_descripcion_sm);
                                    txtTMP.setText(getString(R.string.txt_descripcion_sm,
                                            Constants.var_name_sm.toUpperCase(),
                                            Constants.var_num_stations,
                                            Constants.var_repetitions,
                                            Constants.var_description_sm));

                                    //detalle del método de evaluación
                                    txtTMP = rootView.findViewById(R.id.tv_descripcion_dato);
                                    txtTMP.setText(encabezado);

                                    //Crear las columnas de repeticiones
                                    createGrid();
                                    // var_plague_id was set just above, and getOldInfo needs it
                                    // above zero. When an earlier record is found, resetForm(true)
                                    // builds the grid again and loads the saved points.
                                    getOldInfo();//Asume si ya existe un registro con datos de la plaga seleccionada

                                    //Habilitar las opciones de captura de plagas
                                    showDivCaptura(true);
                                } else {
                                    func.alert(getString(R.string.msg_error_no_plaga_para_cultivo));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        progreso.dismiss();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });//Listener
            }//Validar el Spinner

            Button btn = rootView.findViewById(R.id.btnGuardar);
            if (btn != null) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fnSave(v);
                    }
                });
            }//Botón de guardar

            btn = rootView.findViewById(R.id.btn_guarda_estacion);
            if (btn != null) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fnSavePoint(v);
                    }
                });
            }//Botón de guardar punto
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//setButtonListeners

    private void resetAllConstants() {
        Constants.var_sampling_method = -1;
        Constants.var_plague_id = -1;
        Constants.var_name_sm = "";
        Constants.var_description_sm = "";
        Constants.var_num_stations = -1;
        Constants.var_repetitions = -1;
        Constants.var_tipo_campo = -1;
        Constants.registrosObligados = false;

        if (wbv != null) {
            func.resetWebView(wbv);
        }
    }//resetAllConstants

    public void resetSpinnerInsideDiv(LinearLayout l) {
        int idx;

        for (idx = 0; idx < l.getChildCount(); idx++) {
            View v = l.getChildAt(idx);

            if (v instanceof Spinner) {//Puede tener más de un tipo
                ((Spinner) v).setSelection(0);
            }

            if (v instanceof LinearLayout) {//Si es un LinearLayout anidado, vuelve a llamarse a si mismo
                resetSpinnerInsideDiv((LinearLayout) v);
            }
        }//for
    }

    /**
     * Only checkboxes that are direct children of a TableRow are changed.
     */
    public void setCheckboxSelected(TableLayout t, boolean marca) {
        int i = 0, j = 0;

        for (i = 0; i < t.getChildCount(); i++) {
            View v = t.getChildAt(i);

            if (v instanceof TableRow) {//Si es un TableRow
                for (j = 0; j < ((TableRow) v).getChildCount(); j++) {
                    View vTmp = ((TableRow) v).getChildAt(j);
                    if (vTmp instanceof CheckBox) {//Sí es tipo checkbox

                        ((CheckBox) vTmp).setChecked(marca);
                    }
                }//for hijos del TableRow
            }//si es TableRow
        }//for
    }//for reset checkboxes en tableLayout

    private void showDivCaptura(boolean show) {
        LinearLayout lin_repetitions = rootView.findViewById(R.id.div_captura);
        lin_repetitions.setVisibility((show) ? View.VISIBLE : View.GONE);
    }//showDivCaptura

    public void clearTextInsideDiv(LinearLayout l, String str) {
        int idx;

        for (idx = 0; idx < l.getChildCount(); idx++) {
            View v = l.getChildAt(idx);

            if (v instanceof EditText) {//Puede tener más de un tipo
                ((EditText) v).setText(str);
            }

            if (v instanceof LinearLayout) {//Si es un LinearLayout anidado, vuelve a llamarse a si mismo
                clearTextInsideDiv((LinearLayout) v, str);
            }
        }//for
    }

    public void finished() {
        // The form and location are cleared before setDefaults runs again. With method 0,
        // getValues sets no location and checkUbicacion hides the capture sections.
        resetForm(false);

        Constants.ubicacion_id = -1;
        Constants.ubicacion_tipo_sitio_id = -1;
        Constants.ubicacion_zona_id = -1;
        Constants.method = 0;
        Constants.main_id = -1;

        setDefaults();//Vuelve a iniciar todo desde la ubicación

        Seleccion next = new Seleccion();
        func.changeFragment(cntxt, next);
    }//finished

    public void hideKeyboardOnChange() {
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                func.hideSoftKeyboard(v);
                // Returning false lets the spinner still handle the touch after the keyboard is
                // hidden.
                return false;
            }
        };

        Iterator<Integer> it = mapSpinDiv.keySet().iterator();
        while (it.hasNext()) {
            int id = it.next();
            Spinner s = rootView.findViewById(id);
            s.setOnTouchListener(touchListener);
        }
    }//hideKeyboard
}
