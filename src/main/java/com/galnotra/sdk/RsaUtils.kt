package com.galnotra.sdk

import android.content.Context
import android.util.Base64
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.regex.Pattern
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

object RsaUtils {
    const val KEY_ALGORITHM = "RSA"
    const val CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    const val KEY_SIZE = 2048

    /**
     * Reads a PEM key from a raw resource, dropping the BEGIN/END lines
     * @return the base64 key body, or null if it could not be read
     */
    fun readKeyFromRawResource(context: Context?, resId: Int): String? {
        var key: String? = null
        if (context != null && resId > 0) {
            try {
                val startPattern = Pattern.compile("-+\\s*BEGIN[\\s,\\w]+KEY\\s*-+")
                val endPattern = Pattern.compile("-+\\s*END[\\s,\\w]+KEY\\s*-+")
                val keyBuilder = StringBuilder()
                context.resources.openRawResource(resId).bufferedReader().use {
                    var nextLine = it.readLine()
                    while (nextLine != null) {
                        if (!startPattern.matcher(nextLine).matches()) {
                            if (endPattern.matcher(nextLine).matches()) {
                                break
                            } else {
                                keyBuilder.append(nextLine.trim())
                            }
                        }
                        nextLine = it.readLine()
                    }
                }
                key = keyBuilder.toString()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        return key
    }

    /**
     * Encrypt the data with the public key
     * @param data: the data will be encrypted
     * @param publicKey: the RSA public key (base64 format)
     * @return the encrypted data in base64 format
     */
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encryptWithPublicKey(data: String, publicKey: String?): String {
        val keyBytes = Base64.decode(publicKey, Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(keyBytes)
        val factory = KeyFactory.getInstance(KEY_ALGORITHM)
        val publicRsaKey = factory.generatePublic(keySpec)
        val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, publicRsaKey)
        return String(Base64.encode(cipher.doFinal(data.toByteArray()), Base64.NO_WRAP))
    }

    /**
     * Verify the data integrity
     * @param data: the signed data
     * @param signature: the signature value of data
     * @param publicKey: the RSA public key (base64 format)
     * @return true if the data is not changed, otherwise return false
     */
    fun verifySignature(data: String?, publicKey: String?, signature: String?): Boolean {
        var result = false
        if (data != null && publicKey != null && signature != null) {
            try {
                val keyBytes = Base64.decode(publicKey, Base64.DEFAULT)
                val keySpec = X509EncodedKeySpec(keyBytes)
                val factory = KeyFactory.getInstance(KEY_ALGORITHM)
                val signaturePubKey = factory.generatePublic(keySpec)
                val signatureAlgorithm = Signature.getInstance("SHA1WithRSA")
                signatureAlgorithm.initVerify(signaturePubKey)
                signatureAlgorithm.update(data.toByteArray(Charset.forName("utf-8")))
                val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
                result = signatureAlgorithm.verify(signatureBytes)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        return result
    }

    /**
     * Signature the data with private key
     * @param data: the data will be signed
     * @param privateKey: the RSA private key (base64 format)
     * @return the signature data in base64 format
     */
    fun signWithPrivateKey(data: String?, privateKey: String?): String? {
        var result: String? = null
        if (data != null && privateKey != null) {
            try {
                val keyBytes = Base64.decode(privateKey, Base64.DEFAULT)
                val keySpec = PKCS8EncodedKeySpec(keyBytes)
                val factory = KeyFactory.getInstance(KEY_ALGORITHM)
                val signaturePriKey = factory.generatePrivate(keySpec)
                val signatureAlgorithm = Signature.getInstance("SHA1WithRSA")
                signatureAlgorithm.initSign(signaturePriKey)
                signatureAlgorithm.update(data.toByteArray(Charset.forName("utf-8")))
                val signatureBytes = signatureAlgorithm.sign()
                result = String(Base64.encode(signatureBytes, Base64.DEFAULT))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        return result
    }
}
