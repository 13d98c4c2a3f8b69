/*
 * Defines the local SQLite schema of five tables and seeds the Lugares table with fixed places.
 * onCreate builds the tables on first open. onUpgrade runs when the stored version is below the
 * version constant; it drops every table and rebuilds them. Stored offers and favourites are
 * therefore lost on upgrade, and only the seed rows come back. Both paths end in iniciaLugares, so
 * a fresh or an upgraded database holds the same places.
 */
package es.obmerel.appunt.bbdd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import es.obmerel.appunt.R;

public class BDSqlHelper extends SQLiteOpenHelper  {
	
	 private static final String name = "DBA";// el nombre de mi base de
										// datos
	private static final int version = 20;// la versión actual de mi base de datos
	Context context;// contexto

	/**
	 * Passing the version to the superclass lets the first getReadableDatabase or
	 * getWritableDatabase call choose between onCreate and onUpgrade; no database is opened here.
	 * Raising the version constant wipes all tables on existing installs.
	 */
	public BDSqlHelper(Context contexto, SQLiteDatabase.CursorFactory factory) {
        super(contexto, name, factory, version);
        context = contexto;

    }

    /**
     * Lugares, Provincias, Empresas and Favoritos declare no key, so repeated inserts keep
     * duplicate rows.
     */
    String  	createLugares = "CREATE TABLE Lugares (id INTEGER," +
                    "titulo TEXT," +
                    "icono INTEGER," +
                    "url TEXT)";
        
    String createEmpresas = "CREATE TABLE Empresas (id INTEGER,"+
            							"nombre TEXT,"+
            							"telefono TEXT,"+
            							"mail TEXT,"+
            							"direccion TEXT,"+
            							"categoria INTEGER,"+
            							"provincia INTEGER" +
            							")";
       
     String createProvincias = "CREATE TABLE Provincias (id INTEGER," +
                     "titulo TEXT)";
         
     /**
      * id is the primary key, so two offers with the same id cannot both be stored.
      */
     public String createOfertas = "CREATE TABLE Ofertas (id INTEGER PRIMARY KEY,"+
         			"idemp INTEGER,"+
         			"titulo TEXT,"+
         			"descripcion TEXT,"+
         			"provincia INTEGER,"+
         			"categoria INTEGER,"+
         			"notificaciones INTEGER,"+
         			"seguido INTEGER,"+
         			"uriimagen TEXT,"+
         			"uriicon TEXT,"+
         			"urlimagen TEXT,"+
         			"urlicon TEXT,"+
         			"nombreArchivoIcon TEXT,"+
         			"nombreArchivoImagen TEXT,"+
         			"fcaducidad TEXT," +
         			"nombreEmpresa TEXT," +
         			"canjeado INTEGER"+		
         			")";
         
     String createFavoritos = "CREATE TABLE Favoritos (idemp INTEGER,"+
             "nombre TEXT,"+
             "provincia INTEGER,"+
             "categoria INTEGER,"+
             "notificaciones INTEGER,"+
             "ofertasact INTEGER,"+
             "uriimagen TEXT," +
             "uriicon TEXT," +
             "fcaducidad TEXT ," +
             "seguido integer" +
             ")";
         
     /**
      * Each drop uses IF EXISTS, so onUpgrade also succeeds when a table is absent from the
      * existing file.
      */
     String destroyLugares = "DROP TABLE IF EXISTS Lugares";
     String destroyOfertas = "DROP TABLE IF EXISTS Ofertas";
     String destroyProvincias = "DROP TABLE IF EXISTS Provincias";      
     String destroyFavoritos = "DROP TABLE IF EXISTS Favoritos"; 
     String destroyEmpresas = "DROP TABLE IF EXISTS Empresas";

	/**
	 * Runs only when the database file does not exist yet. The framework runs it inside a
	 * transaction, so the tables and seed rows are committed together. The tables reference each
	 * other through no foreign keys, so their creation order is free.
	 */
	@Override
    public void onCreate(SQLiteDatabase db) {
        //Comandos de creación de las tablas
        db.execSQL(createLugares);
        db.execSQL(createProvincias);
        db.execSQL(createOfertas);
        db.execSQL(createFavoritos);
        db.execSQL(createEmpresas);      
        iniciaLugares(db);
        
    }
    
    
	/**
	 * Nothing is migrated: every table is dropped and recreated whatever oldVersion and newVersion
	 * are, so favourites saved by the user are discarded too.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Drop de la tabla anterior
    	db.execSQL(destroyLugares);
    	db.execSQL(destroyProvincias);
        db.execSQL(destroyOfertas);
        db.execSQL(destroyFavoritos);
        db.execSQL(destroyEmpresas);
        

        //Creación de la nueva tabla
        db.execSQL(createLugares);
        db.execSQL(createProvincias);
        db.execSQL(createOfertas);
        db.execSQL(createFavoritos);
        db.execSQL(createEmpresas);
        
        iniciaLugares(db);
    }
    
	/**
	 * Inserts one row per place, using i as its id, so ids 0 to 7 each receive one fixed place,
	 * title and link.
	 */
	public void iniciaLugares(SQLiteDatabase bd) {        
        int tam = 8;
        
         for (int i = 0; i <= tam; i++) {
  	      			if(i==0){
  	      				// The icono column stores the drawable's id; public.xml keeps these ids fixed.
  	      				bd.execSQL("INSERT INTO Lugares (id, titulo,icono,url) VALUES "+ "("+i+", 'Gasolina',"+ R.drawable.icono_gasolina+",'http://www.elpreciodelagasolina.com/gasolineras/albacete:34240')");
  	      			}
	  	      		else if(i==1) {
                         // Titles and URLs are literals inside single quotes, so a title
                         // containing a quote would need it doubled to keep the statement valid.
                         bd.execSQL("INSERT INTO Lugares (id, titulo,icono,url) VALUES "+ "("+i+", 'El Tiempo',"+ R.drawable.icono_tiempo+",'http://www.aemet.es/es/eltiempo/prediccion/municipios/albacete-id02003')");
                     }
	  	      	else if(i==2) {
                        bd.execSQL("INSERT INTO Lugares (id, titulo,icono,url) VALUES "+ "("+i+", 'Farmacias',"+ R.drawable.icono_farmacias+",'http://www.albacete.es/es/servicio_de_atencion_ciudadana/instituciones-y-centros/farmacias/listado-de-farmacias-de-albacete')");
                    }
	  	    else if(i==3) {
                        bd.execSQL("INSERT INTO Lugares (id, titulo,icono,url) VALUES "+ "("+i+", 'C.Comerciales',"+ R.drawable.icono_comerciales+",'http://conocealbacete.com/de-compras/centros-comerciales')");
                   }
	  		else if(i==4) {
                    bd.execSQL("INSERT INTO Lugares (id, titulo,icono,url) VALUES "+ "("+i+", 'Museo',"+ R.drawable.icono_museo+",'http://www.albacete.es/es/turismo/museos/museo-municipal-1')");
                }
		    else if(i==5){
	      				bd.execSQL("INSERT INTO Lugares (id, titulo,icono,url) VALUES "+ "("+i+", 'Cines',"+ R.drawable.icono_cines+",'http://m.yelmocines.es/mobile/cinemas/3')");
	      		}
		    else if(i==6){
	      			bd.execSQL("INSERT INTO Lugares (id, titulo,icono,url) VALUES "+ "("+i+", 'Cajeros',"+ R.drawable.icono_cajeros+",'https://atm-es.cybo.com/m/ES/albacete/cajeros-autom%C3%A1ticos/')");
	      		}
		    else if(i==7){
	      			bd.execSQL("INSERT INTO Lugares (id, titulo,icono,url) VALUES "+ "("+i+", 'Transporte Público',"+ R.drawable.icono_transporte+",'http://www.albacete.es/es/transporte')");
	      		}
		    
                 
         	}	
	}

}
