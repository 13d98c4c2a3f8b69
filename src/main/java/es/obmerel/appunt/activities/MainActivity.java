/*
 * Main screen with three tabs in a ViewPager, two filter spinners (province and category), a
 * search box in the action bar, and pull-to-refresh. Each way of asking for offers first moves the
 * pager to page 1, then records the query type and its filter values in the shared Manejador
 * singleton, then starts an async task to fetch offers. The spinner and search paths also store 0
 * under "pagina" in TinyDB and empty the local offers table before the task runs.
 * Manejador.layoutCentral is kept in step with the selected page. The swipe-to-refresh gesture is
 * allowed only while the app bar is fully expanded and no touch on the pager is in progress.
 */
package es.obmerel.appunt.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import es.obmerel.appunt.R;
import es.obmerel.appunt.asynctask.ObtenerOfertasAsyncTask;
import es.obmerel.appunt.asynctask.ObtenerTodasLasOfertasAsyncTask;
import es.obmerel.appunt.bbdd.InterfazSqlOfertas;
import es.obmerel.appunt.bbdd.TinyDB;
import es.obmerel.appunt.beans.Manejador;

import java.util.ArrayList;
import java.util.List;

/**
 * Query types written to Manejador.tipoUltimaConsulta here: 0 for all offers, 1 for a company id,
 * 2 for province plus category, 3 for province only, 4 for category only, and 5 for a company
 * name.
 */
public class MainActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Province picker loaded from provincias_array. Its selected position, not its text, becomes
     * the query argument, and position 0 counts as no province filter.
     */
    private Spinner spinner;
    /**
     * Category picker loaded from categorias_array. It is handled like spinner, and the same
     * position 0 means no category filter.
     */
    private Spinner spinner2;
    /**
     * The three flags mute the first two onItemSelected calls. Call 1 clears isPrimeraVez and call
     * 2 clears isPrimeraVez2. isPrimeraVez3 is cleared only on call 3, so the first query runs on
     * the third selection and on every one after it.
     */
    private boolean isPrimeraVez = true;
    private boolean isPrimeraVez2 = true;
    private boolean isPrimeraVez3 = true;
    /**
     * Shared by the refresh listener, the pager touch listener and onOffsetChanged. Any of the
     * last two can switch the gesture off.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Its offset listener is attached only between onResume and onPause.
     */
    private AppBarLayout appBarLayout;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setLogo(R.mipmap.icono_nav);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Refresh asks for all offers as type 0 and sets Manejador.refrescar. Unlike the filter
        // paths, it neither empties the offers table nor resets "pagina".
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String[] args = {""};
                ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
                viewPager.setCurrentItem(1);
                Manejador.instance().refrescar = true;
                Manejador.instance().tipoUltimaConsulta = 0;
                ObtenerTodasLasOfertasAsyncTask obtenerTodasLasOfertasAsyncTask =
                        new ObtenerTodasLasOfertasAsyncTask(MainActivity.this, 0, args);
                obtenerTodasLasOfertasAsyncTask.execute(MainActivity.this);

            }
        });

        //OnTouchListener para el ViewPager, para que al hacer scroll hacia un lado
        //no se active el pull-to-refresh
        findViewById(R.id.viewpager).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every touch event turns the gesture off, and only ACTION_UP turns it back on. So
                // while a finger is on the pager, a vertical drag can't start a refresh.
                swipeRefreshLayout.setEnabled(false);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                }
                return false; // This is important to return false so we don't stop our scroll action
            }
        });

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        spinner = (Spinner) findViewById(R.id.spinner);

        // Positions in this array are the province values sent to ObtenerOfertasAsyncTask, so
        // reordering the array changes the query.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.provincias_array, android.R.layout.simple_spinner_dropdown_item);
        // onItemSelected runs a query only for a parent with a non-null tag. Both spinners get one
        // here.
        spinner.setTag(1);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner2.setTag(2);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                this, R.array.categorias_array, android.R.layout.simple_spinner_dropdown_item);

        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);

        // The listeners are attached after both adapters are set. The initial selections reach
        // onItemSelected, and the isPrimeraVez flags absorb them.
        spinner.setOnItemSelectedListener(this);
        spinner2.setOnItemSelectedListener(this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // setupViewPager also selects page 1, so the app opens on the Ofertas tab.
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        Manejador.instance().layoutCentral = false;


        FloatingActionButton buttonSubir = (FloatingActionButton) findViewById(R.id.fab);
        buttonSubir.hide();

    }

    /**
     * The fragments are added in order, so their indexes are 0 for Favoritos, 1 for Ofertas and 2
     * for En tu ciudad. Every setCurrentItem(1) in this class targets Ofertas.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SortCardFragment(), "Favoritos");
        adapter.addFragment(new LargeCardFragment(), "Ofertas");
        adapter.addFragment(new LugaresCardFragment(), "En tu ciudad");

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // layoutCentral is true only while page 1 is showing. Pages 0 and 2 set it to
                // false.
                if (position == 0) {
                    Manejador.instance().layoutCentral = false;

                    if(Manejador.instance().adaptadorSort != null && Manejador.instance().listaFavs != null){
                        Manejador.instance().adaptadorSort.getItemCount();
                    }
                } else if (position == 1) {
                    Manejador.instance().layoutCentral = true;
                } else {
                    Manejador.instance().layoutCentral = false;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(1);
    }

    /**
     * Keeps two parallel lists in step: entry i of each holds the fragment and title for page i.
     * An index past the end throws IndexOutOfBoundsException from getItem or getPageTitle.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * All three fragments are added before viewPager.setAdapter, so getCount already returns 3
         * when the pager first reads it.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * Called for either spinner. The tag check and the flags decide whether a query runs. If one
     * does, both spinner positions are read again, whichever spinner changed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //para controlar si entra cuando se crea el menu
        if (isPrimeraVez) {
            isPrimeraVez = false;
        } else if (!isPrimeraVez && isPrimeraVez2) {
            isPrimeraVez2 = false;
        } else {
            if (!isPrimeraVez2) {
                isPrimeraVez3 = false;
            }
        }

        // A call is ignored when the parent has no tag or fewer than three selections have
        // arrived.
        if ((parent.getTag() != null) && !isPrimeraVez3) {
            String[] args = {null, null};
            ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setCurrentItem(1);
            // The raw positions are kept in Manejador so other code can read the current filter.
            Manejador.instance().provinciaCombo = spinner.getSelectedItemPosition();
            Manejador.instance().categoriaCombo = spinner2.getSelectedItemPosition();
            args[0] = String.valueOf(spinner.getSelectedItemPosition());
            args[1] = String.valueOf(spinner2.getSelectedItemPosition());
            // Mapping with an example: province 5 and category 0 gives consulta 3 and args {"5"},
            // and province 0 and category 2 gives 4 and {"2"}. With both at 0 no branch matches,
            // so consulta stays 0 and args stays {"0","0"}.
            int consulta = 0;

            if (!args[0].equals("0") && !args[1].equals("0")) {
                consulta = 2;
            }

            //Obtenidas solo las ofertas de una provincia
            else if (!args[0].equals("0") && args[1].equals("0")) {
                consulta = 3;
                args = new String[]{String.valueOf(spinner.getSelectedItemPosition())};
            }

            //Obtenidas solo las ofertas de la categoria
            else if (!args[1].equals("0") && args[0].equals("0")) {
                consulta = 4;
                args = new String[]{String.valueOf(spinner2.getSelectedItemPosition())};
            }

            Manejador.instance().tipoUltimaConsulta = consulta;

            /**
             * ACTUALIZAR LA PAGINA A 0
             */
            TinyDB tinydb = new TinyDB(this);
            // Every filter path writes this reset before execute() is called.
            tinydb.putInt("pagina", 0);

            InterfazSqlOfertas sqlOfertas = new InterfazSqlOfertas(MainActivity.this);
            // Empties the local offers table before the new fetch starts.
            sqlOfertas.flushTabla();

            ObtenerOfertasAsyncTask obtenerOfertasAsyncTask =
                    new ObtenerOfertasAsyncTask(this, consulta, args);
            obtenerOfertasAsyncTask.execute();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so the activity is registered only while it is in
        // the foreground.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    /**
     * An offset of 0 means the app bar is fully expanded. Any scroll that collapses it, even
     * partly, turns pull-to-refresh off until it expands again.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (offset == 0) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Relies on the fourth item of menu_main, index 3, having an EditText as its action view.
        // If the menu order changes, the cast fails.
        MenuItem menuItem = menu.getItem(3);
        EditText edit = (EditText) menuItem.getActionView();
        edit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter is handled. Other keys and actions return false,
                // so the EditText still receives typed characters.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            EditText edit2 = (EditText) v;
                            String texto = edit2.getText().toString().trim();
                            // Up to nine digits, which always fit an int, search by company id (type
                            // 1). Letters, Spanish accented vowels and ñ in either case, digits
                            // and spaces search by name (type 5). Anything else shows a toast.
                            if (texto.equals("")) {
                                Toast.makeText(MainActivity.this,
                                        R.string.toast_adv_no_texto, Toast.LENGTH_SHORT).show();
                            } else if (texto.matches("[0-9]{1,9}")) {
                                // This branch repeats step for step in onOptionsItemSelected for
                                // the magnifier button. A change to either path needs the same
                                // change in the other.
                                ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
                                viewPager.setCurrentItem(1);

                                String[] idEmpresa2 = {texto};
                                Manejador.instance().idEmpFiltro = Integer.parseInt(texto);
                                Manejador.instance().tipoUltimaConsulta = 1;

                                InterfazSqlOfertas sqlOfertas = new InterfazSqlOfertas(MainActivity.this);
                                sqlOfertas.flushTabla();

                                ObtenerOfertasAsyncTask ase =
                                        new ObtenerOfertasAsyncTask(MainActivity.this, 1, idEmpresa2);

                                /**
                                 * ACTUALIZAR LA PAGINA A 0
                                 */
                                TinyDB tinydb = new TinyDB(MainActivity.this);
                                tinydb.putInt("pagina", 0);

                                ase.execute();
                            } else if (texto.matches("[a-zA-Z" + "\u00E1" + "\u00C1" + "\u00E9" + "\u00C9" + "\u00ED" + "\u00CD" + "\u00F3" +
                                    "\u00D3" + "\u00FA" + "\u00DA" + "\u00F1" + "\u00D1" + "0-9 " + "]*")) {
                                ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
                                viewPager.setCurrentItem(1);

                                String[] nombreEmpresa2 = {texto};
                                Manejador.instance().tipoUltimaConsulta = 5;
                                Manejador.instance().nombreEmpresaFiltro = texto;

                                InterfazSqlOfertas sqlOfertas = new InterfazSqlOfertas(MainActivity.this);
                                sqlOfertas.flushTabla();

                                ObtenerOfertasAsyncTask ase =
                                        new ObtenerOfertasAsyncTask(MainActivity.this, 5, nombreEmpresa2);

                                /**
                                 * ACTUALIZAR LA PAGINA A 0
                                 */
                                TinyDB tinydb = new TinyDB(MainActivity.this);
                                tinydb.putInt("pagina", 0);

                                ase.execute();
                            } else {
                                Toast.makeText(MainActivity.this,
                                        R.string.info_caracteres_no_validos,
                                        Toast.LENGTH_SHORT
                                ).show();
                            }

                            // Enter is consumed whatever the branch, including the two toast
                            // cases.
                            return true;
                        default:
                            break;
                    }

                }
                return false;
            }
        });
        return true;
    }


    /**
     * The first three items each open an activity and return true. The magnifier item runs the
     * same search as Enter in the action-view EditText.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_configuracion) {
            Intent nuevaActividad = new Intent(this, ConfigurationActivity.class);
            startActivity(nuevaActividad);
            return true;
        }

        if (id == R.id.action_acercade) {
            Intent nuevaActividad = new Intent(this, AcercaDeActivity.class);
            startActivity(nuevaActividad);
            return true;
        }

        if (id == R.id.action_condeuso) {
            Intent nuevaActividad = new Intent(this, CondicionesDeUsoActivity.class);
            startActivity(nuevaActividad);
            return true;
        }


        /**
         * Lupa para buscar, en idEmpFiltro se guarda la ID de empresa
         * en nombreEmpresaFiltro se guarda el nombre.
         */
        if (id == R.id.action_lupa) {

            // Reads the search box by its view id rather than through menu.getItem(3).
            EditText edit = (EditText) findViewById(R.id.action_cuadro_lupa);
            String texto = edit.getText().toString().trim();

            if (texto.equals("")) {
                Toast.makeText(MainActivity.this, R.string.toast_adv_no_texto, Toast.LENGTH_SHORT).show();
            } else if (texto.matches("[0-9]{1,9}")) {
                ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
                viewPager.setCurrentItem(1);

                String[] idEmpresa2 = {texto};
                Manejador.instance().idEmpFiltro = Integer.parseInt(texto);
                Manejador.instance().tipoUltimaConsulta = 1;

                InterfazSqlOfertas sqlOfertas = new InterfazSqlOfertas(MainActivity.this);
                sqlOfertas.flushTabla();

                ObtenerOfertasAsyncTask ase =
                        new ObtenerOfertasAsyncTask(MainActivity.this, 1, idEmpresa2);

                /**
                 * ACTUALIZAR LA PAGINA A 0
                 */
                TinyDB tinydb = new TinyDB(MainActivity.this);
                tinydb.putInt("pagina", 0);

                ase.execute();
            } else if (texto.matches("[a-zA-Z" + "\u00E1" + "\u00C1" + "\u00E9" + "\u00C9" + "\u00ED" + "\u00CD" + "\u00F3" +
                    "\u00D3" + "\u00FA" + "\u00DA" + "\u00F1" + "\u00D1" + "0-9 " + "]*")) {
                ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
                viewPager.setCurrentItem(1);

                String[] nombreEmpresa2 = {texto};
                Manejador.instance().tipoUltimaConsulta = 5;
                Manejador.instance().nombreEmpresaFiltro = texto;

                InterfazSqlOfertas sqlOfertas = new InterfazSqlOfertas(MainActivity.this);
                sqlOfertas.flushTabla();

                ObtenerOfertasAsyncTask ase =
                        new ObtenerOfertasAsyncTask(MainActivity.this, 5, nombreEmpresa2);

                /**
                 * ACTUALIZAR LA PAGINA A 0
                 */
                TinyDB tinydb = new TinyDB(MainActivity.this);
                tinydb.putInt("pagina", 0);

                ase.execute();
            } else {
                Toast.makeText(MainActivity.this, R.string.info_caracteres_no_validos, Toast.LENGTH_SHORT).show();
            }

            // The click is reported as handled even when only a toast was shown.
            return true;
        }


        // Any item not matched above goes to AppCompatActivity's default handling.
        return super.onOptionsItemSelected(item);
    }

}
