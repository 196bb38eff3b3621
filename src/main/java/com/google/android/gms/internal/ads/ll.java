/*
 * Schema for message types read and written in the protocol buffer MessageSet format, where each
 * item is a group holding a type id and the item's bytes. Each method works through two helpers:
 * the extension schema and the unknown-field schema. Hashing, equality, size and merging consult
 * extensions only when hasExtensions is set. The reader-based parser resolves type ids to
 * extensions through the registry and keeps unresolved items as unknown fields. The byte-array
 * parser stores every item as an unknown field, and the writer emits extensions before unknown
 * fields.
 */
package com.google.android.gms.internal.ads;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

final class ll<T> implements lv<T> {
    // Whether the message type carries extensions.
    private final boolean hasExtensions;
    // Schema for the message's extensions.
    private final ki<?> extensionSchema;
    // Message type this schema handles.
    private final zzbcu defaultInstance;
    // Schema for the message's unknown fields.
    private final mm<?, ?> unknownFieldSchema;

    private ll(mm<?, ?> unknownFieldsSchema, ki<?> extensionSchema, zzbcu messageType) {
        this.unknownFieldSchema = unknownFieldsSchema;
        this.hasExtensions = extensionSchema.a(messageType);
        this.extensionSchema = extensionSchema;
        this.defaultInstance = messageType;
    }

    static <T> ll<T> a(mm<?, ?> unknownFieldsSchema, ki<?> extensionSchema, zzbcu messageType) {
        return new ll<>(unknownFieldsSchema, extensionSchema, messageType);
    }

    @Override
    public final int a(T message) {
        // Example: with an unknown-field hash of 4 and an extension hash of 10, the result is 4 *
        // 53 + 10 = 222. Without extensions it is just 4.
        int i = this.unknownFieldSchema.b(message).hashCode();
        if (this.hasExtensions) {
            return (i * 53) + this.extensionSchema.a(message).hashCode();
        }
        return i;
    }

    @Override
    public final T a() {
        return (T) this.defaultInstance.zzadf().zzadj();
    }

    @Override
    public final void a(T message, lu reader, zzbbb extensionRegistry) throws IOException {
        mm<?, ?> unknownFieldSchema = this.unknownFieldSchema;
        ki<?> extensionSchema = this.extensionSchema;
        Object unknownFields = unknownFieldSchema.c(message);
        kl<?> extensions = extensionSchema.b(message);
        // The finally block writes unknownFields back into the message on every exit, including
        // the early return and any thrown parse error.
        try {
            boolean selected;
            do {
                if (reader.a() == Integer.MAX_VALUE) {
                    return;
                }
                int tag = reader.b();
                // A MessageSet item is a group (field 1) holding the type id (field 2) and the message bytes (field 3).
                if (tag == 11) {
                    // Tag 11 = (1 << 3) | 3, the start of a group for field 1. Inside it, tag 16 =
                    // (2 << 3) | 0 carries the varint type id, and tag 26 = (3 << 3) | 2 carries
                    // the length-delimited bytes.
                    zzbah rawBytes = null;
                    int typeId = 0;
                    Object extension = null;
                    while (reader.a() != Integer.MAX_VALUE) {
                        int innerTag = reader.b();
                        if (innerTag == 16) {
                            typeId = reader.o();
                            extension = extensionSchema.a(extensionRegistry, this.defaultInstance, typeId);
                            continue;
                        }
                        if (innerTag == 26) {
                            // If the type id came first and matched an extension, the bytes are
                            // parsed straight into it. Otherwise they wait in rawBytes until the
                            // group ends.
                            if (extension != null) {
                                extensionSchema.a(reader, extension, extensionRegistry, extensions);
                                continue;
                            }
                            rawBytes = reader.n();
                            continue;
                        }
                        // Any other inner field goes to reader.c(), and a false result leaves the
                        // inner loop.
                        if (!reader.c()) {
                            break;
                        }
                    }
                    // Tag 12 = (1 << 3) | 4 ends the group, and any other tag here throws.
                    if (reader.b() != 12) {
                        throw zzbbu.zzadp();
                    }
                    // Bytes that arrived before the type id are resolved now, either into the
                    // matching extension or, failing that, as unknown field typeId.
                    if (rawBytes != null) {
                        if (extension != null) {
                            extensionSchema.a(rawBytes, extension, extensionRegistry, extensions);
                        } else {
                            ((mm) unknownFieldSchema).a(unknownFields, typeId, rawBytes);
                        }
                    }
                } else {
                    // Outside a group, only wire type 2 fields are looked up as extensions, by
                    // field number tag >>> 3. Other wire types go to reader.c(), whose result
                    // decides whether reading goes on.
                    if ((tag & 7) != 2) {
                        selected = reader.c();
                        continue;
                    }
                    Object extension = extensionSchema.a(extensionRegistry, this.defaultInstance, tag >>> 3);
                    if (extension == null) {
                        selected = ((mm) unknownFieldSchema).a(unknownFields, reader);
                        continue;
                    }
                    extensionSchema.a(reader, extension, extensionRegistry, extensions);
                }
                selected = true;
            } while (selected);
        } finally {
            ((mm) unknownFieldSchema).b((Object) message, unknownFields);
        }
    }

    @Override
    public final void a(T message, mx writer) throws IOException {
        // Each extension must have MESSAGE type and return false from both zzada() and zzadb().
        // Any other entry throws IllegalStateException.
        Iterator iterator = this.extensionSchema.a(message).e();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            zzbbi key = (zzbbi) entry.getKey();
            if (key.zzacz() != zzbex.MESSAGE || key.zzada() || key.zzadb()) {
                throw new IllegalStateException("Found invalid MessageSet item.");
            } else if (entry instanceof ks) {
                writer.a(key.zzhq(), (Object) ((ks) entry).a().zzaav());
            } else {
                writer.a(key.zzhq(), entry.getValue());
            }
        }
        mm<?, ?> unknownFieldSchema = this.unknownFieldSchema;
        ((mm) unknownFieldSchema).b(unknownFieldSchema.b(message), writer);
    }

    @Override
    public final void a(T message, byte[] data, int begin, int end, js registers) throws IOException {
        zzbbo generatedMessage = (zzbbo) message;
        zzbef unknownFields = generatedMessage.zzdtt;
        // If the message still holds the object that zzbef.zzagc() returns, a new one from zzagd()
        // replaces it before any field is added.
        if (unknownFields == zzbef.zzagc()) {
            unknownFields = zzbef.zzagd();
            generatedMessage.zzdtt = unknownFields;
        }
        // This path never consults the extension schema. Wire type 2 fields go to jr.a together
        // with unknownFields, and other non-group fields go to jr.a without it.
        while (begin < end) {
            begin = jr.a(data, begin, registers);
            int tag = registers.a;
            if (tag != 11) {
                if ((tag & 7) == 2) {
                    begin = jr.a(tag, data, begin, end, unknownFields, registers);
                    continue;
                }
                begin = jr.a(tag, data, begin, end, registers);
                continue;
            }
            int typeId = 0;
            zzbah rawBytes = null;
            while (begin < end) {
                begin = jr.a(data, begin, registers);
                int innerTag = registers.a;
                int wireType = innerTag & 7;
                // Field 2 as a varint sets typeId, and field 3 as length-delimited data sets
                // rawBytes. A later occurrence overwrites an earlier one.
                switch (innerTag >>> 3) {
                    case 2:
                        if (wireType == 0) {
                            begin = jr.a(data, begin, registers);
                            typeId = registers.a;
                            continue;
                        }
                        break;
                    case 3:
                        if (wireType == 2) {
                            begin = jr.e(data, begin, registers);
                            rawBytes = (zzbah) registers.c;
                            continue;
                        }
                        break;
                    default:
                        break;
                }
                if (innerTag == 12) {
                    break;
                }
                begin = jr.a(innerTag, data, begin, end, registers);
            }
            if (rawBytes != null) {
                // Example: type id 5 with bytes B is stored under tag (5 << 3) | 2 = 42, as if B
                // were a length-delimited field 5.
                unknownFields.zzb((typeId << 3) | 2, rawBytes);
            }
        }
        // A final position past end means a field ran beyond the slice, which throws.
        if (begin != end) {
            throw zzbbu.zzadr();
        }
    }

    @Override
    public final boolean a(T first, T second) {
        if (this.unknownFieldSchema.b(first).equals(this.unknownFieldSchema.b(second))) {
            return !this.hasExtensions || this.extensionSchema.a(first).equals(this.extensionSchema.a(second));
        }
        else {
            return false;
        }
    }

    @Override
    public final int b(T message) {
        mm unknownFieldSchema = this.unknownFieldSchema;
        int size = unknownFieldSchema.e(unknownFieldSchema.b(message)) + 0;
        if (this.hasExtensions) {
            return size + this.extensionSchema.a(message).i();
        }
        return size;
    }

    @Override
    public final void b(T message, T message2) {
        lx.a(this.unknownFieldSchema, message, message2);
        if (this.hasExtensions) {
            lx.a(this.extensionSchema, message, message2);
        }
    }

    @Override
    public final void c(T message) {
        // Unlike hashing or merging, this always calls the extension schema, whatever
        // hasExtensions holds.
        this.unknownFieldSchema.d(message);
        this.extensionSchema.c(message);
    }

    @Override
    public final boolean d(T message) {
        // Decided by the extension set alone; unknown fields play no part.
        return this.extensionSchema.a(message).g();
    }
}
