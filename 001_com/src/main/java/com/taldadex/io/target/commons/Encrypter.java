/*
 * Builds stream wrappers that encrypt or decrypt data under a policy read from a Property. The
 * constructor splits each pipe-separated policy entry into arrays indexed by DE (data-encryption
 * key, 0) and KE (key-encryption key, 1), validates them and sets encryptionEnabled.
 * getEncryptedOutputStream and getDecryptedInputStream first call refreshCachedKey, which goes
 * through getKey. getKey loads a key from a file, reads it from the head of the input stream, or
 * generates it and, for GENERATE, writes it to disk; the key stays in cachedKey until
 * KeyRefreshPeriod elapses. With one key type the data passes through a JCE Cipher stream (AES or
 * RSA) or an OpenPGP literal-data stream; with AES|RSA the AES key is wrapped by the RSA key and
 * written, length-prefixed, ahead of the AES ciphertext. The two stream methods share the key
 * cache and the per-key arrays, so the constructor must have found a policy before they are
 * called.
 */
package com.taldadex.io.target.commons;

import com.google.common.collect.ImmutableList;
import com.taldadex.io.target.commons.exception.exceptions.FileIORuntimeException;
import com.taldadex.io.target.commons.exception.exceptions.IllegalArgumentException;
import com.alrivo.common.exc.AdapterException;
import com.alrivo.source.lib.prop.Property;
import com.alrivo.source.lib.rollingpolicy.property.RollOverProperty;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.PBESecretKeyEncryptor;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.PublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMEncryptor;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.util.io.pem.PemObject;

/**
 * One instance holds a single policy: the constructor fixes the per-key arrays, while cachedKey
 * and cachedKeyTimestamp change as streams are created.
 */
public class Encrypter {

    private static final Logger logger = LogManager.getLogger(Encrypter.class);

    /**
     * Policy entry names looked up in encryptionProperties. Each entry's value may list one item
     * per key index, separated by '|', in DE|KE order.
     */
    private static String KEY_TYPE = "KeyType";
    private static final String KEY_TYPE_RSA = "RSA";
    private static final String KEY_TYPE_AES = "AES";
    private static final String KEY_TYPE_PGP = "PGP";

    /**
     * 64 KiB (65536 bytes), used as the packet buffer size for both the PGP encrypted-data
     * generator and the literal-data generator.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Allowed KeyType items, compared after the value is upper-cased, so 'aes' is accepted as AES.
     */
    private static final String VALID_KEY_TYPES[] = {KEY_TYPE_RSA, KEY_TYPE_AES, KEY_TYPE_PGP};

    private static String KEY_LOCATION_TYPE = "KeyLocationType";
    private static final String KEY_LOCATION_TYPE_FILE = "FILE";
    private static final String KEY_LOCATION_TYPE_GENERATE = "GENERATE";
    private static final String KEY_LOCATION_TYPE_WRITE = "WRITE";
    private static final String KEY_LOCATION_TYPE_READ = "READ";
    /**
     * In getKey, FILE loads an existing file and READ takes a length-prefixed key from the head of
     * the input stream. WRITE generates a key without saving it, and GENERATE generates one and
     * saves it under KeyLocation.
     */
    private static final String VALID_KEY_LOCATION_TYPES[] = {KEY_LOCATION_TYPE_FILE, KEY_LOCATION_TYPE_GENERATE, KEY_LOCATION_TYPE_WRITE, KEY_LOCATION_TYPE_READ};

    private static String KEY_LOCATION = "KeyLocation";
    private static String KEY_FILE_NAME = "KeyFileName";
    private static String PREPEND_KEY_NAME = "PrependKeyName";

    private static String ALGORITHM = "Algorithm";

    private static String KEY_REFRESH_PERIOD = "KeyRefreshPeriod";

    private static String KEY_SIZE = "KeySize";
    private static String KEY_IDENTITY = "KeyIdentity";
    /**
     * Besides the policy entry, the constructor fills KeyPassphrase from the
     * DataEncryptionKeyPassphrase and KeyEncryptionPassphrase passwords whenever the first is set,
     * replacing any value given in the policy.
     */
    private static String KEY_PASSPHRASE = "KeyPassphrase";

    private static String COMPRESS = "Compress";

    /**
     * KeyOutputFormat chooses PEM (the default) or DER for the RSA key files written by
     * writeRSAKeyPair. UsePrivateKey picks which half of an RSA pair becomes the working key.
     */
    private static String KEY_OUTPUT_FORMAT = "KeyOutputFormat";
    private static String USE_PRIVATE_KEY = "UsePrivateKey";

    private static String DER = "DER";
    private static String PEM = "PEM";

    /**
     * Key/value pairs parsed from the encryptionpolicy string; every setting is read from it
     * through getMultiPropertyArray. It stays null when no policy is set.
     */
    private Map<String, Object> encryptionProperties;

    /**
     * Set true only at the end of the constructor, once every policy check has passed.
     */
    private boolean encryptionEnabled = false;

    /**
     * DE and KE are indices into every per-key array and into the key cache: 0 is the
     * data-encryption key and 1 is the key-encryption key used to wrap it.
     */
    int DE = 0;
    int KE = 1;
    /**
     * True when KeyType lists two items, that is, when a KE key follows the DE key.
     */
    boolean hasKE = false;

    /**
     * Parallel per-key settings, indexed by DE and KE. An array can be shorter than keyTypes, or
     * hold a single null default when an entry is missing, which is why lookups check both length
     * and null before use.
     */
    private String[] keyTypes = null;
    private String[] keyLocationTypes = null;
    private String[] keyLocations  = null;
    private String[] keyFileNames = null;
    private String[] encryptionAlgorithms = null;
    /**
     * Milliseconds between key reloads for each index. A value of 0, left when no KeyRefreshPeriod
     * is given, means the key is loaded once and kept.
     */
    private long[] keyRefreshPeriods = null;
    private String[] keySizes = null;
    private String[] keyIdentities = null;
    private String[] keyPassphrases = null;
    /**
     * Set only for PGP algorithms; true adds a ZIP compression layer inside the PGP encryption.
     */
    private boolean[] compresses = null;
    private String[] outputFormats = null;
    private boolean[] usePrivateKeys = null;
    /**
     * Key file name without its last extension, taken from the first FILE or GENERATE index that
     * has PrependKeyName TRUE and a KeyFileName; for example 'orders.pem' gives 'orders'. Null
     * when no index qualifies.
     */
    private String keyNameToPrepend = null;

    /**
     * Turns one policy entry into an array of items. A present value is optionally upper-cased,
     * split into trimmed items when it contains '|', and each item is checked against validVals. A
     * missing entry yields a one-element array holding defaultVal, which may be null. For example
     * 'aes | rsa' with upperCase gives AES and RSA, and a value of just '|' splits to an empty
     * array. The first item not in validVals raises the imported IllegalArgumentException, not
     * java.lang's.
     */
    public String[] getMultiPropertyArray(String key, String delim, boolean upperCase , String defaultVal, String[] validVals) throws IllegalArgumentException {
        String[] arr;
        // A null validVals turns validation off, as used for free-text entries such as
        // KeyLocation.
        List<String> vvList = validVals == null ? null : Arrays.asList(validVals);
        if (encryptionProperties.containsKey(key)) {
            Object value = encryptionProperties.get(key);
            String valueString = value.toString();
            if (upperCase) {
                valueString = valueString.toUpperCase();
            }
            // The test looks for a literal '|' whatever delim is; every caller in this class
            // passes '|' as delim.
            if (valueString.indexOf("|") != -1) {
                // Brackets make delim a regex character class, so '|' splits literally instead of
                // acting as alternation. String.split drops trailing empty items.
                arr = valueString.split("["+delim+"]");
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = arr[i].trim();
                }
            } else {
                // A single item keeps any surrounding spaces, since only split items are trimmed.
                arr = new String[]{valueString};
            }
            if ( vvList != null ) {
                for( String el: arr ){
                    if ( !vvList.contains(el) ) {
                        throw new IllegalArgumentException(el +" is not a valid " + key + " valid values are " + vvList);
                    }
                }
            }
        } else {
            // With a null default the result is a one-element array holding null, which the later
            // checks treat like an absent value.
            arr = new String[]{defaultVal};
        }
        return arr;
    }

    /**
     * Reads the policy and validates it, so invalid settings throw here rather than when a stream
     * is first created. Without a non-empty encryptionpolicy every field keeps its initial value
     * and encryption stays disabled.
     */
    public Encrypter(Property prop) throws IllegalArgumentException {
        String encryptionPolicy = prop.getString("encryptionpolicy", null);
        String dEPassphrase = prop.getPassword("DataEncryptionKeyPassphrase");
        String kEPassphrase = prop.getPassword("KeyEncryptionPassphrase");
        if (encryptionPolicy != null && !encryptionPolicy.isEmpty()) {
            encryptionProperties = prop.keyValuePairsAsMap(encryptionPolicy);
            // Joining with '|' lets getMultiPropertyArray give keyPassphrases[DE] and
            // keyPassphrases[KE]. A KE password with no DE password is not used.
            if (dEPassphrase != null && kEPassphrase != null) {
                encryptionProperties.put(KEY_PASSPHRASE, dEPassphrase + "|" + kEPassphrase);
            } else if (dEPassphrase != null) {
                encryptionProperties.put(KEY_PASSPHRASE, dEPassphrase);
            }

            // Defaults to RSA when KeyType is absent; one or two items are accepted, in DE|KE
            // order.
            keyTypes = getMultiPropertyArray(KEY_TYPE, "|", true , KEY_TYPE_RSA, VALID_KEY_TYPES);
            if(keyTypes.length == 0 || keyTypes.length > 2) {
                throw new IllegalArgumentException("Only 1 or 2 key types can be specified, DE or DE|KE");
            }
            hasKE = (keyTypes.length == 2);
            // Defaults to a single FILE entry when KeyLocationType is absent.
            keyLocationTypes = getMultiPropertyArray(KEY_LOCATION_TYPE, "|", true, KEY_LOCATION_TYPE_FILE, VALID_KEY_LOCATION_TYPES);
            keyLocations = getMultiPropertyArray(KEY_LOCATION, "|", false, null, null);
            keyFileNames = getMultiPropertyArray(KEY_FILE_NAME, "|", false, null, null);
            String[] prependFileNames = getMultiPropertyArray(PREPEND_KEY_NAME, "|", true, "FALSE", new String[]{"TRUE", "FALSE"});
            keySizes = getMultiPropertyArray(KEY_SIZE, "|", false, null, null);
            keyIdentities = getMultiPropertyArray(KEY_IDENTITY, "|", false, null, null);
            keyPassphrases = getMultiPropertyArray(KEY_PASSPHRASE, "|", false, null, null);
            // Checks the disk now for the indices that use it. FILE and GENERATE need an existing
            // KeyLocation path, and FILE also needs the named key file inside it. READ and WRITE
            // indices skip these checks.
            for (int i = 0; i < keyLocationTypes.length; i++) {
                if (keyLocationTypes[i].equals(KEY_LOCATION_TYPE_FILE) ||
                        keyLocationTypes[i].equals(KEY_LOCATION_TYPE_GENERATE)) {
                    // The null test catches the null default produced when KeyLocation is absent.
                    if (keyLocations == null || keyLocations.length < i+1  || keyLocations[i] == null) {
                        throw new IllegalArgumentException("Key Location Must be specified for keyLocationType " + keyLocationTypes[i]);
                    }
                    File keyLocationFile = new File(keyLocations[i]);
                    if (!keyLocationFile.exists()) {
                        throw new IllegalArgumentException("The specified key location " + keyLocations[i] + " does not exist");
                    }
                    if (keyLocationTypes[i].equals(KEY_LOCATION_TYPE_FILE)) {
                        if (keyFileNames == null || keyFileNames.length < i+1 || keyFileNames[i] == null) {
                            throw new IllegalArgumentException("Key File Name Must be specified for keyLocationType " + keyLocationTypes[i]);
                        }
                        // Same path form that loadBytesFromFile uses later: KeyLocation, the
                        // platform separator, then KeyFileName.
                        File keyFile = new File(keyLocationFile.getPath() + File.separator + keyFileNames[i]);
                        if (!keyFile.exists()) {
                            throw new IllegalArgumentException("The specified key file " + keyFileNames[i] + " does not exist in location "
                                    + keyLocations[i] + " absolute location " + keyFile.getAbsolutePath());
                        }
                    }

                    // Because keyNameToPrepend must still be null, the first qualifying index wins
                    // and later indices cannot replace it.
                    if (prependFileNames != null && prependFileNames.length >= i + 1 && prependFileNames[i] != null && keyNameToPrepend == null) {
                        if (prependFileNames[i].equals("TRUE") && keyFileNames != null && keyFileNames[i] != null) {
                            //Use key file name as the name to prepend if option TRUE value is set and key file name is not null.
                            if (keyFileNames[i].indexOf('.') != -1)
                                keyNameToPrepend = keyFileNames[i].substring(0, keyFileNames[i].lastIndexOf('.'));
                            else
                                keyNameToPrepend = keyFileNames[i];
                        }
                    }
                }
            }

            // Algorithm has no default, so a missing entry yields a single null and fails the
            // check in the loop below for the DE index.
            encryptionAlgorithms = getMultiPropertyArray(ALGORITHM, "|", false, null, null);
            String[] keyRefreshIntervals = getMultiPropertyArray(KEY_REFRESH_PERIOD, "|", false, null, null);
            // Sized to the number of key types, so a missing refresh, compress or private-key
            // setting leaves 0 or false at that index.
            keyRefreshPeriods = new long[keyTypes.length];

            String[] compressesStrings = getMultiPropertyArray(COMPRESS, "|", true, "FALSE", new String[]{"TRUE", "FALSE"});
            compresses = new boolean[keyTypes.length];
            outputFormats = getMultiPropertyArray(KEY_OUTPUT_FORMAT, "|", true, PEM, new String[]{PEM, DER});
            String[] usePrivateKeyStrings = getMultiPropertyArray(USE_PRIVATE_KEY, "|", true, "FALSE", new String[]{"TRUE", "FALSE"});
            usePrivateKeys = new boolean[keyTypes.length];

            // Validates each key index's algorithm and fills the derived per-index arrays.
            for(int i = 0; i < keyTypes.length; i++) {
                if(encryptionAlgorithms == null || encryptionAlgorithms.length < i+1 || encryptionAlgorithms[i] == null) {
                    throw new IllegalArgumentException("You must specify the encryption algorithm as EncryptionAlgorithm={algorithm} for each KeyType specified");
                }

                // The algorithm must begin with the key type, for example 'AES/CBC/PKCS5Padding'
                // for AES or 'RSA/ECB/PKCS1Padding' for RSA. A lower-case 'aes/cbc/pkcs5padding'
                // fails the first test, logs a warning and then passes once upper-cased.
                if(!encryptionAlgorithms[i].startsWith(keyTypes[i])) {
                    String algorithmUpperCase = encryptionAlgorithms[i].toUpperCase();
                    logger.warn("Algorithm " + encryptionAlgorithms[i] + " did not match key type " + keyTypes[i] + ". Checking if " + algorithmUpperCase + " matches the key type.");
                    if(!algorithmUpperCase.startsWith(keyTypes[i])){
                        throw new IllegalArgumentException("Algorithm " + encryptionAlgorithms[i] + " does not match key type " + keyTypes[i]);
                    }
                }

                // Non-PGP algorithms are tried with Cipher.getInstance, so an unknown
                // transformation fails at construction. 'PGP' in any letter case is handled by the
                // OpenPGP code instead.
                if(!encryptionAlgorithms[i].equalsIgnoreCase(KEY_TYPE_PGP)) {
                    try {
                        Cipher.getInstance(encryptionAlgorithms[i]);
                    } catch (Exception e) {
                        throw new IllegalArgumentException(encryptionAlgorithms[i] + " is not a valid algorithm: " + e.getMessage());
                    }
                }

                // Compression applies only when the algorithm is PGP; other indices keep false.
                if(encryptionAlgorithms[i].equalsIgnoreCase(KEY_TYPE_PGP)) {
                    compresses[i] = false;
                    if (compressesStrings != null && compressesStrings.length >= i + 1 && compressesStrings[i] != null) {
                        if (compressesStrings[i].equals("TRUE")) {
                            compresses[i] = true;
                        }
                    }
                }

                // RollOverProperty converts the interval to milliseconds. An AdapterException from
                // that conversion is rethrown as IllegalArgumentException naming the key type.
                if (keyRefreshIntervals != null && keyRefreshIntervals.length >= i + 1 && keyRefreshIntervals[i] != null) {
                    try {
                        keyRefreshPeriods[i] = RollOverProperty.getRotationIntervalInMilliSeconds(keyRefreshIntervals[i]);
                        if (keyLocationTypes[i].equalsIgnoreCase(KEY_LOCATION_TYPE_GENERATE)) {
                            if (keyNameToPrepend == null) {
                                logger.warn("KeyLocationType is " + keyLocationTypes[i] + " and will be refreshed every " + keyRefreshIntervals[i]
                                        + " and overwrite the existing key file. Set \"keyNameToPrepend\" option to true to avoid loosing key files.");
                            }
                        }
                    } catch(AdapterException e) {
                        throw new IllegalArgumentException(keyRefreshIntervals[i] + " is not a valid key refresh period for key type " + keyTypes[i] + ": " + e.getMessage());
                    }
                }
                // RSA indices need KeySize, which checkFileSize also relies on. This check throws
                // a plain RuntimeException rather than IllegalArgumentException.
                if (keyTypes[i].equals(KEY_TYPE_RSA)) {
                    if (keySizes.length < i + 1 || keySizes[i] == null || keySizes[i].length() == 0) {
                        throw new RuntimeException("KeySize is not provided. KeySize is mandatory when encryption algorithm is RSA.");
                    }
                    // false means the public half of a loaded or generated pair is the working
                    // key; TRUE switches to the private half.
                    usePrivateKeys[i] = false;
                    if (usePrivateKeyStrings != null && usePrivateKeyStrings.length >= i + 1 && usePrivateKeyStrings[i] != null) {
                        if (usePrivateKeyStrings[i].equals("TRUE")) {
                            usePrivateKeys[i] = true;
                        }
                    }
                }
            }
            encryptionEnabled = true;
            // Passphrases are left out of this log line.
            logger.info("Initialized encrypter using: \n  hasKE="+hasKE+"\n  keyType=" + Arrays.toString(keyTypes) + "\n  keyLocationType=" + Arrays.toString(keyLocationTypes)+"\n  keyLocation=" + Arrays.toString(keyLocations) +
                    "\n  keyFileName=" + Arrays.toString(keyFileNames) + "\n  encryptionAlgorithm=" + Arrays.toString(encryptionAlgorithms) + "\n  keyRefreshPeriod=" + Arrays.toString(keyRefreshPeriods)
                    + "\n  keyIdentity=" + Arrays.toString(keyIdentities) + "\n  keySize=" + Arrays.toString(keySizes) + "\n  outputFormat=" + Arrays.toString(outputFormats)
                            + "\n  usePrivateKey=" + Arrays.toString(usePrivateKeys)
                            + "\n  compress=" + Arrays.toString(compresses)
                            + "\n  keyNameToPrepend=" + keyNameToPrepend);
        }
    }

    /**
     * Returns the map held by this instance, not a copy; it is null when no policy was set.
     */
    public Map<String,Object> getEncryptionProperties() {
        return encryptionProperties;
    }

    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    public String getKeyNameToPrepend() {
        return keyNameToPrepend;
    }

    /**
     * Only a single RSA key is checked, because RSA has to take the whole file in one block. The
     * limit is KeySize/8 bytes using integer division; for example KeySize 2048 allows up to 256
     * bytes. Other policies return without a check.
     */
    public void checkFileSize(long fileSize) {
        if (keyTypes.length == 1) {
            if (keyTypes[DE].equals(KEY_TYPE_RSA)) {
                long allowedFileSize = (Integer.parseInt(keySizes[DE]) / 8);
                if (fileSize > allowedFileSize) {
                    throw new FileIORuntimeException("RSA encryption is not supported if file size is higher than keysize/8. "
                            + "Keysize is configured to " + keySizes[DE] + " and the file size is " + fileSize + "."
                            + " Try using higher key size or use other supported alogorithms - " + KEY_TYPE_PGP + " or " + KEY_TYPE_AES + " or " + KEY_TYPE_AES + "|" + KEY_TYPE_PGP + ".");
                }
            }
        }
    }
    /**
     * Copies the stream into memory 1024 bytes at a time until end of stream. It does not close
     * the stream, which stays owned by the caller.
     */
    private  byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int read;
        while ((read = in.read(buf)) != -1) {
            baos.write(buf, 0, read);
        }
        return baos.toByteArray();
    }

    /**
     * Fallback for keys that are not DER: parses the first PEM object and fills key according to
     * its type. Encrypted forms need the passphrase at keyIndex. A key pair sets jceKeyPair and,
     * according to UsePrivateKey, jceKey; a bare private or public key sets jceKey only.
     */
    private void readPEM(KeyHolder key, byte[] bytes, int keyIndex)
            throws IOException, OperatorCreationException, PKCSException, IllegalArgumentException {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes)) {
            Reader byteReader = new InputStreamReader(bais);
            try (PEMParser pemParser = new PEMParser(byteReader)) {
                Object object = pemParser.readObject();
                // 'BC' resolves to the Bouncy Castle provider registered in this class's static
                // block.
                JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");

                if (object instanceof PEMEncryptedKeyPair) {
                    String passphrase = getPassphrase(keyIndex);
                    if (passphrase == null) {
                        throw new IllegalArgumentException("PEM is encrypted and passphrase is not set, add " + KEY_PASSPHRASE + "={passphrase} parameter");
                    }
                    // Encrypted key - we will use provided password
                    PEMEncryptedKeyPair ckp = (PEMEncryptedKeyPair) object;
                    PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder().build(passphrase.toCharArray());
                    key.jceKeyPair = converter.getKeyPair(ckp.decryptKeyPair(decProv));
                    if (usePrivateKeys[keyIndex]) {
                        key.jceKey = key.jceKeyPair.getPrivate(); //Using private key
                        logger.info("Loaded RSA encrypted private key from keypair in " + keyLocationTypes[keyIndex] + "://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex]);
                    } else {
                        key.jceKey = key.jceKeyPair.getPublic(); //Using public key
                        logger.info("Loaded RSA encrypted public key from keypair in " + keyLocationTypes[keyIndex] + "://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex]);
                    }
                } else if (object instanceof PrivateKeyInfo) {
                    // Unencrypted key - no password needed
                    key.jceKey = converter.getPrivateKey((PrivateKeyInfo) object);
                    logger.info("Loaded RSA private key from "+ keyLocationTypes[keyIndex] + "://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex]);
                } else if (object instanceof PKCS8EncryptedPrivateKeyInfo) {
                    String passphrase = getPassphrase(keyIndex);
                    if (passphrase == null) {
                        throw new IllegalArgumentException("PEM is encrypted and passphrase is not set, add " + KEY_PASSPHRASE + "={passphrase} parameter");
                    }
                    // Encrypted key - we will use provided password
                    PKCS8EncryptedPrivateKeyInfo ckp = (PKCS8EncryptedPrivateKeyInfo) object;
                    InputDecryptorProvider decProv = new JceOpenSSLPKCS8DecryptorProviderBuilder().build(passphrase.toCharArray());
                    key.jceKey = converter.getPrivateKey(ckp.decryptPrivateKeyInfo(decProv));
                    logger.info("Loaded RSA encrypted private key from " + keyLocationTypes[keyIndex] + "://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex]);
                } else if (object instanceof SubjectPublicKeyInfo) {
                    key.jceKey = converter.getPublicKey((SubjectPublicKeyInfo) object);
                    logger.info("Loaded RSA public key from "+ keyLocationTypes[keyIndex] + "://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex] );
                } else {
                    // Any other object is treated as an unencrypted PEMKeyPair. The cast throws if
                    // it is some other type, and getKeyFromBytes wraps that failure.
                    PEMKeyPair ukp = (PEMKeyPair) object;
                    key.jceKeyPair = converter.getKeyPair(ukp);
                    if (usePrivateKeys[keyIndex]) {
                        key.jceKey = key.jceKeyPair.getPrivate(); //Using private key
                        logger.info("Loaded RSA private key from keypair in " + keyLocationTypes[keyIndex] + "://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex]);
                    } else {
                        key.jceKey = key.jceKeyPair.getPublic(); //Using public key
                        logger.info("Loaded RSA public key from keypair in" + keyLocationTypes[keyIndex] + "://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex]);
                    }
                }
            }
        }
    }

    /**
     * KeySize is the AES key length in bits, so 256 gives a 32-byte key. When a passphrase is set,
     * its bytes are passed to the SecureRandom's setSeed before generation.
     */
    private Key generateAESKey(int keyIndex) throws NoSuchAlgorithmException, IllegalArgumentException {
        if (keySizes != null && keySizes.length >= keyIndex + 1 && keySizes[keyIndex] != null) {
            int keySize = Integer.parseInt(keySizes[keyIndex]);
            SecureRandom rand = new SecureRandom();
            String passphrase = getPassphrase(keyIndex);
            if (passphrase != null) {
                rand.setSeed(passphrase.getBytes());
            }
            KeyGenerator generator = KeyGenerator.getInstance(KEY_TYPE_AES);
            generator.init(keySize, rand);
            Key key = generator.generateKey();
            return key;
        } else {
            throw new IllegalArgumentException(KEY_SIZE + "={size} is required to generate an AES key");
        }
    }


    /**
     * KeySize is the RSA modulus length in bits, for example 2048, and each pair gets a fresh
     * SecureRandom.
     */
    private KeyPair generateRSAKey(int keyIndex) throws NoSuchAlgorithmException, IllegalArgumentException {

        if (keySizes != null && keySizes.length >= keyIndex+1 && keySizes[keyIndex] != null) {
            int keySize = Integer.parseInt(keySizes[keyIndex]);
            KeyPairGenerator kpGen = KeyPairGenerator.getInstance(KEY_TYPE_RSA);
            kpGen.initialize(keySize, new SecureRandom());
            KeyPair keyPair = kpGen.generateKeyPair();
            return keyPair;
        } else {
            throw new IllegalArgumentException(KEY_SIZE + "={size} is required to generate an RSA key pair");
        }
    }

    /**
     * In AES|RSA mode the stored DE bytes are the AES key encrypted with the KE RSA key, so they
     * are decrypted first. This needs cachedKey[KE] already loaded, which is why callers refresh
     * KE before DE. The resulting bytes become the raw AES key.
     */
    private Key readAESKey(byte[] bytes, int keyIndex, boolean useKE) throws IOException {

        if(useKE && keyIndex == DE) {
            bytes = decryptJCEBytes(bytes, KE);
        }
        SecretKeySpec skey = new SecretKeySpec(bytes, KEY_TYPE_AES);
        return skey;
    }


    /**
     * Checks the location and the file again at load time, because the files can change after the
     * constructor ran. PGP key files pass through PGPUtil.getDecoderStream, so ASCII-armored and
     * binary keys both yield binary bytes. An empty file and any read error become
     * RuntimeException.
     */
    private byte[] loadBytesFromFile (int keyIndex){
        byte[] bytes = null;
        File keyLocationFile = new File(keyLocations[keyIndex]);
        if (!keyLocationFile.exists()) {
            throw new RuntimeException("The specified key location " + keyLocations[keyIndex] + " does not exist");
        }
        File keyFile = new File(keyLocationFile.getPath() + File.separator + keyFileNames[keyIndex]);
        if (!keyFile.exists()) {
            throw new RuntimeException("The specified key file " + keyFileNames[keyIndex] + " does not exist in location "
                    + keyLocations[keyIndex] + " absolute path " + keyFile.getAbsolutePath());
        }
        try {
            try (FileInputStream fis = new FileInputStream(keyFile)) {
                InputStream is = fis;
                if(keyTypes[keyIndex].equals(KEY_TYPE_PGP)) {
                    is = PGPUtil.getDecoderStream(fis);
                }
                bytes = readAllBytes(is);
                if (bytes == null || bytes.length == 0)
                    throw new RuntimeException("Key file at location " + keyLocations[keyIndex] +
                            " with name " + keyFileNames[keyIndex] + " is empty. Please specify a valid key file.");
            }
        }catch (FileNotFoundException e) {
            throw new RuntimeException("Could not access key file " + keyFile.getAbsolutePath(), e);
        } catch (IOException e) {
            throw new RuntimeException("Problem Reading key file " + keyFile.getAbsolutePath(), e );
        }
        return bytes;
    }

    /**
     * Succeeds only for DER-encoded X.509 SubjectPublicKeyInfo bytes.
     */
    private PublicKey readRSAPublicKey(byte[] bytes) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        X509EncodedKeySpec publicSpec = new X509EncodedKeySpec(bytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_TYPE_RSA);
        return keyFactory.generatePublic(publicSpec);
    }

    /**
     * Succeeds only for unencrypted DER PKCS#8 bytes.
     */
    private PrivateKey readRSAPrivateKey(byte[] bytes) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(bytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_TYPE_RSA);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * Reverses writeJCEKey's encrypted form. The PBE algorithm, salt and iteration count come from
     * the EncryptedPrivateKeyInfo, the key is derived from the passphrase, and getKeySpec decrypts
     * the PKCS#8 body. A missing passphrase raises IOException, which readRSAPublicOrPrivateKey
     * swallows.
     */
    private PrivateKey readRSAEncryptedPrivateKey(byte[] bytes, int keyIndex) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException, InvalidKeyException, InvalidAlgorithmParameterException {
        String passphrase = getPassphrase(keyIndex);
        if (passphrase == null) {
            throw new IOException("No Passphrase for trying to read encrypted file");
        }
        EncryptedPrivateKeyInfo encryptPKInfo = new EncryptedPrivateKeyInfo(bytes);
        Cipher cipher = Cipher.getInstance(encryptPKInfo.getAlgName());
        PBEKeySpec pbeKeySpec = new PBEKeySpec(passphrase.toCharArray());
        SecretKeyFactory secFac = SecretKeyFactory.getInstance(encryptPKInfo.getAlgName());
        Key pbeKey = secFac.generateSecret(pbeKeySpec);
        AlgorithmParameters algParams = encryptPKInfo.getAlgParameters();
        cipher.init(Cipher.DECRYPT_MODE, pbeKey, algParams);
        KeySpec pkcs8KeySpec = encryptPKInfo.getKeySpec(cipher);
        KeyFactory kf = KeyFactory.getInstance(KEY_TYPE_RSA);
        return kf.generatePrivate(pkcs8KeySpec);
    }

    /**
     * A private key with a passphrase is written as encrypted PKCS#8 (PBEWithSHA1AndDESede, a
     * fresh 8-byte salt, 100000 iterations), the form readRSAEncryptedPrivateKey reads back. Public
     * keys and AES secret keys are not PrivateKey instances, so they are written as their raw
     * encoding even when a passphrase is set.
     */
    private void writeJCEKey(Key key, OutputStream os, int keyIndex) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException,
                NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, InvalidParameterSpecException {
        String passphrase = getPassphrase(keyIndex);
        if (passphrase != null && key instanceof PrivateKey) {
            int count = 100000;
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[8];
            random.nextBytes(salt);
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, count);
            PBEKeySpec pbeKeySpec = new PBEKeySpec(passphrase.toCharArray());
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithSHA1AndDESede");
            SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
            Cipher pbeCipher = Cipher.getInstance("PBEWithSHA1AndDESede");
            pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);
            // The PKCS#8 encoding of the private key is what gets encrypted, so getKeySpec in
            // readRSAEncryptedPrivateKey yields a PKCS#8 spec again.
            byte[] ciphertext = pbeCipher.doFinal(key.getEncoded());
            AlgorithmParameters algparms = AlgorithmParameters.getInstance("PBEWithSHA1AndDESede");
            algparms.init(pbeParamSpec);
            // Packing the parameters with the ciphertext stores the salt and the 100000 iteration
            // count in the file, so a reader needs only the passphrase.
            EncryptedPrivateKeyInfo encinfo = new EncryptedPrivateKeyInfo(algparms, ciphertext);
            os.write(encinfo.getEncoded());
        } else {
            os.write(key.getEncoded());
        }
        os.flush();
    }

    /**
     * Wraps os in a US-ASCII writer and flushes without closing it, so os stays open for the
     * caller to close.
     */
    private void writeJCEObjectAsPEM(Object obj, OutputStream os) throws IOException {
        JcaPEMWriter jcaPEMWriter = new JcaPEMWriter(new OutputStreamWriter(os, StandardCharsets.US_ASCII));
        jcaPEMWriter.writeObject(obj);
        jcaPEMWriter.flush();
    }

    /**
     * A passphrase-protected private key is written as OpenSSL-style encrypted PEM using
     * AES-128-CBC. Every other key, including a private key with no passphrase, is written as
     * plain PEM.
     */
    private void writeJCEKeyAsPEM(Key key, OutputStream os, int keyIndex) throws IOException {
        String passphrase = getPassphrase(keyIndex);
        if (passphrase != null && key instanceof PrivateKey) {
            PEMEncryptor pemEncryptor = new JcePEMEncryptorBuilder("AES-128-CBC").build(passphrase.toCharArray());
            JcaMiscPEMGenerator pemGenerator = new JcaMiscPEMGenerator(key, pemEncryptor);
            PemObject pemObj = pemGenerator.generate();
            writeJCEObjectAsPEM(pemObj, os);
        } else {
            writeJCEObjectAsPEM(key, os);
        }
    }
    /**
     * Both file names are derived from the private key's encoding. Without KeyFileName the pair
     * shares one 8-hex-digit stem with '.pub' and '.key' extensions; with KeyFileName 'rsa.pem'
     * they are 'rsa.pub' and 'rsa.key'. Existing files are overwritten, and crypto exceptions
     * become IOException.
     */
    private void writeRSAKeyPair(KeyPair keyPair, int keyIndex) throws IOException {
        String pubFileName = keyLocations[keyIndex] + File.separator + getBaseKeyFileName(keyIndex, keyPair.getPrivate().getEncoded(), "pub");
        String secretFileName = keyLocations[keyIndex] + File.separator + getBaseKeyFileName(keyIndex, keyPair.getPrivate().getEncoded(), "key");
        try (FileOutputStream pubOut = new FileOutputStream(new File(pubFileName))) {
            try (FileOutputStream privOut = new FileOutputStream(new File(secretFileName))) {
                boolean usePem = true;
                // DER must be requested explicitly; any other value, including a missing entry,
                // keeps PEM.
                if(outputFormats != null && outputFormats.length > keyIndex && outputFormats[keyIndex] != null  && outputFormats[keyIndex].equals(DER)) {
                    usePem = false;
                }
                if(usePem) {
                    writeJCEKeyAsPEM(keyPair.getPublic(), pubOut, keyIndex);
                    writeJCEKeyAsPEM(keyPair.getPrivate(),privOut, keyIndex);
                }
                else {
                    writeJCEKey(keyPair.getPublic(), pubOut, keyIndex);
                    writeJCEKey(keyPair.getPrivate(), privOut, keyIndex);
                }
            }
        } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException |
               InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException |
               InvalidParameterSpecException e) {
            throw new IOException("Could not write RSA Key Pair", e);
        }
    }



    /**
     * Writes the AES key to a stream. In AES|RSA mode the DE key is first encrypted with the KE
     * key, and includeLen puts a 4-byte big-endian length ahead of it, which is the header
     * getKey's READ branch parses. For example a 2048-bit KE key yields 256 encrypted bytes, so
     * the header is the int 256 followed by those bytes.
     */
    private void writeAESKey(Key key, OutputStream os, int keyIndex, boolean useKE, boolean includeLen) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, InvalidParameterSpecException, IOException {
        if(useKE && keyIndex == DE) {
            byte[] bytes = encryptJCEBytes(key.getEncoded(), KE);
            if(includeLen) {
                // DataOutputStream adds no buffering, so the length reaches os before the key
                // bytes written next. It is not closed, because closing it would close os as well.
                DataOutputStream dos = new DataOutputStream(os);
                dos.writeInt(bytes.length);
            }
            os.write(bytes);
            os.flush();
        }
        else {
            // Otherwise writeJCEKey writes the raw key encoding; an AES key is not a PrivateKey,
            // so it gets no PBE wrapping.
            writeJCEKey(key,os ,keyIndex);
        }
    }

    /**
     * File form used by GENERATE, with no length prefix and no extension, so the file holds only
     * the raw or wrapped key and a FILE load reads it whole. Without KeyFileName the name hashes
     * the unwrapped key bytes.
     */
    private void writeAESKey(Key key, int keyIndex, boolean useKE) throws FileNotFoundException, IOException {
        String aesFileName = keyLocations[keyIndex] + File.separator + getBaseKeyFileName(keyIndex, key.getEncoded(), null);
        try (FileOutputStream aesOut = new FileOutputStream(new File(aesFileName))) {
            writeAESKey(key, aesOut, keyIndex, useKE, false);
        } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException |
               InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException |
               InvalidParameterSpecException e) {
             throw new IOException("Could not write AES Key", e);
        }
    }


    /**
     * Tries DER decodings in a fixed order (X.509 public key, then PKCS#8 private key, then
     * encrypted PKCS#8) and keeps the first that succeeds. Failures are swallowed, so null tells
     * getKeyFromBytes to try PEM next.
     */
    private Key readRSAPublicOrPrivateKey(byte[] keyBytes, int keyIndex) {
        Key key = null;
        try {
            key = readRSAPublicKey(keyBytes);
            logger.info("Loaded RSA public key from " + keyLocationTypes[keyIndex] + "://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex]);
        } catch (NoSuchAlgorithmException|InvalidKeySpecException|IOException e){
            //Eat this exception and continue
        }
        if(key == null) {
            try {
                key = readRSAPrivateKey(keyBytes);
                logger.info("Loaded RSA private key from " + keyLocationTypes[keyIndex] + "://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex]);
            } catch (NoSuchAlgorithmException|InvalidKeySpecException|IOException e) {
                //Eat this exception and continue
            }
        }
        if(key == null) {
            try {
                key = readRSAEncryptedPrivateKey(keyBytes, keyIndex);
                logger.info("Loaded RSA encrypted private key from " + keyLocationTypes[keyIndex] + "://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex]);
            } catch (NoSuchAlgorithmException|InvalidKeySpecException|IOException|InvalidKeyException|NoSuchPaddingException|InvalidAlgorithmParameterException e) {
                //Eat this exception and continue
            }
        }
        return key;
    }


    /**
     * Builds an OpenPGP RSA_GENERAL key, usable for signing and encryption, from a Bouncy Castle
     * RSA pair. It self-certifies the key under identity with SHA-1 and protects the secret part
     * with CAST5 under the passphrase. A null passphrase becomes an empty one, matching the empty
     * passphrase getSingleDecryptedPgpInputStream uses when none is set.
     */
    private PGPSecretKey generatePGPKeyPair(String identity, int keySize, char[] passPhrase)
            throws PGPException, NoSuchProviderException, NoSuchAlgorithmException, IllegalArgumentException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KEY_TYPE_RSA, "BC");
        keyPairGenerator.initialize(keySize);
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        PGPDigestCalculator digestCalculator = new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1);
        PGPKeyPair pgpKeyPair = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, keyPair, new java.util.Date());
        JcaPGPContentSignerBuilder certificationSignerBuilder = new
                JcaPGPContentSignerBuilder(pgpKeyPair.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA1);
        PBESecretKeyEncryptor secretKeyEncryptor = new JcePBESecretKeyEncryptorBuilder(
                SymmetricKeyAlgorithmTags.CAST5, digestCalculator).setProvider("BC").build(passPhrase == null ? "".toCharArray() : passPhrase);
        return new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, pgpKeyPair,
                identity, digestCalculator, null, null, certificationSignerBuilder, secretKeyEncryptor);
    }

    /**
     * Returns null when no passphrase exists at keyIndex, for example index KE when only one
     * passphrase was given.
     */
    private String getPassphrase(int keyIndex) {
        String passPhrase = null;
        if (keyPassphrases != null && keyPassphrases.length >= keyIndex + 1 && keyPassphrases[keyIndex] != null) {
            passPhrase = keyPassphrases[keyIndex];
        }
        return passPhrase;
    }

    /**
     * KeyIdentity and KeySize must both be set for this index; the passphrase is optional.
     */
    private PGPSecretKey generatePGPKeyPair(int keyIndex) throws NoSuchProviderException, NoSuchAlgorithmException,
            PGPException, IllegalArgumentException {
        if(keyIdentities != null && keyIdentities.length >= keyIndex+1 && keyIdentities[keyIndex] != null) {
            String keyIdentity = keyIdentities[keyIndex];
            if (keySizes != null && keySizes.length >= keyIndex + 1 && keySizes[keyIndex] != null) {
                int keySize = Integer.parseInt(keySizes[keyIndex]);
                String passPhrase = getPassphrase(keyIndex);
                return generatePGPKeyPair(keyIdentity, keySize, passPhrase == null ? null : passPhrase.toCharArray());
            } else {
                throw new IllegalArgumentException(KEY_SIZE + "={size} is required to generate a PGP key pair");
            }
        } else {
            throw new IllegalArgumentException(KEY_IDENTITY + "={identity} is required to generate a PGP key pair");
        }
    }

    /**
     * The secret key goes to the second stream argument and its public key to the first, each
     * ASCII-armored. Closing the armored streams at the end of the try blocks writes their armor
     * footers.
     */
    private void writePGPKeyPair(PGPSecretKey pgpSecretKey, OutputStream publicKeyOutputStream, OutputStream secretKeyOutputStream) throws IOException {
        try (ArmoredOutputStream armoredSecretKeyOutputStream = new ArmoredOutputStream(secretKeyOutputStream)) {
            try (ArmoredOutputStream armoredPublicKeyOutputStream = new ArmoredOutputStream(publicKeyOutputStream)) {
                pgpSecretKey.encode(armoredSecretKeyOutputStream);
                pgpSecretKey.getPublicKey().encode(armoredPublicKeyOutputStream);
            }
        }
    }

    /**
     * "orders.pem" with "pub" gives "orders.pub". Without KeyFileName, the name is 8 hex
     * characters of a hash of the key bytes, followed by the same extension.
     */
    private String getBaseKeyFileName( int keyIndex, byte[] keyBytes, String addExt ) {
        String baseFileName = null;
        if(keyFileNames != null && keyFileNames.length >= keyIndex+1 && keyFileNames[keyIndex] != null) {
            baseFileName = keyFileNames[keyIndex];
            // With no extension requested, as for AES key files, KeyFileName is used exactly as
            // given.
            if (addExt != null) {
                // Only the last extension is replaced, so 'a.b.pem' becomes 'a.b' before the new
                // extension is added.
                if(baseFileName.indexOf('.') != -1)
                    baseFileName = baseFileName.substring(0, baseFileName.lastIndexOf('.'));
                baseFileName += "." + addExt;
            }
        } else {
            // Arrays.hashCode gives a 32-bit int, and %08x pads it to 8 hex digits. A negative
            // hash prints in two's complement, so -1 gives 'ffffffff'.
            baseFileName = String.format("%08x", Arrays.hashCode(keyBytes));
            if (addExt != null)
                baseFileName += "." + addExt;
        }
        return baseFileName;
    }

    /**
     * Names both files from the secret key's encoding, as writeRSAKeyPair does from its private
     * key, and overwrites any existing files.
     */
    private void writePGPKeyPair(PGPSecretKey pgpSecretKey, int keyIndex) throws IOException {
        String pubFileName = keyLocations[keyIndex] + File.separator + getBaseKeyFileName(keyIndex, pgpSecretKey.getEncoded(), "pub");
        String secretFileName = keyLocations[keyIndex] + File.separator + getBaseKeyFileName(keyIndex, pgpSecretKey.getEncoded(), "key");
        try (FileOutputStream pubOut = new FileOutputStream(new File(pubFileName))) {
            try (FileOutputStream privOut = new FileOutputStream(new File(secretFileName))) {
                writePGPKeyPair(pgpSecretKey, pubOut, privOut);
                pubOut.flush();
                privOut.flush();
            }
        }
    }

    /**
     * Parses the bytes as public key rings and returns the first encryption-capable key, in ring
     * and key order. Bytes that do not parse as public key rings throw, and getKeyFromBytes then
     * tries readPGPSecretKey.
     */
    public PGPPublicKey readPGPPublicKey(byte[] bytes) throws IOException, PGPException, IllegalArgumentException {
        PGPPublicKeyRingCollection pgpPub = null;
        pgpPub = new PGPPublicKeyRingCollection(bytes, new JcaKeyFingerprintCalculator());
        Iterator keyRingIter = pgpPub.getKeyRings();
        while (keyRingIter.hasNext()) {
            PGPPublicKeyRing keyRing = (PGPPublicKeyRing)keyRingIter.next();

            Iterator keyIter = keyRing.getPublicKeys();
            while (keyIter.hasNext()) {
                PGPPublicKey key = (PGPPublicKey)keyIter.next();
                if (key.isEncryptionKey()) {
                    return key;
                }
            }
        }

        logger.error("Can't find encryption key in the key ring");
        throw new IllegalArgumentException("Can't find encryption key in key ring.");
    }

    /**
     * Returns the first secret key whose public key is encryption-capable, as readPGPPublicKey
     * does. For a pair from generatePGPKeyPair, that is its single RSA_GENERAL key.
     */
    public PGPSecretKey readPGPSecretKey(byte[] bytes) throws IOException, PGPException, IllegalArgumentException {
        PGPSecretKeyRingCollection pgpSec = null;
        pgpSec = new PGPSecretKeyRingCollection(bytes, new JcaKeyFingerprintCalculator());
        Iterator keyRingIter = pgpSec.getKeyRings();
        while (keyRingIter.hasNext()) {
            PGPSecretKeyRing keyRing = (PGPSecretKeyRing)keyRingIter.next();

            Iterator keyIter = keyRing.getSecretKeys();
            while (keyIter.hasNext()) {
                PGPSecretKey key = (PGPSecretKey)keyIter.next();
                if (key.getPublicKey().isEncryptionKey()) {
                    return key;
                }
            }
        }

        logger.error("Can't find encryption key in the secret key ring");
        throw new IllegalArgumentException("Can't find encryption key in secret key ring.");
    }

    /**
     * Carries whatever a load or a generation produced for one key index: jceKey and jceKeyPair
     * for AES and RSA, pgpSecretKey and pgpPublicKey for PGP. The stream methods use the
     * predicates to choose the JCE or PGP path. They also use them to require a public key for PGP
     * encryption and a secret key for PGP decryption.
     */
    class KeyHolder {
        Key jceKey = null;
        KeyPair jceKeyPair = null;
        PGPSecretKey pgpSecretKey = null;
        PGPPublicKey pgpPublicKey = null;
        boolean isJce() {
            return jceKey != null || jceKeyPair != null;
        }
        boolean isJceKey() {
            return jceKey  != null;
        }
        boolean isJceKeyPair() {
            return jceKeyPair  != null;
        }

        boolean isPgp(){
            return pgpSecretKey  != null || pgpPublicKey != null;
        }
        boolean isPgpPublic(){
            return pgpPublicKey != null;
        }
        boolean isPgpSecret(){
            return pgpSecretKey != null;
        }
    }

    /**
     * Decodes key bytes according to keyTypes[keyIndex]. In AES|RSA mode the DE AES bytes are
     * unwrapped with KE; RSA tries DER and then PEM; PGP tries a public key and then a secret key.
     * A failure of the last attempt becomes a RuntimeException naming the key source.
     */
    private KeyHolder getKeyFromBytes(int keyIndex, byte[] keyBytes) {
        KeyHolder key = new KeyHolder();
        if(keyTypes[keyIndex].equals(KEY_TYPE_AES)){
            try {
                if (keyTypes.length == 2 && keyIndex == DE) {
                    key.jceKey = readAESKey(keyBytes, keyIndex, true);
                } else {
                    key.jceKey = readAESKey(keyBytes, keyIndex, false);
                }
                // A READ key has no file, so only the location type is logged.
                logger.info("Loaded AES key from " + (keyLocationTypes[keyIndex].equals(Encrypter.KEY_LOCATION_TYPE_READ)?
                        keyLocationTypes[keyIndex] : (keyLocationTypes[keyIndex] + "://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex]))  );
            } catch (IOException e) {
                throw new RuntimeException("Could not load AES key from " + keyLocationTypes[keyIndex]+"://"+ keyLocations[keyIndex] + '/' + keyFileNames[keyIndex], e);
            }
        } else if(keyTypes[keyIndex].equals(KEY_TYPE_RSA)){
            logger.info("Trying DER format RSA key from " + keyLocationTypes[keyIndex] +"://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex] );
            key.jceKey = readRSAPublicOrPrivateKey(keyBytes, keyIndex);
            if(key.jceKey == null) {
                try {
                    logger.info("Trying PEM format RSA key from " + keyLocationTypes[keyIndex] +"://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex] );
                    readPEM(key, keyBytes, keyIndex);
                    // A PEM parse that sets neither field becomes the same load failure as a parse
                    // error.
                    if(key.jceKey == null && key.jceKeyPair == null) {
                        throw new RuntimeException("Not a valid public X509 or private PKCS8 key");
                    }
                } catch (RuntimeException |IOException |OperatorCreationException | PKCSException | IllegalArgumentException e) {
                    throw new RuntimeException("Could not load valid DER or PEM encoded public X509 or private PKCS8 RSA key from " + keyLocationTypes[keyIndex]+"://"+ keyLocations[keyIndex] + '/' + keyFileNames[keyIndex], e);
                }
            }
        } else if(keyTypes[keyIndex].equals(KEY_TYPE_PGP)){
            try {
                // A failed public-key parse is not an error yet, because the same bytes may hold a
                // secret key ring.
                key.pgpPublicKey = readPGPPublicKey(keyBytes);
                logger.info("Loaded PGP public key from " + keyLocationTypes[keyIndex]+"://"+ keyLocations[keyIndex] + '/' + keyFileNames[keyIndex]);
            } catch (IOException | PGPException |IllegalArgumentException e) {
                //Eat exception and continue
            }
            if(key.pgpPublicKey == null) {
                try {
                    key.pgpSecretKey = readPGPSecretKey(keyBytes);
                    logger.info("Loaded PGP secret key from " + keyLocationTypes[keyIndex] + "://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex]);
                } catch (IOException | PGPException |IllegalArgumentException e) {
                    throw new RuntimeException("Could not load valid PGP Public or Secret key from " + keyLocationTypes[keyIndex]+"://"+ keyLocations[keyIndex] + '/' + keyFileNames[keyIndex], e);
                }
            }
        }
        return key;
    }

    /**
     * Creates a new key for keyTypes[keyIndex] without touching disk. For PGP both the secret key
     * and its public key are set, so the same holder can encrypt and decrypt.
     */
    private KeyHolder generateKey(int keyIndex) throws NoSuchProviderException, NoSuchAlgorithmException, PGPException, IllegalArgumentException {
        KeyHolder key = new KeyHolder();
        boolean hasPassPhrase = getPassphrase(keyIndex) != null;
        if(keyTypes[keyIndex].equals(KEY_TYPE_AES)){
            key.jceKey = generateAESKey(keyIndex);
            logger.info("Generated AES key size " + keySizes[keyIndex] + (hasPassPhrase ? " with passphrase" : ""));
        } else if(keyTypes[keyIndex].equals(KEY_TYPE_RSA)){
            key.jceKeyPair = generateRSAKey(keyIndex);
            // UsePrivateKey picks which half becomes jceKey; the whole pair is kept so that
            // writeRSAKeyPair can save both halves.
            if(usePrivateKeys[keyIndex]) {
                key.jceKey = key.jceKeyPair.getPrivate();
                logger.info("Generated RSA private key size " + keySizes[keyIndex] + (hasPassPhrase ? " with passphrase" : ""));
            } else {
                key.jceKey = key.jceKeyPair.getPublic();
                logger.info("Generated RSA public key size " + keySizes[keyIndex] + (hasPassPhrase ? " with passphrase" : ""));
            }
        } else if(keyTypes[keyIndex].equals(KEY_TYPE_PGP)){
            key.pgpSecretKey = generatePGPKeyPair(keyIndex);
            key.pgpPublicKey = key.pgpSecretKey.getPublicKey();
            logger.info("Generated PGP key pair identity " + keyIdentities[keyIndex] + " key size " + keySizes[keyIndex] + (hasPassPhrase ? " with passphrase" : ""));
        }
        return key;
    }

    /**
     * Saves a freshly generated key under KeyLocation. In AES|RSA mode the DE AES key is encrypted
     * with KE first, so KE must already be cached.
     */
    private void writeKey(int keyIndex, KeyHolder key) throws IOException {
        if(keyTypes[keyIndex].equals(KEY_TYPE_AES)){
            if (keyTypes.length == 2 && keyIndex == DE) {
                writeAESKey(key.jceKey, keyIndex, true);
            } else {
                writeAESKey(key.jceKey, keyIndex, false);
            }
            logger.info("Wrote AES key to " + (keyLocationTypes[keyIndex].equals(Encrypter.KEY_LOCATION_TYPE_WRITE)?
                        keyLocationTypes[keyIndex] : (keyLocationTypes[keyIndex] + "://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex])) );
        } else if(keyTypes[keyIndex].equals(KEY_TYPE_RSA)){
            writeRSAKeyPair(key.jceKeyPair, keyIndex);
            logger.info("Wrote RSA key pair to " + keyLocationTypes[keyIndex] + "://" + keyLocations[keyIndex] + '/' + keyFileNames[keyIndex]);
        } else if(keyTypes[keyIndex].equals(KEY_TYPE_PGP)){
            writePGPKeyPair(key.pgpSecretKey, keyIndex);
            logger.info("Wrote PGP key pair to " + keyLocationTypes[keyIndex]+"://"+ keyLocations[keyIndex] + '/' + keyFileNames[keyIndex]);
        }
    }

    /**
     * Resolves a key by KeyLocationType. FILE reads KeyLocation/KeyFileName, READ consumes a
     * length-prefixed key from is, WRITE generates a key without saving it, and GENERATE generates
     * and saves one; any other value throws.
     */
    private KeyHolder getKey(int keyIndex, InputStream is) {
        KeyHolder key = null;
        byte[] keyBytes = null;
        if(keyLocationTypes[keyIndex].equals(KEY_LOCATION_TYPE_FILE)) {
            keyBytes = loadBytesFromFile(keyIndex);
            key = getKeyFromBytes(keyIndex, keyBytes);
        } else if(keyLocationTypes[keyIndex].equals(KEY_LOCATION_TYPE_READ)) {
            try {
                DataInputStream dis = new DataInputStream(is);
                // The 4-byte big-endian length is the one writeAESKey writes with includeLen. A
                // negative value cannot come from that writer and is rejected.
                int len = dis.readInt();
                if(len < 0) {
                     throw new IOException("Invalid key length " + len);
                }
                // The starting capacity is capped at 1024, so a large length does not allocate up
                // front; the buffer grows as bytes arrive.
                ByteArrayOutputStream keyBuffer = new ByteArrayOutputStream(Math.min(len, 1024));
                byte[] chunk = new byte[1024];
                int remaining = len;
                while(remaining > 0) {
                    // Reading at most remaining bytes leaves is at the first byte after the key,
                    // where the cipher parameters or the ciphertext begin. For example, len 2000
                    // takes a read of up to 1024 bytes, then reads of up to the 976 still missing.
                    int read = is.read(chunk, 0, Math.min(chunk.length, remaining));
                    if(read == -1) {
                         throw new IOException("Could not read key of " + len + " bytes");
                    }
                    keyBuffer.write(chunk, 0, read);
                    remaining -= read;
                }
                byte[] bytes = keyBuffer.toByteArray();
                key = getKeyFromBytes(keyIndex, bytes);
            } catch (IOException e) {
                throw new RuntimeException("Could not read key from file: " + e.getMessage(), e);
            }
        } else if(keyLocationTypes[keyIndex].equals(KEY_LOCATION_TYPE_WRITE)) {

            try {
                key = generateKey(keyIndex);
            } catch (NoSuchProviderException | NoSuchAlgorithmException | PGPException | IllegalArgumentException e) {
                throw new RuntimeException("Could not write new key: " + e.getMessage(), e);
            }
        }
        else if(keyLocationTypes[keyIndex].equals(KEY_LOCATION_TYPE_GENERATE)) {
            try {
                key = generateKey(keyIndex);
            } catch (NoSuchProviderException | NoSuchAlgorithmException | PGPException | IllegalArgumentException e) {
                throw new RuntimeException("Could not generate new key: " +  e.getMessage(), e);
            }
            try{
                // A failed write aborts the refresh, so the unsaved key is not cached or used.
                writeKey(keyIndex, key);
            } catch (IOException e) {
                throw new RuntimeException("Could not write new key: " +e.getMessage(),e);
            }
        }
        else {
            throw new RuntimeException("Invalid key location type " + keyLocationTypes[keyIndex]);
        }
        return key;
    }

    /**
     * Per-index cache of the last loaded key and the time it was loaded; a timestamp of 0 means
     * not yet loaded. refreshCachedKey fills both.
     */
    private KeyHolder cachedKey[] = {null,null};
    private long cachedKeyTimestamp[] = {0,0};

    // Adding Bouncy Castle JCE provider
    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Reloads the key at keyIndex when it was never loaded, when a positive refresh period has
     * elapsed, or whenever an input stream is supplied, since a READ key belongs to that stream.
     * For example, a period of 3600000 ms and a load at time 1000 trigger the next reload on the
     * first call at or after 3601000.
     */
    private void refreshCachedKey(int keyIndex, InputStream is) {
        long currentTime = System.currentTimeMillis();
        if(cachedKeyTimestamp[keyIndex] == 0 ||
                (keyRefreshPeriods[keyIndex] > 0 && ((cachedKeyTimestamp[keyIndex] + keyRefreshPeriods[keyIndex]) <= currentTime)) ||
                is != null) {
            cachedKey[keyIndex] = getKey(keyIndex, is);
            cachedKeyTimestamp[keyIndex] = currentTime;
        }
    }

    /**
     * Writes go only to writeStream, the innermost layer, while close works through closeStreams
     * in array order. Callers list the streams from innermost to outermost, so each layer finishes
     * its packets before the layer beneath it is closed. If one close throws, the remaining
     * streams are not closed.
     */
    public class MultiCloseOutputStream extends OutputStream {

        final OutputStream writeStream;
        final OutputStream[] closeStreams;

        public MultiCloseOutputStream(OutputStream writeStream, OutputStream closeStreams[] ) {
            this.writeStream = writeStream;
            this.closeStreams = closeStreams;
        }

        @Override
        public void write(int b) throws IOException {
            writeStream.write(b);
        }

        @Override
        public void write(byte[] b) throws IOException {
            writeStream.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            writeStream.write(b,off, len);
        }

        @Override
        public void flush() throws IOException {
            writeStream.flush();
        }

        @Override
        public void close() throws IOException {
            for( OutputStream os: closeStreams ) {
                os.close();
            }
        }

    }

    // Set up the encrypted output stream for single JCE encryption
    private OutputStream getSingleEncryptedJceOutputStream(OutputStream os, int keyIndex) {
        OutputStream output = null;
        try {
            Cipher cipher = Cipher.getInstance(encryptionAlgorithms[keyIndex]);
            // Cipher.init with only a key lets the provider choose a random IV for modes that need
            // one, and that IV has to travel with the data.
            cipher.init(Cipher.ENCRYPT_MODE, cachedKey[keyIndex].jceKey);
            // A mode that uses an IV stores its parameters ahead of the ciphertext as a 4-byte
            // length followed by their encoding.
            if (cipher.getIV() != null) {
                byte[] encodedParams = cipher.getParameters().getEncoded();
                DataOutputStream dos = new DataOutputStream(os);
                dos.writeInt(encodedParams.length);
                dos.write(encodedParams);
                dos.flush();
            }
            // CipherOutputStream writes the final padded block only on close, so the returned
            // stream has to be closed to complete the output.
            output =  new CipherOutputStream(os, cipher);
        } catch (NoSuchAlgorithmException| NoSuchPaddingException|InvalidKeyException|IOException e) {
            throw new RuntimeException("Problem setting up file encryption: " + e.getMessage(),e);
        }
       return output;
    }

    // Set up the encrypted output stream for PGP encryption
    public OutputStream getSingleEncryptedPgpOutputStream(OutputStream os, int keyIndex) {
        try {
            // CAST5 with an integrity (MDC) packet encrypts the data; the session key is encrypted
            // to the cached PGP public key added below.
            JcePGPDataEncryptorBuilder encryptorBuilder = new JcePGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.CAST5)
                    .setWithIntegrityPacket(true)
                    .setSecureRandom(new SecureRandom())
                    .setProvider("BC");
            PGPEncryptedDataGenerator encryptedDataGenerator = new PGPEncryptedDataGenerator(encryptorBuilder);

            // Present because getEncryptedOutputStream rejects a holder without a PGP public key
            // before calling this.
            PGPPublicKey encKey = cachedKey[keyIndex].pgpPublicKey;

            encryptedDataGenerator.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(encKey).setProvider("BC"));

            // Passing a buffer makes the generator write partial-length packets of up to
            // BUFFER_SIZE, so the total length need not be known in advance.
            OutputStream encryptedOutputStream = encryptedDataGenerator.open(os, new byte[BUFFER_SIZE]);

            byte[] buffer = new byte[BUFFER_SIZE];
            // The literal packet carries a random UUID as its file name and the current time, in
            // binary mode.
            PGPLiteralDataGenerator lData = new PGPLiteralDataGenerator();

            // With compression the layers are literal data inside ZIP inside encryption; without
            // it, the literal data sits directly inside the encryption. The output is binary, not
            // ASCII-armored.
            if(compresses[keyIndex]) {
                PGPCompressedDataGenerator compressedDataGenerator = new PGPCompressedDataGenerator(PGPCompressedDataGenerator.ZIP);
                OutputStream compressedOutputStream = compressedDataGenerator.open(encryptedOutputStream);
                OutputStream pOut = lData.open(
                        compressedOutputStream,
                        PGPLiteralData.BINARY,
                        UUID.randomUUID().toString(),
                        new Date(),
                        buffer);
                // Closing innermost to outermost finishes the literal, compressed and encrypted
                // packets before os itself is closed.
                return new MultiCloseOutputStream(pOut,new OutputStream[]{pOut, compressedOutputStream, encryptedOutputStream, os} );

            } else {
                OutputStream pOut = lData.open(
                    encryptedOutputStream,
                    PGPLiteralData.BINARY,
                    UUID.randomUUID().toString(),
                    new Date(),
                    buffer);
                return new MultiCloseOutputStream(pOut,new OutputStream[]{pOut, encryptedOutputStream, os} );
            }

        } catch (IOException | PGPException e) {
            throw new RuntimeException("Problem setting up file encryption: " + e.getMessage(), e);
        }
    }

    // Set up an encrypted output stream depending on the configured encryption policy and key
    public OutputStream getEncryptedOutputStream(OutputStream os) {
        OutputStream output = null;
        if (keyTypes.length == 1) {
            refreshCachedKey(DE, null);
            // Both checks run, but a holder filled by getKey carries keys of one family only, so
            // at most one stream is built.
            if (cachedKey[DE].isJce()) {
                output = getSingleEncryptedJceOutputStream(os, DE);
                logger.info("Created Single encrypted " + keyTypes[DE] + " output stream" );
            }
            if (cachedKey[DE].isPgp()) {
                if(!cachedKey[DE].isPgpPublic()) {
                    throw new RuntimeException("PGP Encryption request existing or generated PGP Public Key");
                }
                output = getSingleEncryptedPgpOutputStream(os, DE);
                logger.info("Created Single encrypted " + keyTypes[DE] + " output stream" );
            }
        } else if (keyTypes.length == 2) {
            // Two keys are accepted only as an AES data key with an RSA key-encryption key.
            if (keyTypes[DE].equals(KEY_TYPE_AES) && (keyTypes[KE].equals(KEY_TYPE_RSA))) {
                //Double encryption
                // The key-encryption key is loaded first: a data key that is read or generated is
                // unwrapped or written with it.
                refreshCachedKey(KE, null);
                // Passing null lets the cache keep both keys until their refresh periods pass, so
                // consecutive streams reuse the same AES key.
                refreshCachedKey(DE, null);
                try {
                    // The output begins with a 4-byte length and the RSA-encrypted AES key. Any
                    // cipher-parameter header and then the AES ciphertext follow, the order
                    // getDecryptedInputStream reads back.
                    writeAESKey(cachedKey[DE].jceKey, os, DE, true,  true);
                    output = getSingleEncryptedJceOutputStream(os, DE);
                } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException |
                         InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException |
                         InvalidParameterSpecException | IOException e) {
                    throw new RuntimeException("Problem creating DE|KE encrypted output stream", e);
                }
                logger.info("Created Double encrypted " + keyTypes[DE] + "|" + keyTypes[KE] + " output stream" );
            } else {
                throw new RuntimeException("DE|KE encryption is only supported for " + KEY_TYPE + "="+ KEY_TYPE_AES +"|"+ KEY_TYPE_RSA );
            }
        }
        return  output;
    }

    // Encrypt a chunk of bytes
    private byte[] encryptJCEBytes(byte[] bytes, int keyIndex) {
        try {
            // A single doFinal over the whole input. It is used to wrap the DE AES key with the KE
            // RSA key, where a 16- to 32-byte AES key fits in one RSA block.
            Cipher cipher = Cipher.getInstance(encryptionAlgorithms[keyIndex]);
            cipher.init(Cipher.ENCRYPT_MODE, cachedKey[keyIndex].jceKey);
            return cipher.doFinal(bytes);
        } catch (NoSuchAlgorithmException|NoSuchPaddingException|InvalidKeyException|IllegalBlockSizeException|BadPaddingException e) {
            throw new RuntimeException("Problem encrypting bytes: " +e.getMessage(),e);
        }
    }

    // Decrypt a chunk of bytes
    private byte[] decryptJCEBytes(byte[] bytes, int keyIndex) {
        try {
            // Counterpart of encryptJCEBytes; any cipher failure, such as bad padding from a key
            // that does not match, is rethrown as RuntimeException.
            Cipher cipher = Cipher.getInstance(encryptionAlgorithms[keyIndex]);
            cipher.init(Cipher.DECRYPT_MODE, cachedKey[keyIndex].jceKey);
            return cipher.doFinal(bytes);
        } catch (NoSuchAlgorithmException|NoSuchPaddingException|InvalidKeyException|IllegalBlockSizeException|BadPaddingException e) {
            throw new RuntimeException("Problem decrypting bytes: " + e.getMessage(),e);
        }
    }

    // Set up the decrypted input stream for single AES or RSA decryption
    private InputStream getSingleDecryptedJceInputStream(InputStream is, int keyIndex) {
        InputStream input = null;
        try {
            Cipher cipher = Cipher.getInstance(encryptionAlgorithms[keyIndex]);
            // An AES mode that uses an IV finds its parameters ahead of the ciphertext, as
            // written by getSingleEncryptedJceOutputStream.
            Cipher probe = null;
            // A probe cipher, initialised for encryption with the same key, shows whether this
            // transformation uses an IV, which is the same test the writer applies; the probe's
            // own random IV is discarded. RSA indices skip the probe and read no header.
            if (keyTypes[keyIndex].equals(KEY_TYPE_AES)) {
                probe = Cipher.getInstance(encryptionAlgorithms[keyIndex]);
                probe.init(Cipher.ENCRYPT_MODE, cachedKey[keyIndex].jceKey);
            }
            if (probe != null && probe.getIV() != null) {
                DataInputStream dis = new DataInputStream(is);
                // Reads the 4-byte length and exactly that many parameter bytes; readFully throws
                // EOFException if the stream ends early.
                byte[] encodedParams = new byte[dis.readInt()];
                dis.readFully(encodedParams);
                // The parameters are decoded under the probe's algorithm name, such as AES,
                // matching what the writer encoded.
                AlgorithmParameters params = AlgorithmParameters.getInstance(probe.getParameters().getAlgorithm());
                params.init(encodedParams);
                cipher.init(Cipher.DECRYPT_MODE, cachedKey[keyIndex].jceKey, params);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, cachedKey[keyIndex].jceKey);
            }
            input =  new CipherInputStream(is, cipher);
        } catch (NoSuchAlgorithmException| NoSuchPaddingException|InvalidKeyException|IOException|InvalidAlgorithmParameterException e) {
            throw new RuntimeException("Problem setting up file decryption: " + e.getMessage(),e);
        }
        return input;
    }

    /**
     * Skips one leading object, such as a PGP marker packet, when it is not the encrypted data
     * list. The cast throws if the second object is not a list either.
     */
    private PGPEncryptedDataList getPgpEncryptedDataList(InputStream decoderInputStream) throws IOException {
        JcaPGPObjectFactory pgpObjectFactory = new JcaPGPObjectFactory(decoderInputStream);
        Object obj = pgpObjectFactory.nextObject();
        if (obj instanceof PGPEncryptedDataList) {
            return (PGPEncryptedDataList) obj;
        } else {
            return (PGPEncryptedDataList) pgpObjectFactory.nextObject();
        }
    }

    /**
     * Copies the library's raw iterator into a list so the caller can index it.
     */
    private List<PGPPublicKeyEncryptedData> getPgpEncryptedDataObjects(InputStream decoderInputStream) throws IOException {
        PGPEncryptedDataList pgpEncryptedDataList = getPgpEncryptedDataList(decoderInputStream);
        Iterator encryptedDataObjects = pgpEncryptedDataList.getEncryptedDataObjects();
        return ImmutableList.copyOf(encryptedDataObjects);
    }

    // Set up the decrypted input stream for single PGP decryption
    private InputStream getSingleDecryptedPgpInputStream(InputStream is, int keyIndex) {
        InputStream input = null;
        try {
            // Accepts both ASCII-armored and binary input; getSingleEncryptedPgpOutputStream
            // produces binary.
            InputStream decoderEncryptedInputStream = PGPUtil.getDecoderStream(is);
            PGPSecretKey secretKey = cachedKey[keyIndex].pgpSecretKey;
            String passPhrase = getPassphrase(keyIndex);

            // With no passphrase the empty passphrase is used, the same one generatePGPKeyPair
            // applies when none is set.
            PGPPrivateKey privateKey = secretKey.extractPrivateKey(
                    new JcePBESecretKeyDecryptorBuilder().setProvider("BC").build(passPhrase == null ? "".toCharArray() : passPhrase.toCharArray()));

            PublicKeyDataDecryptorFactory decryptorFactory = new JcePublicKeyDataDecryptorFactoryBuilder().setProvider("BC").build(privateKey);


            List<PGPPublicKeyEncryptedData> pgpEncryptedDataObjects = getPgpEncryptedDataObjects(decoderEncryptedInputStream);

            // Only the first recipient packet is used, so the message must be encrypted first, or
            // only, to this key.
            PGPPublicKeyEncryptedData publicKeyEncryptedData = pgpEncryptedDataObjects.get(0);

            InputStream clear = publicKeyEncryptedData.getDataStream(decryptorFactory);
            JcaPGPObjectFactory plainFact = new JcaPGPObjectFactory(clear);

            Object plainFactMessage = plainFact.nextObject();

            // A compression layer, present when the writer had Compress=TRUE, is unwrapped before
            // looking for literal data.
            if (plainFactMessage instanceof PGPCompressedData) {
                PGPCompressedData compressedData = (PGPCompressedData)plainFactMessage;
                InputStream compressedStream = new BufferedInputStream(compressedData.getDataStream());
                JcaPGPObjectFactory pgpFact = new JcaPGPObjectFactory(compressedStream);
                plainFactMessage = pgpFact.nextObject();
            }

            if (plainFactMessage instanceof PGPLiteralData) {
                input = ((PGPLiteralData)plainFactMessage).getInputStream();
                // An integrity-protected message is checked once the literal data is fully read.
                if (publicKeyEncryptedData.isIntegrityProtected()) {
                    // FilterInputStream.read(byte[]) delegates to the three-argument read, so the
                    // two overrides catch end of stream for all three read methods. The checked
                    // flag makes verify run once, after the literal data has been read to its end.
                    input = new FilterInputStream(input) {
                        private boolean checked = false;

                        @Override
                        public int read() throws IOException {
                            int b = super.read();
                            if (b == -1) {
                                checkIntegrity();
                            }
                            return b;
                        }

                        @Override
                        public int read(byte[] b, int off, int len) throws IOException {
                            int n = super.read(b, off, len);
                            if (n == -1) {
                                checkIntegrity();
                            }
                            return n;
                        }

                        private void checkIntegrity() throws IOException {
                            if (checked) {
                                return;
                            }
                            checked = true;
                            try {
                                if (!publicKeyEncryptedData.verify()) {
                                    throw new IOException("PGP message failed integrity check");
                                }
                            } catch (PGPException e) {
                                throw new IOException("Could not check PGP message integrity: " + e.getMessage(), e);
                            }
                        }
                    };
                }
            } else if (plainFactMessage instanceof PGPOnePassSignatureList) {
                throw new PGPException("encrypted message contains a signed message - not literal data.");
            } else {
                throw new PGPException("message is not a simple encrypted file - type unknown" + plainFactMessage.getClass());
            }

        } catch (PGPException | IOException e) {
            throw new RuntimeException("Problem setting up file decryption: " + e.getMessage(),e);
        }
        return input;

    }
    // Set up a decrypted input stream depending on the configured encryption key and policy
    public InputStream getDecryptedInputStream(InputStream is) {
        InputStream input = null;
        // With a single key the path follows what the cached holder contains, and PGP decryption
        // needs the secret key.
        if (keyTypes.length == 1) {
            refreshCachedKey(DE, null);
            if (cachedKey[DE].isJce()) {
                input = getSingleDecryptedJceInputStream(is, DE);
                logger.info("Created Single decrypted " + keyTypes[DE] + " input stream" );
            }
            if (cachedKey[DE].isPgp()) {
                if(!cachedKey[DE].isPgpSecret()) {
                    throw new RuntimeException("PGP Decryption request existing or generated PGP private Key");
                }
                input = getSingleDecryptedPgpInputStream(is, DE);
                logger.info("Created Single decrypted " + keyTypes[DE] + " input stream" );
            }
        }
        else if (keyTypes.length == 2) {
            if (keyTypes[DE].equals(KEY_TYPE_AES) && (keyTypes[KE].equals(KEY_TYPE_RSA))) {
                //Double encryption
                refreshCachedKey(KE, is);
                // KE has just been reloaded. DE, with a READ location, now consumes the 4-byte
                // length and the wrapped AES key from is and unwraps them with KE. Passing is
                // makes both indices reload on every call.
                refreshCachedKey(DE, is);
                // The key header has already been consumed from is, so decryption starts right
                // after it.
                input = getSingleDecryptedJceInputStream(is, DE);
                logger.info("Created Double decrypted " + keyTypes[DE] + "|" + keyTypes[KE] + " input stream");
            } else {
                throw new RuntimeException("DE|KE encryption is only supported for " + KEY_TYPE + "="+ KEY_TYPE_AES +"|"+ KEY_TYPE_RSA);
            }
        }
        return  input;
    }
}
