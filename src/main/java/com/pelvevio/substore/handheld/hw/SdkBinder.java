package com.pelvevio.substore.handheld.hw;

import com.pelvevio.substore.handheld.settings.Param;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads and writes UHF settings on the reader's parameter operator.
 *
 * Everything goes through reflection by method name. A setting the device does not have
 * answers {@link #UNSUPPORTED} rather than throwing.
 */
public final class SdkBinder {

    private static final String OK = "MT_OK_ERR";

    private SdkBinder() {}

    /**
     * Reads one setting from the live module.
     *
     * @param target the device's UHF parameter operator, or null when it is absent
     */
    public static Value read(Object target, Param p) {
        if (target == null) {
            return UNSUPPORTED;
        }
        if (p.sdkGet == null) {
            // Write-only setting: supported when there is a setter.
            return find(target, p.sdkSet) == null ? UNSUPPORTED : WRITE_ONLY;
        }
        try {
            Method get = find(target, p.sdkGet);
            if (get == null) {
                return UNSUPPORTED;
            }
            Object out = p.index >= 0 ? get.invoke(target, p.index) : get.invoke(target);
            return convert(unwrap(out));
        } catch (Throwable e) {
            return UNSUPPORTED;
        }
    }

    /**
     * Writes one numeric setting.
     *
     * @return null when the reader accepted it, otherwise words fit to show the operator
     */
    public static String write(Object target, Param p, int value) {
        Object arg = (p.kind == Param.Kind.SWITCH && p.booleanArg) ? (value == 1) : value;
        return invokeSetter(target, p, arg);
    }

    /** Writes a text setting; same refusal convention as {@link #write}. */
    public static String writeText(Object target, Param p, String value) {
        return invokeSetter(target, p, value);
    }

    private static String invokeSetter(Object target, Param p, Object arg) {
        if (target == null) {
            return "This device does not have this setting.";
        }
        try {
            Method set = find(target, p.sdkSet);
            if (set == null) {
                return "This device does not have this setting.";
            }
            Object result = p.index >= 0 ? set.invoke(target, p.index, arg) : set.invoke(target, arg);
            return refusal(result);
        } catch (Throwable e) {
            return "The device refused this setting.";
        }
    }

    /** @param result a MT_ enum, or anything else, which counts as accepted */
    static String refusal(Object result) {
        if (result instanceof Enum && !OK.equals(((Enum<?>) result).name())) {
            return "The reader refused this setting (" + ((Enum<?>) result).name() + ").";
        }
        return null;
    }

    /**
     * Collapses a result with public {@code code} and {@code value} fields to its value,
     * throwing when the code is a refusal.
     */
    static Object unwrap(Object out) throws Exception {
        if (out == null) {
            return null;
        }
        Field code = field(out, "code");
        Field value = field(out, "value");
        if (code != null && value != null) {
            Object c = code.get(out);
            if (c instanceof Enum && !OK.equals(((Enum<?>) c).name())) {
                throw new IllegalStateException("refused");
            }
            return value.get(out);
        }
        return out;
    }

    /** Maps a value read from the device to a {@link Value}. */
    static Value convert(Object v) {
        if (v == null) {
            return UNSUPPORTED;
        }
        if (v instanceof Boolean) {
            return new Value(true, ((Boolean) v) ? 1 : 0, null);
        }
        if (v instanceof Number) {
            return new Value(true, ((Number) v).intValue(), String.valueOf(v));
        }
        if (v instanceof Enum) {
            return new Value(true, ((Enum<?>) v).ordinal(), ((Enum<?>) v).name());
        }
        String text = String.valueOf(v);
        Integer asInt = null;
        try {
            asInt = Integer.parseInt(text.trim());
        } catch (NumberFormatException ignored) {
            // text only
        }
        return new Value(true, asInt, text);
    }

    /** The first public method with the given name, or null. */
    static Method find(Object target, String name) {
        if (name == null) {
            return null;
        }
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        return null;
    }

    private static Field field(Object o, String name) {
        try {
            return o.getClass().getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /** A read result. {@code supported=false} means the device/firmware can't do it. */
    public static final class Value {

        public final boolean supported;
        /** null for text that is not a number or for write-only params. */
        public final Integer number;
        /** null for switches and write-only params. */
        public final String text;

        Value(boolean supported, Integer number, String text) {
            this.supported = supported;
            this.number = number;
            this.text = text;
        }

        public static Value of(int number) {
            return new Value(true, number, String.valueOf(number));
        }
    }

    /** The param can be written but not read back. */
    static final Value WRITE_ONLY = new Value(true, null, null);

    static final Value UNSUPPORTED = new Value(false, null, null);
}
