/*
 * Stand-in for the device's key stores, which Robolectric lacks: install() adds the JCA providers
 * "AndroidKeyStore", whose AES keys are made from a KeyGenParameterSpec and kept under its alias, and
 * "AndroidCAStore", whose certificates are read from the files in a folder's system/ and user/
 * folders, with the aliases "system:<file>" and "user:<file>"; a file of several is a chain.
 */
package org.lorsatia.device;

import android.security.keystore.KeyGenParameterSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class KeyStores {
    private static final Map<String, Object> androidKeys = new ConcurrentHashMap<>();
    private static File caFolder;

    public static void install(File caFolder) {
        KeyStores.caFolder = caFolder;
        if (Security.getProvider("AndroidKeyStore") == null) {
            Provider keys = new Provider("AndroidKeyStore", "1.0", "Device keys") {
            };
            keys.put("KeyStore.AndroidKeyStore", AndroidKeyStore.class.getName());
            keys.put("KeyGenerator.AES", AesKeyGenerator.class.getName());
            Security.addProvider(keys);
            Provider certificates = new Provider("AndroidCAStore", "1.0", "Device CA certificates") {
            };
            certificates.put("KeyStore.AndroidCAStore", AndroidCAStore.class.getName());
            Security.addProvider(certificates);
        }
    }

    public static class AesKeyGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("A KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("A KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // The key's bytes are made here and can be read through getEncoded, unlike keys in
            // Android's key store, which never leave it. The spec's purposes, block modes and
            // paddings are not enforced.
            byte[] key = new byte[spec.getKeySize() / 8];
            new SecureRandom().nextBytes(key);
            SecretKey secretKey = new SecretKeySpec(key, "AES");
            androidKeys.put(spec.getKeystoreAlias(), secretKey);
            return secretKey;
        }
    }

    /**
     * An entry is a Key, a Certificate or a chain of them.
     */
    public static class AndroidKeyStore extends KeyStoreSpi {
        Map<String, Object> entries() {
            return androidKeys;
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return entries().get(alias) instanceof Key ? (Key) entries().get(alias) : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return entries().get(alias) instanceof Certificate[] ? (Certificate[]) entries().get(alias) : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain != null ? chain[0] : entries().get(alias) instanceof Certificate ? (Certificate) entries().get(alias) : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Gives the current time on every call, not the time the entry was made, as Android's
            // key store does.
            return entries().containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // The password and chain are ignored, while Android's key store keeps the chain given
            // with a private key.
            entries().put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate certificate) {
            entries().put(alias, certificate);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries().remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<>(entries().keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries().containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries().size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return entries().get(alias) instanceof Key;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return entries().containsKey(alias) && !engineIsKeyEntry(alias);
        }

        @Override
        public String engineGetCertificateAlias(Certificate certificate) {
            // Always null, while Android's key store returns the alias of a matching certificate
            // entry.
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }

    public static class AndroidCAStore extends AndroidKeyStore {
        private final Map<String, Object> certificates = new TreeMap<>();

        @Override
        Map<String, Object> entries() {
            return certificates;
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
            certificates.clear();
            for (String kind : new String[]{"system", "user"}) {
                File[] files = new File(caFolder, kind).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    try (InputStream in = new FileInputStream(file)) {
                        Certificate[] chain = CertificateFactory.getInstance("X.509").generateCertificates(in).toArray(new Certificate[0]);
                        certificates.put(kind + ":" + file.getName(), chain.length == 1 ? chain[0] : chain);
                    } catch (CertificateException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
    }
}
