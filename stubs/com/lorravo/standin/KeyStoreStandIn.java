package com.lorravo.standin;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device's key store (not rebuilt), which the JVM lacks: the "AndroidKeyStore"
 * provider with its KeyStore and AES KeyGenerator. A key made for an alias is kept in memory
 * under that alias. Only the example and the tests install it, with {@link #install()}.
 */
public class KeyStoreStandIn extends Provider {

    /**
     * Unlike the Android key store, which keeps keys on the device across runs, these keys live in
     * this static map and are lost when the process ends.
     */
    private static final Map<String, Key> KEYS = new HashMap<String, Key>();

    public KeyStoreStandIn() {
        super("AndroidKeyStore", 1.0, "device key store stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new KeyStoreStandIn());
        }
    }

    public static class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("a key needs its KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("a key needs its KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // The Android key store honours the spec's key size and never lets key bytes be read;
            // this uses nothing from the spec but its alias, always makes a 256-bit key, and its
            // raw bytes stay readable.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the KeyGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the KeyGenerator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("no certificates are kept");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            // On Android, deleting, listing and counting entries work; here all three throw.
            throw new UnsupportedOperationException("keys are kept for the run");
        }

        @Override
        public Enumeration<String> engineAliases() {
            throw new UnsupportedOperationException("aliases are not listed");
        }

        @Override
        public int engineSize() {
            throw new UnsupportedOperationException("aliases are not counted");
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the keys live in memory");
        }
    }
}
