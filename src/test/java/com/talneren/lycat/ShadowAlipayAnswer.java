package com.talneren.lycat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.Map;
import java.util.function.Supplier;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The answer of Alipay's PayTask.payV2 as the tests see it (named in robolectric.properties).
 * Robolectric cannot instrument PayTask itself (ASM fails on its frames), so this shadows the SDK
 * class through which payV2 turns every result into its Map: the SDK's own answer passes, unless a
 * test has set its own (MemberTest clears it after each test).
 */
@Implements(className = "com.alipay.sdk.m.y.o", isInAndroidSdk = false)
public class ShadowAlipayAnswer {
    static Supplier<Map<String, String>> answer;

    @Implementation
    protected static Map<String, String> a(com.alipay.sdk.m.w.a request, String result) {
        if (answer != null) {
            return answer.get();
        }
        return reflector(Sdk.class).a(request, result);
    }

    @ForType(className = "com.alipay.sdk.m.y.o")
    interface Sdk {
        @Static
        @Direct
        Map<String, String> a(com.alipay.sdk.m.w.a request, String result);
    }
}
