/*
 * Provides a shared encoder for the messaging client event extension field, created once when the
 * class loads.
 */
package app.messaging;

import app.encoding.EncoderOutput;
import app.encoding.EventField;
import app.encoding.ValueEncoder;

public final class MessagingClientEventExtensionEncoder implements ValueEncoder {
    public static final MessagingClientEventExtensionEncoder instance;

    static {
        instance = new MessagingClientEventExtensionEncoder();
        EventField.of("messagingClientEventExtension");
    }

    @Override
    public final void encode(Object object, Object receiver) {
        // Only a null value passes the type check; encoding always fails.
        if (object == null) {
            EncoderOutput output = (EncoderOutput) receiver;
            // throw null raises a NullPointerException, so nothing reaches the output.
            throw null;
        }
        throw new ClassCastException();
    }
}
