/*
 * Manages the app's local SQLite database: it creates and seeds tables when the file is new,
 * rebuilds them on any version change, and offers many small insert, update, delete and query
 * helpers over catalog, record and detail tables. The schema comes from DBCreation as a map of
 * table name to CREATE statement. onCreate runs each statement and then fillTable seeds that table
 * from a pipe-separated asset file under db/, while dropAll drops every declared table and calls
 * onCreate again. Most query methods return an open Cursor that the caller must close, or null
 * when SQLite throws, and several scalar helpers read the first row and close their cursor
 * themselves. The qry field is shared scratch text for a few query builders, and many writers
 * close the database handle after their work.
 */
package cyroto.mobile.sivifigenerales;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

/**
 * Extends SQLiteOpenHelper, so the platform calls onCreate when the database file is new and
 * onUpgrade or onDowngrade when the stored version differs from the one given to the constructor;
 * implementing AutoCloseable lets try-with-resources call the helper's close.
 */
public class DBHelper extends SQLiteOpenHelper implements AutoCloseable
{
    /**
     * Maps table name to CREATE statement and is refilled from DBCreation each time onCreate or
     * dropAll runs; the key also names the asset file that fillTable reads.
     */
    Map<String, String> Declarations;
    int index = 0;
    /**
     * Scratch SQL text shared by selectDetalles and the two-argument selectFromTable overloads;
     * each call overwrites it just before running rawQuery, and methods that declare their own
     * local qry shadow it.
     */
    String
        qry ="";
    /**
     * Column name that the two-argument getIDFechaCampo compares with its field argument.
     */
    String fldId = Constants.nomIdentif;

    /**
     * Kept from the constructor so that fillTable can list and open files in the app's assets.
     */
    Context context;

    /**
     * SQLiteOpenHelper opens or creates the file lazily on the first get…Database call, not here.
     */
    public DBHelper(Context con, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(con, name, factory, version);
        this.context = con;
    }

    /**
     * Runs on every open, including the first one after creation or upgrade; disabling write-ahead
     * logging keeps this connection in rollback-journal mode.
     */
    @Override
    public void onOpen(SQLiteDatabase base)
    {
        super.onOpen(base);
        base.disableWriteAheadLogging();
    }

    /**
     * Creates each declared table and seeds it right after its own CREATE, so the INSERTs built by
     * fillTable find the table. The whole loop sits in one try: an exception at any table is
     * printed and stops the loop, leaving the later tables uncreated, and because onCreate then
     * returns normally, the helper still records the new version.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        try {
            // Reloaded here because both the platform and dropAll call onCreate, and nothing else
            // fills the field beforehand.
            Declarations = new DBCreation().getDeclarations();

            for (Map.Entry<String, String> sql : Declarations.entrySet()) {
                sqLiteDatabase.execSQL(sql.getValue());
                // fillTable returns false on read or SQL errors, but the result is not checked, so
                // a table can end up created without its seed rows.
                fillTable(sqLiteDatabase, sql.getKey());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps no data across versions: whatever oldVersion and newVersion are, dropAll drops every
     * declared table and recreates and reseeds it from assets. Tables that are not in the current
     * declarations stay as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        try{
           dropAll(sqLiteDatabase);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles a lower version the same way as an upgrade; SQLiteOpenHelper's default onDowngrade
     * would throw instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.setVersion(newVersion);
        dropAll(db);
    }

    /**
     * Drops the tables named in the current declarations and then calls onCreate, which loads the
     * declarations again and recreates and reseeds them. "if exists" lets the drop go through for
     * a table that was never created.
     */
    void dropAll(SQLiteDatabase db)
    {
        Declarations = new DBCreation().getDeclarations();
        for(Map.Entry<String, String> sql : Declarations.entrySet())
        {
            db.execSQL("drop table if exists "+sql.getKey()+";");
        }
        onCreate(db);
    }

    /**
     * Inserts one row into Constants.table1 with one column per pair, storing each value as its
     * string form. It returns the new row id, or -1 when insert reports failure or any exception
     * is thrown, for example a null name or value in a pair. The database handle is closed after
     * the insert.
     */
    public long insertar(List<NameValuePair> params)
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            for (int index = 0; index < params.size(); index++) {
                values.put(params.get(index).getName().toString(), params.get(index).getValue().toString());
            }
            long result = db.insert(Constants.table1, null, values);
            db.close();
            return result;
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1l;
        }
    }

    /**
     * Inserts into any table but skips the key that equals "id" exactly (the check is
     * case-sensitive, so "ID" is kept), which leaves SQLite to assign the key. Example: {id=5,
     * name=Norte} inserts only name. insertOrThrow raises on constraint failures, and the catch
     * turns that into -1.
     */
    public long insertar(String nom_table, Map<String, String> valuesToInsert)
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            for (String key : valuesToInsert.keySet())
            {
                if(key.compareTo("id") != 0)
                values.put(key, valuesToInsert.get(key));
            }

            long result = db.insertOrThrow(nom_table, null, values);
            db.close();
            return result;
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1l;
        }
    }

    /**
     * Works like the map form of insertar but uses replaceOrThrow, which runs INSERT OR REPLACE: a
     * row that clashes on a unique constraint is deleted and the new row is inserted. Because "id"
     * is dropped, a clash can come only from other unique columns; otherwise a new row is added.
     */
    public long insertReplace(String nom_table, Map<String, String> valuesToInsert)
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            for (String key : valuesToInsert.keySet())
            {
                if(key.compareTo("id") != 0)
                    values.put(key, valuesToInsert.get(key));
            }

            long result = db.replaceOrThrow(nom_table, null, values);
            db.close();
            return result;
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1l;
        }
    }


    /**
     * Updates the Constants.table1 row with the given id and returns true only when exactly one
     * row changed; no match or any exception gives false. id is an int, so the where clause always
     * holds a plain number.
     */
    public boolean modificar (int id, List<NameValuePair> params)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            for (int index =0; index <params.size(); index++){
                values.put(params.get(index).getName().toString(), params.get(index).getValue().toString());
            }

            int result = db.update(Constants.table1, values, " id="+id, null);
            db.close();
            return (result == 1);
        }catch (Exception e)
        { e.printStackTrace();
        }
        return false;
    }

    /**
     * Map form of the same Constants.table1 update. Unlike the insert helpers, it keeps an "id"
     * key, so a map that contains id also changes the row's key.
     */
    public boolean modificar(int id, Map<String, String> params)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            for (String key : params.keySet())
            {
                values.put(key, params.get(key));
            }

            int result = db.update(Constants.table1, values, " id="+id, null);
            db.close();
            return (result == 1);
        }catch (Exception e)
        { e.printStackTrace();
        }
        return false;
    }

    /**
     * Updates any table by numeric id and returns true only when exactly one row changed;
     * insertAllFromCollection uses it to write station totals.
     */
    public boolean updateWithMap(String nom_table, int id, Map<String, String> params)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            for (String key : params.keySet())
                values.put(key, params.get(key));

            int result = db.update(nom_table, values, " id="+id, null);
            db.close();
            return (result == 1);
        }catch (Exception e)
        { e.printStackTrace();
        }
        return false;
    }

    /**
     * whereClause is used as given, without the WHERE keyword and without bound arguments. A null
     * clause updates every row, and the method then returns true only if the table held exactly
     * one row, even though all rows were changed.
     */
    public boolean  updateWithMap(String nom_table,String whereClause, Map<String, String> params)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            for (String key : params.keySet())
            {
                values.put(key, params.get(key));
            }

            int result = db.update(nom_table, values, whereClause, null);
            db.close();
            return (result == 1);
        }catch (Exception e)
        { e.printStackTrace();
        }
        return false;

    }

    /**
     * Sets status 2, which selectDetalles labels 'Por Enviar', on every row of Constants.table1
     * and Constants.table2. The names pass through a set, so if both constants name one table it
     * is updated once. An exception in the second update returns false, but the first update stays
     * applied.
     */
    public boolean regresarTodos()
    {
        try {
            Set<String> tables = new HashSet<String>();
            tables.add(Constants.table1);
            tables.add(Constants.table2);

            SQLiteDatabase db = this.getWritableDatabase();
            for (String table : tables)
            {
                db.execSQL("update " + table + " SET status = 2");
            }
            db.close();
            return true;
        }catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Seeds strTable from assets/db/<strTable>.txt through the database handle passed in by
     * onCreate, because SQLiteOpenHelper does not allow getWritableDatabase to be called from
     * within onCreate. It returns true when the file is absent or empty, and false on read errors
     * or SQL errors; statements that ran before an SQL error stay applied.
     */
    public boolean fillTable(SQLiteDatabase db, String strTable)
    {
        try
        {
            // Holds the finished INSERT statements under keys 1, 2, 3 and on, in the order they
            // were built; none of them runs until the whole file has been read and closed.
            Map<Integer, String> map = new HashMap<>();
            StringBuilder queries = new StringBuilder();
            BufferedReader reader = null;
            InputStream inputStream = null;
            try
            {
                String path = "db/" + strTable +".txt";
                // Listing the folder first means a table that has no seed file is skipped, and
                // fillTable still returns true.
                String[] archivos = context.getAssets().list("db");

                // verificar si existe el archivo en la carpeta db
                boolean result = Arrays.asList(archivos).contains(strTable +".txt");
                if(result)
                {
                    inputStream = context.getAssets().open(path);
                    // An empty asset adds no statements.
                    if(inputStream.available() > 0)
                    {
                        reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                        String mLine, query = "", insertHeader = "";

                        int contador = 0;
                        boolean isFirstLine = true;
                        while ((mLine = reader.readLine()) != null)
                        {
                            // split takes a regular expression, so the pipe is escaped. Java drops
                            // trailing empty strings, so a line such as 7|Norte|| yields two
                            // values, fewer than the header's columns, and SQLite then rejects
                            // that whole batch.
                            String[] campos = mLine.split("\\|");
                            if(isFirstLine)
                            {
                                // The first line holds the column names. Example: id|name gives
                                // "INSERT INTO cat ( id,name)  VALUES ", which is kept in
                                // insertHeader so that each new batch can start from it.
                                String insert = "INSERT INTO " + strTable + " ( ";
                                for(int index = 0; index < campos.length; index++)
                                {
                                    insert += campos[index] + ",";
                                }
                                insertHeader = insert.substring(0, insert.length() - 1) + ")  VALUES ";
                                query = insertHeader;
                                isFirstLine = false;
                            }
                            else
                            {
                                // Each value becomes a quoted literal. The literal three
                                // characters \*n become a newline, double quotes are removed, and
                                // single quotes are doubled so they stay inside the literal.
                                // Example: the row 3|O'Neil becomes ('3','O''Neil'), and the
                                // trailing comma is trimmed later.
                                String values = "(";
                                for(int index = 0; index < campos.length; index++)
                                {
                                    values += "'" + campos[index].replace("\\*n", "\n").replace("\"", "").replace("'", "''")+ "',";
                                }
                                values = values.substring(0, values.length() - 1) + "),";
                                query += values;
                                contador++;
                                // rows are inserted in batches of 200
                                if (contador == 200)
                                {
                                    // Dropping the last character removes the comma after the
                                    // 200th row tuple. The statement is stored, and the next batch
                                    // restarts from the header. Example: 450 data rows give
                                    // statements of 200, 200 and 50 rows.
                                    int max = query.length();
                                    String q = query.substring(0, max - 1) + ";";
                                    map.put(map.size() + 1, q);
                                    contador = 0;
                                    query = insertHeader;
                                }
                            }
                        }
                        // Flushes the last partial batch. A file that holds only the header line
                        // leaves contador at 0 and adds nothing.
                        if(contador > 0)
                        {
                            int i = query.length();
                            String q = query.substring(0, i - 1) + ";";
                            map.put(map.size() + 1, q);
                        }

                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }
            finally
            {
                // Closing the reader also closes the stream it wraps, so the stream is closed
                // directly only when no reader was created.
                try
                {
                    if (reader != null) reader.close();
                    else if (inputStream != null) inputStream.close();
                }
                catch (IOException e) { e.printStackTrace(); }
            }

            // Each stored statement is one multi-row INSERT, so a single failing row fails its
            // whole batch of up to 200 rows.
            for (Integer query : map.keySet())
            {
                String sql = map.get(query);
                db.execSQL(sql);
            }

            return true;
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the Constants.table1 row with the given id and returns true only when exactly one
     * row was removed.
     */
    public boolean eliminar(int id)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            int result = db.delete(Constants.table1, " id="+id, null);
            db.close();
            return (result == 1);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns id and name of a catalog sorted by name with Android's UNICODE collation. The cursor
     * stays open for the caller to close, and null comes back if SQLite throws; catalogo goes into
     * the SQL as a table name.
     */
    public Cursor selectFromTabla(String catalogo)
    {
        Cursor result = null;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            result = db.rawQuery("SELECT id, name from "+catalogo+" order by 2 COLLATE UNICODE", null);
        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists the cycles of one terrain selection joined to crop names, with display aliases Ciclo,
     * Año and Cultivo. The inner join drops cycles whose cultivo_id has no match in cultivos, and
     * idTerreno is placed into the SQL unquoted.
     */
    public Cursor SelectCiclos(String idTerreno){
        Cursor result = null;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "SELECT d.id, d.ciclo_id as 'Ciclo', d.ano_produccion as 'Año', cult.name as Cultivo FROM seleccion_terreno_ciclo d " +
                    "INNER JOIN cultivos cult ON d.cultivo_id = cult.id " +
                    "WHERE d.seleccion_terreno_id = "+idTerreno+
                    " order by 2 COLLATE UNICODE";
            result = db.rawQuery(qry, null);

        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Finds a location by both id and table_id; the other location joins in this class also match
     * on that pair.
     */
    public Cursor selectRecordFromUbicaciones(String ubicacionID, String tableID)
    {
        Cursor result = null;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            result = db.rawQuery("SELECT * FROM cat_locations WHERE id = "+ubicacionID+" AND table_id = "+tableID, null);
        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Reads a location plus its crop description as crop_name, matching on the
     * Constants.fld_ubicacion_id column. Because of the inner join on crops, a location whose
     * crop_id has no crop returns no row.
     */
    public Cursor selectRecordFromUbicaciones(String ubicacionID)
    {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "SELECT cat_locations.*, cr.description as crop_name FROM  cat_locations INNER JOIN crops cr ON cat_locations.crop_id = cr.crop_id " +
                    "  WHERE cat_locations."+Constants.fld_ubicacion_id+" = "+ubicacionID;

            return db.rawQuery(qry, null);
        } catch (SQLiteException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * clave is bound as a parameter; String.valueOf turns a null clave into the text "null", which
     * is then matched literally.
     */
    public Cursor selectRecordFromClave(String clave)
    {
        Cursor result = null;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            result = db.rawQuery("SELECT * FROM "+ Constants.table1+" WHERE clave = ?", new String[]{String.valueOf(clave)});
        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Fetches all columns of the Constants.table1 row with this id; the id is spliced into the
     * SQL.
     */
    public Cursor selectRecordFromID(String id)
    {
        Cursor result = null;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            result = db.rawQuery("SELECT * FROM "+ Constants.table1+" WHERE id = "+id, null);
        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;

    }
    /**
     * Same lookup on any table that has an id column.
     */
    public Cursor selectRecordFromID(String tabla, String id)
    {
        Cursor result = null;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            result = db.rawQuery("SELECT * FROM "+ tabla+" WHERE id = "+id, null);
        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Builds a display query chosen by the upper-cased table name. RECORDS reads Constants.table1,
     * LOCATIONS reads locations with Spanish column labels, and any other name returns all columns
     * of that table by id. The text goes through the shared qry field before rawQuery runs it.
     */
    public Cursor selectDetalles(String tabla, String id)
    {
        Cursor result = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            switch(tabla.toUpperCase())
            {
                case "RECORDS":
                    // The LEFT JOIN keeps records that have no matching location and shows "(id) "
                    // plus the stored location id in place of its description. Status codes 1, 2
                    // and 3 become Enviado, Por Enviar and Pendiente, and any other code becomes
                    // Otro. The inner joins on actions and phenology drop a record whose action_id
                    // or phenology_id has no catalog row.
                    qry = "SELECT t.datetime_cel as Fecha_Hora, t.datetime_satellite as Hora_Sat, CASE WHEN u. description IS NOT NULL THEN u. description ELSE '(id) ' || t."+Constants.fld_ubicacion_id+" " +
                            " END as Ubicacion,  t.longitude as Longitud, t.latitude as Latitud, t.accuracy as Precisión, t.distance_location as Distancia_a_Trampa, CASE WHEN t.status = 1 THEN 'Enviado' WHEN t.status = 2 THEN 'Por Enviar' WHEN t.status = 3 THEN 'Pendiente' ELSE 'Otro' END as Status, act.description as Actividad, fen.description as Fenologia, t.table_id, t.capture as Captura FROM "+ Constants.table1 +" as t " +
                            "LEFT JOIN cat_locations as u ON t."+Constants.fld_ubicacion_id+" = u.id AND t.table_id = u.table_id " +
                            "INNER JOIN actions as act on act.action_id = t.action_id " +
                            "INNER JOIN phenology as fen on fen.phenology_id = t.phenology_id " +
                            "WHERE t.id = " +id;
                    break;
                case "LOCATIONS":
                    qry = "SELECT  id," +
                        "  name as 'Código', " +
                        " program_id as 'Programa ID', " +
                        " program_name as 'Programa', " +
                        " fld_city_name as 'Campo/Comunidad', " +
                        " trap_type_id as 'Tipo Trampa ID', " +
                        " trap_type_name as 'Tipo Trampa', " +
                        " lure_id as 'Atrayente ID', " +
                        " lure_name as 'Atrayente', " +
                        " problem_id as 'Problema ID', " +
                        " problem_name as 'Problema', " +
                        " latitude as 'Latitud', " +
                        " longitude as 'Longitud', " +
                        " table_id as 'Tabla ID', " +
                        " status  FROM locations " +
                        " WHERE id = " +id;
                    break;
                default:
                    qry= " SELECT * FROM "+ tabla + " as t " +
                            "WHERE id = " +id+" ";
                    break;
            }
            result = db.rawQuery(qry, null);

        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Same as the two-argument form, except that LOCATIONS also filters on table_id and the
     * RECORDS query leaves out t.table_id; the default branch ignores table_id.
     */
    public Cursor selectDetalles(String tabla, String id, String table_id)
    {
        Cursor result = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            switch(tabla.toUpperCase())
            {
                case "RECORDS":
                    qry = "SELECT t.datetime_cel as Fecha_Hora, t.datetime_satellite as Hora_Sat, CASE WHEN u. description IS NOT NULL THEN u. description ELSE '(id) ' || t."+Constants.fld_ubicacion_id+" " +
                            " END as Ubicacion,  t.longitude as Longitud, t.latitude as Latitud, t.accuracy as Precisión, t.distance_location as Distancia_a_Trampa, CASE WHEN t.status = 1 THEN 'Enviado' WHEN t.status = 2 THEN 'Por Enviar' WHEN t.status = 3 THEN 'Pendiente' ELSE 'Otro' END as Status, act.description as Actividad, fen.description as Fenologia, t.capture as Captura FROM "+ Constants.table1 +" as t " +
                            "LEFT JOIN cat_locations as u ON t."+Constants.fld_ubicacion_id+" = u.id AND t.table_id = u.table_id " +
                            "INNER JOIN actions as act on act.action_id = t.action_id " +
                            "INNER JOIN phenology as fen on fen.phenology_id = t.phenology_id " +
                            "WHERE t.id = " +id;
                    break;
                case "LOCATIONS":
                    qry = "SELECT  id," +
                            "  name as 'Código', " +
                            " program_id as 'Programa ID', " +
                            " program_name as 'Programa', " +
                            " fld_city_name as 'Campo/Comunidad', " +
                            " trap_type_id as 'Tipo Trampa ID', " +
                            " trap_type_name as 'Tipo Trampa', " +
                            " lure_id as 'Atrayente ID', " +
                            " lure_name as 'Atrayente', " +
                            " problem_id as 'Problema ID', " +
                            " problem_name as 'Problema', " +
                            " latitude as 'Latitud', " +
                            " longitude as 'Longitud', " +
                            " table_id as 'Tabla ID', " +
                            " status  FROM locations " +
                            " WHERE id = " +id+" AND table_id = "+table_id;
                    break;
                default:
                    qry= " SELECT * FROM "+ tabla + " as t " +
                            "WHERE id = " +id+" ";
                    break;
            }
            result = db.rawQuery(qry, null);

        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Selects only the named columns, in the set's iteration order, so callers should read columns
     * by name. The trailing comma is cut off; with an empty set, nothing is left between SELECT
     * and FROM, SQLite rejects the query, and null is returned.
     */
    public Cursor selectRecordFromID(HashSet<String> columnas, String tabla, String id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String qry= " SELECT ";
            for (String s : columnas) {
                qry +=s+",";
            }
            qry = qry.substring(0, qry.length() -1 );
            qry +=" FROM "+tabla + " " +
                    "WHERE id = " +id;
            return db.rawQuery(qry, null);

        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Despite the name, returns every column of the Constants.table1 rows that have the given
     * status.
     */
    public Cursor selectClavesPorStatus(int status)
    {
        Cursor result = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.rawQuery("SELECT t.* FROM " + Constants.table1 + " t WHERE t.status = " + String.valueOf(status), null);
        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads only Constants.table1 and returns just the ids of rows with that status.
     */
    public Cursor selectIdsPorStatusAllTables(int status)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.rawQuery("SELECT id FROM "+Constants.table1+" WHERE status = "+String.valueOf(status), null);
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Compares the date column as exact text and the fldId column with field. Both values are
     * bound, and String.valueOf turns a null argument into the text "null".
     */
    public Cursor getIDFechaCampo(String fecha, String field)
    {
        Cursor result = null;
        String table = Constants.table1;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.rawQuery("SELECT id from "+table+" WHERE date = ? AND "+fldId+" = ?",
                    new String[]{String.valueOf(fecha), String.valueOf(field)});
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns at most one id: the highest id among Constants.table1 rows whose calendar date is on
     * or after fecha and that have the given record_general_id and status. DATE() drops any time
     * part, so a stored value that carries a time of day is still compared by day alone; text that
     * DATE cannot parse becomes NULL and matches nothing.
     */
    public Cursor getIDFechaCampo(String fecha, String field_id, String statusLimit)
    {
        Cursor result = null;
        String table = Constants.table1;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "SELECT id from "+table+" WHERE DATE(date) >= DATE(?) AND record_general_id = ? AND status = ? ORDER BY 1 DESC LIMIT 1 ";
            result = db.rawQuery(qry, new String[]{String.valueOf(fecha), String.valueOf(field_id), String.valueOf(statusLimit)});
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same search on a table named by the caller, keyed by location_id. The anonymous-class
     * expression logs the query under this method's own name.
     */
    public Cursor getIDFechaCampo(String table, String fecha, String field_id, String statusLimit)
    {
        Cursor result = null;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "SELECT id from "+table+" WHERE DATE(date) >= DATE(?) AND location_id = ? AND status = ? ORDER BY 1 DESC LIMIT 1 ";
            Log.d(new Object() {}.getClass().getEnclosingMethod().getName(), qry);
            result = db.rawQuery(qry, new String[]{String.valueOf(fecha), String.valueOf(field_id), String.valueOf(statusLimit)});
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Finds the newest general record for a location that has at least one station row, optionally
     * limited to stations of one plague. The plague test sits in the join's ON clause, ahead of
     * the WHERE placeholders, so plagueID must be added to args before fecha, field_id and
     * statusLimit; the placeholder order and the args order must stay in step. A null or empty
     * plagueID drops both the filter and its argument.
     */
    public Cursor getIDFechaCampoPlaga(String table, String fecha, String field_id, String statusLimit, String plagueID)
    {
        Cursor result = null;
        String andPlaga = "";
        List<String> args = new ArrayList<>();
        try
        {
            if(plagueID != null && plagueID.compareTo("") != 0)
            {
                andPlaga = " AND rs.plague_id = ? ";
                args.add(plagueID);
            }

            SQLiteDatabase db = this.getReadableDatabase();
            String qry = "SELECT rg.id from "+table+" rg " +
                    "INNER JOIN records_station rs on rs.record_general_id = rg.id " +
                    andPlaga +
                    " WHERE DATE(rg.date) >= DATE(?) AND rg.location_id = ? AND rg.status = ? " +
                    " ORDER BY 1 DESC LIMIT 1 ";
            args.add(String.valueOf(fecha));
            args.add(String.valueOf(field_id));
            args.add(String.valueOf(statusLimit));
            Log.d(new Object() {}.getClass().getEnclosingMethod().getName(), qry);
            result = db.rawQuery(qry, args.toArray(new String[0]));
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Finds Constants.table2 ids for one visit, narrowed by each map entry as an extra equality.
     * getFiltrosFromMap appends its placeholders and values in one pass, so they stay aligned
     * after the visit id argument. An empty map leaves only the visit filter.
     */
    public Cursor getIDDetalleVerif(String id_visita, Map<String, String> extras)
    {
        String table = Constants.table2;
        String query = " SELECT id from "+table+" WHERE record_general_id = ? ";
        Cursor result = null;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            List<String> args = new ArrayList<>();
            args.add(String.valueOf(id_visita));
            query += getFiltrosFromMap(extras, args);
            result = db.rawQuery(query, args.toArray(new String[0]));
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up a catalog id by name, ignoring case and surrounding spaces: the stored name goes
     * through SQLite's lower and trim, and the search value through Java's. The id column comes
     * from Constants.mapCatalogosID and falls back to "id" for catalogs missing from it. It
     * returns the id text, "" when no row matches, or "-1" on an SQLite error; a null valor throws
     * out of the method, since only SQLiteException is caught.
     */
    public String getIDPorValor(String catalogo, String valor)
    {
        String result = "";
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            String id = "id";
            try {
                id = Constants.mapCatalogosID.get(catalogo);
            } catch (Exception e) {}
            String qry = "SELECT "+ (id != null ? id : "id") +" FROM "+catalogo+" " +
                    "WHERE lower(trim(name)) = ? " +
                    "LIMIT 1 ";

            result = "";
            Cursor query = db.rawQuery(qry, new String[]{valor.toLowerCase().trim()});
            // LIMIT 1 makes the loop run at most once, so result holds the single row read, if
            // any.
            if (query.moveToFirst())
            {
                do {
                    result = query.getString(0);

                } while (query.moveToNext());
            }
            // Both the cursor and the database handle are closed before the method returns.
            query.close();
            db.close();
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            result = "-1";
        }
        return result;
    }

    /**
     * Variant with caller-chosen id and match columns, where a null id falls back to "id". The
     * value is lowered and trimmed only in Java and then compared with lower(trim(column)).
     */
    public String getIDPorValor(String catalogo, String valor, String id, String column)
    {
        String result = "";
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            if(id == null)
                id = "id";
            String qry = "SELECT "+ id +" FROM "+catalogo+" " +
                    "WHERE lower(trim("+column+")) = ? " +
                    "LIMIT 1 ";

            result = "";
            Cursor query = db.rawQuery(qry, new String[]{valor.toLowerCase().trim()});
            if (query.moveToFirst())
            {
                do {
                    result = query.getString(0);

                } while (query.moveToNext());
            }
            query.close();
            db.close();
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            result = "-1";
        }
        return result;
    }

    /**
     * Here the value goes through both the Java and the SQLite lower and trim, and the returned
     * column is always id.
     */
    public String getIDPorValor(String catalogo, String valor, String column)
    {
        String result = "";
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "SELECT id from "+catalogo+" WHERE lower(trim("+column+")) = " +
                    "lower(trim(?)) LIMIT 1 ";

            result = "";
            Cursor query = db.rawQuery(qry, new String[]{valor.toLowerCase().trim()});
            if (query.moveToFirst())
            {
                do {
                    result = query.getString(0);

                } while (query.moveToNext());
            }
            query.close();
            db.close();
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            result = "-1";
        }
        return result;
    }

    /**
     * Returns the column named by id from at most one row whose name equals the bound value; the
     * cursor is left open for the caller.
     */
    public Cursor getCursorByName(String tableName, String name, String id)
    {
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            String
                qry = "SELECT "+id+" from "+tableName+" WHERE name = ? LIMIT 1 ";
            cursor = db.rawQuery(qry, new String[]{String.valueOf(name)});
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Reverse of getIDPorValor: returns the display text for an id. crops (in any letter case) is
     * keyed on crop_id and names its rows in description, while every other catalog uses id and
     * name. The method returns "" when no row matches and "-1" on an SQLite error.
     */
    public String getValorPorID(String catalogo, String id)
    {
        String result = "";
        try
        {
            String field_id = "id", field_name = "name";
            switch (catalogo.toLowerCase())
            {
                case "crops" :
                    field_id = "crop_id";
                    field_name = "description";
                    break;
            }

            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "SELECT "+field_name+" from "+catalogo+" WHERE "+field_id+" = "+id+" LIMIT 1 ";

            result = "";
            Cursor query = db.rawQuery(qry, null);
            if (query.moveToFirst())
            {
                do {
                    result = query.getString(0);

                } while (query.moveToNext());
            }
            query.close();
            db.close();
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            result = "-1";
        }
        return result;
    }

    /**
     * Chooses the column layout by nomCatalogo but queries catalogo, so a table laid out like
     * crops under another name can be read by passing nomCatalogo "crops".
     */
    public String getValorPorID(String catalogo, String id, String nomCatalogo)
    {
        String result = "";
        try
        {
            String field_id = "id", field_name = "name";
            switch (nomCatalogo.toLowerCase())
            {
                case "crops" :
                    field_id = "crop_id";
                    field_name = "description";
                    break;
            }

            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "SELECT "+field_name+" from "+catalogo+" WHERE "+field_id+" = "+id+" LIMIT 1 ";

            result = "";
            Cursor query = db.rawQuery(qry, null);
            if (query.moveToFirst())
            {
                do {
                    result = query.getString(0);

                } while (query.moveToNext());
            }
            query.close();
            db.close();
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            result = "-1";
        }
        return result;
    }

    /**
     * Returns the company name of a production unit through cat_unidad_produccion.empresa_id; the
     * result is "" when the unit or its company is missing and "-1" on an SQLite error.
     */
    public String getEmpresaFromUP(String id_up)
    {
        String result = "";
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "SELECT cat_empresas.name FROM cat_empresas INNER JOIN cat_unidad_produccion ON cat_unidad_produccion.empresa_id = cat_empresas.id " +
                    "WHERE cat_unidad_produccion.id = "+id_up+" LIMIT 1 ";

            result = "";
            Cursor query = db.rawQuery(qry, null);
            if (query.moveToFirst())
            {
                do {
                    result = query.getString(0);

                } while (query.moveToNext());
            }
            query.close();
            db.close();
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            result = "-1";
        }
        return result;
    }

    /**
     * Runs one statement that returns no rows and reports true unless SQLite throws; the database
     * handle is closed afterward.
     */
    public boolean execute(String sql)
    {
        boolean exito = true;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
            db.close();
        }
        catch(SQLiteException e)
        {
            exito = false;
            e.printStackTrace();
        }
        return exito;
    }


            /**
             * The switch has only a default branch, so every catalog gets the same sorted id and
             * name query as selectFromTabla.
             */
            public Cursor selectFromTable(String catalogo)
    {
        Cursor result = null;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            switch (catalogo.toUpperCase())
            {
                default :
                    result = db.rawQuery("SELECT id, name from "+catalogo+" order by 2 COLLATE UNICODE", null);
                    break;
            }
        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Varieties of one crop as id and name, sorted by name; cultivoId is placed into the SQL
     * unquoted.
     */
    public Cursor getVariedades(String cultivoId)
    {
        Cursor result = null;
        try {

            SQLiteDatabase db = this.getWritableDatabase();

            result = db.rawQuery("SELECT id, name from variedades WHERE cultivo_id = "+cultivoId+" order by 2 COLLATE UNICODE", null);

        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same sorted id and name listing for any table that the caller names.
     */
    public Cursor getQuimicos(String tabla)
    {
        Cursor result = null;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            result = db.rawQuery("SELECT id,name from "+tabla+" order by 2 COLLATE UNICODE", null);

        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    
    /**
     * The boolean is not read and only distinguishes this overload. Some catalog names choose
     * special queries; any other name returns id and name for rows where name is not null.
     */
    public Cursor selectFromTable(String catalogo, boolean dummy)
    {
        Cursor result = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();


            switch (catalogo.toUpperCase())
            {
                case "CAT_PLAGUE2" :
                    // Lists the plagues of the crop in Constants.qrCultivoID that have an active
                    // crop link and an active sampling method for that same crop. CAT_PLAGUE2 only
                    // selects this branch; the rows come from cat_plague.
                    qry = "SELECT cat_plague.id, cat_plague.name " +
                            "FROM cat_plague " +
                            "INNER JOIN rel_crop_plague rcp on rcp.plague_id = cat_plague.id " +
                            "INNER JOIN sampling_methods sp on cat_plague.id = sp.plague_id AND rcp.crop_id = sp.crop_id AND sp.status = 1 " +
                            "WHERE rcp.status = 1 AND rcp.crop_id = "+ String.valueOf(Constants.qrCultivoID)+ " " +
                            "ORDER BY 2 COLLATE UNICODE ";
                    break;
                case "CROPS" :
                    // Returns each crop that appears in rel_crop_plague once, exposing description
                    // as name; crop_id breaks ties between equal names.
                    qry = "SELECT DISTINCT t.crop_id," +
                            " t.description as name " +
                            "FROM " +catalogo+ " t " +
                            "INNER JOIN rel_crop_plague rcp on rcp.crop_id = t.crop_id " +
                            "ORDER BY 2 COLLATE UNICODE, t.crop_id ";
                    break;
                case "CAT_MODULOS_NUEVA":
                    // Prefixes each module name with its punto, so punto 3 with name Agua becomes
                    // '3 - Agua', and orders by punto first.
                    qry = "SELECT id, punto || ' - ' || name as name, status FROM "+catalogo+" " +
                            "ORDER BY punto, 2 COLLATE UNICODE ";
                    break;
                default :
                    qry ="SELECT id, name from "+catalogo+" WHERE name IS NOT NULL " +
                            "order by 2 COLLATE UNICODE";
                    break;
            }

            result = db.rawQuery(qry, null);

        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    

    /**
     * Returns columns chosen by the caller. phenology and actions expose their own keys as id, so
     * callers can read one column name for any catalog, and CAT_UBICACIONES reads cat_locations
     * ordered by description. The default ORDER BY 2 needs at least two columns in columns_;
     * otherwise SQLite rejects the query and null is returned.
     */
    public Cursor selectFromTable(String catalogo, String columns_)
    {
        Cursor result = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();


            switch (catalogo.toUpperCase())
            {
                case "PHENOLOGY":
                    qry= "SELECT phenology_id as id, "+ columns_ +" FROM " + catalogo;
                    break;
                case "ACTIONS":
                    qry= "SELECT action_id as id, "+ columns_ +" FROM " + catalogo;
                    break;
                case "CAT_UBICACIONES":
                    qry= "SELECT "+ columns_ +" FROM cat_locations ORDER BY description COLLATE UNICODE ASC ";
                    break;
                default:
                    qry= "SELECT "+ columns_ +" FROM " + catalogo + " ORDER BY 2";
                    break;
            }

            result = db.rawQuery(qry, null);

        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Counts rows, or only rows with status 1 when activos is set. WHERE 1 = 1 lets the optional
     * condition start with AND, and the single result column is named Cuenta.
     */
    public Cursor getCountFromTable(String catalogo, boolean activos)
    {
        Cursor result = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String condicion = "";
            if(activos)
                condicion = " AND status = 1 ";

            String query = "SELECT COUNT(1) AS Cuenta FROM " + catalogo + " WHERE 1 = 1 " + condicion;

            result = db.rawQuery(query, null);

        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Finds locations inside a box around the given point. Each half-width is Constants.distLat or
     * distLon divided by about 111,000 meters per degree, so 555 gives 0.005 degrees on each side
     * of the point.
     */
    public Cursor getNearlyPoints(Double latitude, Double longitude)
    {
        Cursor result = null;
        Double
                metersPerDegree = 111 * 1000.0;
        Double
                lat_in_degrees = Constants.distLat / metersPerDegree,
                lon_in_degrees = Constants.distLon / metersPerDegree;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            String qry = "SELECT t." + Constants.fld_ubicacion_id + ", t.description, t.longitude, t.latitude " +
                    "FROM cat_locations t " +
                    " WHERE  longitude BETWEEN (" + longitude + " - " + lon_in_degrees + " ) AND (" + longitude + " + " + lon_in_degrees + " ) " +
                    " AND  latitude BETWEEN (" + latitude + " - " + lat_in_degrees + " ) AND (" + latitude + " + " + lat_in_degrees + " ) ";

            result = db.rawQuery(qry, null);

        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the same box and also returns table_id, but leaves out any location that already has a
     * Constants.table1 record dated today with status 1 or 2. Locations and records are matched on
     * the text "id-table_id", so location 12 in table 3 gives "12-3". filter is not read.
     */
    public Cursor getNearlyPoints(Double latitude, Double longitude, boolean filter)
    {
        Cursor result = null;
        Double
            metersPerDegree = 111 * 1000.0;
        Double
            lat_in_degrees = Constants.distLat / metersPerDegree,
            lon_in_degrees = Constants.distLon / metersPerDegree;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            // Today's date comes from the device clock as yyyy-MM-dd and is compared with date as
            // exact text, so a record is excluded only if its date was stored in that form without
            // a time part.
            String qry = "SELECT id, description, longitude, latitude, table_id " +
                    "FROM cat_locations" +
                    " WHERE  longitude BETWEEN (" + longitude + " - " + lon_in_degrees + " ) AND (" + longitude + " + " + lon_in_degrees + " ) " +
                    " AND  latitude BETWEEN (" + latitude + " - " + lat_in_degrees + " ) AND (" + latitude + " + " + lat_in_degrees + " ) " +
                    " AND id || '-' || table_id NOT IN " +
                        "( SELECT DISTINCT location_id || '-' || table_id FROM  "+Constants.table1 + " " +
                        "WHERE  date = '"+DateFormat.format("yyyy-MM-dd", new Date()).toString()+"'  AND status BETWEEN 1 AND 2) "
                    ;

            result = db.rawQuery(qry, null);

        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Generic select in which null or empty campos means all columns. condiciones is appended
     * after WHERE 1 = 1, so it must start with AND or be empty; a null condiciones is appended as
     * the word null, the query fails, and null is returned.
     */
    public Cursor SelectFromTabla(String tabla, String campos, String condiciones)
    {
        Cursor result = null;
                campos = campos == null || campos.compareTo("") == 0 ? "*" : campos;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "SELECT " + campos + " FROM " + tabla + " WHERE 1 = 1 " + condiciones;

            result = db.rawQuery(qry, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Adds ORDER BY only when orden is not null.
     */
    public Cursor SelectFromTabla(String tabla, String campos, String condiciones, String orden)
    {
        Cursor result = null;
        campos = campos == null || campos.compareTo("") == 0 ? "*" : campos;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "SELECT " + campos + " FROM " + tabla + " WHERE 1 = 1 " + condiciones;
            if (orden != null)
                qry += " ORDER BY  " + orden;

            result = db.rawQuery(qry, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public Cursor getColumns()
    {
        Cursor result = null;
        String table = Constants.table1;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = " PRAGMA table_info('"+table+"')";

            result = db.rawQuery(qry, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

            /**
             * Counts the Constants.table2 rows of a visit with the same map filters as
             * getIDDetalleVerif, keeping arguments in placeholder order.
             */
            public Cursor getCountDetalle(String id_visita, Map<String, String> extras)
    {
        Cursor result = null;
        String table = Constants.table2;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = " SELECT count(1) FROM "+table+" WHERE record_general_id = ?";
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(id_visita));

            qry += getFiltrosFromMap(extras, args);

            result = db.rawQuery(qry, args.toArray(new String[0]));
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same column listing for any table; for an unknown table the cursor has no rows.
     */
    public Cursor getColumns(String table)
    {
        Cursor result = null;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = " PRAGMA table_info('"+table+"')";

            result = db.rawQuery(qry, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Joins the column names into one string, each name after a space, such as " id, name,
     * status", ready for a SELECT list. The boolean is not read, and an unknown table gives "".
     */
    public String getColumns(String table, boolean dummy)
    {
        String result = "";

        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            String qry = " PRAGMA table_info('"+table+"')";

            Cursor c = db.rawQuery(qry, null);

            if(c.moveToFirst())
            {
                do
                {
                    result += " "+c.getString(c.getColumnIndex("name")) +",";

                } while (c.moveToNext());
                result = result.substring(0, result.length() - 1);
            }

        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Runs any SQL from the caller and returns the open cursor, or null on an SQLite error.
     */
    public Cursor getCursorFromQuery(String query)
    {
        Cursor result = null;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            result = db.rawQuery(query, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lists user tables by name from sqlite_master, skipping android_metadata and sqlite_sequence.
     * The constant 1 fills the first column, so the name is at column index 1.
     */
    public Cursor getTablesFromDatabase()
    {
        Cursor result = null;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "SELECT 1, name FROM sqlite_master WHERE type='table' " +
                    "AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name";

            result = db.rawQuery(qry, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Keeps only the tables whose names contain any of the given texts, joined with OR. Example:
     * {cat, rel} adds AND (name LIKE '%cat%' OR name LIKE '%rel%' ). Cutting three characters
     * removes the last "OR ", and an empty set keeps the unfiltered query, whose trailing space
     * separates it from ORDER BY.
     */
    public Cursor getTablesFromDatabase(Set<String> nombres_tablas)
    {
        Cursor cursor = null;
        try
        {
            String where = "(";
            SQLiteDatabase db = this.getWritableDatabase();
            String qry = "SELECT 1, name FROM sqlite_master WHERE type='table' " +
                    "AND name NOT IN ('android_metadata', 'sqlite_sequence') ";
            for (String nombre_tabla : nombres_tablas)
                where += "name LIKE '%"+ nombre_tabla +"%' OR ";

            if (!nombres_tablas.isEmpty())
            {
                where = where.substring(0, where.length() - 3) + ")";
                qry = "SELECT 1, name FROM sqlite_master WHERE type='table' " +
                        "AND name NOT IN ('android_metadata', 'sqlite_sequence') " +
                        " AND " + where;
            }
            qry += "ORDER BY name COLLATE UNICODE";

            cursor = db.rawQuery(qry, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Verification points for one production-unit type, with name labelled Nombre.
     */
    public Cursor getPuntosVerificacion(String idTipoUP)
    {
        Cursor result = null;
        String query = "SELECT id, name as Nombre FROM cat_puntos_verif WHERE tipo_up_id = "+idTipoUP+" ORDER BY name COLLATE UNICODE ";

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            result = db.rawQuery(query, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Verifications under one point, sorted by name.
     */
    public Cursor getVerificaciones(String idPV)
    {
        Cursor result = null;
        String query = "SELECT id, name FROM cat_verificaciones WHERE punto_verif_id = "+idPV+" ORDER BY name COLLATE UNICODE ";

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            result = db.rawQuery(query, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * New-style verifications for one module and question type, shown as 'punto - name' and
     * ordered by punto and then by that text.
     */
    public Cursor getVerificacionesPorModuloYTipo(String moduloID, String idTipoCuestion)
    {
        Cursor result = null;
        String query = "SELECT id, punto || ' - ' || name  as name FROM cat_verificaciones_nueva WHERE " +
                "modulo_id = "+moduloID+" AND " +
                "tipo_cuestion_id = "+idTipoCuestion+" " +
                "ORDER BY punto ASC, 2";

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            result = db.rawQuery(query, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Observations for one verification: the observacion text is returned as Nombre, while sorting
     * uses the table's name column.
     */
    public Cursor getObservaciones(String idVerificacion)
    {
        Cursor result = null;
        String query = "SELECT id, observacion as Nombre FROM cat_observaciones WHERE verificacion_id = "+idVerificacion+" ORDER BY name ";

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            result = db.rawQuery(query, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Every row of a catalog as id and Nombre, in no set order.
     */
    public Cursor getCursorCatalogo(String catalogo)
    {
        Cursor result = null;
        String query = "SELECT id, name as Nombre FROM "+catalogo;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            result = db.rawQuery(query, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * function names an aggregate, such as MIN or MAX, applied to the date column of
     * Constants.table1. With an aggregate the query yields exactly one row, so the result is read
     * from that row, and on an empty table its value is SQL NULL. An SQLite error returns null.
     */
    public String getDateLimit(String function)
    {
        String result = "";
        String query = "SELECT "+ function +"(date) as Fecha FROM " + Constants.table1;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.rawQuery(query, null);
            if(cursor.moveToFirst())
            {
                result = cursor.getString(0);
            }
            else
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                java.text.DateFormat dateFormat2 = java.text.DateFormat.getDateTimeInstance();
                result = dateFormat.format(dateFormat2.format(Calendar.getInstance().getTime())).toString();
            }

        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * condition is the clause without WHERE and takes no arguments. The method returns true when
     * at least one row was deleted, and a null condition deletes every row.
     */
    public boolean deleteFromTable(String table, String condition)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            int result = db.delete(table, condition, null);
            db.close();
            return (result > 0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds an AND chain with each value written inline in single quotes, so {status=1} gives "
     * AND status = '1' ". Values are inserted without escaping, so none may contain a single
     * quote; the private overload binds values instead.
     */
    public String getFiltrosFromMap(Map<String, String> filtros)
    {
        String condiciones = "";
        int size = filtros.size();
        if (size > 0)
        {
            for (String key: filtros.keySet())
                condiciones += " AND "+key+" = '"+filtros.get(key)+"' ";
        }
        return condiciones;
    }

    /**
     * Appends one " AND key = ? " per entry and adds the matching value to args in the same loop,
     * so placeholders and arguments line up; callers must add any earlier arguments to args first.
     * String.valueOf turns a null value into the text "null".
     */
    private String getFiltrosFromMap(Map<String, String> filtros, List<String> args)
    {
        String condiciones = "";
        for (String key: filtros.keySet())
        {
            condiciones += " AND "+key+" = ? ";
            args.add(String.valueOf(filtros.get(key)));
        }
        return condiciones;
    }

    /**
     * Lists only the details of a visit with tipo_observacion_id 2, together with module and
     * verification names. The inner join on cat_unidad_produccion also requires the visit's
     * production unit to exist.
     */
    public Cursor getDetallesFromVisita(String id)
    {
        Cursor result = null;
        String query = "SELECT " +
                "VD.fechaHora as Fecha," +
                "CM.name as 'Módulo'," +
                "CV.name as 'Verificación'," +
                "CASE WHEN VD.tipo_observacion_id = 1 THEN 'OK' ELSE VD.observacion END as 'Observación', " +
                "CASE WHEN VD.tipo_observacion_id = 1 THEN 'N/A' ELSE VD.recomendacion END as 'Recomendación' " +
                " FROM "+ Constants.table1 +" AS V " +
                "INNER JOIN "+ Constants.table2 +" AS VD ON VD.record_general_id = V.id " +
                "INNER JOIN cat_verificaciones_nueva AS CV ON VD.verificacion_id = CV.id " +
                "INNER JOIN cat_unidad_produccion AS CUP ON V.unidad_produccion_id = CUP.id " +
                "INNER JOIN cat_modulos_nueva AS CM ON VD.modulo_id = CM.id " +
                "WHERE V.id = " + id + " AND VD.tipo_observacion_id = 2 ";

        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            result = db.rawQuery(query, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    //Devuelve el número de registros por el status recibido
    public int getNumRegistrosPorStatus(String tabla, int status)
    {
        int num_msmts = 0;
        Cursor cursor;
        // There is no try here, so an SQLite error such as an unknown table reaches the caller.
        // The cursor and the database handle are closed before the method returns.
        String query = "SELECT COUNT(1) FROM " + tabla +" AS t  " +
                "Where t.status = " + String.valueOf(status);
        SQLiteDatabase db = this.getReadableDatabase();
        cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
            num_msmts = cursor.getInt(0);
        cursor.close();
        db.close();
        return num_msmts;
    }

    //Devuelve el número de registros por el status recibido
    public int getNumRegistrosPorStatusAllTables(int status)
    {
        // Despite the name, counts only Constants.table1, on the column named by
        // Constants.nomStatus.
        int num_msmts = 0;
        Cursor cursor;
        String query = "SELECT count(1) FROM " + Constants.table1 +
                " WHERE " +  Constants.nomStatus + " = " + String.valueOf(status);
        SQLiteDatabase db = this.getReadableDatabase();
        cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
            num_msmts = cursor.getInt(0);
        cursor.close();
        db.close();
        return num_msmts;
    }

    /**
     * Returns, without running it, the CREATE TABLE IF NOT EXISTS text for a catalog. actions and
     * phenology get action_id and phenology_id keys, the names that selectDetalles joins on and
     * that selectFromTable aliases to id, while any other catalog gets id and name. Example: zonas
     * gives " CREATE TABLE IF NOT EXISTS zonas ( id integer primary key, name text,order_by
     * int,status int)".
     */
    public String getCreateQryCatalogos(String tabla)
    {
        String qry = " CREATE TABLE IF NOT EXISTS "+tabla+" ( ";
        switch (tabla.toUpperCase())
        {
            case "ACTIONS":
                qry += "action_id integer primary key, description text," +
                        "order_by int,status int";
                break;
            case "PHENOLOGY":
                qry += "phenology_id integer primary key, description text," +
                        "order_by int,status int";
                break;
            default:
                qry += "id integer primary key, name text,order_by int,status int";
                break;
        }
        qry+=")";
        return qry;
    }

    /**
     * All Constants.table2 rows for one main record id.
     */
    public Cursor getAllDetallesWithMainId(String id)
    {
        Cursor result = null;
        String query = "SELECT * FROM " + Constants.table2 +" WHERE record_general_id = "+id;

        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            result = db.rawQuery(query, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Counts the rows of tabla where the column named by id equals idTabla. status, when given,
     * must carry its own operator, such as "= 1" or "> 0", because it is appended after "status ".
     * An SQLite error returns -1.
     */
    public int getCountDetallesWithMainId(String tabla, String id, String idTabla, String status)
    {
        int result = -1;
        String query = "SELECT count(1) as cuenta FROM " + tabla +" WHERE "+id+" = "+idTabla;

        if (status!= null)
            query += " AND status "+status ;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if(cursor.moveToFirst())
                result = cursor.getInt(0);
            cursor.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Here id is the value and field_id the column, the reverse of getCountDetallesWithMainId;
     * filtrosAutos keeps only rows with status 1.
     */
    public Cursor getAllDetallesWithMainId(String detalle, String id, String field_id, boolean filtrosAutos)
    {
        Cursor result = null;
        String query = "SELECT * FROM " + detalle +" WHERE "+field_id+" = "+id ;

        if(filtrosAutos)
        {
            query+= " AND status = 1 ";
        }

        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            result = db.rawQuery(query, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * status is required and appended after "= ", so a null status gives status = null, which
     * matches no row.
     */
    public Cursor getAllDetallesWithMainId(String detalle, String id, String field_id, String status)
    {
        Cursor result = null;
        String query = "SELECT * FROM " + detalle +" WHERE "+field_id+" = "+id ;

        query +=  " AND status = "+status;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            result = db.rawQuery(query, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same query as getAllWithId but opened through getWritableDatabase.
     */
    public Cursor getWithId(String tabla, String id)
    {
        Cursor result = null;
        String query = " SELECT * FROM "+ tabla + " WHERE id = "+id;
        try
        {
            SQLiteDatabase
                    db = this.getWritableDatabase();

            result = db.rawQuery(query, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return  result;
    }



    /**
     * Number of Constants.table2 rows for a main record, read through the cuenta alias; 0 on an
     * SQLite error.
     */
    public int getCuentaDetallesFromMain(String id)
    {
        int result = 0;
        String query = "SELECT count(1) as cuenta FROM " + Constants.table2 +" WHERE record_general_id = "+id;

        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(query, null);
            if(cursor.moveToFirst())
                result = cursor.getInt(cursor.getColumnIndex("cuenta"));
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return  result;
    }

    /**
     * Builds UPDATE tabla SET col = ?, ... WHERE 1 = 1 plus AND filters, adding the SET values to
     * args before the filter values so they match placeholder order. An empty filtros map updates
     * every row, while an empty campos_actualizar leaves SET with nothing after it and the
     * statement fails. The method returns true once the statement runs, whether or not any row
     * matched.
     */
    public boolean updateFromMap(String tabla, Map<String, String> campos_actualizar, Map<String, String> filtros)
    {
        boolean result = false;
        try
        {
            SQLiteDatabase
                    db = this.getWritableDatabase();

            List<String> args = new ArrayList<>();
            String qry = "UPDATE "+tabla + " SET ";
            for (String key: campos_actualizar.keySet())
            {
                qry +=  " "+key+" = ?," ;
                args.add(String.valueOf(campos_actualizar.get(key)));
            }
            qry = qry.substring(0, qry.length() - 1);
            qry+= " WHERE 1 = 1 ";
            qry+= this.getFiltrosFromMap(filtros, args);

            db.execSQL(qry, args.toArray());
            result = true;
        }
        catch (Exception e)
        { e.printStackTrace();  }
        return  result;
    }

    /**
     * All columns of the row with this id in the given table.
     */
    public Cursor getAllWithId(String tabla, String id)
    {
        Cursor result = null;
        String query = "SELECT * FROM "+ tabla + " WHERE id = "+id;
        try
        {
            SQLiteDatabase
                    db = this.getReadableDatabase();

            result = db.rawQuery(query, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
        return  result;
    }

    /**
     * Reads one column from the first row that matches the bound filters and returns "" when no
     * row matches. There is no catch, so SQLite errors reach the caller.
     */
    public String getColumnValueFromTable(String tabla, String columna, Map<String, String> filtros)
    {
        String valor = "";
        String query = " SELECT "+columna+" FROM "+ tabla + " WHERE 1 = 1 ";
        List<String> args = new ArrayList<>();
        query += getFiltrosFromMap(filtros, args);
        Cursor cursor = getReadableDatabase().rawQuery(query, args.toArray(new String[0]));

        if(cursor.moveToFirst())
        {
            valor = cursor.getString(cursor.getColumnIndex(columna));
        }
        cursor.close();

        return valor;

    }

    /**
     * Returns the open follow-up items of a production unit, meaning those whose fecha_final is
     * NULL or empty, with module and point labels. The cursor comes back already on its first row,
     * so a caller reading with do-while sees every row, while a plain while(moveToNext) loop skips
     * the first one; no rows or an error give null.
     */
    public Cursor checkSeguimiento(String id_up)
    {
        Cursor result = null;
        String qry ="";
        try
        {
            qry = " SELECT vdh.id, vdh.fecha_inicio as 'Fecha Inicio', cm.name as 'Módulo', cv.punto as 'Punto', vdh.observacion as 'Observación', vdh.recomendacion as 'Recomendación' " +
                    "FROM visitas_detalle_historial vdh " +
                    "INNER JOIN cat_verificaciones_nueva cv ON vdh.verificacion_id = cv.id " +
                    "INNER JOIN cat_modulos_nueva cm ON cv.modulo_id = cm.id " +
                    "WHERE vdh.up_id = " + id_up + " AND (vdh.fecha_final IS NULL OR vdh.fecha_final = '' OR vdh.fecha_final = null) ";

            SQLiteDatabase
                db = this.getReadableDatabase();

            result = db.rawQuery(qry, null);
            if(result.moveToFirst())
                return result;
        }
        catch(Exception e)
        { e.printStackTrace();  }
        return null;
    }

    /**
     * Same open follow-up filter, returning verification id, observation and recommendation; the
     * cursor is on its first row, or null is returned.
     */
    public Cursor getSeguimiento(String id_up)
    {
        Cursor result = null;
        try
        {
            String qry = " SELECT vdh.verificacion_id, vdh.observacion, vdh.recomendacion " +
                    "FROM visitas_detalle_historial vdh " +
                    "WHERE vdh.up_id = " + id_up + " AND (vdh.fecha_final IS NULL OR vdh.fecha_final = '' OR vdh.fecha_final = null) ";

            SQLiteDatabase
                db = this.getReadableDatabase();

            result = db.rawQuery(qry, null);
            if(result.moveToFirst())
                return result;

        }
        catch(Exception e)
        { e.printStackTrace();  }
        return null;
    }

    /**
     * Reads estatus_caso_id of the location matched through Constants.fld_ubicacion_id; 0 when
     * there is no such location or on an SQLite error.
     */
    public int getStatusForCaso(String q_ubicacion_id)
    {
        int result = 0;
        String query = "SELECT estatus_caso_id AS estatus " +
                "FROM cat_locations WHERE "+Constants.fld_ubicacion_id+" = "+q_ubicacion_id;


        try
        {
            SQLiteDatabase
                    db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if(cursor.moveToFirst())
                result = cursor.getInt(cursor.getColumnIndex("estatus"));
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return  result;
    }


    /**
     * Returns the row with this id only when its status is above 1; the cursor is on its first
     * row, or null is returned.
     */
    public Cursor getInfoCasoFromTable(String id, String table)
    {
        Cursor result = null;
        String query = "SELECT * FROM " + table +" WHERE id = "+id+" AND status > 1 ";

        try
        {
            SQLiteDatabase
                    db = this.getReadableDatabase();
            result = db.rawQuery(query, null);
            if(result.moveToFirst())
                return  result;
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Detail rows of one main row: idTabla names the detail column that points at table.id, and
     * only details with status 1 or higher are kept. The cursor is on its first row, or null is
     * returned.
     */
    public Cursor getInfoCasoFromDetallesTable(String id, String table, String tabla_detalle, String idTabla)
    {
        Cursor result = null;
        String query = "SELECT "+tabla_detalle+".* FROM "+tabla_detalle+" INNER JOIN " +
                table + " on "+tabla_detalle+"."+idTabla+" = "+table+".id " +
                " WHERE "+table+".id = "+id+" AND "+tabla_detalle+".status >= 1 ";

        try
        {
            SQLiteDatabase
                    db = this.getReadableDatabase();
            result = db.rawQuery(query, null);
            if(result.moveToFirst())
                return  result;
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Computes averages or totals for a summary, chosen by the exact, case-sensitive table name.
     * The first and third cases filter only by value, while the second and fourth use id as the
     * column name compared with value. The cursor is returned on its first row, or null.
     */
    public Cursor getResumenFromDetalles(String table, String id, String value)
    {
        Cursor result = null;
        String qry = "";


        switch(table)
        {
            case "resumen_estacion_cosecha":
                // plantas_ha multiplies the average number of productive plants per station by
                // 10000, and area_cosechar multiplies that by the average healthy organs and the
                // average seeds. Example: averages 2.5, 4 and 10 give plantas_ha 25000 and
                // area_cosechar 1000000.
                qry = "SELECT  AVG(rec.num_plantas) as prom_plantas, AVG(rec.num_plantas_productivas) as prom_p_productivas, AVG(rec.num_plantas_improductivas) as prom_p_improductivas, AVG(rec.num_plantas_acamadas) as prom_acamadas, AVG(dec.altura_planta) as prom_altura, AVG(dec.altura_insercion) as prom_altura_insercion, AVG(dec.num_ramas) as prom_ramas, AVG(dec.num_nudos) as prom_nudos, AVG(dec.num_of_sanos) as prom_or_frutales_sanos, AVG(dec.num_of_danados) as prom_or_frutales_danados, AVG(dec.num_of_totales) as prom_or_frutales, AVG(dec.num_of_semilla) as prom_organos_semilla, (AVG(rec.num_plantas_productivas) * 10000) as plantas_ha, (AVG(rec.num_plantas_productivas) * 10000) * " +
                        " AVG(dec.num_of_sanos) * AVG(dec.num_of_semilla) as area_cosechar " +
                        "  FROM         resumen_estacion_cosecha rec " +
                        "   INNER JOIN        detalles_estimacion_cosecha dec ON rec.id = dec.resumen_estacion_cosecha_id " +
                        "   WHERE rec.estimacion_cosecha_id = "+value+" GROUP BY  dec.estimacion_cosecha_id";
                break;
            case "detalles_evaluacion_tecnica":
                qry = "SELECT  AVG(altura) as prom_altura, AVG(nudos) as prom_nudos, AVG(hojas) as prom_hojas, AVG(ramas) as prom_ramas FROM  "+table+" WHERE  " +id+ " = "+value;
                break;
            case "resumen_estacion":
                qry = "SELECT  AVG(re.num_plantas) AS prom_plantas, (AVG(re.num_plantas) * 10000) as plantas_ha, AVG(re.prom_altura) AS prom_altura, AVG(re.prom_nudos) AS prom_nudos, AVG(re.prom_hojas) AS prom_hojas, AVG(re.prom_ramas) AS prom_ramas, AVG(re.prom_atipicas) AS prom_atipicas," +
                        " AVG(re.prom_enfermas) AS prom_enfermas, AVG(re.prom_arvenses) AS prom_arvenses, AVG(re.prom_hembras_lp) AS prom_hembras_lp, AVG(re.prom_hembras_er) AS prom_hembras_er, AVG(re.prom_machos_lp) AS prom_machos_lp, AVG(re.prom_polinizadas) AS prom_polinizadas  " +
                        " FROM         evaluacion_tecnica et " +
                        "   INNER JOIN        resumen_estacion re ON et.id = re.evaluacion_tecnica_id " +
                        "   WHERE re.evaluacion_tecnica_id = "+value+" GROUP BY  re.evaluacion_tecnica_id";
                break;
            case "muestreo_detalle":
                // Counts the sampling rows and sums individuos over rows with status above 0.
                qry = "SELECT  COUNT(1) as tot_muestreos, "+
                        " SUM(individuos) as tot_individuos " +
                        " FROM  " + table + " WHERE  " + id + " = " + value + " AND status > 0";
                break;
        }



        try
        {
            SQLiteDatabase
                    db = this.getReadableDatabase();
            result = db.rawQuery(qry, null);
            if(result.moveToFirst())
                return  result;
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * ids is a comma-separated list placed inside IN ( ), such as "3,7,9"; the method returns true
     * when at least one row took the new status.
     */
    public boolean updateStatusWithIds(String tabla, String status, String ids)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("status", status);

            int result = db.update(tabla, values, " id IN ("+ids+")", null);
            db.close();
            return (result >= 1);
        }catch (Exception e)
        { e.printStackTrace();
        }
        return false;
    }

    /**
     * Options linked to a question through active rel_preguntas_opciones rows; the cursor is on
     * its first row, or null is returned when there are none.
     */
    public Cursor getOpcionesPorPregunta(String pregunta_id)
    {
        Cursor result = null;
        String query = "SELECT " +
                " opciones.id,  " +
                " opciones.name " +
                " FROM opciones " +
                "INNER JOIN rel_preguntas_opciones ON  rel_preguntas_opciones.opcion_id = opciones.id AND " +
                " rel_preguntas_opciones.status = 1 " +
                " WHERE " +
                " rel_preguntas_opciones.pregunta_id = " + pregunta_id;

        try
        {
            SQLiteDatabase
                db = this.getReadableDatabase();
            result = db.rawQuery(query, null);
            if(result.moveToFirst())
            return  result;
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gives the next sequence number: the count of Constants.table1 rows with status 1 or 2 for
     * this record_general_id, plus one. Example: 4 such rows give 5. An SQLite error returns -1.
     */
    public int getCuentaPorEncuesta(String id_tipo_encuesta)
    {
        int result = 0;
        String query = "SELECT COUNT(*) AS numero FROM "+Constants.table1+" WHERE record_general_id = " +
                id_tipo_encuesta +" AND status IN (1,2) ";

        try
        {
            SQLiteDatabase
                db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(query, null);
            if(cursor.moveToFirst())
                result = cursor.getInt(cursor.getColumnIndex("numero"));
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            return -1;
        }

        return  result + 1;
    }

    /**
     * Gives the next station number for a log: the highest station_id among its Constants.table3
     * rows with status above 0, plus one. Adding 0 makes SQLite compare the values as numbers, so
     * stored "9" and "10" give 10 and a result of 11, where text order would pick "9".
     * try-with-resources closes the cursor.
     */
    public int getCuentaPorBitacora(String id_bitacora)
    {
        int result = 0;
        String query = "SELECT MAX(station_id + 0) AS numero FROM "+Constants.table3+" WHERE record_general_id = " +
                id_bitacora +" AND status > 0 ";
        SQLiteDatabase
            db = this.getReadableDatabase();

        try (Cursor cursor = db.rawQuery(query, null))
        {

            if(cursor.moveToFirst())
                result = cursor.getInt(cursor.getColumnIndex("numero"));
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            return -1;
        }

        return  result + 1;
    }



    /**
     * Bulk-inserts the detail rows for one station of one visit and then refreshes that station's
     * totals. Each map is changed in place: "id" is removed, and record_general_id and
     * record_station_id are set from the arguments. An empty collection returns false without
     * touching the database.
     */
    public boolean insertAllFromCollection(String tabla, Collection<Map<String, String>> lista, String id_visita, String id_detalle)
    {
        Set<String> keys = new HashSet<String>();
        try
        {
            String query = "INSERT INTO " + tabla + " (", placeholders = "";
            boolean isFirstLine = true;
            List<Object[]> rows = new ArrayList<>();

            for (Map<String, String> item: lista)
            {
                item.remove("id");
                item.put("record_general_id", id_visita);
                item.put("record_station_id", id_detalle);
                if(isFirstLine)
                {
                    // The column list is fixed from the first map's keys, and later maps are read
                    // by those keys: extra keys are ignored, and a missing key is stored as the
                    // text "null" through String.valueOf.
                    keys = new HashSet<>(item.keySet());
                    for (String k : keys)
                    {
                        query += k + ",";
                        placeholders += "?,";
                    }
                    query = query.substring(0, query.length() - 1) + ") VALUES (" +
                            placeholders.substring(0, placeholders.length() - 1) + ")";
                    isFirstLine = false;
                }

                // Values are bound in the same key order as the column list, because both loops
                // iterate the same set.
                Object[] row = new Object[keys.size()];
                int pos = 0;
                for (String j : keys)
                    row[pos++] = String.valueOf(item.get(j));

                rows.add(row);
            }

            if (rows.isEmpty())
                return false;

            SQLiteDatabase db = this.getWritableDatabase();
            Map<String, String> totales;
            // All rows go in one transaction. If any row fails, the transaction ends without
            // setTransactionSuccessful, so no rows are kept, and the exception reaches the outer
            // catch.
            db.beginTransaction();
            try
            {
                for (Object[] row : rows)
                    db.execSQL(query, row);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }

            // totals of the inserted details are written back to the station record
            totales = getMapToUpdateStation(db, id_detalle, id_visita);
            // Totals are written only when the station query found rows. These steps run after the
            // commit, so if they fail and false is returned, the inserted rows remain; id_detalle
            // must parse as an int here.
            if (!totales.isEmpty())
                updateWithMap(Constants.table3, Integer.valueOf(id_detalle), totales);
            db.close();


        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Counts the detail points of one station: the total, those with value above 0 and those equal
     * to 0, while a NULL or negative value falls in neither group. Example: values 0, 3, 0, 1 give
     * 4, 2 and 2. The keys are the query's column names, so Constants.table3 needs columns
     * tot_station_points, total_positive and total_negative to accept the update. No rows give an
     * empty map, and an SQLite error gives null.
     */
    public Map<String, String> getMapToUpdateStation(SQLiteDatabase db, String id_detalle, String record_general_id)
    {
        Map<String, String> valuesToUpdate = new HashMap<>();
        String query =
                " SELECT       "+
                "       COUNT(1) as tot_station_points, " +
                "     SUM(CASE WHEN value > 0 THEN 1 ELSE 0 END) as total_positive,  "+
                "      SUM(CASE WHEN value = 0 THEN 1 ELSE 0 END) as total_negative" +
                " FROM      records_general_detail     " +
                " INNER JOIN records_station ON records_general_detail.record_station_id = records_station.id " +
                " WHERE     " +
                " record_station_id = "+id_detalle+" GROUP BY  record_station_id, records_station.record_general_id ";

        Cursor cursor;
        try
        {

            cursor = db.rawQuery(query, null);

            if(cursor.moveToFirst())
            {
                for(String columna: cursor.getColumnNames()) {
                    valuesToUpdate.put(columna, cursor.getString(cursor.getColumnIndex(columna)));
                }

                // station_id is set to the next number for the visit from getCuentaPorBitacora,
                // stored as text.
                valuesToUpdate.put("station_id", String.valueOf(this.getCuentaPorBitacora(record_general_id)));

            }
            cursor.close();

        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            return null;
        }

        return valuesToUpdate;
    }

    /**
     * Does no database work and always returns true.
     */
    public boolean updateMainWithDetail(String id_visita)
    {
        return true;
    }


}
