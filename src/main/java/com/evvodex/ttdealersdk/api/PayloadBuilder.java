/*
 * Builds the JSON bodies that DealerApi posts. The three SIM builders run one shared sequence and
 * differ only in the entity they serialize; each returns an object whose key field holds the
 * Base64 RSA-encrypted session key and whose data field holds the Base64 AES-encrypted request
 * JSON. buildIdPayload is not encrypted: it wraps the Base64 image with the document type and, for
 * passports, the nationality code. In every builder any exception is printed and turned into an
 * empty JSONObject instead of propagating.
 */
package com.evvodex.ttdealersdk.api;

import android.content.Context;

import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.entity.request.PortInEntity;
import com.evvodex.ttdealersdk.entity.request.SIMRegistrationEntity;
import com.evvodex.ttdealersdk.entity.request.SIMReplacementEntity;
import com.evvodex.ttdealersdk.scan.model.IdDocument;
import com.evvodex.ttdealersdk.util.Base64Encoder;
import com.evvodex.ttdealersdk.util.AesCipher;
import com.evvodex.ttdealersdk.util.RsaEncryptor;

import java.io.InputStream;
import java.util.UUID;

import org.json.JSONObject;

public class PayloadBuilder {
    public static JSONObject buildSimRegPayload(Context context, SIMRegistrationEntity reqEntity) {
        try {
            // getJSON receives the simreg_text_first_8_digit string resource and the entity's own
            // staff login id.
            String requestJson = reqEntity.getJSON(context.getResources().getString(R.string.simreg_text_first_8_digit), reqEntity.getStaffLoginId());

            // A random session key is sealed with the bundled RSA public key; the request JSON is encrypted with that key
            String aesKey = UUID.randomUUID().toString().replaceAll("-","");
            // A random UUID with its four hyphens removed is always 32 hex characters, and this
            // same text both keys AesCipher and is what RSA encrypts below.
            AesCipher aesCipher = new AesCipher(aesKey);

            // The RSA public key is read from the public.der asset on every call.
            InputStream inputStream = context.getAssets().open("public.der");
            RsaEncryptor rsaEncryptor = new RsaEncryptor().loadPublicKey(inputStream,"RSA");
            // With PKCS#1 padding one RSA block holds the key size minus 11 bytes, for example 245
            // bytes for a 2048-bit key, so a 32-character session key fits in a single block.
            byte[] rsaEncrypted = rsaEncryptor.encrypt(aesKey,"RSA/NONE/PKCS1Padding");
            // getBytes() without a charset uses the platform default, which is UTF-8 on Android.
            byte[] aesEncrypted = aesCipher.encrypt(requestJson.getBytes());

            JSONObject jsonObject = new JSONObject();
            // Both byte arrays are Base64-encoded so they can travel as JSON strings.
            jsonObject.put("key",Base64Encoder.encode(rsaEncrypted));
            jsonObject.put("data",Base64Encoder.encode(aesEncrypted));

            return jsonObject;
        } catch (Exception e) {
            // A missing asset, a bad key, a cipher error or a JSON error all end here, and the
            // caller receives an empty object instead of an exception.
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Same sequence as buildSimRegPayload for a SIMReplacementEntity, with a new random AES key on
     * each call.
     */
    public static JSONObject buildSimReplPayload(Context context, SIMReplacementEntity reqEntity) {
        try {
            String requestJson = reqEntity.getJSON(context.getResources().getString(R.string.simreg_text_first_8_digit), reqEntity.getStaffLoginId());

            String aesKey = UUID.randomUUID().toString().replaceAll("-","");
            AesCipher aesCipher = new AesCipher(aesKey);

            InputStream inputStream = context.getAssets().open("public.der");
            RsaEncryptor rsaEncryptor = new RsaEncryptor().loadPublicKey(inputStream,"RSA");
            byte[] rsaEncrypted = rsaEncryptor.encrypt(aesKey,"RSA/NONE/PKCS1Padding");
            byte[] aesEncrypted = aesCipher.encrypt(requestJson.getBytes());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key",Base64Encoder.encode(rsaEncrypted));
            jsonObject.put("data",Base64Encoder.encode(aesEncrypted));

            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Same sequence again for a PortInEntity; only the serialized entity differs.
     */
    public static JSONObject buildPortInPayload(Context context, PortInEntity reqEntity) {
        try {
            String requestJson = reqEntity.getJSON(context.getResources().getString(R.string.simreg_text_first_8_digit), reqEntity.getStaffLoginId());

            String aesKey = UUID.randomUUID().toString().replaceAll("-","");
            AesCipher aesCipher = new AesCipher(aesKey);

            InputStream inputStream = context.getAssets().open("public.der");
            RsaEncryptor rsaEncryptor = new RsaEncryptor().loadPublicKey(inputStream,"RSA");
            byte[] rsaEncrypted = rsaEncryptor.encrypt(aesKey,"RSA/NONE/PKCS1Padding");
            byte[] aesEncrypted = aesCipher.encrypt(requestJson.getBytes());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key",Base64Encoder.encode(rsaEncrypted));
            jsonObject.put("data",Base64Encoder.encode(aesEncrypted));

            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public static JSONObject buildIdPayload(IdDocument idDocument, byte[] fileData) {
        try {
            JSONObject result = new JSONObject();
            // Base64 output is about a third larger than its input, so a 300 KB image becomes
            // roughly 400 KB of JSON text.
            result.put("base64Image", Base64Encoder.encode(fileData));
            result.put("idType", idDocument.getDocumentType());

            // In org.json, putting a null value removes the key, so with no type the object holds
            // only base64Image; returning here also keeps the switch from throwing
            // NullPointerException on a null enum.
            if(idDocument.getDocumentType() == null){
                return result;
            }

            // Only PASSPORT carries a country, taken from the nationality code; for any other type
            // the null put leaves country out of the object.
            switch (idDocument.getDocumentType()) {
                case PASSPORT:
                    result.put("country", idDocument.getNationalityCode());
                    break;
                default:
                    result.put("country", null);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

}
