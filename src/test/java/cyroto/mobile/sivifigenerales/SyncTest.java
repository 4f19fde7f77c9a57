package cyroto.mobile.sivifigenerales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The catalogues come from the office server, through the drawer's sync screen. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends Prueba {

    private List<CheckBox> casillas() {
        List<CheckBox> lista = new ArrayList<>();
        TableLayout tabla = vista(R.id.tbl_tables);
        for (int i = 0; i < tabla.getChildCount(); i++) {
            TableRow fila = (TableRow) tabla.getChildAt(i);
            for (int j = 0; j < fila.getChildCount(); j++) {
                lista.add((CheckBox) fila.getChildAt(j));
            }
        }
        return lista;
    }

    @Test
    public void iniciarLlenaLosCatalogosMarcados() throws Exception {
        iniciarServidor();
        iniciar();
        menu(R.id.nav_sync);
        assertEquals(13, casillas().size());
        for (CheckBox c : casillas()) {
            c.setChecked(!c.getText().toString().equals("crops"));
        }
        clic(R.id.start_sync);
        esperarAviso(app.getString(R.string.msg_tablas_actualizadas, "12"));

        assertEquals(5, cuenta("SELECT count(1) FROM cat_plague"));
        assertEquals(3, cuenta("SELECT count(1) FROM cat_locations"));
        assertEquals(5, cuenta("SELECT count(1) FROM sampling_methods WHERE repetitions > 0"));
        assertEquals(3, cuenta("SELECT count(1) FROM site_type"));
        assertEquals(0, cuenta("SELECT count(1) FROM crops"));

        // a table the server refuses (HTTP 400) keeps its rows
        db().getWritableDatabase().execSQL("INSERT INTO records_general (id, status) VALUES (9, 2)");
        assertFalse(new FuncionesGenerales(app).updateTable("records_general", true));
        assertEquals(1, cuenta("SELECT count(1) FROM records_general WHERE id = 9"));
    }

    @Test
    public void seleccionarTodosLasMarcaYDesmarca() {
        iniciar();
        menu(R.id.nav_sync);
        CheckBox todos = vista(R.id.chk_sel_all);
        todos.setChecked(false);
        for (CheckBox c : casillas()) {
            assertFalse(c.isChecked());
        }
        todos.setChecked(true);
        for (CheckBox c : casillas()) {
            assertEquals(true, c.isChecked());
        }
    }

    @Test
    public void sinServidorNadaCambia() throws Exception {
        iniciar();
        menu(R.id.nav_sync);
        clic(R.id.start_sync);
        esperarAviso(app.getString(R.string.msg_tablas_actualizadas, "0"));
        assertEquals(3, cuenta("SELECT count(1) FROM site_type"));
        assertEquals(0, cuenta("SELECT count(1) FROM cat_plague"));
    }
}
