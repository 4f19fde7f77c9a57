/*
 * Sends records to the server one by one and can also upload the whole local database file.
 * setDefaults counts records across all tables through DBHelper for status value 2 and shows that
 * count. The global button copies those record ids into an index-keyed map and hands it to the
 * CargarDatos AsyncTask. The task sends them in the background, advances a progress dialog, and
 * when it is done reports how many succeeded and recounts. The file button passes the SQLite file
 * path, the device IMEI and the app name to func.subirArchivo.
 */
package cyroto.mobile.sivifigenerales;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Subir_datos extends Fragment {
    Context cntxt;
    View rootView;
    TextView tv;
    DBHelper dbH;
    FuncionesGenerales func;
    /**
     * The count shown in the legend. It is set in setDefaults and set again after each batch in
     * onPostExecute.
     */
    private int NUM_REG;
    int delay = 40;
    int maxBarValue = 200;
    /**
     * Successful sends in the current batch. It is reset in fnCargarDatos, increased in
     * doInBackground and reported in onPostExecute.
     */
    private int RegInsertados = 0;
    int typeBar = 1;
    enum types {
        INTEGER, INT, TEXT, REAL, NULL
    }

    private JSONObject res;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.subir_datos, container, false);
        cntxt = this.getActivity();
        func = new FuncionesGenerales(cntxt);
        dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
        Constants.MAP_FR.put(Constants.tab_subir_datos, this);
        Constants.tab_active = Constants.tab_subir_datos;
        setDefaults();
        return rootView;
    }

    public void setDefaults() {
        try {
            if (Constants.debug) {
                dbH.regresarTodos();
            }
            // Passes 2, the same status value that WebAppInterface.marcar_envio writes when the
            // user confirms a record.
            NUM_REG = dbH.getNumRegistrosPorStatusAllTables(2);
            updateLegend();
            setButtonListeners();
            tv = rootView.findViewById(R.id.lblInfoSubirArchivo);
            tv.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fnCargarDatos(View v) {
        // The count restarts at 0 for each batch, so the final message reports only this run.
        RegInsertados = 0;
        // The old helper is closed and a new one is opened. The cursor below and the CargarDatos
        // task created afterwards both use this new instance.
        dbH.close();
        dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
        Cursor c = null;
        if (func.isOnline()) {
            try {
                // Recuperamos los IDS de todas las tablas con información
                c = dbH.selectIdsPorStatusAllTables(2);
                // i numbers the ids 0, 1, 2 and so on, and grows only when an id column is found.
                // The map keys therefore have no gaps, and doInBackground can read them with
                // get(i) for every i below size().
                int i = 0;
                maxBarValue = NUM_REG;
                Map<Integer, Map<String, String>> mapData = new HashMap<>();
                Map<String, String> mapValues;
                // An empty result shows the zero-records alert and starts no task.
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        do {
                            int columnIndex = c.getColumnIndex("id");
                            if (columnIndex >= 0) {
                                String id = func.getStringValueFromCursor(c, columnIndex);
                                mapValues = new HashMap<>();
                                mapValues.put("id", id);

                                mapData.put(i, mapValues);
                                i++;
                            }
                        } while (c.moveToNext());
                        // The ids have already been copied into mapData, so the cursor can be
                        // closed in finally right after the task starts.
                        new CargarDatos().execute(mapData);
                    } else {
                        func.alert(getString(R.string.msg_error_cero_registros));
                    }
                } else {
                    func.alert(getString(R.string.msg_error_cero_registros));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every outcome, exceptions included, so any cursor that was opened gets
                // closed.
                if (c != null)
                    c.close();
            }
        } else {
            func.alert(getString(R.string.msg_error_no_connection));
        }
    }

    public void updateLegend() {
        TextView lblInfo = rootView.findViewById(R.id.lblConteo);
        // The count is passed as text into the msg_registros_pendientes format, so 5 is filled in
        // as "5".
        lblInfo.setText(getString(R.string.msg_registros_pendientes,
                String.valueOf(NUM_REG)));
    }

    public void fnSubirArchivo(View v) {
        if (func.isOnline()) {
            String strFile;
            try {
                tv = rootView.findViewById(R.id.lblInfoSubirArchivo);
                tv.setText(getString(R.string.msg_esperando_subir_archivo));
                dbH.close();
                dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
                // Opening the readable database makes sure the file exists and supplies its path,
                // and that path is what gets uploaded.
                SQLiteDatabase db = dbH.getReadableDatabase();
                strFile = db.getPath();
                Map<String, String> params = new HashMap<>();
                params.put("IMEI", Constants.MyIMEI);
                // The app name is uppercased and every space becomes an underscore, so "field app"
                // is sent as "FIELD_APP".
                params.put("APP", Constants.SYS_APP_NAME.toUpperCase().replace(" ", "_"));
                // The upload runs on the thread that handled the click. Its boolean result alone
                // decides between the success and the error message.
                boolean subida = func.subirArchivo(strFile, params);
                if (subida) {
                    func.alert(getString(R.string.msg_ok_file_upload));
                    tv.setText("");
                } else {
                    func.alert(getString(R.string.msg_error_file_upload));
                    tv.setText(getString(R.string.msg_error_file_upload));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Debuggable builds show the raw exception message. Other builds show the generic
                // upload error in both the alert and the label.
                if (Constants.isDebuggable) {
                    func.alert(e.getMessage());
                } else {
                    func.alert(getString(R.string.msg_error_file_upload));
                    tv.setText(getString(R.string.msg_error_file_upload));
                }
            }
        } else {
            func.alert(getString(R.string.msg_error_no_connection));
        }
    }

    public void setButtonListeners() {
        rootView.findViewById(R.id.btnGlobal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fnCargarDatos(view);
            }
        });
        rootView.findViewById(R.id.btnSubirArchivo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fnSubirArchivo(view);
            }
        });
    }

    /**
     * The input is the index-to-id map from fnCargarDatos, each progress value is a number of
     * steps, and the String result is always null.
     */
    private class CargarDatos extends AsyncTask<Map<Integer, Map<String, String>>, Integer, String> {
        ProgressDialog dialog;
        /**
         * Evaluated when fnCargarDatos creates the task object, so the dialog maximum is the
         * status-2 count at that moment.
         */
        int MAX_VAL = dbH.getNumRegistrosPorStatusAllTables(2);
        Cursor c;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(cntxt);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(MAX_VAL);
            // Touches outside the dialog do not close it while the batch runs.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Each publishProgress(1) moves the bar one step, so with a maximum of 10 and 7
            // successful sends the bar ends at 7.
            dialog.incrementProgressBy(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            func.alert(getString(R.string.msg_registros_insertados, String.valueOf(RegInsertados)));
            dialog.dismiss();
            // Recounts with status 2, so the legend reflects the database after the batch.
            NUM_REG = dbH.getNumRegistrosPorStatusAllTables(2);
            updateLegend();
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Map<Integer, Map<String, String>>... params) {
            try {
                Map<Integer, Map<String, String>> mapInputs = params[0];
                // Ids are sent one at a time in index order. A success records 1 through
                // insertUpdateRespuesta, moves the bar and adds to RegInsertados. A failure
                // records 2, shows the insert error and dismisses the dialog, and the loop still
                // goes on to the next id.
                if (mapInputs.size() > 0) {
                    for (int i = 0; i < mapInputs.size(); i++) {
                        String id = mapInputs.get(i).get("id");
                        if (func.sendToServer(id)) {
                            func.insertUpdateRespuesta(dbH, id, 1);
                            publishProgress(1);
                            RegInsertados++;
                        } else {
                            func.alert(getString(R.string.msg_error_insertar));
                            func.insertUpdateRespuesta(dbH, id, 2);
                            dialog.dismiss();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
