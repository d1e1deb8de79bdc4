/*
 * Implements many unrelated callback interfaces in one class, with the int type chosen at
 * construction deciding what get returns and whether toString gives a fixed name. Other members do
 * fixed work of their own: packing six-bit character runs into codewords, blending pairs of 16-bit
 * samples, copying a stream through a pooled buffer, mapping numbers to population types and
 * creating dependent components. Several members do nothing or return null.
 */
package app.drawing;

import ads.util.SampleMixer;

import dramerex.d72;

import android.util.Log;

import app.tasks.FlagSupplier;
import app.tasks.ValueResolver;

import barcode.EncodingState;
import barcode.SymbolEncoder;

import com.google.android.gms.internal.measurement.A3_2;
import com.google.android.gms.internal.measurement.C3_2;
import com.google.android.gms.internal.measurement.Q2;
import com.google.android.gms.internal.measurement.R3_2;
import com.google.android.gms.internal.measurement.S2_2;
import com.google.android.gms.internal.measurement.T3_2;
import com.google.android.gms.internal.measurement.X3_2;
import com.google.android.gms.internal.measurement.Z3_2;
import com.google.android.gms.internal.measurement.b3_2;
import com.google.android.gms.internal.measurement.d3_2;
import com.google.android.gms.internal.measurement.e4_2;
import com.google.android.gms.internal.measurement.g4_2;

import components.ComponentFactory;

import core.ConsentFormFactory;

import crypto.FipsSupport;

import encoding.StreamWriter;

import events.EventSink;

import helpers.EncodingHelper;

import identity.IdSource;

import io.reactivex.rxjava3.functions.Consumer;

import lifecycle.Lifecycle;
import lifecycle.LifecycleListener;

import modules.Dependency;
import modules.DependentComponent;

import pools.BufferPool;

import proto.EnumLookup;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ShortBuffer;
import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.spec.SecretKeySpec;

public class SharedConsumer implements EnumLookup, EventSink, SymbolEncoder, Lifecycle,
        StreamWriter, ValueResolver, FlagSupplier, SampleMixer, ComponentFactory, Consumer, IdSource {

    public static SharedConsumer instance;

    /**
     * Selects the branch taken by get and toString, and stays fixed for the life of the instance.
     */
    public final int type;

    public SharedConsumer(int type) {
        this.type = type;
    }

    // Packs up to four 6-bit values into up to three bytes.
    public static String packSixBitGroup(StringBuilder buffer) {
        int totalLength = buffer.length();
        if (totalLength == 0) {
            throw new IllegalStateException("StringBuilder must not be empty");
        }

        // Missing positions count as zero, so a short group packs as if it were padded with zeros.
        char c0 = buffer.charAt(0);
        char c1 = totalLength >= 2 ? buffer.charAt(1) : 0;
        char c2 = totalLength >= 3 ? buffer.charAt(2) : 0;
        char c3 = totalLength >= 4 ? buffer.charAt(3) : 0;

        // Worked example: values 1, 2, 3, 4 give 262144 + 8192 + 192 + 4 = 270532, which splits
        // into the bytes 4, 32 and 196.
        int value = (c0 << 18) + (c1 << 12) + (c2 << 6) + c3;
        char byte1 = (char) ((value >> 16) & 0xFF);
        char byte2 = (char) ((value >> 8) & 0xFF);
        char byte3 = (char) (value & 0xFF);

        StringBuilder result = new StringBuilder(3);
        result.append(byte1);
        // Output length follows input length: one char gives one byte, two give two, and three or
        // four give three. Characters past the fourth are ignored.
        if (totalLength >= 2) {
            result.append(byte2);
        }
        if (totalLength >= 3) {
            result.append(byte3);
        }

        return result.toString();
    }

    @Override
    public String resolve(String clientEventId, String groupId) {
        return null;
    }

    @Override
    public Object findByNumber(int reasonCode) {
        d72 populationType = d72.a(reasonCode);
        // When the lookup returns null for an unknown code, USER_POPULATION_UNSPECIFIED is
        // returned in its place, so the result is never null.
        return populationType == null ? d72.USER_POPULATION_UNSPECIFIED : populationType;
    }

    @Override
    public void accept(Object o) {
    }

    @Override
    public void perform() {
    }

    @Override
    public void addListener(LifecycleListener segmentRequest) {
        // The listener is started at once and is not stored anywhere.
        segmentRequest.onStart();
    }

    @Override
    public void encode(EncodingState dest) {
        String input = dest.message;
        StringBuilder encoded = dest.codewords;
        StringBuilder chunk = new StringBuilder();

        // Reads characters while input remains, collecting them as six-bit values in chunk. Each
        // full group of four is packed into three codeword bytes.
        while (dest.hasMore()) {
            int c = dest.current();
            // Values 32–63 are kept as they are and 64–94 are shifted down to 0–30, so every
            // accepted value fits in six bits; for example 'A' (65) becomes 1.
            if (c >= 32 && c <= 63) {
                chunk.append((char) c);
            } else if (c >= 64 && c <= 94) {
                int adjusted = c - 64;
                chunk.append((char) adjusted);
            } else {
                // A character outside 32–94 ends encoding here.
                EncodingHelper.illegalCharacter((char) c);
                throw null;
            }
            // position advances only after a character has been accepted.
            dest.position++;

            if (chunk.length() < 4) {
                continue;
            }

            String packed = packSixBitGroup(chunk);
            encoded.append(packed);
            chunk.delete(0, 4);

            // After each packed group the mode is set to 0 and the loop stops, unless lookAhead
            // reports 4 from the new position.
            if (EncodingHelper.lookAhead(input, dest.position, 4) != 4) {
                dest.mode = 0;
                break;
            }
        }

        // Appends the value 31 after any leftover characters, so chunk now holds 1 to 4 entries,
        // and filled minus 1 of them are data characters.
        chunk.append((char) 31);
        int filled;

        try {
            filled = chunk.length();
            if (filled == 0) return;

            // With no leftover data, the symbol is sized for the codewords written so far, and for
            // one more if the characters remaining exceed the free space. For example, capacity
            // 10, 8 codewords and 2 characters remaining give a free space of 2, so the method
            // returns without writing.
            if (filled == 1) {
                dest.updateSymbol(encoded.length());
                int freeSpace = dest.symbol.capacity - encoded.length();
                // Characters counted by trailingSkip at the end of the input are excluded from
                // what remains.
                int remaining = input.length() - dest.trailingSkip - dest.position;

                if (remaining > freeSpace) {
                    dest.updateSymbol(encoded.length() + 1);
                    freeSpace = dest.symbol.capacity - encoded.length();
                }

                if (remaining <= freeSpace && freeSpace <= 2) {
                    return;
                }
            }

            if (filled > 4) throw new IllegalStateException("Count must not exceed 4");

            int valueChars = filled - 1;
            String packedLast = packSixBitGroup(chunk);

            // allASCII starts true only when the input is exhausted and at most two data
            // characters are left over.
            boolean allASCII = !dest.hasMore() && valueChars <= 2;

            // For one or two leftover characters the symbol is first sized for that many extra
            // codewords. If at least three then remain free, it is resized to fit the packed group
            // and the group is kept.
            if (valueChars <= 2) {
                dest.updateSymbol(encoded.length() + valueChars);
                boolean fits = dest.symbol.capacity - encoded.length() >= 3;
                if (fits) {
                    dest.updateSymbol(encoded.length() + packedLast.length());
                    allASCII = false;
                }
            }

            // Otherwise the leftover characters are not written: the symbol choice is cleared and
            // position moves back by valueChars, leaving them unconsumed. For example, two
            // trailing characters without room for three codewords move position back by 2.
            if (allASCII) {
                dest.symbol = null;
                dest.position -= valueChars;
            } else {
                // Three leftover characters are always appended here. One or two are appended when
                // room was found or when input still remains.
                encoded.append(packedLast);
            }
        } finally {
            // Runs on every exit from the try block, including the early returns.
            dest.mode = 0;
        }
    }

    @Override
    public void put(int arrayLength, Object value) {

    }

    @Override
    public void mix(ShortBuffer input, ShortBuffer output) {
        // Each output sample uses two input samples, so the count is capped by half of the
        // remaining input and by the free output space.
        int limit = Math.min(input.remaining() / 2, output.remaining());
        for (int i = 0; i < limit; i++) {
            // Shifts each signed sample into the range 0–65535 so the blend works on unsigned
            // values; output is shifted back by the same amount.
            int n1 = 32768 + input.get();
            int n2 = 32768 + input.get();
            output.put((short) (-32768 + approximateMultiplication(n1, n2)));
        }
    }

    private int approximateMultiplication(int acute_angle, int turn_angle) {
        int sum;
        // When both inputs are in the upper half, it uses the form 2(a+b) − ab/32768 − 65535;
        // otherwise it uses a·b/32768. For example, a = b = 16384 gives 8192.
        if (acute_angle >= 32768 && turn_angle >= 32768) {
            // The product of two values up to 65535 can exceed the int range, so it is computed in
            // long.
            sum = 2 * (acute_angle + turn_angle) - (int) ((long) acute_angle * turn_angle / 32768) - 65535;
        } else {
            sum = acute_angle * turn_angle / 32768;
        }
        // A result of exactly 65536 is clamped to 65535, so after the shift back it maps to 32767
        // instead of wrapping.
        if (sum == 65536)
            sum = 65535;
        return sum;
    }

    @Override
    public boolean write(final Object data, final BufferedOutputStream bufferedOutputStream) {
        // data must be an InputStream. Any other type throws ClassCastException before a buffer is
        // borrowed. Neither stream is closed here.
        final InputStream inputStream = (InputStream) data;
        final byte[] obtainBuffer = BufferPool.SHARED.acquire();
        try {
            int read;
            while ((read = inputStream.read(obtainBuffer)) != -1) {
                bufferedOutputStream.write(obtainBuffer, 0, read);
            }
            return true;
        } catch (IOException ex) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", ex);
            }
            return false;
        } finally {
            // The pooled buffer is returned on both success and failure.
            BufferPool.SHARED.release(obtainBuffer);
        }
    }

    public SharedConsumer(byte[] key, Provider provider) throws GeneralSecurityException {
        this.type = 26;

        // Throws GeneralSecurityException unless FipsSupport.isCompatible(1) holds. The type is
        // always set to 26.
        if (!FipsSupport.isCompatible(1)) {
            throw new GeneralSecurityException("Cannot use AES-CMAC in FIPS-mode, as BoringCrypto module is not available");
        }

        // SecretKeySpec throws IllegalArgumentException on a null or empty key.
        new SecretKeySpec(key, "AES");
    }

    @Override
    public Object get() {
        // Each case first calls get on one static field, then reads and unboxes one value. The
        // result is Boolean for 8, 17–20 and the default case, Long for 9, 10, 12, 13 and 15,
        // Integer for 11 (narrowed from long, so values beyond the int range wrap), and String for
        // 14 and 16. Any other type, including 26–28, takes the default branch.
        switch (type) {
            case 8: {b3_2.b.get(); return ((Boolean) d3_2.a.a()).booleanValue();}
            case 9: {Q2.b.get(); return ((Long) S2_2.w.a()).longValue();}
            case 10: {Q2.b.get(); return ((Long) S2_2.A.a()).longValue();}
            case 11: {Q2.b.get(); return (int) ((Long) S2_2.p.a()).longValue();}
            case 12: {R3_2.b.get(); return ((Long) T3_2.b.a()).longValue();}
            case 13: {Q2.b.get(); return ((Long) S2_2.G.a()).longValue();}
            case 14: {Q2.b.get(); return (String) S2_2.B.a();}
            case 15: {Q2.b.get(); return ((Long) S2_2.C.a()).longValue();}
            case 16: {Q2.b.get(); return (String) S2_2.e.a();}
            case 17: {e4_2.b.get(); return ((Boolean) g4_2.c.a()).booleanValue();}
            case 18: {e4_2.b.get(); return ((Boolean) g4_2.d.a()).booleanValue();}
            case 19: {X3_2.b.get(); return ((Boolean) Z3_2.g.a()).booleanValue();}
            case 20: {X3_2.b.get(); return ((Boolean) Z3_2.a.a()).booleanValue();}
            default: {A3_2.b.get(); return ((Boolean) C3_2.a.a()).booleanValue();}
        }
    }

    @Override
    public Object create(ConsentFormFactory container) {
        // Builds a new DependentComponent on each call from the Dependency instance the container
        // supplies.
        return new DependentComponent(container.get(Dependency.class));
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public String toString() {
        // Only type 27 gets a fixed name. Every other type falls back to Object's default
        // class-and-hash form.
        switch (type) {
            case 27:
                return "EmptyConsumer";
            default:
                return super.toString();
        }
    }
}
