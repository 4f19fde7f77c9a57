/*
 * Turns location updates into shared state and screen output. Each fix is written into the shared
 * map as text (latitude, longitude, accuracy, and GMT satellite time), and the coordinate views
 * are redrawn when the five-decimal text changes. When a location is selected, the listener also
 * shows the distance and direction to it. Accuracy is compared with Constants.MIN_ACCURACY to
 * enable or disable the active registration form. The hasGPS, hasFix and hasAccuracy flags and the
 * last* coordinates live as static fields of Constants, so other code sees this listener's state.
 * With buscar set and a list given, each fix also fills the list with nearby points, and tapping a
 * row selects it in the Seleccion fragment.
 */
package cyroto.mobile.sivifigenerales;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MyLocationListener implements LocationListener {
    String[][] arr;
    String[][][] arr2;
    Method fn;
    Location mLastLocation;
    long mLastLocationMillis;
    /**
     * Holds the last fix's accuracy in metres for checkAccuracy; the constructor's noGPS call
     * replaces this start value with 100000.
     */
    float accuracy=10000.0F;

    /**
     * Uses the device locale and the default HALF_EVEN rounding; its text drives both the
     * displayed values and the change test in onLocationChanged.
     */
    DecimalFormat format = new DecimalFormat("#.#####");
    SimpleDateFormat formatFecha= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
    TextView txtLon, txtLat, txtPrec, txtDist, txtInfo;
    FuncionesGenerales func;
    DBHelper dbH;
    Context cntxt;
    Map<String, String> map;
    ListView mList;
    boolean buscar=false;
    DecimalFormat format3 = new DecimalFormat("#,###,###.##");

    /**
     * English symbols keep '.' as the decimal separator, so getDistance can parse the map values
     * with Double.valueOf; the constructor sets truncation, e.g. formatter2 turns accuracy
     * 12.34567 into "12.3456".
     */
    DecimalFormat formatter = new DecimalFormat("#.##############", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    DecimalFormat formatter2 = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    DecimalFormat formatter3 = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    public MyLocationListener(Context context, TextView txtLatitude, TextView txtLongitude,
                              TextView txtAccuracy, TextView txtDistance, ListView listItems,
                              boolean buscar, Map<String, String> mapa, TextView txtInfo) {
        super();
        cntxt = context;
        func = new FuncionesGenerales(cntxt);
        dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

        txtLat = txtLatitude;
        txtLon = txtLongitude;
        txtPrec = txtAccuracy;
        txtDist = txtDistance;
        this.txtInfo=txtInfo;
        this.buscar=buscar;
        map = mapa;
        mList = listItems;
        
        formatter.setRoundingMode(RoundingMode.DOWN);
        formatter2.setRoundingMode(RoundingMode.DOWN);
        formatter3.setRoundingMode(RoundingMode.DOWN);
        // Runs after every view is assigned, because noGPS writes to them, and txtInfo must not be
        // null; the screen starts blank with the waiting message.
        noGPS(cntxt.getString(R.string.msg_esperando_posicion));
    }

    public void onLocationChanged(Location loc) {
        // A null fix is ignored and leaves the previous state untouched.
        if (loc == null) return;
        try{
            Constants.hasGPS=true;
            Constants.hasFix=true;
            mLastLocationMillis = SystemClock.elapsedRealtime();
            mLastLocation = loc;

            // Stored first, as getDistance below reads this fix back from the map.
            Date date = new Date(loc.getTime());
            // Location.getTime is UTC milliseconds, so the stored satellite time is GMT whatever
            // the device zone.
            formatFecha.setTimeZone(TimeZone.getTimeZone("GMT"));
            map.put(Constants.nomLatitud, formatter.format(loc.getLatitude()));
            map.put(Constants.nomLongitud, formatter.format(loc.getLongitude()));
            map.put(Constants.nomPrecision, formatter2.format(loc.getAccuracy()));
            map.put(Constants.nomHoraSat, formatFecha.format(date));

            // Redraws only when the five-decimal text differs from the previous fix or when all
            // three views are blank, as after noGPS; e.g. latitudes 19.123451 and 19.123449 both
            // render "19.12345" and cause no redraw.
            if (format.format(loc.getLatitude()).compareTo(format.format(Constants.lastLatitud ))!=0 ||
                    format.format(loc.getLongitude()).compareTo(format.format(Constants.lastLongitud))!=0 ||
                    format.format(loc.getAccuracy()).compareTo(format.format(Constants.lastAccuracy))!=0 ||
                    (txtLat.getText().toString().compareTo("")==0 && txtLon.getText().toString().compareTo("")==0 && txtPrec.getText().toString().compareTo("")==0)){

                txtLat.setText(format.format(loc.getLatitude()));
                txtLon.setText(format.format(loc.getLongitude()));
                txtPrec.setText(format.format(loc.getAccuracy()));

                // Distance needs a selected location id and coordinates other than the -1
                // sentinel.
                if(txtDist!=null && Constants.ubicacion_id>0 && Constants.ubicacion_lat!=-1 && Constants.ubicacion_lon!=-1){
                    getDistance(txtDist);
                }
            }

            accuracy = loc.getAccuracy();

            checkAccuracy();

            // Saved only after the comparison above, so the next fix is compared with this one.
            Constants.lastLatitud = loc.getLatitude();
            Constants.lastLongitud = loc.getLongitude();
            Constants.lastAccuracy = loc.getAccuracy();


            if(!buscar || mList == null) return;

            // The cursor is closed by try-with-resources; arr keeps the rows fillList returns, so
            // a click position indexes straight into them.
            try (Cursor cur = dbH.getNearlyPoints(loc.getLatitude(), loc.getLongitude())) {
                if (cur.moveToFirst()) {
                    arr=func.fillList(cur, mList, loc.getLongitude(), loc.getLatitude());
                    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // arr is replaced on every fix, so a click reads the newest list,
                                // and column 0 is parsed as the location id.
                                Constants.ubicacion_id=Integer.valueOf(arr[position][0]);
                                Constants.method=1;
                                // Expects MAP_FR to hold a Seleccion under its tab; a failed cast or
                                // number parse is only printed.
                                Seleccion fm=((Seleccion)Constants.MAP_FR.get(Constants.tab_seleccion));
                                Constants.var_location_type=Constants.VAL_LOCATION_TYPE_COMERCIAL;
                                fm.resetRegistro(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    // With no nearby points, the list is emptied instead of keeping stale rows.
                    mList.setAdapter(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current fix back from the map strings and uses Location for the metre distance and
     * bearing. For a distance of 1234.5678, an English-locale label shows "1,234.57 m." from
     * format3, while the map gets the truncated "1234.567".
     */
    private void getDistance(View txtDistance) {
        try{
            Location ubicacion = new Location("QR");
            ubicacion.setLongitude(Constants.ubicacion_lon);
            ubicacion.setLatitude(Constants.ubicacion_lat);

            Location posicion = new Location("GPS");
            posicion.setLongitude(Double.valueOf(map.get(Constants.nomLongitud)));
            posicion.setLatitude(Double.valueOf(map.get(Constants.nomLatitud)));
            TextView lbl=(TextView)txtDistance;
            String orien=func.getOrien(posicion.bearingTo(ubicacion));
            lbl.setText(format3.format(posicion.distanceTo(ubicacion)) +" m. | Dir: " +orien);
            map.put(Constants.nomDistancia, formatter3.format(posicion.distanceTo(ubicacion)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the Registro and Registro_comercial tabs have forms to toggle, and only while their
     * fragment is visible; any other tab is a no-op.
     */
    private void habilitar(boolean valor){
        switch (Constants.tab_active) {
            case Constants.tab_formulario:
                Registro registro = ((Registro)Constants.MAP_FR.get(Registro.class));
                if(registro!=null && registro.isVisible())
                    registro.habilitar(valor);
                break;
            case Constants.tab_formulario_comercial:
                Registro_comercial comercial = ((Registro_comercial)Constants.MAP_FR.get(Registro_comercial.class));
                if(comercial!=null && comercial.isVisible())
                    comercial.habilitar(valor);
                break;
        }
    }

    /**
     * Resets the three flags and sets accuracy to 100000, so checkAccuracy fails until a real fix
     * arrives; the blank views also force the next fix to redraw.
     */
    private void noGPS(String mensaje){
        try{
            Constants.hasGPS=false;
            Constants.hasAccuracy=false;
            Constants.hasFix=false;
            accuracy=100000.0F;

            txtLon.setText("");
            txtLat.setText("");
            txtPrec.setText("");
            if(txtDist!=null) txtDist.setText("");
            if(mList!=null) mList.setAdapter(null);
            txtInfo.setText(mensaje);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The threshold is inclusive. hasAccuracy is only set to true here, and it is reset only in
     * noGPS and onProviderEnabled.
     */
    private void checkAccuracy(){
        try{
            if (accuracy <= Constants.MIN_ACCURACY) {
                Constants.hasAccuracy=true;
                func.setMsg("", txtInfo);
                habilitar(true);
            } else {
                func.setMsg(cntxt.getString(R.string.msg_precision), txtInfo);
                habilitar(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alerts and disables the form, then noGPS clears the views and flags and shows the same
     * message.
     */
    public void onProviderDisabled(String provider) {
        func.alert(cntxt.getString(R.string.msg_habilitar_GPS));
        func.setMsg(cntxt.getString(R.string.msg_habilitar_GPS), txtInfo);
        habilitar(false);
        noGPS(cntxt.getString(R.string.msg_habilitar_GPS));
    }

    /**
     * GPS is marked on but without a fix or accuracy; the views are left until the next fix.
     */
    public void onProviderEnabled(String provider) {
        Constants.hasAccuracy=false;
        Constants.hasFix=false;
        Constants.hasGPS=true;
        func.alert(cntxt.getString(R.string.msg_GPS_activado));
        func.setMsg(cntxt.getString(R.string.msg_GPS_activado), txtInfo);
    }

    /**
     * Status values other than 3 and 4 leave the flags unchanged.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
            case 3:
                Constants.hasFix=true;
                Constants.hasGPS=true;
                break;
            case 4:
                // a fix counts as current if the last location is less than 3 seconds old
                if (mLastLocation != null) {
                    // E.g. a fix 2500 ms old keeps hasFix true, and one 3000 ms old makes it
                    // false; with no fix yet, hasFix keeps its value.
                    Constants.hasFix = (SystemClock.elapsedRealtime() - mLastLocationMillis) < 3000L;
                }
                if(!Constants.hasFix)
                    func.setMsg(cntxt.getString(R.string.msg_esperando_posicion), txtInfo);
                break;
        }
    }
}
