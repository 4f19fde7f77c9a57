/*
 * Base of every test here. @Before resets the static Constants fields, which keep their values
 * from one test to the next within a run. iniciar starts Main with every permission granted, and
 * helpers drive views, idling the main looper after each action. Tests read results from toasts,
 * dialogs and the SQLite database through fresh DBHelper instances. iniciarServidor starts an
 * OfficeServer that serves stubs/data and writes what it receives into a temporary folder, and
 * @After stops it. catalogos fills tables from the same stubs/data files, and fijar feeds GPS
 * fixes through the shadow location manager.
 */
package cyroto.mobile.sivifigenerales;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import office.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: the app started from Main as a user would (permissions granted), the
 * office server's stand-in from stubs/ on the port the build points the app at, catalogue rows from
 * the stand-in's data files, and GPS fixes through Robolectric's location manager.
 */
public abstract class Prueba {
    /**
     * TemporaryFolder gives each test a new directory and deletes it afterwards, so what the
     * server stored in one test is not seen by the next.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    Application app;
    ActivityController<Main> control;
    Main main;
    OfficeServer servidor;
    Path almacen;

    @Before
    public void limpiarEstado() {
        // Ids go back to -1, the QR text to empty and the last position to initDoubleVal, so no
        // test inherits a selection from an earlier one.
        app = RuntimeEnvironment.getApplication();
        Constants.hasAllPerms = false;
        Constants.isAskingPermissions = false;
        Constants.isAskingIMEI = false;
        Constants.selectedItem = null;
        Constants.mlocManager = null;
        Constants.mlocListener = null;
        Constants.main_id = -1;
        Constants.method = 0;
        Constants.ubicacion_id = -1;
        Constants.var_location_type = -1;
        Constants.var_plague_id = -1;
        Constants.qrRawText = "";
        Constants.lastLatitud = Constants.lastLongitud = Constants.lastAccuracy = Constants.initDoubleVal;
    }

    @After
    public void detenerServidor() {
        // servidor is null when the test never called iniciarServidor.
        if (servidor != null) {
            servidor.stop();
        }
    }

    void iniciarServidor() throws Exception {
        almacen = carpeta.newFolder("almacen").toPath();
        // The greedy ".*:" removes everything up to the last colon, so "x:8080" leaves "8080". The
        // sivifi.base property must be set by the build, or this throws.
        int puerto = Integer.parseInt(System.getProperty("sivifi.base").replaceAll(".*:", ""));
        // The server reads from stubs/data and stores what it receives under almacen, where tests
        // read it back.
        servidor = new OfficeServer(puerto, Paths.get("stubs/data"), almacen);
        servidor.start();
    }

    /** Main started with every permission granted, showing its first screen. */
    Main iniciar() {
        // Granting before setup means Main finds the permissions already held, so no request
        // interrupts the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
        control = Robolectric.buildActivity(Main.class).setup();
        main = control.get();
        esperar();
        return main;
    }

    void esperar() {
        // Runs the main-looper tasks due within 100 ms of simulated time, such as fragment commits
        // and posted UI work; it does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for a background task of the app until the toast shows that text. */
    void esperarAviso(String texto) throws InterruptedException {
        // Polls up to 400 times, sleeping 50 ms of real time each round (about 20 s in all). Each
        // round idles the looper so that results posted from background threads reach the toast,
        // and the final assert reports the text that never came.
        for (int i = 0; i < 400 && !texto.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            esperar();
        }
        assertEquals(texto, ShadowToast.getTextOfLatestToast());
    }

    Fragment pantalla() {
        // Null until some fragment has been placed in content_frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    <T extends View> T vista(int id) {
        // The generic return lets callers assign the view to any View subtype; a wrong type fails
        // with ClassCastException where it is assigned.
        return main.findViewById(id);
    }

    void menu(int entrada) {
        ((NavigationView) vista(R.id.nav_view)).getMenu().performIdentifierAction(entrada, 0);
        esperar();
    }

    void clic(int id) {
        vista(id).performClick();
        esperar();
    }

    /** Chooses the spinner's item with that text, as a user would. */
    void elegir(int id, String texto) {
        Spinner spin = vista(id);
        for (int i = 0; i < spin.getCount(); i++) {
            // Item texts are compared exactly, so case and accents must match.
            if (spin.getItemAtPosition(i).toString().equals(texto)) {
                spin.setSelection(i);
                // esperar lets the selection listener, and any screen it opens, run before
                // returning.
                esperar();
                return;
            }
        }
        throw new AssertionError(texto + " is not in the spinner");
    }

    /** The dialog shown last, after pressing one of its buttons. */
    AlertDialog responderDialogo(int boton) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(boton).performClick();
        esperar();
        return d;
    }

    DBHelper db() {
        // Each call makes a new helper with the app's name and version, so it opens the database
        // the app uses; MainTest passes a higher version to force the upgrade.
        return new DBHelper(app, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
    }

    /** Loads the stand-in's data file of each table into the local database. */
    void catalogos(String... tablas) throws Exception {
        SQLiteDatabase db = db().getWritableDatabase();
        for (String tabla : tablas) {
            // The first line of each file gives the column names separated by pipes, and each
            // later line is one row. split takes a regex, hence the escaped pipe. split also drops
            // trailing empty fields, so every row needs a non-empty last value.
            List<String> lineas = Files.readAllLines(Paths.get("stubs/data", tabla + ".txt"), StandardCharsets.UTF_8);
            String[] columnas = lineas.get(0).split("\\|");
            // Existing rows are deleted first, so loading a table twice still leaves a single copy
            // of each row.
            db.delete(tabla, null, null);
            for (String linea : lineas.subList(1, lineas.size())) {
                String[] valores = linea.split("\\|");
                ContentValues cv = new ContentValues();
                for (int i = 0; i < columnas.length; i++) {
                    cv.put(columnas[i], valores[i]);
                }
                // insertOrThrow raises SQLException on a constraint failure instead of returning
                // -1.
                db.insertOrThrow(tabla, null, cv);
            }
        }
    }

    /** A GPS fix delivered to the app's listener, once its update interval has passed. */
    void fijar(double lat, double lon, float precision) {
        // Advances simulated time past mTimeInterval by one second, so the listener's update
        // interval has passed before the fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.mTimeInterval + 1000));
        Location l = new Location(Constants.GPSProv);
        // Elapsed realtime and wall time are both stamped as now, so the fix reads as current.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(precision);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        esperar();
    }

    int cuenta(String sql, String... args) {
        try (Cursor c = db().getReadableDatabase().rawQuery(sql, args)) {
            // Meant for single-value queries such as count(1): it reads column 0 of the first row,
            // and try-with-resources closes the cursor.
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
