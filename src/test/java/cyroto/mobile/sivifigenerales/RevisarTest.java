/*
 * Tests Revisar's table viewer. abrir loads crops and locations and inserts record 5 with status 2
 * and record 6 with status 1. It then opens Revisar from the drawer, picks records_general and
 * returns the WebAppInterface registered on the web view as "Android". Tests read the HTML loaded
 * into the web view, call the bridge's methods directly as the page would, and answer the dialogs
 * those calls open.
 */
package cyroto.mobile.sivifigenerales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The stored rows in Revisar's web view, and the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class RevisarTest extends Prueba {

    private WebAppInterface abrir() throws Exception {
        catalogos("crops", "cat_locations");
        db().getWritableDatabase().execSQL("INSERT INTO records_general (id, location_id, status, observation)"
                + " VALUES (5, 1, 2, 'sin novedad'), (6, 2, 1, 'plaga en borde')");
        iniciar();
        menu(R.id.nav_revisar);
        elegir(R.id.cbo_tablas, "records_general");
        // The bridge is taken from the shadow WebView, so the tests call the same object the page
        // uses, without running any JavaScript.
        return (WebAppInterface) shadowOf((WebView) vista(R.id.wbv)).getJavascriptInterface("Android");
    }

    private String mensaje() {
        // The message of the last dialog, where ver and ver_ubic show a row as "column: value"
        // text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void laTablaElegidaSeMuestraConSusFilas() throws Exception {
        abrir();
        String html = shadowOf((WebView) vista(R.id.wbv)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<td>sin novedad</td>") && html.contains("<td>plaga en borde</td>"));
        // The page calls back into the bridge with each row's id and table name.
        assertTrue(html.contains("Android.eliminar(6,'records_general')"));
    }

    @Test
    public void verMuestraLaFilaYVerUbicLaUbicacion() throws Exception {
        WebAppInterface puente = abrir();
        puente.ver(6, "records_general");
        esperar();
        assertTrue(mensaje().contains("observation: plaga en borde"));
        // ver_ubic looks up location 2 in cat_locations and shows its description.
        puente.ver_ubic(2, "cat_locations", "1");
        esperar();
        assertTrue(mensaje().contains("description: Huerto Santa Cruz"));
    }

    @Test
    public void eliminarYMarcarActuanSoloTrasConfirmar() throws Exception {
        WebAppInterface puente = abrir();
        puente.eliminar(5, "records_general");
        esperar();
        // Answering no leaves both rows as they were, which the two counts below confirm.
        responderDialogo(DialogInterface.BUTTON_NEGATIVE);
        puente.marcar_envio(6, "records_general");
        esperar();
        responderDialogo(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, cuenta("SELECT count(1) FROM records_general WHERE id = 5 AND status = 2"));
        assertEquals(1, cuenta("SELECT count(1) FROM records_general WHERE id = 6 AND status = 1"));

        puente.eliminar(5, "records_general");
        esperar();
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.msg_eliminado), ShadowToast.getTextOfLatestToast());
        puente.marcar_envio(6, "records_general");
        esperar();
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.msg_marcado), ShadowToast.getTextOfLatestToast());
        // Deleting sets row 5's status to 0 instead of removing the row, and marking moves row 6
        // from status 1 to 2.
        assertEquals(1, cuenta("SELECT count(1) FROM records_general WHERE id = 5 AND status = 0"));
        assertEquals(1, cuenta("SELECT count(1) FROM records_general WHERE id = 6 AND status = 2"));
    }
}
