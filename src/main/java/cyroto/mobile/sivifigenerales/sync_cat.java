package cyroto.mobile.sivifigenerales;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

//////////////////////// Clase para actualizar catalogos ////////////////////////////////
public class sync_cat extends Fragment 
{
	View rootView; 
	Context cntxt;
	FuncionesGenerales func;
	DBHelper dbH;
    private int NUM_REG = 0;
    private JSONObject res;
    private int RegInsertados = 0;
    
    //Construct a progress bar
    int delay   = 40;
    int maxBarValue = 200;
    int typeBar = 1;    
	TextView tv;
    int MAX_VALUE = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.sync_cat, container, false);
		cntxt		=	this.getActivity();
		func = new FuncionesGenerales(cntxt);
		dbH = new DBHelper(cntxt,Constants.SQLITE_DB_NAME,null,Constants.SQLITE_DB_VERSION);    		
		// tab_sync is used in both calls, so the map entry and the active tab refer to this fragment.
		Constants.MAP_FR.put(Constants.tab_sync, this);
		Constants.tab_active = Constants.tab_sync;
		setDefaults();
		return rootView;
	} 

	public void setDefaults()
	{
		try
		{
			//se crea el listado de todos los catalogos pendientes de actualizar
			createList();			
			//se definen los eventos de los botones			
			setButtonListeners();			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//se crea el listado de todos los catalogos pendientes de actualizar
	public void createList()
	{
		TableLayout tl = rootView.findViewById(R.id.tbl_tables);
		TableRow tr = new TableRow(cntxt);
		
		tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT));
		
		HashSet<String> tblCat = new HashSet<String>();
		
		tblCat.add("cat_fenologias");
		tblCat.add("cat_locations");
		tblCat.add("cat_plague");
		tblCat.add("catgruposplagas");		
        tblCat.add("crops");
        tblCat.add("evaluation_type");
        tblCat.add("evaluation_variables");
        tblCat.add("rel_crop_density");
        tblCat.add("rel_crop_plague");
        tblCat.add("rel_evalua_plague_const");
        tblCat.add("sampling_methods");
        tblCat.add("site_type");        
        tblCat.add("type_plague");      
        
        // A HashSet keeps no order, so the list is sorted to show the checkboxes alphabetically
        // and in the same order every time.
        List<String> list = new ArrayList<String>(tblCat);
        Collections.sort(list);
        
        
		// Count starts at 1 and the row is flushed when it reaches 3, so each row holds two
		// checkboxes; 13 tables give six full rows and a last row with one.
		int count = 1;
		for(String s : list)
		{							
			if(count == 3)
			{						
				//Guarda el renglon
				tl.addView(tr);
				//crea una nueva fila e inicializa contador
				tr = new TableRow(cntxt);
				tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT,1));
				count = 1;
			}			
			CheckBox cb = new CheckBox(cntxt);
			cb.setText(s);
			cb.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));			
			// Every catalog starts selected, so pressing start without changes syncs them all.
			cb.setChecked(true);
			tr.addView(cb);
			count += 1;	
		}
		// This adds the last row even when it holds only one checkbox.
		tl.addView(tr);
	}
	//inicia la sincronizacion de las tablas seleccionadas
    public void fnStartSync(View v)
    {
    	try
    	{
    		HashSet<String> lstTables		= new HashSet<String>();	    		    
    		
    		TableLayout tbl	=	rootView.findViewById(R.id.tbl_tables);
    		
    		// Every child is cast to TableRow and every row child to CheckBox, so this relies on
    		// the table holding only what createList builds.
    		for(int i = 0; i < tbl.getChildCount(); i++)
        	{
    			TableRow tr	=	(TableRow)tbl.getChildAt(i);
    			//Checa cada elemento de la tabla(CheckBox)
        		for(int j	= 0; j < tr.getChildCount(); j++ )
        		{
        			CheckBox cb = (CheckBox) tr.getChildAt(j);
        			if(cb.isChecked())
        			{	
        				//Agrega las tablas marcadas a un set de tablas
        				lstTables.add(cb.getText().toString()); 					        					     				   						   					
        			}
        		}
        	}
    		// The counter is reset so the final message counts only this run.
    		RegInsertados = 0;
    		// The bar's maximum is the number of selected tables; each table adds 1 on success and
    		// 0 on failure, so the bar fills only if every update succeeds.
    		MAX_VALUE = lstTables.size();
    		//incia la sincronizacion de las tablas en un nuevo thread
    		new SyncCat().execute(lstTables);    		   		
    	}
    	catch (Exception e) 
 		{    		
      		e.printStackTrace();
   		}
    }
	
	//Action Handler for buttons
	public void setButtonListeners()
	{   		
		//Button start		
		Button start 		= rootView.findViewById(R.id.start_sync);		
        start.setOnClickListener(new View.OnClickListener() 
        {   					
			@Override
			public void onClick(View v) 
			{	
				fnStartSync(v);				
			}
        });
      //CheckBox seleccionar todos
  		CheckBox chk_sel_all 	= rootView.findViewById(R.id.chk_sel_all);
  		chk_sel_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try
				{
					//se marcan todos los objetos checkBox de la tabla
					TableLayout	tbl	=	rootView.findViewById(R.id.tbl_tables);
		        	for(int i = 0; i < tbl.getChildCount(); i++)
		        	{
		        		// Only exact TableRow and CheckBox classes are touched; any other child is
		        		// skipped.
		        		if(tbl.getChildAt(i).getClass() == TableRow.class)
		        		{
		        			TableRow row = (TableRow)tbl.getChildAt(i);
		        			for(int j = 0; j < row.getChildCount(); j++)
		        			{      
		        				if(row.getChildAt(j).getClass() == CheckBox.class)
		        				{
		        					CheckBox cb = (CheckBox) row.getChildAt(j);					
		        					cb.setChecked(isChecked);			        				
		        				}
		        			}
		        		}	        			 			
		        	}
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}			
				
			}
		});				
	}
	 /**
     * Tarea en segundo plano que actualiza los catalogos seleccionados
     * */
    private class SyncCat extends AsyncTask<HashSet<String>, Integer, String> 
    {        
        ProgressDialog dialog;        
        Cursor c;        
        /**
         * Antes de iniciar el hilo de ejecución.
         * */
        @Override
        protected void onPreExecute() 
        {            
            super.onPreExecute();    						
			// Defino el mensaje de la estamos realizando.			
			dialog = new ProgressDialog(cntxt);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);								
			dialog.setMax(MAX_VALUE);
			// No permito que se cierre si se toca fuera del dialog.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
        }  
        @Override
		protected void onProgressUpdate(Integer... values) 
        {        	
			// Each value is 1 for a successful table or 0 for a failed one.
			dialog.incrementProgressBy(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) 
		{
			func.alert(getString(R.string.msg_tablas_actualizadas,String.valueOf(RegInsertados)));					
			dialog.dismiss();
			super.onPostExecute(result);
		}
		/**
         * Actualizamos los Datos de Catálogos en segundo plano.
         * */
        protected String doInBackground(HashSet<String>... arg0) 
        {        	
			try
			{
				HashSet<String> tables = arg0[0];
				
				// An exception here ends the loop, so the remaining tables are skipped, but null
				// is still returned and onPostExecute still shows the count.
				try 
				{
					for(String s : tables)
					{
						if(func.updateTable(s,true))
							{
								publishProgress(1);
								// This counts tables updated successfully, not rows inserted; the
								// total goes into the final message.
								RegInsertados++;
							}
						else
							publishProgress(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 					 
			}
				
			catch (Exception e) 
			{
        		e.printStackTrace();
        		func.alert(e.getMessage());
        		dialog.dismiss();
        	}			
			return null;
		}  
	}	
}
