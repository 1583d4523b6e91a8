/*
 * Builds an SSLContext from key store settings carried on a Property object. getSSLConfig is the
 * entry point. It proceeds only when both the key store location and type are non-blank. It then
 * calls validateSSLProperties, which copies type, password and location into fields and turns an
 * empty password or location into null. Finally getSSLContext reads those fields to load the key
 * store and initialise key and trust managers from that one store. Because the fields are shared
 * state, getSSLContext relies on validateSSLProperties having run first on the same instance;
 * otherwise the fields still hold their defaults.
 */
package com.taldadex.network.sslencryption;

import com.alrivo.common.exc.AdapterException;
import com.alrivo.source.lib.prop.Property;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SSLConfiguration {
    /**
     * Set only by validateSSLProperties and never reset to false, so once a non-empty type is seen
     * the instance stays enabled.
     */
    private boolean isSSLEnabled;
    /**
     * Replaced by validateSSLProperties, where an empty value becomes null so the key store is
     * loaded without a password.
     */
    private String keyStorePassword=""; 
    private String keyStore;
    private String keyStoreType;
    private final String keyManagerAlgorithm="SunX509";
    private final String trustManagerAlgorithm="SunX509";
    private final String sslContextAlgorithm="SSL";

    private Logger LOG = LogManager.getLogger(SSLConfiguration.class);

    
    public void validateSSLProperties(Property prop) throws AdapterException { 
        this.keyStoreType = prop.keyStoreType; 
        // A null or empty type leaves isSSLEnabled as it was, so the password and location below
        // are not copied.
        if (keyStoreType != null && !keyStoreType.isEmpty()) { 
            isSSLEnabled = true;
        } 
        if (isSSLEnabled) { 
            this.keyStorePassword = prop.keyStorePassword;
            // Empty becomes null so getSSLContext passes a null password to both KeyStore.load and
            // the key manager factory.
            if (keyStorePassword.isEmpty()) { 
               keyStorePassword = null;
            } 
            
            this.keyStore = prop.keyStore;
            // With a null location getSSLContext hands a null stream to KeyStore.load, which
            // initialises an empty store instead of reading a file.
            if (keyStore.isEmpty()) { 
                keyStore = null;
                LOG.warn("Keystore location is empty, empty keystore will be created");
            }  
        } 
    } 
    
    /**
     * Loads the key store from the fields set by validateSSLProperties and uses that single store
     * as both the key source and the trust source. Any checked security or I/O failure is wrapped
     * in an AdapterException with the generic error code.
     */
    public SSLContext getSSLContext() throws AdapterException { 
        try { 
            char[] password = null;
            FileInputStream stream = null;
            if(keyStore != null) {
              stream = new FileInputStream(keyStore);
            }
            if(keyStorePassword != null) {
              password = keyStorePassword.toCharArray();
            } 
            KeyStore serverKeyStore;
            // The inner finally closes the file stream whether loading succeeds or throws, before
            // any manager is built.
            try {
              serverKeyStore = KeyStore.getInstance(keyStoreType);
              serverKeyStore.load(stream, password);
            } finally {
              if(stream != null) {
                stream.close();
              }
            }
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(keyManagerAlgorithm);
            keyManagerFactory.init(serverKeyStore, password);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(trustManagerAlgorithm);
            trustManagerFactory.init(serverKeyStore); 
            // Passing null as the random source makes the context use its default SecureRandom.
            SSLContext sslContext = SSLContext.getInstance(sslContextAlgorithm); sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
            return sslContext;
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException | UnrecoverableKeyException | KeyManagementException e) {
            AdapterException adapterException = new AdapterException(com.alrivo.common.errors.Error.GENERIC_EXCEPTION, e);
            throw adapterException;
        }
    }
    
    /**
     * Returns null without touching any field when the key store location or type is null or
     * blank, so a caller must treat null as SSL being off. Example: location "  " trims to empty,
     * so null is returned even with a valid type.
     */
    public SSLContext getSSLConfig(Property prop) throws Exception { 
        SSLContext sslContext = null; 
        if (prop.keyStore != null && !prop.keyStore.trim().isEmpty() && prop.keyStoreType != null && !prop.keyStoreType.trim().isEmpty()) {
            validateSSLProperties(prop);
            sslContext = getSSLContext();
        } 
        return sslContext;
    } 
}
