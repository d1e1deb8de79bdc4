/*
 * Encodes a client event extension by writing its one client event under a field carrying tag
 * number 1. The field key is built once when the class loads and is shared by every encode call.
 */
package app.messaging;

import app.collections.MapUtils;
import app.encoding.EncoderOutput;
import app.encoding.EventField;
import app.encoding.ValueEncoder;
import app.events.ClientEventExtension;
import app.proto.FieldTag;
import app.proto.FieldTagValue;

import java.io.IOException;
import java.util.HashMap;

public final class MessagingClientEventEncoder implements ValueEncoder {
    public static final MessagingClientEventEncoder instance;
    public static final EventField messagingClientEventKey;

    static {
        instance = new MessagingClientEventEncoder();
        // Builds the annotation map that tags the messagingClientEvent field with number 1.
        HashMap map = MapUtils.mapOf(FieldTag.class, new FieldTagValue(1));
        messagingClientEventKey = new EventField("messagingClientEvent", MapUtils.copyOf(map));
    }

    @Override
    public final void encode(Object object, Object receiver) throws IOException {
        // A value of any other type fails here with ClassCastException before anything is written.
        ClientEventExtension extension = (ClientEventExtension) object;
        ((EncoderOutput) receiver).write(messagingClientEventKey, extension.clientEvent);
    }
}
