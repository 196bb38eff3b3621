// Stand-in: the package-private protobuf-lite types of Google's ads SDK that ll.java (a MessageSet schema) uses.
// Only the members ll calls; none of the SDK is rebuilt here.
package com.google.android.gms.internal.ads;

import java.io.IOException;
import java.util.Iterator;

interface lv<T> {
    T a();
    boolean a(T first, T second);
    int a(T message);
    void b(T message, T other);
    void a(T message, mx writer) throws IOException;
    void a(T message, lu reader, zzbbb registry) throws IOException;
    void a(T message, byte[] data, int begin, int end, js registers) throws IOException;
    void c(T message);
    boolean d(T message);
    int b(T message);
}

abstract class mm<UT, UB> {
    abstract UT b(Object message);
    abstract UB c(Object message);
    abstract void b(Object message, UB fields);
    abstract void a(UB builder, int typeId, zzbah bytes);
    abstract boolean a(UB builder, lu reader) throws IOException;
    abstract void b(UT fields, mx writer) throws IOException;
    abstract int e(UT fields);
    abstract void d(Object message);
}

abstract class ki<F> {
    abstract boolean a(zzbcu defaultInstance);
    abstract kl<F> a(Object message);
    abstract kl<F> b(Object message);
    abstract Object a(zzbbb registry, zzbcu defaultInstance, int number);
    abstract void a(lu reader, Object extension, zzbbb registry, kl<?> extensions) throws IOException;
    abstract void a(zzbah bytes, Object extension, zzbbb registry, kl<?> extensions) throws IOException;
    abstract void c(Object message);
}

abstract class kl<F> {
    abstract Iterator<?> e();
    abstract boolean g();
    abstract int i();
}

abstract class lu {
    abstract int a() throws IOException;
    abstract int b() throws IOException;
    abstract boolean c() throws IOException;
    abstract zzbah n() throws IOException;
    abstract int o() throws IOException;
}

abstract class mx {
    abstract void a(int fieldNumber, Object value) throws IOException;
}

final class js {
    int a;
    Object c;
}

final class jr {
    static int a(byte[] data, int pos, js registers) throws IOException {
        throw new UnsupportedOperationException();
    }

    static int e(byte[] data, int pos, js registers) throws IOException {
        throw new UnsupportedOperationException();
    }

    static int a(int tag, byte[] data, int pos, int end, js registers) throws IOException {
        throw new UnsupportedOperationException();
    }

    static int a(int tag, byte[] data, int pos, int end, zzbef unknownFields, js registers) throws IOException {
        throw new UnsupportedOperationException();
    }
}

final class lx {
    static <T, UT, UB> void a(mm<UT, UB> schema, T first, T second) {
        throw new UnsupportedOperationException();
    }

    static <T, F> void a(ki<F> schema, T first, T second) {
        throw new UnsupportedOperationException();
    }
}

abstract class zzbcu {
    abstract zzbcv zzadf();
}

abstract class zzbcv {
    abstract Object zzadj();
}

abstract class zzbbb {
}

abstract class zzbah {
}

class zzbbu extends IOException {
    static zzbbu zzadp() {
        return new zzbbu();
    }

    static zzbbu zzadr() {
        return new zzbbu();
    }
}

abstract class zzbbo {
    zzbef zzdtt;
}

class zzbef {
    private static final zzbef DEFAULT = new zzbef();

    static zzbef zzagc() {
        return DEFAULT;
    }

    static zzbef zzagd() {
        return new zzbef();
    }

    void zzb(int tag, Object value) {
        throw new UnsupportedOperationException();
    }
}

abstract class zzbbi {
    abstract zzbex zzacz();
    abstract boolean zzada();
    abstract boolean zzadb();
    abstract int zzhq();
}

enum zzbex {
    MESSAGE
}

abstract class ks implements java.util.Map.Entry<Object, Object> {
    abstract kt a();
}

abstract class kt {
    abstract Object zzaav();
}
