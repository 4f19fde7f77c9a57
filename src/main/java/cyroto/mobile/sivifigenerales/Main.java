/*
 * Hosts the navigation drawer and swaps fragments into the main screen. onCreate builds the screen
 * through onCreate2 right away only when FuncionesGenerales.puedeEjecutar returns true and
 * Constants.hasAllPerms is set; otherwise onRequestPermissionsResult can call onCreate2 once the
 * system answers. Drawer choices record the checked item and active tab in Constants before
 * switching fragments. A QR scan result is stored in Constants by onActivityResult and becomes a
 * Registro fragment on the following onResume.
 */
package cyroto.mobile.sivifigenerales;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Context cntxt;
    FuncionesGenerales func;
    DBHelper dbH;
    int fr_index = 0;
    /**
     * Set by onActivityResult after a successful scan and cleared by onResume once Registro is
     * opened. onActivityResult runs before onResume when the activity returns to the front, so the
     * swap happens during that same return.
     */
    private boolean change_fragment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cntxt = this;
        func = new FuncionesGenerales(cntxt);
        dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

        // If either check fails, no layout is set here; the screen is then built only if
        // onRequestPermissionsResult reaches onCreate2.
        if (func.puedeEjecutar(cntxt)) {
            if (Constants.hasAllPerms) {
                onCreate2();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == Constants.permsRequestCode) {
            boolean hasAllPermissions = true;
            // Any denied entry clears the flag. An empty grantResults array leaves it true, which
            // sends the flow to onCreate2.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                }
            }
            // Reset before both branches so the check below can ask again.
            Constants.isAskingPermissions = false;

            // The alert path needs both a denial now and Constants.hasAllPerms unset; if
            // hasAllPerms is already true, onCreate2 runs even after a denial.
            if (!hasAllPermissions && !Constants.hasAllPerms) {
                func.alert(getString( R.string.msg_error_no_permissions ));
                func.puedeEjecutar(cntxt);
            }else{
                onCreate2();
            }
        }
    }

    public void onCreate2(){
        // permitAll lifts StrictMode's thread checks, so disk or network work that later code does
        // on the main thread triggers no StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.lblOptAbrir, R.string.lblOptCerrar);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Constants.MyIMEI = func.getIMEI();
        // The activity closes for a missing IMEI only when no IMEI request is in progress.
        if (!Constants.isAskingIMEI && (Constants.MyIMEI == null || Constants.MyIMEI.isEmpty())) {
            finish();
        }

        // continuarEjecucion is held back while an IMEI request is pending, the same condition
        // that stops finish() from running above.
        if (!Constants.isAskingIMEI) {
            func.continuarEjecucion(this);
        }
    }

    @Override
    protected void onResume() {

        try {

            // Opens Registro for a pending scan result and unchecks the stored drawer item,
            // because Registro is not one of the drawer entries handled in
            // onNavigationItemSelected.
            if (change_fragment) {
                Registro f = new Registro();
                func.changeFragment( cntxt, f);

                if (Constants.selectedItem != null)
                {
                    Constants.selectedItem.setChecked( false );
                }
                change_fragment = false;
            }
            super.onResume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer absorbs the back press. Only with the drawer closed does the exit
        // confirmation appear, and its No button has no listener, so it simply dismisses the
        // dialog.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(getString(R.string.msg_saliendo))
                    .setMessage(getString(R.string.msg_salir))
                    .setPositiveButton(getString(R.string.lbl_si), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }

                    })
                    .setNegativeButton(getString(R.string.lbl_no), null)
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding anything to the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.setChecked(true);

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        if (Constants.selectedItem != null)
        {
            Constants.selectedItem.setChecked( false );
        }

        Fragment f;
        int id = item.getItemId();

        // The previous item was unchecked just above, and the new one is stored in Constants, so
        // onResume can later clear it too.
        Constants.selectedItem = item;
        Constants.selectedItem.setChecked( true );

        // Each fragment case sets Constants.tab_active before switching. The about and exit cases
        // switch no fragment but still leave their item checked.
        switch (id) {
            case R.id.nav_seleccion:
            {
                f = new Seleccion();
                Constants.tab_active = Constants.tab_seleccion;
                func.changeFragment( cntxt, f);
                break;
            }
            case R.id.nav_revisar:
            {
                f = new Revisar();
                Constants.tab_active = Constants.tab_revision;
                func.changeFragment( cntxt, f);
                break;
            }
            case R.id.nav_subir_datos:
            {
                f = new Subir_datos();
                Constants.tab_active = Constants.tab_subir_datos;
                func.changeFragment( cntxt, f);
                break;
            }
            case R.id.nav_sync:
            {
                f = new sync_cat();
                Constants.tab_active = Constants.tab_sync;
                func.changeFragment( cntxt, f);
                break;
            }
            case R.id.nav_about:
            {
                func.showAbout( cntxt );
                break;
            }
            case R.id.nav_exit:
            {
                finish();
                break;
            }
            // Unknown ids fall back to Seleccion but leave Constants.tab_active as it was.
            default:
            {
                f = new Seleccion();
                func.changeFragment( cntxt, f);
            }
        }

        // Returning true makes the drawer show the tapped item as selected.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // parseActivityResult returns null for request codes that are not the scanner's, so
            // other results are ignored.
            if (result != null && resultCode == Activity.RESULT_OK) {
                // record captured from a QR code
                Constants.method = 2;
                Constants.qrRawText = result.getContents();
                // Only the flag is set here; the fragment swap waits for onResume, so method and
                // qrRawText are already filled when Registro is created.
                change_fragment = true;

            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

}
