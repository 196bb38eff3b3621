package com.evtatix.encryption.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric, as the app loads it: a native library loads into one class loader only. */
@RunWith(RobolectricTestRunner.class)
public class JNITest {
    @Test
    public void encodesReversiblyWithAndWithoutGzip() {
        JNI jni = JNI.getInstance();
        String text = "{\"status\":1,\"msg\":\"成功\"}";
        for (boolean gzip : new boolean[]{false, true}) {
            String encoded = jni.getEncrypt(text, gzip, 1);
            assertNotEquals(text, encoded);
            assertEquals(text, jni.getDecrypt(encoded, gzip, 1));
        }
        assertEquals("", jni.getDecrypt("not*base64", false, 1));
        assertEquals("", jni.getDecrypt(jni.getEncrypt(text, false, 1), true, 1));
    }

    @Test
    public void signatureCheckPassesNothing() {
        assertEquals(0, JNI.getInstance().verified(null));
    }
}
