/*
 * Drives the backyard record screen that Seleccion's btnTraspatios opens, after loading crops,
 * plagues and the crop–plague relation from stubs/data. abrir starts Main, opens the screen and
 * feeds a 5 m fix, and plagas works the plague multi-select dialog. llenarYGuardar fills site
 * type, crop, two plagues and phenology, turns the second plague's toggle on, saves and confirms
 * the observations dialog. Tests check when saving is enabled, the order of the validations, the
 * rows in records_general and records_station, the upload to the local server, and the resuming of
 * an open record.
 */
package cyroto.mobile.sivifigenerales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A backyard record, from Seleccion's button, with the pests found and a good GPS fix. */
@RunWith(RobolectricTestRunner.class)
public class RegistroTest extends Prueba {

    @Before
    public void catalogosDelRegistro() throws Exception {
        catalogos("crops", "cat_plague", "rel_crop_plague");
    }

    private void abrir() {
        iniciar();
        clic(R.id.btnTraspatios);
        // An accuracy of 5 m is precise enough to enable saving;
        // guardarSeHabilitaConUnaPosicionPrecisa shows that 40 m is not.
        fijar(19.4330, -99.1335, 5f);
    }

    /** Chooses the plagues in the MultiSpinner's dialog and presses OK; the list it offered. */
    private String plagas(int... posiciones) {
        // Clicking the MultiSpinner opens an AlertDialog whose ListView holds the plagues of the
        // chosen crop.
        vista(R.id.cbo_plagas).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lista = d.getListView();
        StringBuilder ofrecidas = new StringBuilder();
        for (int i = 0; i < lista.getCount(); i++) {
            // Each offered item is followed by ';', so callers compare the whole list as one
            // string, for example "MOSCA BLANCA;ROYA;".
            ofrecidas.append(lista.getItemAtPosition(i)).append(';');
        }
        for (int p : posiciones) {
            // performItemClick needs a row view, so one is built from the adapter for position p;
            // the click toggles that item.
            lista.performItemClick(lista.getAdapter().getView(p, null, lista), p, p);
        }
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        return ofrecidas.toString();
    }

    private void guardar() {
        // The reset stops a toast from an earlier step from satisfying the next assertion.
        ShadowToast.reset();
        clic(R.id.btnGuardar);
    }

    private void llenarYGuardar() {
        elegir(R.id.cbo_tipo_sitio, "HUERTO FAMILIAR");
        elegir(R.id.cbo_cultivo, "MAÍZ");
        plagas(0, 1);
        elegir(R.id.cbo_fenologia, "VEGETATIVA");
        LinearLayout div = vista(R.id.div_plagas);
        ((ToggleButton) ((LinearLayout) div.getChildAt(1)).getChildAt(1)).setChecked(true);
        guardar();
        // A valid save first opens the observations dialog, and nothing is written until its OK.
        AlertDialog obs = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) obs.findViewById(R.id.txt_observaciones)).setText("hojas dañadas");
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void guardarSeHabilitaConUnaPosicionPrecisa() {
        iniciar();
        clic(R.id.btnTraspatios);
        Button guardar = vista(R.id.btnGuardar);
        assertFalse(guardar.isEnabled());
        // At 40 m the button stays disabled, and the next fix at 5 m enables it.
        fijar(19.4330, -99.1335, 40f);
        assertFalse(guardar.isEnabled());
        fijar(19.4331, -99.1335, 5f);
        assertTrue(guardar.isEnabled());
    }

    @Test
    public void elCultivoEligeSusPlagasYCadaPlagaTieneSuInterruptor() {
        abrir();
        elegir(R.id.cbo_cultivo, "FRIJOL");
        // No positions are picked for FRIJOL, so OK just closes the dialog; MAÍZ then offers a
        // different pair, showing that the list follows the chosen crop.
        assertEquals("MOSCA BLANCA;ROYA;", plagas());
        elegir(R.id.cbo_cultivo, "MAÍZ");
        assertEquals("GUSANO COGOLLERO;PULGÓN;", plagas(0, 1));
        LinearLayout div = vista(R.id.div_plagas);
        // Each chosen plague gets one row, labelled with the plague's name followed by a colon.
        assertEquals(2, div.getChildCount());
        assertEquals("PULGÓN:", ((TextView) ((LinearLayout) div.getChildAt(1)).getChildAt(0)).getText().toString());
        for (int i = 0; i < 2; i++) {
            ToggleButton interruptor = (ToggleButton) ((LinearLayout) div.getChildAt(i)).getChildAt(1);
            // Each toggle starts at lbl_no and reads lbl_si after one click.
            assertEquals(app.getString(R.string.lbl_no), interruptor.getText().toString());
            interruptor.performClick();
            assertEquals(app.getString(R.string.lbl_si), interruptor.getText().toString());
        }
    }

    @Test
    public void cadaValidacionAvisaEnOrdenYNoGuardaNada() {
        abrir();
        // mensajes[i] is the toast expected while field i is missing, and pasos[i] then fills that
        // field. Each save therefore reports the next gap, in this order: site type, crop, plague,
        // phenology.
        int[] mensajes = {R.string.msg_valida_1, R.string.msg_valida_2, R.string.msg_valida_3, R.string.msg_valida_4};
        Runnable[] pasos = {
                () -> elegir(R.id.cbo_tipo_sitio, "PARCELA"),
                () -> elegir(R.id.cbo_cultivo, "MAÍZ"),
                () -> plagas(1),
                () -> elegir(R.id.cbo_fenologia, "FLORACIÓN")};
        for (int i = 0; i < mensajes.length; i++) {
            guardar();
            assertEquals(app.getString(mensajes[i]), ShadowToast.getTextOfLatestToast());
            pasos[i].run();
        }
        // A save that fails validation writes nothing.
        assertEquals(0, cuenta("SELECT count(1) FROM records_general"));
        guardar();
        // With every field set, saving opens the observations dialog but still writes no row.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txt_observaciones) != null);
        assertEquals(0, cuenta("SELECT count(1) FROM records_general"));
    }

    @Test
    public void guardarRegistraCadaPlagaYEnviaElRegistro() throws Exception {
        iniciarServidor();
        abrir();
        llenarYGuardar();

        // The bound value is Integer.MAX_VALUE, the location_id stored for a backyard record.
        // After the upload succeeds the status is 1, and the latitude comes from the 5 m fix.
        assertEquals(1, cuenta("SELECT count(1) FROM records_general WHERE status = 1 AND observation = 'hojas dañadas'"
                + " AND site_type_id = 2 AND crop_id = 1 AND location_id = ? AND latitud = 19.433", String.valueOf(Integer.MAX_VALUE)));
        // Plague 1, with its toggle off, counts one negative and plague 2, with its toggle on, one
        // positive; phenology_id 2 is what choosing VEGETATIVA stores.
        assertEquals(1, cuenta("SELECT count(1) FROM records_station WHERE plague_id = 1 AND total_positive = 0 AND total_negative = 1 AND phenology_id = 2"));
        assertEquals(1, cuenta("SELECT count(1) FROM records_station WHERE plague_id = 2 AND total_positive = 1 AND total_negative = 0"));
        // The server stored the upload as records/1.json under almacen, and that JSON must carry
        // both the observation and plague 2.
        String enviado = new String(Files.readAllBytes(almacen.resolve("records/1.json")), "UTF-8");
        assertTrue(enviado, enviado.contains("hojas dañadas") && enviado.contains("\"plague_id\":\"2\""));
        assertEquals(app.getString(R.string.msg_insertado_linea),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // After saving, the app returns to Seleccion.
        assertTrue(pantalla() instanceof Seleccion);
    }

    @Test
    public void sinServidorElRegistroQuedaPorEnviar() {
        abrir();
        llenarYGuardar();
        // With no server the upload fails, so the record keeps status 2 along with both station
        // rows, and the dialog shows msg_error_no_linea.
        assertEquals(1, cuenta("SELECT count(1) FROM records_general WHERE status = 2"));
        assertEquals(2, cuenta("SELECT count(1) FROM records_station"));
        assertEquals(app.getString(R.string.msg_error_no_linea),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(pantalla() instanceof Seleccion);
    }

    @Test
    public void unRegistroAbiertoDeLaUbicacionSeRetoma() {
        FuncionesGenerales f = new FuncionesGenerales(app);
        // Both rows have status 3 and the backyard location: record 41 is dated two days back
        // through hoyMenos(2) and record 42 four days back. Opening the screen resumes record 41
        // and loads its site type and crop into the spinners.
        db().getWritableDatabase().execSQL("INSERT INTO records_general (id, location_id, date, status, site_type_id, crop_id, created)"
                + " VALUES (41, ?, ?, 3, 2, 1, '2026-01-05 08:00:00')", new Object[]{Integer.MAX_VALUE, f.hoyMenos(2)});
        // a plague row of an earlier save of record 41 that did not finish
        db().getWritableDatabase().execSQL("INSERT INTO records_station (record_general_id, plague_id, status) VALUES (41, 1, 2)");
        db().getWritableDatabase().execSQL("INSERT INTO records_general (id, location_id, date, status, site_type_id, crop_id)"
                + " VALUES (42, ?, ?, 3, 3, 2)", new Object[]{Integer.MAX_VALUE, f.hoyMenos(4)});
        abrir();
        // main_id holds the id of the resumed record.
        assertEquals(41, Constants.main_id);
        assertEquals("HUERTO FAMILIAR", ((Spinner) vista(R.id.cbo_tipo_sitio)).getSelectedItem());
        assertEquals("MAÍZ", ((Spinner) vista(R.id.cbo_cultivo)).getSelectedItem());

        llenarYGuardar();
        // Saving updates record 41 in place: its status becomes 2 and created keeps its earlier
        // value. records_station ends with two rows for record 41, so the leftover row does not
        // make a third.
        assertEquals(1, cuenta("SELECT count(1) FROM records_general WHERE id = 41 AND status = 2 AND created = '2026-01-05 08:00:00'"));
        assertEquals(2, cuenta("SELECT count(1) FROM records_station WHERE record_general_id = 41"));
    }
}
