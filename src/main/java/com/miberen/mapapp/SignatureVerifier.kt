/*
 * Verifies an RSA signature over a JSON string. The Base64 public key is parsed as an X.509 key,
 * and the JSON's bytes go through a SHA1withRSA verifier that is checked against the
 * Base64-decoded signature.
 */
package com.miberen.mapapp

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a purchase's JSON was signed with the private key that belongs to the app's public
 * key (SHA1withRSA, both in Base64).
 */
object SignatureVerifier {

    /**
     * @return true only when the key and the signature decode and the signature matches [json].
     */
    fun verify(base64PublicKey: String, json: String, signature: String): Boolean = try {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
        Signature.getInstance("SHA1withRSA").run {
            initVerify(key)
            // toByteArray uses UTF-8, so the bytes match only when the JSON is exactly the text
            // that was signed.
            update(json.toByteArray())
            verify(Base64.decode(signature, Base64.DEFAULT))
        }
    } catch (e: Exception) {
        // Every failure, bad Base64 included, is logged and reported as a mismatch rather than
        // thrown.
        AppLogs.debug("signature check failed: $e")
        false
    }
}
