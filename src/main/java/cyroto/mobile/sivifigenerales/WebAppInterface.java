/*
 * Exposes Java methods to JavaScript running in a WebView, so the page can delete, mark or open
 * records. Bridge calls arrive off the UI thread, so each method posts its work to a Handler on
 * the main looper. eliminar and marcar_envio show a yes/no dialog. On yes they write status "0" or
 * "2" into row pId of the given table through DBHelper.updateWithMap, then refresh the screen that
 * Constants.tab_active names. ver and ver_ubic open record details through FuncionesGenerales.
 */
package cyroto.mobile.sivifigenerales;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

public class WebAppInterface {
    Context cntxt;
    DBHelper dbH; FuncionesGenerales func;
    WebView wv;
    /**
     * Bound to the main looper in the constructor; runOnUiThread posts to it.
     */
    Handler handler;

    // constructor de la clase webappinterface
    WebAppInterface(Context c, WebView w) {
        cntxt = c;
        // The main looper runs posted work on the UI thread. The dialogs and detail views need
        // that thread, and JavaScript bridge methods are not called on it.
        handler = new Handler(cntxt.getMainLooper());
        func = new FuncionesGenerales(cntxt);
        dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
        wv = w;
    }

    /**
     * Only queues the runnable, so the calling bridge method returns before any dialog appears.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Nothing is written until the user confirms; pId and pTable come straight from the page.
     */
    @JavascriptInterface
    public void eliminar(int pId, String pTable) {
        try {
            HashMap<String, String> filter = new HashMap<>();
            // The map's single entry is the column and value that updateWithMap receives for row
            // pId: "0" here and "2" in marcar_envio.
            filter.put("status", "0");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // setCancelable(false) stops the back key from closing the dialog, so only
                        // the yes or no button ends it.
                        new AlertDialog.Builder(cntxt).setIcon(R.mipmap.ic_launcher).setTitle(cntxt.getString(R.string.msg_confirmar)).setMessage(cntxt.getString(R.string.msg_seguro_eliminar)).setCancelable(false).setPositiveButton(cntxt.getString(R.string.lbl_si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dbH.updateWithMap(pTable, pId, filter);
                                func.alert(cntxt.getString(R.string.msg_eliminado));
                                // The refresh depends on the active tab. Registro_comercial's tab
                                // rebuilds the web view for main_id, and Revisar's tab regenerates
                                // its list for this table.
                                if (Constants.tab_active == Constants.tab_formulario_comercial) {
                                    func.updateWebView(wv, (int) Constants.main_id, pTable);
                                }
                                if (Constants.tab_active == Constants.tab_revision) {
                                    ((Revisar) Constants.MAP_FR.get(Revisar.class)).fnGenerar(pTable);
                                }
                            }
                        }).setNegativeButton(cntxt.getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the detail view for row id of tabla, passing the id as text.
     */
    @JavascriptInterface
    public void ver(int id, String tabla) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        func.viewDetail(cntxt, tabla, String.valueOf(id));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ver2(int id) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like ver, but also passes tbl_id on to viewDetail_ubic.
     */
    @JavascriptInterface
    public void ver_ubic(int id, String tabla, String tbl_id) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        func.viewDetail_ubic(cntxt, tabla, String.valueOf(id), tbl_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same confirm-then-update flow as eliminar but writes status "2". That is the value
     * Subir_datos passes when it counts and collects records to send.
     */
    @JavascriptInterface
    public void marcar_envio(int pId, String pTable) {
        try {
            HashMap<String, String> filter = new HashMap<>();
            filter.put("status", "2");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new AlertDialog.
                                Builder(cntxt).setIcon(R.mipmap.ic_launcher).
                                setTitle(cntxt.getString(R.string.msg_confirmar_marcar)).setMessage(cntxt.getString(R.string.msg_seguro_marcar_para_envio)).setCancelable(false).
                                setPositiveButton(cntxt.getString(R.string.lbl_si), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dbH.updateWithMap(pTable, pId, filter);
                                        func.alert(cntxt.getString(R.string.msg_marcado));
                                        // Unlike eliminar, only the Revisar list is refreshed here.
                                        if (Constants.tab_active == Constants.tab_revision) {
                                            ((Revisar) Constants.MAP_FR.get(Revisar.class)).fnGenerar(pTable);
                                        }
                                    }
                                }).setNegativeButton(cntxt.getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
