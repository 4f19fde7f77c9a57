/*
 * Checks the four ways Seleccion opens a record screen. A GPS fix lists nearby locations from
 * cat_locations, and tapping one opens Registro_comercial. The spinner opens Registro_comercial
 * for a location chosen by name. btnTraspatios opens Registro with the backyard label. A scanned
 * QR text opens Registro, its first field becoming ubicacion_id and its second the name shown.
 * With no catalogue loaded, the info label reports that there are no locations.
 */
package cyroto.mobile.sivifigenerales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Picking the location by GPS, by the list, as a backyard or by QR. */
@RunWith(RobolectricTestRunner.class)
public class SeleccionTest extends Prueba {

    private String texto(int id) {
        return ((TextView) vista(id)).getText().toString();
    }

    @Test
    public void unaPosicionListaLasUbicacionesCercanasYAbreLaElegida() throws Exception {
        catalogos("crops", "cat_locations");
        iniciar();
        // With this data loaded, the label is lblUbicInfo formatted with the count 3.
        assertEquals(app.getString(R.string.lblUbicInfo, 3), texto(R.id.lblUbicInfo));

        fijar(19.4330, -99.1335, 8f);
        // The shown coordinates use the double's shortest form, so 19.4330 prints as "19.433", and
        // an accuracy of 8f shows as "8".
        assertEquals("19.433", texto(R.id.txtLat));
        assertEquals("-99.1335", texto(R.id.txtLon));
        assertEquals("8", texto(R.id.txtAcc));
        ListView lista = vista(R.id.listPoints);
        // Only two locations are listed for this fix, the first starting with Parcela El Mirador
        // and a parenthesis.
        assertEquals(2, lista.getAdapter().getCount());
        assertTrue(lista.getAdapter().getItem(0).toString().startsWith("Parcela El Mirador ("));

        // Position 1 picks the second listed location, whose id is 2.
        lista.performItemClick(null, 1, 1);
        esperar();
        assertTrue(pantalla() instanceof Registro_comercial);
        assertEquals(2, Constants.ubicacion_id);
        assertEquals("Huerto Santa Cruz", texto(R.id.txtVal1));
        // The text is upper-cased before the comparison, so the crop's stored letter case does not
        // matter.
        assertEquals("LIMÓN", texto(R.id.txtVal2).toUpperCase());
    }

    @Test
    public void elegirEnLaListaAbreElRegistroComercial() throws Exception {
        catalogos("crops", "cat_locations");
        iniciar();
        Spinner ubicaciones = vista(R.id.spin_list);
        // The spinner lists names in upper case, while txtVal1 shows the name as stored.
        assertEquals(4, ubicaciones.getCount());
        assertEquals("RANCHO LOS PINOS", ubicaciones.getItemAtPosition(3));
        ubicaciones.setSelection(3);
        esperar();
        assertTrue(pantalla() instanceof Registro_comercial);
        assertEquals("Rancho Los Pinos", texto(R.id.txtVal1));
    }

    @Test
    public void traspatiosAbreElRegistroSinUbicacionDelCatalogo() {
        iniciar();
        clic(R.id.btnTraspatios);
        assertTrue(pantalla() instanceof Registro);
        assertEquals(app.getString(R.string.lbl_traspatios), texto(R.id.txtVal1));
    }

    @Test
    public void unCodigoQrAbreElRegistroDeEsaUbicacion() {
        iniciar();
        clic(R.id.btnLeerQr);
        ShadowActivity.IntentForResult escaneo = shadowOf(main).getNextStartedActivityForResult();
        // The QR button starts ZXing's CaptureActivity and waits for its result.
        assertTrue(escaneo.intent.getComponent().getClassName().endsWith("CaptureActivity"));

        // The activity is paused before the result arrives and resumed after it, as happens while
        // the scanner is in front.
        control.pause();
        shadowOf(main).receiveResult(escaneo.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "7&Huerto del QR&x&19.5&-99.2"));
        control.resume();
        esperar();
        assertTrue(pantalla() instanceof Registro);
        assertEquals("Huerto del QR", texto(R.id.txtVal1));
        assertEquals(7, Constants.ubicacion_id);
    }

    @Test
    public void sinUbicacionesLoDice() {
        iniciar();
        // With no catalogue loaded, the label shows msg_no_ubicaciones instead of a count.
        assertEquals(app.getString(R.string.msg_no_ubicaciones), texto(R.id.lblUbicInfo));
    }
}
