/*
 * Gathers several unrelated callback implementations in one class. The kind given to the
 * constructor picks the branch inside visit, apply, getComponents and buildPrimitive, while
 * serializeKey, parseKey and onResult behave the same for any kind. apply either turns a report
 * event into UTF-8 JSON bytes or reads from SQLite the distinct delivery contexts that still have
 * events. serializeKey and parseKey convert between KMS AEAD parameters (a key URI plus a variant)
 * and a serialized key template. buildPrimitive checks one AEAD variant's key material and
 * parameters before returning a primitive object.
 */
package app.dispatch;

import aead.ChaChaKey;
import aead.CtrHmacKey;
import aead.CtrHmacParams;
import aead.EaxKey;
import aead.EaxParams;
import aead.EnvelopeKey;
import aead.GcmKey;
import aead.GcmParams;
import aead.GcmSivKey;
import aead.KmsKey;
import aead.KmsParams;
import aead.VariantConverter;

import aeadimpl.ChaChaCipher;
import aeadimpl.ChaChaFallback;
import aeadimpl.CipherHolder;
import aeadimpl.GcmSivAead;
import aeadimpl.GcmSupport;
import aeadimpl.PrefixedAead;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import bytes.ByteSequence;

import cmac.CmacKeys;
import cmac.CmacParams;

import codecs.PriorityCodec;

import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.w_2;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import consent.ConsentFormFactory;

import delayed.ActivityDelayedRunnable;

import delivery.DeliveryContext;

import encoding.EventJsonEncoder;

import fips.FipsPolicy;

import gcmsiv.GcmSivCiphers;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import keyformat.KeyFormatParser;
import keyformat.KeyFormatSerializer;
import keyformat.KeyManagerRegistry;
import keyformat.LegacyProtoKey;
import keyformat.OutputPrefixes;
import keyformat.PrimitiveFactory;
import keyformat.SerializedKey;
import keyformat.SerializedKeyFormat;

import keys.CryptoKey;

import mac.MessagingClient;

import prf.SizedSecret;

import primitives.AeadPrimitive;
import primitives.ClientRegistry;
import primitives.KeyEntry;
import primitives.KeyParameters;

import proto.HeartExchangeCancelListener;
import proto.HeartExchangeConfirmListener;
import proto.KmsKeyFormatProto;
import proto.PrefixType;

import provide.ValueProvider;

import records.RequestBuilder;

import registrar.ComponentCreator;

import reporting.ReportEvent;

import stages.MessageRunnable;
import stages.StageListener;
import stages.StageSource;

import storage.StoreFunction;

import subtle.CompositeAead;
import subtle.CtrCiphers;
import subtle.EaxAead;
import subtle.KeyLengths;
import subtle.MacThreadLocal;
import subtle.PrfChecks;

import transport.PayloadTransformer;
import transport.ScheduleCallback;

public final class OperationDispatcher implements PayloadTransformer, ValueProvider, ComponentCreator, ScheduleCallback, ActivityDelayedRunnable, MessageRunnable, StoreFunction, KeyFormatSerializer, KeyFormatParser, PrimitiveFactory {
    // Selects which of the bundled operations this instance performs.
    public final int kind;

    /**
     * kind is not range-checked, and each switching method sends values it does not list to its
     * default branch. The same number can therefore mean different things in different methods: 0
     * encodes JSON in apply but resumes the listener in visit.
     */
    public OperationDispatcher(int kind) { this.kind = kind; }

    private final void acknowledge(KeyEntry entry) {
        switch (kind) {
            default:
                return;
        }
    }

    @Override
    public void visit(StageListener listener, StageSource source) {
        switch (kind) {
            case 10:
                listener.onStarted(source); return;
            case 11:
                listener.onEnded(source); return;
            case 12:
                listener.onCancelled(source); return;
            case 13:
                listener.onPaused(); return;
            // Any kind other than 10 to 13 resumes the listener, including kinds meant for the
            // other methods.
            default:
                listener.onResumed(); return;
        }
    }

    @Override
    public Object apply(Object input) {
        switch (kind) {
            case 0: {
                ReportEvent event = (ReportEvent) input;
                // kind 0: EventJsonEncoder turns the event into a JSON string, which is returned
                // as UTF-8 bytes. Any failure in the encoder propagates to the caller.
                EventPayloads.INSTANCE.getClass();
                return EventJsonEncoder.INSTANCE.encode(event).getBytes(Charset.forName("UTF-8"));
            }
            default: {
                SQLiteDatabase database = (SQLiteDatabase) input;
                // Every other kind expects a SQLiteDatabase. The join keeps only contexts
                // referenced by at least one event, and DISTINCT collapses a context with many
                // events to one row, so three events on the same context yield one
                // DeliveryContext.
                Cursor cursor = database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                try {
                    ArrayList arrayList = new ArrayList();
                    // Column indexes follow the SELECT list: 1 is backend_name, 2 is priority and
                    // 3 is extras. A query with no rows returns an empty list, not null.
                    while (cursor.moveToNext()) {
                        String backendName = cursor.getString(1);
                        int priority = cursor.getInt(2);
        
                        RequestBuilder builder = DeliveryContext.builder();
                        builder.setBackendName(backendName);
                        // PriorityCodec.fromValue maps the stored integer back to a priority
                        // value.
                        builder.priority = PriorityCodec.fromValue(priority);

                        String extras = cursor.getString(3);
                        // Extras are stored as Base64 text and decoded with default flags. A NULL
                        // column leaves extras null rather than an empty array. Malformed Base64
                        // makes Base64.decode throw IllegalArgumentException, which ends the read
                        // early.
                        builder.extras = extras == null ? null : Base64.decode(extras, 0);
                        arrayList.add(builder.build());
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Builds a key template for any kind. Its type URL names the KMS AEAD key type, its value is
     * the serialized KmsKeyFormatProto holding the key URI, and its output prefix type comes from
     * the parameters' variant. parseKey reverses this, so a round trip keeps both the key URI and
     * the variant.
     */
    @Override
    public SerializedKeyFormat serializeKey(KeyParameters parameters) throws GeneralSecurityException {
        KmsParams kmsParams = (KmsParams) parameters;
        HeartExchangeConfirmListener templateBuilder = HeartExchangeCancelListener.newBuilder();
        templateBuilder.setTypeUrl("type.googleapis.com/google.crypto.tink.KmsAeadKey");
        w_2 formatBuilder = KmsKeyFormatProto.newBuilder();
        String keyUri = kmsParams.keyUri;
        formatBuilder.g();
        // Writes the key URI into the format message held by the builder; the message is then
        // built and serialized as the template value.
        KmsKeyFormatProto.setKeyUri((KmsKeyFormatProto) formatBuilder.b, keyUri);
        templateBuilder.setValue(((KmsKeyFormatProto) formatBuilder.b()).f());
        // VariantConverter.toPrefixType maps the variant forward, and parseKey uses fromPrefixType
        // for the way back.
        templateBuilder.setOutputPrefixType(VariantConverter.toPrefixType(kmsParams.variant));
        return SerializedKeyFormat.of((HeartExchangeCancelListener) templateBuilder.b());
    }

    /**
     * Ignores the reported outcome, including any exception, for every kind.
     */
    @Override
    public void onResult(Exception exception) {}

    /**
     * Checked exceptions are not declared here. Every Throwable from the branches is rethrown
     * through sneakyThrow, so callers can receive a GeneralSecurityException or
     * InvalidKeyException without a throws clause.
     */
    @Override
    public Object buildPrimitive(CryptoKey key) {
        try {
            switch (kind) {
                // kind 20: the legacy key's serialization is validated first. Then the global
                // registry's key manager for its type URL builds the inner AEAD from the
                // serialized value.
                case 20: {
                    SerializedKey serialization = ((LegacyProtoKey) key).serialization;
                    LegacyProtoKey.validate(serialization);
                    Integer idRequirement = serialization.idRequirement;
                    AeadPrimitive primitive = (AeadPrimitive) KeyManagerRegistry.global.getKeyManager(AeadPrimitive.class, serialization.typeUrl).getPrimitive(serialization.value);
                    PrefixType prefixType = serialization.outputPrefixType;
                    // The prefix depends on the prefix type's ordinal. 1 uses
                    // OutputPrefixes.tinkPrefix of the ID requirement, 2 and 4 use legacyPrefix of
                    // it, and 3 uses the empty prefix. Any other ordinal, including 0, throws a
                    // GeneralSecurityException naming the prefix type.
                    int ordinal = prefixType.ordinal();
                    byte[] prefix;
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal != 3) {
                                if (ordinal != 4) {
                                    throw new GeneralSecurityException("unknown output prefix type ".concat(String.valueOf(prefixType)));
                                } else {
                                    prefix = OutputPrefixes.legacyPrefix(idRequirement).toByteArray();
                                }
                            } else {
                                prefix = OutputPrefixes.empty.toByteArray();
                            }
                        } else {
                            prefix = OutputPrefixes.legacyPrefix(idRequirement).toByteArray();
                        }
                    } else {
                        prefix = OutputPrefixes.tinkPrefix(idRequirement).toByteArray();
                    }
                    // Any other prefix length throws IllegalArgumentException; for example, a
                    // 4-byte prefix fails.
                    PrefixedAead prefixedAead = new PrefixedAead();
                    // The output prefix is either empty or five bytes long.
                    if (prefix.length == 0 || prefix.length == 5) {
                        return prefixedAead;
                    }
                    throw new IllegalArgumentException("identifier has an invalid length");
                }
                case 21: {
                    CtrHmacKey ctrHmacKey = (CtrHmacKey) key;
                    Object cipherSource = CtrCiphers.localCipher;
                    byte[] aesKey = ((ByteSequence) ctrHmacKey.aesKey.bytes).toByteArray();
                    CtrHmacParams params = ctrHmacKey.parameters;
                    int ivSize = params.ivSize;
                    // kind 21, AES-CTR with HMAC: the FIPS check runs before anything else, so in
                    // FIPS mode without BoringCrypto no key bytes are examined. KeyLengths then
                    // checks the AES key length.
                    if (!FipsPolicy.isCompatibleWithBoringCrypto(2)) {
                        throw new GeneralSecurityException("Can not use AES-CTR in FIPS-mode, as BoringCrypto module is not available.");
                    }
                    KeyLengths.validateAesKeySize(aesKey.length);
                    new SecretKeySpec(aesKey, "AES");
                    int blockSize = ((Cipher) CtrCiphers.localCipher.get()).getBlockSize();
                    // The IV must be at least 12 bytes and no longer than the cipher's block size.
                    // With AES's 16-byte block, sizes 12 to 16 pass, while 11 or 17 throw.
                    if (ivSize < 12 || ivSize > blockSize) {
                        throw new GeneralSecurityException("invalid IV size");
                    }
                    // The Mac algorithm name is HMAC followed by the hash type's string form.
                    String algorithm = "HMAC" + params.hashType;
                    byte[] hmacKey = ((ByteSequence) ctrHmacKey.hmacKey.bytes).toByteArray();
                    SecretKeySpec spec = new SecretKeySpec(hmacKey, "HMAC");
                    MessagingClient client = new MessagingClient(algorithm, spec);
                    int tagSize = params.tagSize;
                    // Tag sizes below 10 are rejected before the client's maxTagSize is consulted.
                    // A tag of 8 therefore fails with the too-small message, and one above
                    // maxTagSize fails with the too-big message.
                    if (tagSize < 10) {
                        throw new InvalidAlgorithmParameterException("tag size too small, need at least 10 bytes");
                    }
                    byte[] empty = new byte[0];
                    ThreadLocal localMac = (MacThreadLocal) client.localMac;
                    if (tagSize > client.maxTagSize) {
                        throw new InvalidAlgorithmParameterException("tag size too big");
                    }
                    ((Mac) localMac.get()).update(empty);
                    Arrays.copyOf(((Mac) localMac.get()).doFinal(), tagSize);
                    ctrHmacKey.outputPrefix.toByteArray();
                    return new CompositeAead();
                }
                case 22: {
                    // kind 22, AES-EAX: only a 16-byte tag is accepted. After that the IV must be
                    // 12 or 16 bytes and the AES key a valid length. The FIPS test runs both
                    // before and after the tag check.
                    EaxKey eaxKey = (EaxKey) key;
                    int eaxBlockSize = EaxAead.blockSize;
                    if (!FipsPolicy.isCompatible(1)) {
                        throw new GeneralSecurityException("Can not use AES-EAX in FIPS-mode.");
                    }
                    EaxParams params = eaxKey.parameters;
                    if (params.tagSize != 16) {
                        throw new GeneralSecurityException("AesEaxJce only supports 16 byte tag size, not " + params.tagSize);
                    }
                    byte[] keyBytes = ((ByteSequence) eaxKey.keyBytes.bytes).toByteArray();
                    int ivSize = params.ivSize;
                    eaxKey.outputPrefix.toByteArray();
                    EaxAead eaxAead = new EaxAead();
                    if (!FipsPolicy.isCompatible(1)) {
                        throw new GeneralSecurityException("Can not use AES-EAX in FIPS-mode.");
                    }
                    if (ivSize != 12 && ivSize != 16) {
                        throw new IllegalArgumentException("IV size should be either 12 or 16 bytes");
                    }
                    KeyLengths.validateAesKeySize(keyBytes.length);
                    new SecretKeySpec(keyBytes, "AES");
                    // A CMAC key of the same length is built from the same key bytes and passed to
                    // PrfChecks.verify, so key material rejected there also fails the EAX build.
                    CmacParams cmacParams = CmacParams.ofKeySize(keyBytes.length);
                    ByteSequence keySequence = ByteSequence.copyFrom(keyBytes);
                    PrfChecks.verify(CmacKeys.create(cmacParams, new SizedSecret(16, keySequence)));
                    return eaxAead;
                }
                case 23: {
                    GcmKey gcmKey = (GcmKey) key;
                    GcmParams params = gcmKey.parameters;
                    int ivSize = params.ivSize;
                    int tagSize = params.tagSize;
                    // kind 23: AES-GCM accepts only a 12-byte IV and a 16-byte tag, checked before
                    // the key bytes are read. For example, an IV size of 16 throws "Expected IV
                    // Size 12, got 16".
                    if (ivSize != 12) {
                        throw new GeneralSecurityException("Expected IV Size 12, got " + params.ivSize);
                    }
                    if (tagSize != 16) {
                        throw new GeneralSecurityException("Expected tag Size 16, got " + tagSize);
                    }
                    byte[] keyBytes = ((ByteSequence) gcmKey.keyBytes.bytes).toByteArray();
                    ByteSequence outputPrefix = gcmKey.outputPrefix;
                    CompositeAead compositeAead = new CompositeAead();
                    // The FIPS check runs only after the IV and tag checks, so a bad IV is
                    // reported even in FIPS mode without BoringCrypto.
                    if (!FipsPolicy.isCompatibleWithBoringCrypto(2)) {
                        throw new GeneralSecurityException("Can not use AES-GCM in FIPS-mode, as BoringCrypto module is not available.");
                    }
                    int ivLength = GcmSupport.ivLength;
                    KeyLengths.validateAesKeySize(keyBytes.length);
                    new SecretKeySpec(keyBytes, "AES");
                    outputPrefix.toByteArray();
                    return compositeAead;
                }
                case 24: {
                    GcmSivKey gcmSivKey = (GcmSivKey) key;
                    CipherHolder holder = GcmSivCiphers.localCipher;
                    byte[] probeInput = GcmSivAead.probeInput;
                    Cipher cipher;
                    try {
                        // kind 24: AES-GCM-SIV takes its cipher from a thread-local. A null
                        // cipher, or an IllegalStateException while getting it, becomes a
                        // GeneralSecurityException. A cipher that fails the isGcmSiv check instead
                        // throws an unchecked IllegalStateException.
                        cipher = (Cipher) GcmSivCiphers.localCipher.get();
                        if (cipher == null) {
                            throw new GeneralSecurityException("AES GCM SIV cipher is invalid.");
                        }
                    } catch (IllegalStateException e) {
                        throw new GeneralSecurityException("AES GCM SIV cipher is not available or is invalid.", e);
                    }
                    if (!GcmSivAead.isGcmSiv(cipher)) {
                        throw new IllegalStateException("Cipher does not implement AES GCM SIV.");
                    }
                    byte[] keyBytes = ((ByteSequence) gcmSivKey.keyBytes.bytes).toByteArray();
                    gcmSivKey.outputPrefix.toByteArray();
                    GcmSivAead gcmSivAead = new GcmSivAead();
                    KeyLengths.validateAesKeySize(keyBytes.length);
                    new SecretKeySpec(keyBytes, "AES");
                    return gcmSivAead;
                }
                case 25: {
                    ChaChaKey chaChaKey = (ChaChaKey) key;
                    // Without a platform ChaCha20 cipher the fallback implementation is used.
                    try {
                        // kind 25: this call only probes for a platform cipher. If it throws, the
                        // branch returns early after building a ChaChaFallback from the key bytes,
                        // without the FIPS check and explicit 32-byte check that follow.
                        ChaChaCipher.newCipher();
                    } catch (GeneralSecurityException e) {
                        byte[] keyBytes = ((ByteSequence) chaChaKey.keyBytes.bytes).toByteArray();
                        chaChaKey.outputPrefix.toByteArray();
                        CompositeAead compositeAead = new CompositeAead();
                        new ChaChaFallback(keyBytes, 0);
                        return compositeAead;
                    }
                    // On the platform path newCipher is called a second time, and an exception
                    // from this call is not caught by the probe, so it propagates.
                    Cipher cipher = ChaChaCipher.newCipher();
                    byte[] keyBytes = ((ByteSequence) chaChaKey.keyBytes.bytes).toByteArray();
                    chaChaKey.outputPrefix.toByteArray();
                    cipher.getProvider();
                    Object chaCha = new ChaChaCipher();
                    if (!FipsPolicy.isCompatible(1)) {
                        throw new GeneralSecurityException("Can not use ChaCha20Poly1305 in FIPS-mode.");
                    }
                    // ChaCha20 keys must be exactly 32 bytes; a 16- or 24-byte key throws
                    // InvalidKeyException.
                    if (keyBytes.length != 32) {
                        throw new InvalidKeyException("The key length in bytes must be 32.");
                    }
                    new SecretKeySpec(keyBytes, "ChaCha20");
                    return chaCha;
                }
                case 26:
                    ClientRegistry.lookup(((KmsKey) key).parameters.keyUri);
                    throw null;
                default:
                    ClientRegistry.lookup(((EnvelopeKey) key).parameters.kekUri);
                    throw null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Accepts only templates whose type URL names the KMS AEAD key type. Any other URL throws
     * IllegalArgumentException, not GeneralSecurityException, with the URL appended. An unparsable
     * value becomes a GeneralSecurityException that keeps the protobuf exception as its cause.
     */
    @Override
    public KeyParameters parseKey(SerializedKeyFormat format) throws GeneralSecurityException {
        HeartExchangeCancelListener heartExchangeCancelListener = (HeartExchangeCancelListener) format.template;
        if (heartExchangeCancelListener.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.KmsAeadKey")) {
            KmsKeyFormatProto keyFormat;
            try {
                keyFormat = KmsKeyFormatProto.parseFrom(heartExchangeCancelListener.getValue(), ExtensionRegistryLite.getEmptyRegistry());
            } catch (InvalidProtocolBufferException e) {
                throw new GeneralSecurityException("Parsing KmsAeadKeyFormat failed: ", e);
            }
            return new KmsParams(keyFormat.getKeyUri(), VariantConverter.fromPrefixType(heartExchangeCancelListener.getOutputPrefixType()));
        }
        throw new IllegalArgumentException("Wrong type URL in call to LegacyKmsAeadProtoSerialization.parseParameters: " + heartExchangeCancelListener.getTypeUrl());
    }

    /**
     * kinds 1, 2 and 3 each go to their own TransportRegistrar factory; every other kind goes to
     * FirebaseInstallationsRegistrar.
     */
    @Override
    public Object getComponents(ConsentFormFactory container) {
        switch (kind) {
            case 1:
                return TransportRegistrar.c(container);
            case 2:
                return TransportRegistrar.b(container);
            case 3:
                return TransportRegistrar.a(container);
            default:
                return FirebaseInstallationsRegistrar.a(container);
        }
    }

    /**
     * No kind is supported here, so every call throws IllegalStateException.
     */
    @Override
    public Object get() {
        switch (kind) {
            default:
                throw new IllegalStateException();
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts rethrowing a
        // checked exception. The RuntimeException return type lets callers write throw
        // sneakyThrow(...) so the path is seen as ending, though the method never returns
        // normally.
        throw (T) thrown;
    }
}
