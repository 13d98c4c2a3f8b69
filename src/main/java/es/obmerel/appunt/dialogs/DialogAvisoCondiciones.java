/*
 * Builds an alert whose message is the text LectorFicheros reads from condiciones_de_uso.txt. The
 * accept callback casts the hosting activity, so this fragment works only inside a
 * ConfigurationActivity; any other host throws ClassCastException when the user accepts.
 */
package es.obmerel.appunt.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import es.obmerel.appunt.activities.ConfigurationActivity;
import es.obmerel.appunt.servicios.inoutfile.LectorFicheros;

/**
 * Conditions of use shown before signing in. Accepting starts the sign-in of the hosting
 * ConfigurationActivity; cancelling just closes the dialog.
 */
public class DialogAvisoCondiciones extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The file is read again each time the dialog is built, including when the fragment is
        // recreated.
        builder.setMessage(new LectorFicheros(getActivity()).leer("condiciones_de_uso.txt").toString())
               .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       ((ConfigurationActivity) getActivity()).onSignInClicked();
                   }
               })
               .setNegativeButton("Cancelar", null);
        return builder.create();
    }
}
