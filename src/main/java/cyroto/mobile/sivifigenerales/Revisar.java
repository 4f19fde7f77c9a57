/*
 * Fragment for browsing the local SQLite tables in a WebView. The spinner is filled with tables
 * from dbH.getTablesFromDatabase and then from DBCreation.getTables. Choosing an entry renders
 * that whole table as HTML. The Generate button builds a date-filtered query for the selected item
 * and renders it the same way. setDefaults and setButtonListeners both look views up on rootView,
 * so they need onCreateView to have inflated it first.
 */
package cyroto.mobile.sivifigenerales;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;

public class Revisar extends Fragment {

    View rootView;
    WebView wv;
    FuncionesGenerales func;
    DBHelper dbH;
    Context cntxt;
    Spinner cbo;
    String style;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            rootView = inflater.inflate(R.layout.revisar, container, false);
            // Registers under its class, where WebAppInterface looks it up, and marks its tab
            // active; habilitar in MyLocationListener ignores this tab.
            Constants.MAP_FR.put(Revisar.class, this);
            Constants.tab_active=Constants.tab_revision;
            setDefaults();
            setButtonListeners();
        }catch (Exception e){
            e.printStackTrace();
            // Returning null on failure leaves the fragment without a view.
            return null;
        }
        return rootView;
    }

    public void setDefaults(){
        try{
            // getActivity is null when detached, and the resulting exception is only printed.
            cntxt = getActivity();
            func = new FuncionesGenerales(cntxt);
            dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);
            cbo = rootView.findViewById(R.id.cbo_tablas);
            wv = rootView.findViewById(R.id.wbv);

            DBCreation myDBCreation = new DBCreation();
            // lista is passed in empty.
            Set<String> lista=new HashSet<String>();
            Cursor cur=dbH.getTablesFromDatabase(lista);

            func.fillCombo(cbo, cur, false, false);

            func.fillComboWithList(cbo, myDBCreation.getTables(), true);

            cbo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int index, long arg3) {
                    // The placeholder entry is skipped; a loading message is shown first, then
                    // replaced by the table HTML for the name after changeSpaces.
                    if(cbo.getSelectedItem().toString().compareTo(getString(R.string.msg_seleccione_cbo))!=0) {
                        func.setHTMLValue(wv, getString(R.string.msg_cargando));
                        func.setHTMLValue(wv, getTableInfo(func.changeSpaces(cbo.getSelectedItem().toString(), false)));
                    }
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The WebView stays blank until a table is chosen.
            wv.loadUrl("about:blank");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When shown, both pickers are set to dbH.getDateLimit("max"), so the default range covers a
     * single date.
     */
    private void mostrarFiltroFecha(boolean visible){
        int v=View.GONE;
        if(visible)
            v=View.VISIBLE;
        rootView.findViewById(R.id.divFechas).setVisibility(v);
        if(visible){
            ((DateDisplayPicker)rootView.findViewById(R.id.txtInicio)).setText(dbH.getDateLimit("max"));
            ((DateDisplayPicker)rootView.findViewById(R.id.txtFin)).setText(dbH.getDateLimit("max"));
        }
    }

    /**
     * Stops silently when validaFecha rejects the pair; otherwise both dates are pasted into the
     * SQL as quoted literals and matched against a column named date.
     */
    public void fnGenerar(String item){
        String fecha1=((TextView)rootView.findViewById(R.id.txtInicio)).getText().toString();
        String fecha2=((TextView)rootView.findViewById(R.id.txtFin)).getText().toString();
        if(!func.validaFecha(fecha1, fecha2)){
            return;
        }
        String sql=getRegistrosQuery(item, " AND date BETWEEN '"+fecha1+"' AND '"+fecha2+"'");

        // The cursor is closed by try-with-resources even if rendering fails.
        try (Cursor cur= dbH.getCursorFromQuery(sql)) {
            String html=func.getHTMLTableFromCursor(cur, item, "id", 200, true, true, true);
            func.setHTMLValue(wv, html);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The one-argument overload always queries Constants.table1.
     */
    private String getRegistrosQuery(String filter){
        return "SELECT * FROM " + Constants.table1 + " WHERE 1 = 1 " + filter;
    }

    private String getRegistrosQuery(String service, String filter){
        String query="";
        // For "muestreo" the filter is appended after "t.status > 0", which drops rows whose
        // status is 0 or below and maps status codes 1 to 3 to labels; any other name selects
        // every column of the table named by service.
        switch (service) {
            case "muestreo":
                query= "SELECT t.id, t.fecha, c.name as campo, t.tot_muestreos as muestreos, t.tot_individuos as individuos, " +
                        "CASE " +
                        " WHEN t.status = 1 THEN 'Enviado'" +
                        " WHEN t.status = 2 THEN 'Por Enviar' " +
                        " WHEN t.status = 3 THEN 'Pendiente' " +
                        " ELSE 'Otro'" +
                        "END as status " +
                        "FROM " + service + " t " +
                        "INNER JOIN catCampos c on t.campo_id = c.id " +
                        "WHERE t.status > 0 " +filter;
                break;

            default:
                query= "SELECT * FROM " + service + " WHERE 1 = 1 " +filter;
                break;
        }
        return query;
    }

    /**
     * Closes the screen's DBHelper, opens its own and closes it after reading. The table name is
     * lowercased, the date filter is hidden, and an empty string is returned on any error.
     */
    private String getTableInfo(String st) {
        try {
            // The screen's helper is closed and replaced. The new one is closed before returning,
            // so dbH ends closed after each table view.
            dbH.close();
            dbH = new DBHelper(cntxt, Constants.SQLITE_DB_NAME, null, Constants.SQLITE_DB_VERSION);

            mostrarFiltroFecha(false);

            Cursor cur= dbH.getCursorFromQuery("SELECT * FROM "+st.toLowerCase());

            String html=func.getHTMLTableFromCursor(cur, st.toLowerCase(), "id", 30, false, true, false);
            cur.close();
            dbH.close();

            return html;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setButtonListeners(){
        Button btn=rootView.findViewById(R.id.btnGenerar);
        // This local cbo shadows the field but finds the same spinner, and its raw text is passed
        // without changeSpaces.
        Spinner cbo=rootView.findViewById(R.id.cbo_tablas);
        try {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fnGenerar(cbo.getSelectedItem().toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
