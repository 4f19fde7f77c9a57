package cyroto.mobile.sivifigenerales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sending the pending records and uploading the database, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SubirTest extends Prueba {

    @Before
    public void registros() {
        db().getWritableDatabase().execSQL("INSERT INTO records_general (id, location_id, status) VALUES (11, 1, 2), (12, 2, 2), (13, 3, 1)");
        db().getWritableDatabase().execSQL("INSERT INTO records_station (id, record_general_id, plague_id, status) VALUES (1, 11, 4, 3), (2, 11, 5, 0)");
        db().getWritableDatabase().execSQL("INSERT INTO records_general_detail (record_general_id, record_station_id, secuence, value, status)"
                + " VALUES (11, 1, 1, 3, 2), (11, 1, 2, 0, 2), (11, 2, 1, 9, 2)");
    }

    private String conteo() {
        return ((TextView) vista(R.id.lblConteo)).getText().toString();
    }

    @Test
    public void enviarMandaCadaRegistroPendiente() throws Exception {
        iniciarServidor();
        iniciar();
        menu(R.id.nav_subir_datos);
        assertEquals(app.getString(R.string.msg_registros_pendientes, "2"), conteo());
        clic(R.id.btnGlobal);
        esperarAviso(app.getString(R.string.msg_registros_insertados, "2"));
        assertEquals(3, cuenta("SELECT count(1) FROM records_general WHERE status = 1"));
        assertEquals(app.getString(R.string.msg_registros_pendientes, "0"), conteo());
        String r1 = new String(Files.readAllBytes(almacen.resolve("records/1.json")), "UTF-8");
        String r2 = new String(Files.readAllBytes(almacen.resolve("records/2.json")), "UTF-8");
        String del11 = r1.contains("\"id\":\"11\"") ? r1 : r2;
        assertTrue(del11, del11.contains("\"plague_id\":\"4\"") && !del11.contains("\"plague_id\":\"5\"")
                && del11.contains("\"secuence\":\"2\"") && !del11.contains("\"value\":\"9\""));
    }

    @Test
    public void sinServidorLosRegistrosSiguenPendientes() throws Exception {
        iniciar();
        menu(R.id.nav_subir_datos);
        clic(R.id.btnGlobal);
        esperarAviso(app.getString(R.string.msg_registros_insertados, "0"));
        assertEquals(2, cuenta("SELECT count(1) FROM records_general WHERE status = 2"));
        assertEquals(app.getString(R.string.msg_registros_pendientes, "2"), conteo());
    }

    @Test
    public void sinConexionNoSeEnviaNada() throws Exception {
        iniciarServidor();
        iniciar();
        menu(R.id.nav_subir_datos);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clic(R.id.btnGlobal);
        assertEquals(app.getString(R.string.msg_error_no_connection), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        clic(R.id.btnSubirArchivo);
        assertEquals(app.getString(R.string.msg_error_no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(2, cuenta("SELECT count(1) FROM records_general WHERE status = 2"));
        assertTrue(!Files.exists(almacen.resolve("records")) && !Files.exists(almacen.resolve("files")));
    }

    @Test
    public void subirArchivoEntregaLaBaseConElImeiYLaApp() throws Exception {
        iniciarServidor();
        iniciar();
        menu(R.id.nav_subir_datos);
        clic(R.id.btnSubirArchivo);
        assertEquals(app.getString(R.string.msg_ok_file_upload), ShadowToast.getTextOfLatestToast());
        Path subido = almacen.resolve("files/1-" + Constants.SQLITE_DB_NAME);
        assertEquals(new File(db().getReadableDatabase().getPath()).length(), Files.size(subido));
        String campos = new String(Files.readAllBytes(almacen.resolve("files/1-" + Constants.SQLITE_DB_NAME + ".fields")), "UTF-8");
        assertTrue(campos, campos.contains("IMEI=" + Constants.IMEITBD + "\n") && campos.contains("APP=SIVIFI_-_GENERALES\n"));

        servidor.stop();
        clic(R.id.btnSubirArchivo);
        assertEquals(app.getString(R.string.msg_error_file_upload), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.msg_error_file_upload), ((TextView) vista(R.id.lblInfoSubirArchivo)).getText().toString());
        servidor = null;
    }
}
