/*
 * Holds the SQL schema for the app's local database: a fixed list of table names in tables, and
 * getDeclarations, which builds a map from each table name to a CREATE TABLE IF NOT EXISTS
 * statement. Each of the sixteen names in tables has a matching key in the map. A caller can
 * therefore walk tables in its declared order and look up each statement, while the map itself
 * carries no order. Every statement is assembled by string concatenation, one column fragment per
 * line, with a comma after each column except the last.
 */
package cyroto.mobile.sivifigenerales;

import java.util.HashMap;
import java.util.Map;

public class DBCreation {
    /**
     * The array and the map are linked only by these strings, so a name added here needs a key
     * with the same spelling in getDeclarations. The array gives a fixed order, which the HashMap
     * does not.
     */
    public String[] tables = {
        "cat_locations",
        "crops",
        "catgruposplagas",
        "cat_plague",
        "evaluation_type",
        "evaluation_variables",

        "records_general",
        "records_general_detail",
        "records_station",

        "rel_crop_density",
        "rel_crop_plague",
        "rel_evalua_plague_const",
        "sampling_methods",

        "site_type",
        "type_plague",
        "cat_fenologias",

    };

    /**
     * Replaced with a new HashMap on each call to getDeclarations and null until the first call,
     * so it is read through that method rather than directly.
     */
    public Map<String, String> declarations;


    /**
     * Rebuilds every statement on each call. Because each statement uses IF NOT EXISTS, running it
     * against a database that already has the table does nothing, so a column added here does not
     * reach an existing table; that needs a separate ALTER or a drop and recreate.
     */
    public Map<String, String> getDeclarations() {


        /*----------------------- Grupo Plaga --------------------------------*/
        String CREATE_catgruposplagas_table = "";
        // Each statement starts with a leading space and puts the table name straight after the
        // keywords; the name must match both the map key and the entry in tables.
        CREATE_catgruposplagas_table += " CREATE TABLE IF NOT EXISTS " + "catgruposplagas";
        CREATE_catgruposplagas_table += "(";
        // INTEGER PRIMARY KEY makes id the SQLite rowid alias: an insert that leaves id null gets
        // the next row number, while an insert with an explicit id keeps it and fails on a
        // duplicate.
        CREATE_catgruposplagas_table += "id" + "  INTEGER  PRIMARY KEY ,";
        CREATE_catgruposplagas_table += "name" + "  TEXT ,";
        CREATE_catgruposplagas_table += "status" + "  INTEGER ,";
        CREATE_catgruposplagas_table += "created" + "  DATETIME ,";
        // The default fills modified only when an insert leaves it out; an UPDATE does not change
        // it, so code that edits a row must set it itself.
        CREATE_catgruposplagas_table += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ,";
        // The last column has no trailing comma, because a comma before the closing parenthesis is
        // a syntax error. When appending a column, add the comma to the old last line, not to the
        // new one.
        CREATE_catgruposplagas_table += "edit_user" + "  INTEGER";
        CREATE_catgruposplagas_table += ")";
        // The map is created after the first statement is built, so every put in this method goes
        // into a fresh map on each call.
        declarations = new HashMap<>();
        declarations.put("catgruposplagas", CREATE_catgruposplagas_table);

        /*----------------------- Plaga --------------------------------*/
        String CREATE_cat_plague_table = "";
        CREATE_cat_plague_table += " CREATE TABLE IF NOT EXISTS " + "cat_plague";
        CREATE_cat_plague_table += "(";
        CREATE_cat_plague_table += "id" + "  INTEGER  PRIMARY KEY ,";
        // These id columns are plain INTEGER with no REFERENCES clause, so the schema does not
        // check them against catgruposplagas or type_plague.
        CREATE_cat_plague_table += "cat_grupos_plagas_id" + "  INTEGER ,";
        CREATE_cat_plague_table += "type_plaga_id" + "  INTEGER ,";
        CREATE_cat_plague_table += "name" + "  TEXT ,";
        CREATE_cat_plague_table += "scientific_name" + "  TEXT ,";
        CREATE_cat_plague_table += "status" + "  INTEGER ,";
        CREATE_cat_plague_table += "created" + "  DATETIME ,";
        CREATE_cat_plague_table += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ,";
        CREATE_cat_plague_table += "edit_user" + "  INTEGER";
        CREATE_cat_plague_table += ")";
        declarations.put("cat_plague", CREATE_cat_plague_table);

        /*----------------------- Medida  --------------------------------*/
        String CREATE_evaluation_type_table = "";
        CREATE_evaluation_type_table += " CREATE TABLE IF NOT EXISTS " + "evaluation_type";
        CREATE_evaluation_type_table += "(";
        CREATE_evaluation_type_table += "id" + "  INTEGER  PRIMARY KEY ,";
        CREATE_evaluation_type_table += "name" + "  TEXT ,";
        CREATE_evaluation_type_table += "status" + "  INTEGER ,";
        CREATE_evaluation_type_table += "created" + "  DATETIME ,";
        CREATE_evaluation_type_table += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ,";
        CREATE_evaluation_type_table += "edit_user" + "  INTEGER";
        CREATE_evaluation_type_table += ")";
        declarations.put("evaluation_type", CREATE_evaluation_type_table);

        /*----------------------- Variable de Muestreo --------------------------------*/
        String CREATE_evaluation_variable_table = "";
        CREATE_evaluation_variable_table += " CREATE TABLE IF NOT EXISTS " + "evaluation_variables";
        CREATE_evaluation_variable_table += "(";
        CREATE_evaluation_variable_table += "id" + "  INTEGER  PRIMARY KEY ,";
        CREATE_evaluation_variable_table += "name" + "  TEXT ,";
        // SQLite accepts any type name. ENUM contains none of INT, CHAR, CLOB, TEXT, BLOB, REAL,
        // FLOA or DOUB, so the column gets NUMERIC affinity, and stored values are not limited to
        // any set.
        CREATE_evaluation_variable_table += "type" + "  ENUM ,";
        CREATE_evaluation_variable_table += "status" + "  INTEGER ,";
        CREATE_evaluation_variable_table += "created" + "  DATETIME ,";
        CREATE_evaluation_variable_table += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ,";
        CREATE_evaluation_variable_table += "edit_user" + "  INTEGER";
        CREATE_evaluation_variable_table += ")";
        declarations.put("evaluation_variables", CREATE_evaluation_variable_table);

        /*----------------------- Encabezado del Registro --------------------------------*/
        String CREATE_records_general_table = "";
        CREATE_records_general_table += " CREATE TABLE IF NOT EXISTS " + "records_general";
        CREATE_records_general_table += "(";
        CREATE_records_general_table += "id" + "  INTEGER  PRIMARY KEY ,";
        CREATE_records_general_table += "user_id" + "  INTEGER ,";
        CREATE_records_general_table += "location_id" + "  INTEGER ,";
        // date is TEXT while datetime_cel and datetime_satellite are DATETIME, which SQLite gives
        // NUMERIC affinity; text that is not a well-formed number is still kept as text in those
        // columns.
        CREATE_records_general_table += "date" + "  TEXT ,";
        CREATE_records_general_table += "datetime_cel" + "  DATETIME ,";
        CREATE_records_general_table += "datetime_satellite" + "  DATETIME ,";
        CREATE_records_general_table += "year" + "  INTEGER ,";
        // Two columns in one fragment, with longitud before latitud; that column order matters for
        // any insert that gives values without naming columns.
        CREATE_records_general_table += "longitud REAL, latitud REAL ,";
        CREATE_records_general_table += "accuracy" + "  REAL ,";
        CREATE_records_general_table += "distance" + "  REAL ,";
        CREATE_records_general_table += "site_type_id" + "  INTEGER ,";
        CREATE_records_general_table += "crop_id" + "  INTEGER ,";
        CREATE_records_general_table += "observation" + "  TEXT ,";
        // TINYINT contains INT, so SQLite gives method INTEGER affinity with no width limit;
        // values larger than a byte are stored as they are.
        CREATE_records_general_table += "method" + "  TINYINT ,";
        CREATE_records_general_table += "sampling_method_id" + "  INTEGER ,";
        CREATE_records_general_table += "imei" + "  TEXT ,";
        CREATE_records_general_table += "density" + " REAL, ";
        CREATE_records_general_table += "cel_db_id" + "  INTEGER ,";
        CREATE_records_general_table += "status" + "  INTEGER ,";
        CREATE_records_general_table += "created" + "  DATETIME ,";
        CREATE_records_general_table += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ,";
        CREATE_records_general_table += "edit_user" + "  INTEGER";
        CREATE_records_general_table += ")";
        declarations.put("records_general", CREATE_records_general_table);

        /*----------------------- Detalles del Registro --------------------------------*/
        String CREATE_records_general_detail_table = "";
        CREATE_records_general_detail_table += " CREATE TABLE IF NOT EXISTS " + "records_general_detail";
        CREATE_records_general_detail_table += "(";
        CREATE_records_general_detail_table += "id" + "  INTEGER  PRIMARY KEY ,";
        // A detail row carries both record_general_id and record_station_id, and neither is
        // constrained by the schema.
        CREATE_records_general_detail_table += "record_general_id" + "  INTEGER ,";
        CREATE_records_general_detail_table += "record_station_id" + "  INTEGER ,";
        CREATE_records_general_detail_table += "secuence" + "  INTEGER ,";
        CREATE_records_general_detail_table += "datetime_cel" + "  DATETIME ,";
        CREATE_records_general_detail_table += "value" + "  INTEGER ,";
        CREATE_records_general_detail_table += "status" + "  INTEGER ,";
        CREATE_records_general_detail_table += "created" + "  DATETIME ,";
        CREATE_records_general_detail_table += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ,";
        CREATE_records_general_detail_table += "edit_user" + "  INTEGER";
        CREATE_records_general_detail_table += ")";
        declarations.put("records_general_detail", CREATE_records_general_detail_table);

        /*----------------------- Registros por UM --------------------------------*/
        String CREATE_records_station_table = "";
        // explore_surface and affected_surface are REAL, so fractional areas keep their decimals,
        // while total_positive and total_negative are whole-number counts.
        CREATE_records_station_table += " CREATE TABLE IF NOT EXISTS " + "records_station";
        CREATE_records_station_table += "(";
        CREATE_records_station_table += "id" + "  INTEGER  PRIMARY KEY ,";
        CREATE_records_station_table += "record_general_id" + "  INTEGER ,";
        CREATE_records_station_table += "station_id" + "  INTEGER ,";
        CREATE_records_station_table += "explore_surface" + "  REAL ,";
        CREATE_records_station_table += "affected_surface" + "  REAL ,";
        CREATE_records_station_table += "plague_id" + "  INTEGER ,";
        CREATE_records_station_table += "total_positive" + "  INTEGER ,";
        CREATE_records_station_table += "total_negative" + "  INTEGER ,";
        CREATE_records_station_table += "phenology_id" + "  INTEGER ,";
        CREATE_records_station_table += "tot_station_points" + "  INTEGER ,";
        CREATE_records_station_table += "longitud REAL, latitud REAL ,";
        CREATE_records_station_table += "accuracy" + "  REAL ,";
        CREATE_records_station_table += "distance" + "  REAL ,";
        CREATE_records_station_table += "datetime_satellite" + "  DATETIME ,";
        CREATE_records_station_table += "status" + "  INTEGER ,";
        CREATE_records_station_table += "created" + "  DATETIME ,";
        CREATE_records_station_table += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ,";
        CREATE_records_station_table += "edit_user" + "  INTEGER";
        CREATE_records_station_table += ")";
        declarations.put("records_station", CREATE_records_station_table);

        /*----------------------- Relación entre Cultivo y Densidad --------------------------------*/
        String CREATE_rel_crop_density_table = "";
        // Nothing here makes crop_id unique, so one crop may have several density rows.
        CREATE_rel_crop_density_table += " CREATE TABLE IF NOT EXISTS " + "rel_crop_density";
        CREATE_rel_crop_density_table += "(";
        CREATE_rel_crop_density_table += "id" + "  INTEGER  PRIMARY KEY ,";
        CREATE_rel_crop_density_table += "crop_id" + "  INTEGER ,";
        CREATE_rel_crop_density_table += "density" + "  REAL ,";
        CREATE_rel_crop_density_table += "status" + "  INTEGER ,";
        CREATE_rel_crop_density_table += "created" + "  DATETIME ,";
        CREATE_rel_crop_density_table += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ,";
        CREATE_rel_crop_density_table += "edit_user" + "  INTEGER";
        CREATE_rel_crop_density_table += ")";
        declarations.put("rel_crop_density", CREATE_rel_crop_density_table);

        /*----------------------- Relación entre Cultivo y Plaga --------------------------------*/
        String CREATE_rel_crop_plague_table = "";
        // No unique constraint covers the crop_id and plague_id pair, so inserting the same pair
        // twice gives two rows.
        CREATE_rel_crop_plague_table += " CREATE TABLE IF NOT EXISTS " + "rel_crop_plague";
        CREATE_rel_crop_plague_table += "(";
        CREATE_rel_crop_plague_table += "id" + "  INTEGER  PRIMARY KEY ,";
        CREATE_rel_crop_plague_table += "crop_id" + "  INTEGER ,";
        CREATE_rel_crop_plague_table += "plague_id" + "  INTEGER ,";
        CREATE_rel_crop_plague_table += "status" + "  INTEGER ,";
        CREATE_rel_crop_plague_table += "created" + "  DATETIME ,";
        CREATE_rel_crop_plague_table += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ,";
        CREATE_rel_crop_plague_table += "edit_user" + "  INTEGER";
        CREATE_rel_crop_plague_table += ")";
        declarations.put("rel_crop_plague", CREATE_rel_crop_plague_table);

        /*----------------------- Relación entre Plaga y tipo de evaluación --------------------------------*/
        String CREATE_rel_evalua_plague_const_table = "";
        CREATE_rel_evalua_plague_const_table += " CREATE TABLE IF NOT EXISTS " + "rel_evalua_plague_const";
        CREATE_rel_evalua_plague_const_table += "(";
        CREATE_rel_evalua_plague_const_table += "id" + "  INTEGER  PRIMARY KEY ,";
        CREATE_rel_evalua_plague_const_table += "plague_id" + "  INTEGER ,";
        CREATE_rel_evalua_plague_const_table += "evaluation_type_id" + "  INTEGER ,";
        // constant is REAL, so fractional factors are stored as floating-point numbers rather than
        // rounded to integers.
        CREATE_rel_evalua_plague_const_table += "constant" + "  REAL ,";
        CREATE_rel_evalua_plague_const_table += "status" + "  INTEGER ,";
        CREATE_rel_evalua_plague_const_table += "created" + "  DATETIME ,";
        CREATE_rel_evalua_plague_const_table += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ,";
        CREATE_rel_evalua_plague_const_table += "edit_user" + "  INTEGER";
        CREATE_rel_evalua_plague_const_table += ")";
        declarations.put("rel_evalua_plague_const", CREATE_rel_evalua_plague_const_table);

        /*----------------------- Metodos de Muestreo --------------------------------*/
        String CREATE_sampling_method_table = "";
        // A sampling method row stores crop_id, plague_id and evaluation_variable_id and also
        // rel_evalua_plague_const_id; the schema does not check that the plague in that relation
        // row matches plague_id here.
        CREATE_sampling_method_table += " CREATE TABLE IF NOT EXISTS " + "sampling_methods";
        CREATE_sampling_method_table += "(";
        CREATE_sampling_method_table += "id" + "  INTEGER  PRIMARY KEY ,";
        CREATE_sampling_method_table += "name" + "  TEXT ,";
        CREATE_sampling_method_table += "crop_id INTEGER ,";
        CREATE_sampling_method_table += "plague_id" + "  INTEGER ,";
        CREATE_sampling_method_table += "evaluation_variable_id" + "  INTEGER ,";
        CREATE_sampling_method_table += "rel_evalua_plague_const_id" + "  INTEGER ,";
        CREATE_sampling_method_table += "num_station" + "  INTEGER ,";
        CREATE_sampling_method_table += "repetitions" + "  INTEGER ,";
        CREATE_sampling_method_table += "required" + "  INTEGER ,";
        CREATE_sampling_method_table += "description" + " TEXT ,";
        CREATE_sampling_method_table += "status" + "  INTEGER ,";
        CREATE_sampling_method_table += "created" + "  DATETIME ,";
        CREATE_sampling_method_table += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ,";
        CREATE_sampling_method_table += "edit_user" + "  INTEGER";
        CREATE_sampling_method_table += ")";
        declarations.put("sampling_methods", CREATE_sampling_method_table);

        /*----------------------- Tipo de Sitio --------------------------------*/
        String CREATE_site_type_table = "";
        CREATE_site_type_table += " CREATE TABLE IF NOT EXISTS " + "site_type";
        CREATE_site_type_table += "(";
        CREATE_site_type_table += "id" + "  INTEGER  PRIMARY KEY ,";
        CREATE_site_type_table += "name" + "  TEXT ,";
        CREATE_site_type_table += "short_name" + "  TEXT ,";
        CREATE_site_type_table += "status" + "  INTEGER ,";
        CREATE_site_type_table += "created" + "  DATETIME ,";
        CREATE_site_type_table += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ,";
        CREATE_site_type_table += "edit_user" + "  INTEGER";
        CREATE_site_type_table += ")";
        declarations.put("site_type", CREATE_site_type_table);

        /*----------------------- Tipo de Plaga --------------------------------*/
        String CREATE_type_plague_table = "";
        CREATE_type_plague_table += " CREATE TABLE IF NOT EXISTS " + "type_plague";
        CREATE_type_plague_table += "(";
        CREATE_type_plague_table += "id" + "  INTEGER  PRIMARY KEY ,";
        CREATE_type_plague_table += "name" + "  TEXT ,";
        CREATE_type_plague_table += "status" + "  INTEGER ,";
        CREATE_type_plague_table += "created" + "  DATETIME ,";
        CREATE_type_plague_table += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ,";
        CREATE_type_plague_table += "edit_user" + "  INTEGER";
        CREATE_type_plague_table += ")";
        declarations.put("type_plague", CREATE_type_plague_table);

        // crops differs from the other catalogs. Its key column is crop_id rather than id, and it
        // has no PRIMARY KEY. It also stores control and user_id where the others have status and
        // edit_user. Without a primary key, SQLite gives each row a hidden rowid and accepts
        // repeated crop_id values.
        String CREATE_crops = "";
        CREATE_crops += " CREATE TABLE IF NOT EXISTS " + "crops";
        CREATE_crops += "(";
        CREATE_crops += "crop_id" + "  INTEGER ,";
        CREATE_crops += "description" + "  TEXT ,";
        CREATE_crops += "scientific_name" + "  TEXT ,";
        CREATE_crops += "control" + "  INTEGER ,";
        CREATE_crops += "created" + "  DATETIME ,";
        CREATE_crops += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP ,";
        CREATE_crops += "user_id" + "  INTEGER";
        CREATE_crops += ")";
        declarations.put("crops", CREATE_crops);

        // id here is declared without PRIMARY KEY, so it is an ordinary column that may repeat or
        // be null. The coordinates are named latitude then longitude, unlike the longitud, latitud
        // pair in the record tables, and the table has no edit_user column.
        String CREATE_cat_locations = "";
        CREATE_cat_locations += " CREATE TABLE IF NOT EXISTS " + "cat_locations";
        CREATE_cat_locations += "(";
        CREATE_cat_locations += "id" + " INTEGER ,";
        CREATE_cat_locations += "description" + "  TEXT ,";
        CREATE_cat_locations += "latitude" + "  REAL,";
        CREATE_cat_locations += "longitude" + "  REAL,";
        CREATE_cat_locations += "crop_id" + "  INTEGER,";
        CREATE_cat_locations += "status" + " INTEGER,";
        CREATE_cat_locations += "created" + "  DATETIME ,";
        CREATE_cat_locations += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP";
        CREATE_cat_locations += ")";
        declarations.put("cat_locations", CREATE_cat_locations);

        /*------------------------ Fenologías ----------------------------*/
        String CREATE_cat_fenologias_table = "";
        // Like cat_locations, this table ends at modified and has no edit_user column, so an
        // insert that names edit_user fails here.
        CREATE_cat_fenologias_table += " CREATE TABLE IF NOT EXISTS " + "cat_fenologias";
        CREATE_cat_fenologias_table += "(";
        CREATE_cat_fenologias_table += "id" + "  INTEGER  PRIMARY KEY ,";
        CREATE_cat_fenologias_table += "name" + "  TEXT ,";
        CREATE_cat_fenologias_table += "status" + "  INTEGER ,";
        CREATE_cat_fenologias_table += "created" + "  DATETIME ,";
        CREATE_cat_fenologias_table += "modified" + "  TIMESTAMP  DEFAULT CURRENT_TIMESTAMP";
        CREATE_cat_fenologias_table += ")";
        declarations.put("cat_fenologias", CREATE_cat_fenologias_table);


        // Returns the field itself, so changes a caller makes to the map remain in declarations
        // until the next call rebuilds it.
        return declarations;
    }

    /**
     * Returns the public array itself, not a copy, so a caller that writes into it changes the
     * names or order seen by every later caller.
     */
    public String[] getTables() {
        return tables;
    }

}
