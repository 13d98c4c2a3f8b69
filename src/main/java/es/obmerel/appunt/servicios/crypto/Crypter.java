/*
 * Encrypts strings with AES in CBC mode without cipher padding, encodes the result as lowercase
 * hex, and reverses both steps to decrypt. The constructor fixes the key and IV once. encrypt pads
 * the text with spaces to whole 16-byte blocks itself, and decrypt removes them with trim. The
 * single Cipher field is re-initialised on every encrypt or decrypt call, so each call's outcome
 * depends on no earlier call, but one instance is not meant for two threads at once.
 */
package es.obmerel.appunt.servicios.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypter {
    private String iv;
    private String clave;
    private Cipher cipher;
    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;

    public Crypter() throws NoSuchPaddingException, NoSuchAlgorithmException {
        iv = "IV_PLACEHOLDER__";//16 bytes
        clave = "KEY_PLACEHOLDER";
        cipher = null;
        keySpec = null;
        ivSpec = null;

        //La clave se ajusta a 16 caracteres rellenando con espacios o truncando
        int len = clave.length();
        // AES-128 needs exactly 16 key bytes, so shorter key text is padded with spaces and longer
        // text is cut to its first 16 characters.
        if (len < 16) {
            int addSpaces = 16 - len;
            for (int i = 0; i < addSpaces; i++) clave = clave + " ";
        } else {
            clave = clave.substring(0, 16);
        }
        keySpec = new SecretKeySpec(clave.getBytes(), "AES");
        ivSpec = new IvParameterSpec(iv.getBytes());
        cipher = Cipher.getInstance("AES/CBC/NoPadding");
    }

    public String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        } else {
            int len = data.length;
            String str = "";
            for (int i = 0; i < len; i++) {
                // Bytes are masked to 0–255 and values below 16 get a leading zero, so every byte
                // yields exactly two hex digits: 0x0A gives "0a" and 0xFF gives "ff".
                if ((data[i] & 0xFF) < 16)
                    str = str + "0" + Integer.toHexString(data[i] & 0xFF);
                else
                    str = str + Integer.toHexString(data[i] & 0xFF);
            }
            return str;
        }
    }

    public String encrypt(String plainData) throws BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, InvalidKeyException {
        //Rellena con espacios hasta el siguiente múltiplo de 16 bytes (sin padding en el cifrado);
        //se cuentan bytes, no caracteres, para que las letras con tilde y la ñ completen el bloque
        int len = plainData.getBytes().length;
        int blocks = len / 16;
        // At least one space is always added. A 20-byte text gives blocks 1 and 12 spaces, 32
        // bytes in total, while exactly 16 bytes gets a full extra block of 16 spaces, also 32.
        // NoPadding rejects input that is not a multiple of 16.
        int addSpaces = ((blocks + 1) * 16) - len;
        for (int i = 0; i < addSpaces; i++) plainData = plainData + " ";

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(plainData.getBytes());
        return bytesToHex(encrypted);
    }

    public String decrypt(String encrData) throws Exception {
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] outText = cipher.doFinal(hexToBytes(encrData));
        // trim removes the spaces added by encrypt, but it also removes any leading or trailing
        // whitespace the original text had.
        return new String(outText).trim();
    }

    public byte[] hexToBytes(String hex) {
        byte[] buffer = null;
        // Input shorter than two characters returns null, and an odd length ignores the last
        // digit, so "abc" gives the single byte 0xab.
        if (hex != null && hex.length() >= 2) {
            int len = hex.length() / 2;
            buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(hex.substring(i * 2, (i * 2) + 2), 16);
            }
        }
        return buffer;
    }

}
