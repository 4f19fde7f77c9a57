/*
 * Holds the app's fixed settings together with its shared mutable state, all as static fields of
 * one class that cannot be instantiated. It covers QR field indexes, GPS thresholds and the last
 * reading, tab indexes, local table and column names, server endpoint URLs, and the maps and UI
 * references that other code fills in and reads. Static initializers run once, in declaration
 * order, when the class is first used. Fields that derive from another field therefore copy its
 * value at that moment, and they must stay below the fields they read.
 */
package cyroto.mobile.sivifigenerales;

import android.location.LocationListener;
import android.location.LocationManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

final public class Constants {
    //QR data
    public static final int qrIDPosition = 0;
    /**
     * Positions within the QR text, counted from zero, so qrLatitudPosition picks the fourth
     * field.
     */
    public static final int qrNamePosition = 1;
    public static final int qrActividadNamePosition = 2;
    public static final int qrLatitudPosition = 3;
    public static final int qrLongitudPosition = 4;
    public static final int qrTipoUbicacionIdPosition = 5;
    public static final int qrTipoUbicacionNamePosition = 6;
    public static final int qrEspecieNamePosition = 8;
    //System parameters
    public static final String GPSProv = "gps";
    public static long mTimeInterval = 10000L; //10 segundos
    public static final Float MIN_ACCURACY = 16f; //metros
    public static double distLat = 5000.0;
    public static double distLon = 5000.0;
    public static final double minSuperficie = 0.0001;
    public static final double maxSuperficie = 800.0;
    /**
     * Sentinels for a value not yet set: -9999.0 for doubles, -1 for ints and an empty string for
     * text.
     */
    public static final double initDoubleVal = -9999.0;
    public static final int initIntVal = -1;
    public static final String initStringVal = "";
    /**
     * The last reading starts at the -9999.0 sentinel, so a coordinate stays at that value until a
     * location is stored here.
     */
    public static double lastLatitud = initDoubleVal;
    public static double lastLongitud = initDoubleVal;
    public static double lastAccuracy = initDoubleVal;
    public static LocationManager mlocManager;
    public static LocationListener mlocListener;
    /**
     * tab_count is 6, which covers indexes 0 to 5; tab_formulario through tab_formulario_comercial
     * (6 to 9) lie outside that count.
     */
    public static int tab_count = 6;
    public static final int tab_seleccion = 0;
    public static final int tab_registro = 1;
    public static final int tab_subir_datos = 2;
    public static final int tab_seguimiento = 3;
    public static final int tab_revision = 4;
    public static final int tab_resumen = 5;
    public static final int tab_formulario = 6;
    public static final int tab_sync = 7;
    public static final int tab_muestreo = 8;
    public static final int tab_formulario_comercial = 9;
    /**
     * Mutable and shared, it begins on the selection tab.
     */
    public static int tab_active = tab_seleccion;
    public static MenuItem selectedItem;
    public static long main_id = -1;
    public static String table1 = "records_general";
    public static String table2 = "records_general_detail";
    public static String table3 = "records_station";
    public static int numeroDeRegistros = 10;
    public static int numeroDeEstaciones = 30;
    public static int numeroDePlantas = 5;
    public static int numeroDeLineas = 10;
    public static long ubicacion_id = -1;
    public static int ubicacion_tipo_sitio_id = -1;
    public static int ubicacion_zona_id = -1;
    public static float ubicacion_lat = -1;
    public static float ubicacion_lon = -1;
    public static int qrCultivoID = -1;
    public static int qrPilotoID = -1;
    public static int qrEspecieID = -1;
    public static int qrHospederoID = -1;
    public static String qrCultivoName = "";
    public static String qrEspecieName = "";
    public static String qrHospederoName = "";
    public static String ubic_name = "";
    public static String ubicacion_tipo_name = "";
    public static String qrPilotoNombre = "";
    public static String qrPilotoPaterno = "";
    public static String qrPilotoMaterno = "";
    public static int method;
    public static boolean registrosObligados = true;
    public static int table_id;
    /**
     * SQLITE_DB_VERSION is the schema version handed to the local database; with SQLiteOpenHelper,
     * raising it triggers an upgrade of an existing database.
     */
    public static final String SQLITE_DB_NAME = "db_SIVIFI - Generales";
    public static final int SQLITE_DB_VERSION = 32;
    public static final String SYS_APP_NAME = "SIVIFI - Generales";
    public static final String SYS_CONTROLLER_NAME = "sivifigenerales";
    public static final String HOST = "server.example/repo";
    /**
     * The system property sivifi.base points the app at another server, such as the stand-in from
     * stubs/ on this machine; without it the office server at HOST is used.
     */
    public static final String MAIN_CONTROLLER_URL = System.getProperty("sivifi.base", "https://" + HOST) + "/mobile.php/";
    public static final String SYS_URL_UPDTABLE = MAIN_CONTROLLER_URL + SYS_CONTROLLER_NAME + "/update_table";
    public static final String SYS_URL_UPDTABLEUBIC = MAIN_CONTROLLER_URL + SYS_CONTROLLER_NAME + "/update_table_ubicaciones";
    public static final String SYS_URL = MAIN_CONTROLLER_URL + SYS_CONTROLLER_NAME + "/guarda_detalle";
    public static final String SYS_URL_FOTO = MAIN_CONTROLLER_URL + SYS_CONTROLLER_NAME + "/guarda_foto";
    public static final String SYS_URL_UF = MAIN_CONTROLLER_URL + SYS_CONTROLLER_NAME + "/upload_file";
    /**
     * Column names for a location row in cat_locations; the location id column is fld_ubicacion_id
     * further down.
     */
    public static final String fld_tipo_ubicacion = "site_type_id";
    public static final String fld_ubicacion_name = "description";
    public static final String fld_ubicacion_lat = "latitude";
    public static final String fld_ubicacion_lon = "longitude";
    public static final String fld_tipo_ubicacion_name = "tipo_ubic";
    public static final String fld_catalogo_name = "name";
    public static final String cat_ubicaciones_name = "cat_locations";
    public static final String fld_crop_id = "crop_id";
    public static final String fld_crop_name = "crop_name";
    public static final String col_ubicacion_id = "location_id";
    public static final String col_id_principal = "record_general_id";
    public static final String col_id_secondary = "record_station_id";
    public static final String col_secuencial = "station_id";
    public static final String remote_fld_record_id = "id";
    public static final int numeroDeCatalogos = 3;
    public static final int numeroDeTablasTotales = 9;
    /**
     * final fixes only the array references. The 3 and 9 slots start as null and must be filled
     * before use.
     */
    public static final String[] DB_CATALOGOS = new String[numeroDeCatalogos];
    public static final String[] DB_TABLES = new String[numeroDeTablasTotales];
    public static String[] catalogos = new String[numeroDeCatalogos];
    /**
     * Fields without public are package-private and can be seen only within
     * cyroto.mobile.sivifigenerales.
     */
    static final int permsRequestCode = 888; //Constant value in the app
    static final int numDiasRegValido = 3;
    public static boolean isDebuggable = false;
    public static boolean debug = false;
    public static boolean cat_ubicaciones = true;
    public static Menu mainMenu = null;
    public static int wbFontSize = 12;
    public static String nomIdentif = "id";
    /**
     * Copies nomIdentif at class load, so giving nomIdentif a new value later leaves this field as
     * "id".
     */
    public static final String fld_ubicacion_id = nomIdentif;
    public static String nomLatitud = "latitud";
    public static String nomLongitud = "longitud";
    public static String nomAccuracy = "accuracy";
    public static String nomPrecision = "accuracy";
    public static String nomDistancia = "distance";
    static final int tag_plaga_id = 10;
    /**
     * The double-brace initializer creates an anonymous HashSet subclass and adds the four names
     * while the class loads. It reads nomLatitud through nomDistancia, which are declared just
     * above; moved higher, it would add nulls. Later changes to those names do not reach the set.
     */
    public static HashSet<String> HS_POSITION = new HashSet<String>() {{
        add(nomLatitud);
        add(nomLongitud);
        add(nomAccuracy);
        add(nomDistancia);
    }};
    public static String nomHoraSat = "datetime_satellite";
    public static final String campo_fecha = "date";
    /**
     * Takes campo_fecha's value at class load, after which the two fields are independent.
     */
    public static String nomFecha = campo_fecha;
    public static String nomFechaHora = "datetime_cel";
    public static String nomCreated = "created";
    public static String nomUpdated = "modified";
    public static String nomStatus = "status";
    public static String nomStatusNum = "status_num";
    public static String nomIMEI = "imei";
    /**
     * IMEITBD is a placeholder string, while MyIMEI starts empty until a value is assigned.
     */
    static final String IMEITBD = "IMEI-TO-BE-DEFINED";
    public static String MyIMEI = "";
    public static String qrRawText = "";
    public static String QR_Name = "";
    public static boolean hasGPS;
    public static boolean hasFix;
    public static boolean hasAccuracy;
    /**
     * The maps below, and json, stay null until other code assigns them, so each must be built
     * before it is read.
     */
    public static HashSet<String> MAP_IMAGES;
    public static Map<Object, String> MAP_FR_TITLES;
    public static Map<Object, Integer> MAP_FR_NAV;
    public static Map<Object, Fragment> MAP_FR;
    public static Map<String, String> MAP_REG;
    public static Map<String, String> MAP_REG_DET;
    public static Map<String, String> MAP_CAMBIA_NOMBRE;
    public static Map<String, String> MAP_GPS;
    public static Map<String, Integer> MAP_APP_IDS;
    public static Map<String, HashSet<Integer>> MAP_APP_IDS_HASH;
    public static JSONObject json;
    static final String sett_field_for_user_id = "REGISTERED_WITH_CODE";
    static final String sett_field_for_user_name = "REGISTERED_WITH_CODE";
    static final String sett_field_for_phone = "PHONE_CODE";
    static final String sett_field_for_register = "REGISTERED_WITH_CODE";
    /**
     * valorReferencia and valMaxInput are mutable numeric settings, with defaults of 23 and 10000.
     */
    public static float valorReferencia = 23;
    public static int valMaxInput = 10000;
    public static Map<Integer, Integer> MAP_CONTROLS_IDS;
    public static Map<Integer, Map<String, String>> MAP_SEGUIMIENTO;
    public static Map<Integer, Integer> MAP_VERIFICACIONES;
    public static Map<Integer, String> MAP_OBSERVACIONES;
    public static Map<Integer, String> MAP_RECOMENDACIONES;
    public static Map<Integer, String> MAP_ID_OBSERVACIONES;
    public static Map<Integer, String> MAP_ID_RECOMENDACIONES;
    public static Map<String, String> mapCatalogosID;
    public static Toast mToast;
    public static Toast lastMToast;
    static final String param_qr_user_text = "qr_text";
    static final int REQUEST_CODE_USER_ASSIGN = 700;
    /**
     * Location type codes 1 and 2 split commercial from non-commercial sites; VAL_PRESENCIA and
     * VAL_NUMERO reuse the values 1 and 2 for a different field.
     */
    static final int VAL_LOCATION_TYPE_COMERCIAL = 1;
    static final int VAL_LOCATION_TYPE_NO_COMERCIAL = 2;
    static final int VAL_PRESENCIA = 1;
    static final int VAL_NUMERO = 2;
    public static HashSet<String> HASH_OMITIR_DETALLE;
    public static Map<String, Map<String, Map<String, String>>> MAP_APP;
    public static Map<Integer, String> MAP_ID;
    public static Map<String, Integer> MAP_TABLA_CUENTA;
    /**
     * These static fields keep the activity, fragment manager and tab host for as long as the
     * class stays loaded, which lets any code reach the current UI.
     */
    public static AppCompatActivity app;
    public static FragmentManager appFM;
    public static TabHost mTab;
    /**
     * Flags for permission and IMEI requests, plus working values that start at -1 or empty until
     * a selection fills them.
     */
    static boolean isAskingPermissions = false;
    static boolean hasAllPerms = false;
    static int var_cultivo_id = -1;
    static int var_num_stations = -1;
    static int var_repetitions = -1;
    static int var_location_type = -1;
    static int var_sampling_method = -1;
    static int var_plague_id = -1;
    static String var_name_sm = "";
    static String var_description_sm = "";
    static int var_tipo_campo = 1;
    static boolean isAskingIMEI = false;

    /**
     * The private constructor, together with the final class, stops both instantiation and
     * subclassing.
     */
    private Constants() {
    }
}
