/*
 * Runs Main under Robolectric through Prueba and checks how it starts and how it is left. With all
 * permissions granted it opens the Seleccion screen, and a denied permission brings a toast and a
 * new request. Each drawer entry swaps the fragment in content_frame, and the back key closes the
 * drawer before asking whether to leave. A new database holds every table that DBCreation
 * declares, with its seed rows. Each test starts from the Constants values that Prueba's @Before
 * resets.
 */
package cyroto.mobile.sivifigenerales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start, the drawer, leaving, and the database's first start. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends Prueba {

    @Test
    public void arrancaEnSeleccionConLosPermisos() {
        // iniciar grants all three permissions first, so Main skips the request path; MyIMEI must
        // then equal IMEITBD.
        iniciar();
        assertTrue(pantalla() instanceof Seleccion);
        assertTrue(Constants.hasAllPerms);
        assertEquals(Constants.IMEITBD, Constants.MyIMEI);
    }

    @Test
    public void unPermisoNegadoAvisaYLosPideOtraVez() {
        // Nothing is granted here, so setup makes Main ask; the test expects request code 888,
        // with all three permissions in one request.
        main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowActivity.PermissionsRequest pedido = shadowOf(main).getLastRequestedPermission();
        assertEquals(888, pedido.requestCode);
        assertEquals(3, pedido.requestedPermissions.length);

        // Only the middle result is denied, and that one denial is enough for the toast and for no
        // screen being shown.
        int[] negado = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        responder(pedido, negado);
        esperar();
        assertEquals(app.getString(R.string.msg_error_no_permissions), ShadowToast.getTextOfLatestToast());
        // A different request object proves that Main asked again rather than giving up.
        assertTrue(shadowOf(main).getLastRequestedPermission() != pedido);
        assertTrue(pantalla() == null);

        int[] concedidos = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The same request is answered again, now fully granted, and only then does Seleccion
        // appear.
        responder(pedido, concedidos);
        esperar();
        assertTrue(pantalla() instanceof Seleccion);
    }

    /** The system's answer: the request is over, then the activity hears the results. */
    private void responder(ShadowActivity.PermissionsRequest pedido, int[] resultados) {
        // While this Activity field is true, the platform refuses a second permission request, so
        // it is cleared first as the system would do; otherwise Main's repeated request would not
        // be recorded.
        ReflectionHelpers.setField(main, "mHasCurrentPermissionsRequest", false);
        main.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, resultados);
        esperar();
    }

    @Test
    public void cadaEntradaDelMenuAbreSuPantalla() {
        iniciar();
        NavigationView nav = vista(R.id.nav_view);
        // entradas and pantallas are parallel arrays: index i pairs a menu id with the fragment
        // class it must show.
        int[] entradas = {R.id.nav_revisar, R.id.nav_subir_datos, R.id.nav_sync, R.id.nav_seleccion};
        Class<?>[] pantallas = {Revisar.class, Subir_datos.class, sync_cat.class, Seleccion.class};
        for (int i = 0; i < entradas.length; i++) {
            // performIdentifierAction is true only when the item was found and handled; esperar
            // then lets the fragment transaction commit before its class is checked.
            assertTrue(nav.getMenu().performIdentifierAction(entradas[i], 0));
            esperar();
            assertEquals(pantallas[i], pantalla().getClass());
        }

        // About opens a dialog rather than a fragment, and its message must contain the build's
        // version name.
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        esperar();
        AlertDialog acerca = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(acerca.isShowing());
        assertTrue(((TextView) acerca.findViewById(android.R.id.message)).getText().toString().contains(BuildConfig.VERSION_NAME));
        acerca.dismiss();

        // The exit entry finishes the activity at once, with no confirming dialog.
        nav.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void atrasCierraElMenuOPreguntaAntesDeSalir() {
        iniciar();
        DrawerLayout menu = vista(R.id.drawer_layout);
        // It opens without animation, so the drawer is already fully open when back is pressed.
        menu.openDrawer(GravityCompat.START, false);
        esperar();
        main.onBackPressed();
        esperar();
        // With the drawer open, back only closes it, so no dialog exists yet.
        assertTrue(ShadowDialog.getLatestDialog() == null);

        menu.closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        esperar();
        AlertDialog salir = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_salir), ((TextView) salir.findViewById(android.R.id.message)).getText().toString());
        // The negative button cancels leaving; on a second back press the positive button finishes
        // the activity.
        salir.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        esperar();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar();
        assertTrue(main.isFinishing());
    }

    @Test
    public void laBaseNuevaTieneCadaTablaYSusDatosIniciales() {
        Set<String> tablas = new HashSet<>();
        // The cursor gives each table's name in its second column (index 1), and the names are
        // collected into a set.
        try (Cursor c = db().getTablesFromDatabase()) {
            while (c.moveToNext()) {
                tablas.add(c.getString(1));
            }
        }
        for (String tabla : new DBCreation().getTables()) {
            // The table name is the assertion message, so a failure names the missing table.
            assertTrue(tabla, tablas.contains(tabla));
        }
        // Seed counts in a new database: three site types and four phenologies.
        assertEquals(3, cuenta("SELECT count(1) FROM site_type"));
        assertEquals(4, cuenta("SELECT count(1) FROM cat_fenologias"));

        db().getWritableDatabase().execSQL("INSERT INTO records_general (status) VALUES (2)");
        // Opening the same database one version higher runs the upgrade. Afterwards the inserted
        // record is gone while site_type still has its three rows.
        new DBHelper(app, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION + 1).getWritableDatabase();
        assertEquals(0, cuenta("SELECT count(1) FROM records_general"));
        assertEquals(3, cuenta("SELECT count(1) FROM site_type"));
    }
}
