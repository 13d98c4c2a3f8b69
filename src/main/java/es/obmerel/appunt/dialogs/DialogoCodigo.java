/*
 * Reads the code from the Manejador singleton when the dialog is built, so that field must be set
 * before the fragment is shown. Its single button only dismisses the dialog.
 */
package es.obmerel.appunt.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import es.obmerel.appunt.beans.Manejador;

/**
 * Shows the redemption code that EnviarCanjeAsyncTask left in Manejador.codigo.
 */
public class DialogoCodigo extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Oferta canjeada")
               .setMessage(Manejador.instance().codigo)
               .setPositiveButton("Aceptar", null);
        return builder.create();
    }
}
