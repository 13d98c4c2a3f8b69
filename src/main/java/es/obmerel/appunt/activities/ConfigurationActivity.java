/*
 * Manages Google sign-in through a GoogleApiClient with the Plus API. The client connects in
 * onStart and disconnects in onStop. When a connection succeeds and the TinyDB flag "Registrado"
 * is false, the current profile and a geocoded address from the last network location are built
 * into a PersonaItem. That PersonaItem is handed to EnviarPersonaAsyncTask. The fields
 * mShouldResolve and mIsResolving decide whether a failed connection opens the Google resolution
 * screen, whose result comes back through onActivityResult. A checkbox handler writes the stored
 * "ip" id, or -1, into the Parse installation's "uid" field.
 */
package es.obmerel.appunt.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.parse.ParseInstallation;

import es.obmerel.appunt.R;
import es.obmerel.appunt.asynctask.EnviarPersonaAsyncTask;
import es.obmerel.appunt.bbdd.TinyDB;
import es.obmerel.appunt.beans.PersonaItem;
import es.obmerel.appunt.dialogs.DialogAvisoCondiciones;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConfigurationActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {

    /**
     * This request code is checked in onActivityResult to recognise the result of the sign-in
     * resolution screen.
     */
    private static final int RC_SIGN_IN = 0;
    private GoogleApiClient mGoogleApiClient;
    /**
     * This is true while a resolution activity is in progress, so onConnectionFailed does not
     * start a second one.
     */
    private boolean mIsResolving = false;
    /**
     * This is set only by onSignInClicked, and reset in onConnected or after a failed resolution.
     * Because of that, failures of the automatic connect in onStart only show the signed-out
     * buttons.
     */
    private boolean mShouldResolve = false;

    private SignInButton btSigin;
    private Button btDesc;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);

        // The PROFILE and PLUS_LOGIN scopes are requested together with Plus.API. Without them,
        // onConnected could not read the current person and account name.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(new Scope(Scopes.PROFILE))
                .addScope(new Scope(Scopes.PLUS_LOGIN))
                .build();

        btSigin = (SignInButton) findViewById(R.id.bt_sign_in_button_configuration);
        btDesc = (Button) findViewById(R.id.bt_desconectar_configuration);

        btDesc.setOnClickListener(this);
        btSigin.setOnClickListener(this);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Comprobando si hay un perfil...");
        // The spinner is shown in onStart. onConnected, onConnectionFailed or onStop dismisses it.
        pDialog.setCancelable(true);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    }

    /**
     * Returns the address lines, the last one left out, joined with commas: lines "A", "B" and
     * "C" give "A,B,", and a single line "A" gives "A,". On "" it
     * has already cleared "Registrado", shown the signed-out state and disconnected.
     */
    private String getLocation(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String locationProvider = LocationManager.NETWORK_PROVIDER;
        // This returns null when no network fix is cached. In that case addresses stays null and
        // the error branch below runs.
        Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
        Geocoder gcd = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;

        if(lastKnownLocation != null) {
            try {
                // Only one result is asked for, because only addresses.get(0) is used.
                addresses = gcd.getFromLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), 1);
            } catch (IOException e) {
                // On an I/O error addresses stays null, so this toast is followed by the longer
                // location-error toast.
                e.printStackTrace();
                Toast.makeText(this,"error de localizacion",Toast.LENGTH_SHORT).show();
            }
        }

        String resultadoDireccion = "";
        /**
         * sino tenemos localizacion los servicios de usuario no estarán disponibles
         */
        if(addresses == null || addresses.isEmpty()) {
            Toast.makeText(this, "error de localizacion, compruebe que la localización esta activada, si está activa es posible que reiniciando el teléfono se solvente el error", Toast.LENGTH_SHORT).show();
            TinyDB tinyDB = new TinyDB(this);
            tinyDB.putBoolean("Registrado", false);
            muestraDesConectado();
            mGoogleApiClient.disconnect();
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<>();
            // The last line is skipped unless it is the only one (index 0), as when the geocoder
            // gives the whole address in one line. With no lines (-1) the result is "".
            for (int i = 0; i < address.getMaxAddressLineIndex() || i == 0 && address.getMaxAddressLineIndex() == 0; i++) {
                // se omite la última línea de la dirección, salvo si es la única
                if (address.getAddressLine(i).trim().length() != 0) {
                    addressFragments.add(address.getAddressLine(i).trim());
                }
            }

            for (int i = 0; i < addressFragments.size(); i++) {
                // Every fragment gets a trailing comma. The trim in onConnected removes only
                // whitespace, so the comma is kept.
                resultadoDireccion += addressFragments.get(i) + ",";
            }
        }

        return resultadoDireccion;

    }


    private void muestraConectado(){
        // This helper and muestraDesConectado always swap the two buttons, so exactly one of them
        // is visible.
        btSigin.setVisibility(View.GONE);
        btSigin.setClickable(false);
        btDesc.setVisibility(View.VISIBLE);
    }

    private void muestraDesConectado(){
        btSigin.setVisibility(View.VISIBLE);
        btSigin.setClickable(true);
        btDesc.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A connect happens each time the screen becomes visible. mShouldResolve is false unless
        // the user pressed sign in, so a failure here shows no account chooser.
        mGoogleApiClient.connect();
        pDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with the connect in onStart, so the client never stays connected while the
        // screen is hidden.
        mGoogleApiClient.disconnect();
        pDialog.dismiss();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Clearing this after a success keeps a later failure from opening the resolution screen
        // without a new click.
        mShouldResolve = false;
        // The loaded people are delivered to onResult, which ignores them.
        Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);

        TinyDB tinyDB = new TinyDB(this);
        // The flag defaults to false when it has never been stored. When it is true, the profile
        // is not sent again and the connected state is only shown.
        boolean registrado = tinyDB.getBoolean("Registrado",false);

        if(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient)!= null && !registrado){
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            String nombre = currentPerson.getDisplayName();
            String mail = Plus.AccountApi.getAccountName(mGoogleApiClient);

            int genero = currentPerson.getGender();
            String sexo;
            // Any value other than MALE, including an unknown gender, is stored as "Femenino".
            if(genero == Person.Gender.MALE){
                sexo = "Masculino";
            }else{ sexo = "Femenino"; }

            // When it returns "", getLocation has already cleared "Registrado", shown the
            // signed-out buttons and disconnected. The else branch below repeats the last two
            // steps.
            String resultadoDireccion = getLocation();

            // A blank address means no location was found, so no person is built or sent.
            if(resultadoDireccion.trim().length() > 0) {
                PersonaItem persona = new PersonaItem();
                persona.setDireccion(resultadoDireccion.trim());
                persona.setMail(mail);
                persona.setNombre(nombre);
                persona.setSexo(sexo);

                muestraConectado();
                /**
                 * Se envia la persona al servidor
                 */
                new EnviarPersonaAsyncTask(persona,this).execute();
            }else{
                muestraDesConectado();
                mGoogleApiClient.disconnect();
            }
        }else{
            // This branch covers two cases: no current person, or already registered. Only the
            // unregistered case shows the error toast and disconnects. A registered user just sees
            // the connected state.
            if(!registrado) {
                if(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) == null){
                    Toast.makeText(this,"Error registrandose",Toast.LENGTH_LONG).show();
                }
                muestraDesConectado();
                mGoogleApiClient.disconnect();
            }else{
                muestraConectado();
            }
        }

        // Every path through onConnected ends here, so the spinner shown in onStart is always
        // closed.
        pDialog.dismiss();
    }

    @Override
    public void onConnectionSuspended(int i) {
       // The integer is the cause code that GoogleApiClient passes in. It is only shown to the
       // user.
       Toast.makeText(this,"conexion suspendida:"+i,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolution is attempted only after an explicit sign-in click, and only when none is
        // already pending.
        if (!mIsResolving && mShouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    // This opens the Google resolution activity. Its outcome arrives in
                    // onActivityResult with RC_SIGN_IN.
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    Toast.makeText(this,"No se ha podido conectar",Toast.LENGTH_LONG).show();
                    mIsResolving = false;
                    // If the intent cannot be sent, the client reconnects at once. mShouldResolve
                    // stays true, so another failure tries a resolution again.
                    mGoogleApiClient.connect();
                }
            } else {
                Toast.makeText(this,"error de conexión:"+connectionResult,Toast.LENGTH_LONG).show();
                muestraDesConectado();
                pDialog.dismiss();
            }
        } else {
            // This handles a failure of the automatic connect, or one that happens while a
            // resolution is already pending: only the signed-out state is shown.
            muestraDesConectado();
            pDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_sign_in_button_configuration) {
            /**
             * Se muestra el dialogo con las condiciones de uso
             */
            DialogAvisoCondiciones dialog = new DialogAvisoCondiciones();
            // Connecting does not start here. It starts in the public onSignInClicked, which sets
            // mShouldResolve before connect.
            dialog.show(getFragmentManager(), "");
        }else if (v.getId() == R.id.bt_desconectar_configuration) {
            TinyDB tinyDB = new TinyDB(this);
            // The flag is cleared before signing out, so the next successful connection sends the
            // profile again.
            tinyDB.putBoolean("Registrado", false);
            onSignOutClicked();
        }
    }

    public void onSignInClicked() {
        // Usuario clicka sign in
        mShouldResolve = true;
        // With mShouldResolve set, a failure of this connect that has a resolution opens the
        // account chooser.
        mGoogleApiClient.connect();
    }

    private void onSignOutClicked() {
        // User clicked the sign-out button, so disconnect from services
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
        muestraDesConectado();
    }

    @Override
    public void onResult(People.LoadPeopleResult loadPeopleResult) {
        //Se han cargado las personas visibles...

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed resolution turns resolving off. If the reconnect below fails,
            // it then only shows the signed-out state.
            if (resultCode != RESULT_OK) {
                mShouldResolve = false;
            }

            mIsResolving = false;
            // The client reconnects whatever the result: after a successful resolution this
            // connect is expected to reach onConnected.
            mGoogleApiClient.connect();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean eventoConsumido = true;

        // This is the entry for this screen, so nothing happens, but the event still counts as
        // consumed.
        if (id == R.id.action_configuracion) {

        } else if (id == R.id.action_acercade) {
            Intent nuevaActividad = new Intent(this, AcercaDeActivity.class);
            startActivity(nuevaActividad);
            finish();
        } else if (id == R.id.action_condeuso) {
            Intent nuevaActividad = new Intent(this, CondicionesDeUsoActivity.class);
            startActivity(nuevaActividad);
            finish();
        } else {
            eventoConsumido = super.onOptionsItemSelected(item);
        }

        return eventoConsumido;
    }

    public void onClickNotificaciones(View view) {
        CheckBox cbNotificaciones = (CheckBox) findViewById(R.id.cb_notificaiones_configuration);
        boolean encendidas = cbNotificaciones.isChecked();
        // The id is stored under the key "ip"; -1 means none has been saved.
        int id = new TinyDB(this).getInt("ip",-1);
        // "uid" gets the saved id only when the box is checked and an id exists. Otherwise it gets
        // -1. saveInBackground stores the change without blocking the UI thread.
        if(encendidas && id != -1){
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("uid",id);
            installation.saveInBackground();
        }else{
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("uid",-1);
            installation.saveInBackground();
        }
    }

    /**
     * This has the public void (View) signature needed by a layout onClick attribute. It only
     * closes the screen.
     */
    public void onClickVolver(View view) {
        finish();
    }

}
