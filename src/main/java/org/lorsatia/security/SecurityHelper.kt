/*
 * Reads the user-installed CA certificates from the Android CA store and passes their encoded
 * bytes to native code through two external callbacks. retrieveUserCertificates is the public
 * entry. On the main thread it runs the scan on a new thread and blocks until the scan ends; on
 * any other thread it runs the scan inline. For each alias not prefixed with system:, the scan
 * prefers the certificate chain, falls back to the single certificate, and logs the alias when
 * neither can be read.
 */
package org.lorsatia.security

import android.os.Looper
import android.util.Log
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateEncodingException
import org.lorsatia.bridge.BridgedToNativeCxx
import org.lorsatia.bridge.NativeClass
import org.lorsatia.bridge.NativeLanguages

@NativeClass(language = NativeLanguages.CXX, name = "SecurityHelper")
class SecurityHelper {
    companion object {
        private fun sendUserCertificates() {
            KeyStore.getInstance("AndroidCAStore").apply {
                // The store must be loaded before its aliases can be read; AndroidCAStore is
                // loaded with no stream and no password.
                load(null, null)
            }.run {
                val aliases = aliases()

                for (alias in aliases) {
                    // Aliases prefixed with system: are the preinstalled CAs, so only the other
                    // entries reach native code.
                    if (alias.startsWith("system:")) continue

                    // run returns Unit, which is non-null, so the Elvis fallbacks run only when
                    // the lookup itself returns null: chain first, then single certificate, then
                    // the log.
                    getCertificateChain(alias)?.run {
                        sendCertificateChain(this)
                    } ?: getCertificate(alias)?.run {
                        sendCertificate(this)
                    } ?: run {
                        Log.e("SecurityHelper", 
                            "Unknown alias $alias" + ", " +
                                "nor certificate chain or certificate can be retrieved")
                    }
                }
            }
        }

        @Throws(CertificateEncodingException::class)
        private fun sendCertificate(certificate: Certificate?) {
            certificate?.run {
                onUserCertificateReceived(this.encoded)
            }
        }

        private fun runBlock(block: () -> Unit) {
            block()
        }

        @JvmStatic
        @Throws(InterruptedException::class)
        fun retrieveUserCertificates() {
            val block = { sendUserCertificates() }

            // The key store must not be read on the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                val safeThread = Thread { runBlock(block) }

                safeThread.start()

                // join keeps the caller waiting until every callback has been delivered, and it
                // throws InterruptedException if the waiting thread is interrupted.
                safeThread.join()
            } else {
                block()
            }
        }

        @Throws(CertificateEncodingException::class)
        private fun sendCertificateChain(certificates: Array<Certificate>) {
            // The list keeps the chain's order, one encoded form per certificate.
            val certificateChain = mutableListOf<ByteArray>()

            for (certificate in certificates) {
                certificateChain.add(certificate.encoded)
            }

            onUserCertificateChainReceived(certificateChain)
        }

        /**
         * Implemented natively and called once for each certificate found without a chain.
         */
        @BridgedToNativeCxx
        @JvmStatic
        external fun onUserCertificateReceived(encodedCertificate: ByteArray)

        @BridgedToNativeCxx
        @JvmStatic
        private external fun onUserCertificateChainReceived(encodedCertificates: List<ByteArray>)
    }
}
