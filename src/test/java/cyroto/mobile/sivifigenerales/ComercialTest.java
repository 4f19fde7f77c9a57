package cyroto.mobile.sivifigenerales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Sampling a catalogue location by stations and repetitions, from Seleccion's list. */
@RunWith(RobolectricTestRunner.class)
public class ComercialTest extends Prueba {

    private void abrir() throws Exception {
        catalogos("crops", "cat_locations", "cat_plague", "rel_crop_plague", "sampling_methods", "evaluation_variables");
        iniciar();
        fijar(19.4330, -99.1335, 5f);
        ((ListView) vista(R.id.listPoints)).performItemClick(null, 0, 0);
        esperar();
        fijar(19.4331, -99.1335, 5f);
    }

    private <T extends View> List<T> celdas(Class<T> tipo) {
        List<T> lista = new ArrayList<>();
        buscar(vista(R.id.div_repeticiones), tipo, lista);
        return lista;
    }

    private <T extends View> void buscar(View v, Class<T> tipo, List<T> lista) {
        if (v.getClass() == tipo) {
            lista.add(tipo.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                buscar(((ViewGroup) v).getChildAt(i), tipo, lista);
            }
        }
    }

    /** Types the repetitions' values and saves the point. */
    private void punto(String... valores) {
        List<EditText> campos = celdas(EditText.class);
        for (int i = 0; i < valores.length; i++) {
            campos.get(i).setText(valores[i]);
        }
        ShadowToast.reset();
        clic(R.id.btn_guarda_estacion);
    }

    private String puntos() {
        ShadowWebView.LoadDataWithBaseURL cargado = shadowOf((WebView) vista(R.id.wbv_puntos)).getLastLoadDataWithBaseURL();
        return cargado == null ? "" : cargado.data;
    }

    @Test
    public void laPlagaMuestraSuMetodoYSuRejilla() throws Exception {
        abrir();
        assertEquals("Parcela El Mirador", ((TextView) vista(R.id.txtVal1)).getText().toString());
        assertEquals("( -99.1332, 19.4326 )", ((TextView) vista(R.id.txtVal3)).getText().toString());
        assertTrue(((Button) vista(R.id.btnGuardar)).isEnabled() && ((Button) vista(R.id.btn_guarda_estacion)).isEnabled());
        fijar(19.4400, -99.1332, 5f);
        String distancia = ((TextView) vista(R.id.txtVal4)).getText().toString();
        assertTrue(distancia, distancia.matches("8\\d\\d(\\.\\d+)? m\\. \\| Dir: S"));
        assertEquals(View.GONE, vista(R.id.div_captura).getVisibility());

        elegir(R.id.cbo_plagas, "GUSANO COGOLLERO");
        assertEquals(app.getString(R.string.txt_descripcion_sm, "CINCO DE OROS", 5, 10,
                "Revise 10 plantas seguidas en cada uno de cinco puntos del lote"),
                ((TextView) vista(R.id.tv_descripcion_sm)).getText().toString());
        assertEquals(10, celdas(ToggleButton.class).size());
        for (ToggleButton repeticion : celdas(ToggleButton.class)) {
            assertEquals(app.getString(R.string.lbl_no), repeticion.getText().toString());
        }
        assertEquals(View.VISIBLE, vista(R.id.div_captura).getVisibility());

        elegir(R.id.cbo_plagas, "PULGÓN");
        assertEquals(4, celdas(EditText.class).size());
        assertEquals(0, celdas(ToggleButton.class).size());
        assertEquals(app.getString(R.string.txt_encabezado_individuos), ((TextView) vista(R.id.tv_descripcion_dato)).getText().toString());
    }

    @Test
    public void cadaPuntoGuardaSusRepeticionesHastaLasRequeridas() throws Exception {
        abrir();
        elegir(R.id.cbo_plagas, "PULGÓN");
        ShadowToast.reset();
        clic(R.id.btn_guarda_estacion);
        assertEquals(app.getString(R.string.msg_valida_4), ShadowToast.getTextOfLatestToast());
        elegir(R.id.cbo_fenologia, "VEGETATIVA");

        punto("3", "0", "2", "0");
        assertEquals(1, cuenta("SELECT count(1) FROM records_station WHERE plague_id = 2 AND phenology_id = 2"
                + " AND total_positive = 2 AND total_negative = 2 AND tot_station_points = 4 AND station_id = 1 AND status = 3"));
        assertEquals(4, cuenta("SELECT count(1) FROM records_general_detail d INNER JOIN records_station s"
                + " ON s.id = d.record_station_id AND s.record_general_id = d.record_general_id"));
        assertEquals(5, cuenta("SELECT sum(value) FROM records_general_detail"));
        assertEquals(1, cuenta("SELECT count(1) FROM records_general WHERE status = 3 AND location_id = 1 AND crop_id = 1 AND sampling_method_id = 2"));
        assertTrue(puntos().contains("Android.eliminar("));
        assertEquals("0", celdas(EditText.class).get(0).getText().toString());

        punto("1", "1", "1", "1");
        punto("0", "0", "0", "0");
        assertEquals(3, cuenta("SELECT count(1) FROM records_station"));
        assertEquals(1, cuenta("SELECT count(1) FROM records_station WHERE station_id = 3 AND total_negative = 4"));
        punto("5", "5", "5", "5");
        assertEquals(app.getString(R.string.msg_error_completo, "3"), ShadowToast.getTextOfLatestToast());
        assertEquals(3, cuenta("SELECT count(1) FROM records_station"));
    }

    @Test
    public void elGuardadoFinalPideDensidadYLasEstacionesRequeridas() throws Exception {
        abrir();
        elegir(R.id.cbo_plagas, "GUSANO COGOLLERO");
        elegir(R.id.cbo_fenologia, "FLORACIÓN");
        celdas(ToggleButton.class).get(3).setChecked(true);
        clic(R.id.btn_guarda_estacion);
        assertEquals(1, cuenta("SELECT count(1) FROM records_station WHERE total_positive = 1 AND total_negative = 9"));

        ((EditText) vista(R.id.txt_densidad)).setText("0");
        ShadowToast.reset();
        clic(R.id.btnGuardar);
        assertEquals(app.getString(R.string.msg_valida_6), ShadowToast.getTextOfLatestToast());
        ((EditText) vista(R.id.txt_densidad)).setText("60000");
        clic(R.id.btnGuardar);
        assertEquals(app.getString(R.string.msg_error_not_enough, "5"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cuenta("SELECT count(1) FROM records_general WHERE status = 3"));
    }

    @Test
    public void elGuardadoFinalEnviaElRegistroYVuelveASeleccion() throws Exception {
        iniciarServidor();
        abrir();
        elegir(R.id.cbo_plagas, "PULGÓN");
        elegir(R.id.cbo_fenologia, "VEGETATIVA");
        punto("4", "0", "0", "1");
        ((EditText) vista(R.id.txt_densidad)).setText("60000");
        clic(R.id.btnGuardar);
        responderDialogo(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, cuenta("SELECT count(1) FROM records_general WHERE status = 1 AND density = 60000"));
        String enviado = new String(Files.readAllBytes(almacen.resolve("records/1.json")), "UTF-8");
        assertTrue(enviado, enviado.contains("\"total_positive\":\"2\"") && enviado.contains("\"secuence\":\"4\""));
        assertTrue(pantalla() instanceof Seleccion);
    }

    @Test
    public void unRegistroAbiertoSeRetomaYSusPuntosSeBorran() throws Exception {
        abrir();
        elegir(R.id.cbo_plagas, "PULGÓN");
        elegir(R.id.cbo_fenologia, "VEGETATIVA");
        punto("1", "2", "3", "4");
        punto("1", "0", "0", "0");
        long registro = Constants.main_id;
        db().getWritableDatabase().execSQL("UPDATE records_general SET created = '2026-01-05 08:00:00'");

        menu(R.id.nav_seleccion);
        fijar(19.4330, -99.1335, 5f);
        ((ListView) vista(R.id.listPoints)).performItemClick(null, 0, 0);
        esperar();
        assertFalse(puntos().contains("Android.eliminar("));
        elegir(R.id.cbo_plagas, "PULGÓN");
        assertEquals(registro, Constants.main_id);
        assertEquals(2, puntos().split("Android.eliminar\\(").length - 1);

        WebAppInterface puente = (WebAppInterface) shadowOf((WebView) vista(R.id.wbv_puntos)).getJavascriptInterface("Android");
        puente.eliminar(1, "records_station");
        esperar();
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, cuenta("SELECT count(1) FROM records_station WHERE id = 1 AND status = 0"));
        assertEquals(1, puntos().split("Android.eliminar\\(").length - 1);
        elegir(R.id.cbo_fenologia, "VEGETATIVA");
        punto("0", "0", "2", "0");
        assertEquals(1, cuenta("SELECT count(1) FROM records_general WHERE created = '2026-01-05 08:00:00'"));
    }
}
