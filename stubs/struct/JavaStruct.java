// Stand-in for the JavaStruct library: packs @StructClass objects to bytes and back by reflection (fields in @StructField order, no padding).
package struct;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaStruct {

    /**
     * The byte order of unpack(Object, byte[]): the camera's replies that DeviceService reads with it
     * are little-endian, and every other call in the tree names LITTLE_ENDIAN.
     */
    private static final ByteOrder DEFAULT_ORDER = ByteOrder.LITTLE_ENDIAN;

    private JavaStruct() {
    }

    public static byte[] pack(Object object, ByteOrder order) throws StructException {
        if (object == null) {
            throw new StructException("nothing to pack");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(object, out, order);
        return out.toByteArray();
    }

    public static void unpack(Object object, byte[] data) throws StructException {
        // Unlike the JavaStruct library, whose unpack without a byte order reads big-endian, this
        // stub reads little-endian.
        unpack(object, data, DEFAULT_ORDER);
    }

    /**
     * Fills object from data in field order. On short data the fields read so far keep their new
     * values and StructException is thrown; bytes left over are ignored.
     */
    public static void unpack(Object object, byte[] data, ByteOrder order) throws StructException {
        if (object == null || data == null) {
            throw new StructException("nothing to unpack");
        }
        try {
            read(object, ByteBuffer.wrap(data).order(order));
        } catch (BufferUnderflowException e) {
            throw new StructException(data.length + " bytes are too few for " + object.getClass().getName(), e);
        }
    }

    private static List<Field> fields(Class<?> type) throws StructException {
        if (type.getAnnotation(StructClass.class) == null) {
            throw new StructException(type.getName() + " is not a @StructClass");
        }
        List<Field> list = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.getAnnotation(StructField.class) != null) {
                field.setAccessible(true);
                list.add(field);
            }
        }
        Collections.sort(list, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return Integer.compare(a.getAnnotation(StructField.class).order(), b.getAnnotation(StructField.class).order());
            }
        });
        return list;
    }

    private static void write(Object object, ByteArrayOutputStream out, ByteOrder order) throws StructException {
        for (Field field : fields(object.getClass())) {
            Class<?> type = field.getType();
            Object value = get(field, object);
            if (type.isArray()) {
                if (value == null) {
                    continue;
                }
                int length = Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    writeValue(type.getComponentType(), Array.get(value, i), out, order, field);
                }
            } else {
                writeValue(type, value, out, order, field);
            }
        }
    }

    private static void writeValue(Class<?> type, Object value, ByteArrayOutputStream out, ByteOrder order, Field field) throws StructException {
        if (value == null) {
            throw new StructException("null in " + field.getDeclaringClass().getName() + "." + field.getName());
        }
        if (!type.isPrimitive()) {
            write(value, out, order);
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocate(8).order(order);
        if (type == byte.class) {
            buffer.put((Byte) value);
        } else if (type == boolean.class) {
            buffer.put((byte) ((Boolean) value ? 1 : 0));
        } else if (type == short.class) {
            buffer.putShort((Short) value);
        } else if (type == char.class) {
            buffer.putChar((Character) value);
        } else if (type == int.class) {
            buffer.putInt((Integer) value);
        } else if (type == float.class) {
            buffer.putFloat((Float) value);
        } else if (type == long.class) {
            buffer.putLong((Long) value);
        } else {
            buffer.putDouble((Double) value);
        }
        out.write(buffer.array(), 0, buffer.position());
    }

    private static void read(Object object, ByteBuffer in) throws StructException {
        Map<String, Integer> lengths = new HashMap<>();
        for (Field field : fields(object.getClass())) {
            Class<?> type = field.getType();
            if (type.isArray()) {
                Object array = get(field, object);
                Integer length = lengths.get(field.getName());
                if (length != null) {
                    if (length < 0) {
                        throw new StructException("negative length " + length + " for " + field.getName());
                    }
                    array = Array.newInstance(type.getComponentType(), length);
                    set(field, object, array);
                }
                if (array == null) {
                    continue;
                }
                int n = Array.getLength(array);
                for (int i = 0; i < n; i++) {
                    Array.set(array, i, readValue(type.getComponentType(), Array.get(array, i), in));
                }
            } else {
                Object value = readValue(type, get(field, object), in);
                set(field, object, value);
                ArrayLengthMarker marker = field.getAnnotation(ArrayLengthMarker.class);
                if (marker != null) {
                    lengths.put(marker.fieldName(), ((Number) value).intValue());
                }
            }
        }
    }

    private static Object readValue(Class<?> type, Object current, ByteBuffer in) throws StructException {
        if (type == byte.class) {
            return in.get();
        } else if (type == boolean.class) {
            return in.get() != 0;
        } else if (type == short.class) {
            return in.getShort();
        } else if (type == char.class) {
            return in.getChar();
        } else if (type == int.class) {
            return in.getInt();
        } else if (type == float.class) {
            return in.getFloat();
        } else if (type == long.class) {
            return in.getLong();
        } else if (type == double.class) {
            return in.getDouble();
        }
        Object target = current != null ? current : newInstance(type);
        read(target, in);
        return target;
    }

    private static Object newInstance(Class<?> type) throws StructException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new StructException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    private static Object get(Field field, Object object) throws StructException {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new StructException("cannot read " + field.getName(), e);
        }
    }

    private static void set(Field field, Object object, Object value) throws StructException {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new StructException("cannot write " + field.getName(), e);
        }
    }
}
