/*
 * Keeps string key-value pairs in an EncryptedSharedPreferences file and is marked for the native
 * C++ bridge under the name Keychain. The constructor gets or creates the AES256-GCM master key
 * and opens the named file, then keeps one editor that every later write uses. Reads go through
 * the preferences and writes commit synchronously through that editor. A null key or value is
 * logged and answered with null or false instead of throwing.
 */
package org.lorsatia.security

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.io.IOException
import java.security.GeneralSecurityException
import org.lorsatia.bridge.BasicBridgedObject
import org.lorsatia.bridge.NativeClass
import org.lorsatia.bridge.NativeLanguages

@NativeClass(language = NativeLanguages.CXX, name = "Keychain")
class Keychain(context: Context, name: String): BasicBridgedObject() {

    /**
     * Both fields are set in init or the constructor throws, so the non-null assertions in the
     * methods below hold on every built instance.
     */
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    /**
     * If key or file setup fails, construction throws IllegalStateException with the cause.
     */
    init {
        try {
            val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

            // Keys are encrypted with deterministic AES256-SIV so lookups by the same key still
            // match, and values with AES256-GCM.
            preferences = EncryptedSharedPreferences.create(
                    name,
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
            // One editor is reused, so each remove or put is committed before the method returns.
            editor = preferences!!.edit()
        } catch (e: GeneralSecurityException) {
            throw IllegalStateException("Unable to set up keychain $name", e)
        } catch (e: IOException) {
            throw IllegalStateException("Unable to set up keychain $name", e)
        }
    }

    fun getItem(key: String?): String? {
        if (key == null) {
            Log.e("Keychain", "getItem(): passed null key")

            return null
        }

        return preferences!!.getString(key, null)
    }

    fun hasItem(key: String?): Boolean {
        return if (key == null) {
            Log.e("Keychain", "hasItem(): passed null key")

            false
        } else {
            // Only setItem writes, and it stores only non-null strings, so a null result means the
            // key is absent.
            preferences!!.getString(key, null) != null
        }
    }

    fun removeItem(key: String?): Boolean {
        return if (key == null) {
            Log.e("Keychain", "removeItem(): passed null key")

            false
        } else {
            // commit writes to disk synchronously and its Boolean says whether the write
            // succeeded.
            editor!!.remove(key).commit()
        }
    }

    fun setItem(key: String?, value: String?): Boolean {
        return if (key == null || value == null) {
            Log.e("Keychain", "setItem(): passed null key or value")

            false
        } else {
            editor!!.putString(key, value).commit()
        }
    }

    companion object
}
