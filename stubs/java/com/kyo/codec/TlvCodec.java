package com.kyo.codec;

import com.kyo.codec.annotation.TLV;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the TLV codec library's wire format, shared by {@link HttpUtil} and the stand-in
 * server (stubs/java/standin). The schema is the bean class: its {@link TLV} fields, superclasses
 * included; fields without the annotation and static fields are not sent.
 *
 * <pre>
 * message := field*
 * field   := tag:int32, length:int32, value:byte[length]         (big-endian)
 * value, by the Java type of the field:
 *   Byte/byte 1 byte, Boolean/boolean 1 byte (0/1), Short 2, Integer/int 4, Long/long 8,
 *   Float 4, Double/double 8 (IEEE 754), String UTF-8, bean a nested message,
 *   T[] item*, item := length:int32 (-1 for a null element), element value
 * </pre>
 * Null fields are left out; a decoded bean starts from its no-argument constructor, so absent
 * fields keep their initial values; unknown tags are skipped.
 */
public final class TlvCodec {

	private static final Map<Class<?>, Map<Integer, Field>> SCHEMAS = new ConcurrentHashMap<Class<?>, Map<Integer, Field>>();

	private TlvCodec() {
	}

	public static byte[] encode(Object bean) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			writeBean(new DataOutputStream(bytes), bean);
		} catch (IOException | IllegalAccessException e) {
			throw new IllegalArgumentException("cannot encode " + bean.getClass().getName(), e);
		}
		return bytes.toByteArray();
	}

	public static <T> T decode(byte[] data, Class<T> type) {
		try {
			return readBean(ByteBuffer.wrap(data), type);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IllegalArgumentException("cannot decode " + type.getName(), e);
		}
	}

	/** The tagged fields of a class and its superclasses, by tag. */
	static Map<Integer, Field> schema(Class<?> type) {
		Map<Integer, Field> fields = SCHEMAS.get(type);
		if (fields == null) {
			fields = new HashMap<Integer, Field>();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					TLV tlv = f.getAnnotation(TLV.class);
					if (tlv == null || Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					if (fields.containsKey(tlv.tag())) {
						throw new IllegalStateException("tag " + tlv.tag() + " twice in " + type.getName());
					}
					f.setAccessible(true);
					fields.put(tlv.tag(), f);
				}
			}
			SCHEMAS.put(type, fields);
		}
		return fields;
	}

	private static void writeBean(DataOutputStream out, Object bean) throws IOException, IllegalAccessException {
		for (Map.Entry<Integer, Field> e : schema(bean.getClass()).entrySet()) {
			Object value = e.getValue().get(bean);
			if (value == null) {
				continue;
			}
			byte[] bytes = valueBytes(value);
			out.writeInt(e.getKey());
			out.writeInt(bytes.length);
			out.write(bytes);
		}
	}

	private static byte[] valueBytes(Object value) throws IOException, IllegalAccessException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (value instanceof String) {
			out.write(((String) value).getBytes(StandardCharsets.UTF_8));
		} else if (value instanceof Byte) {
			out.writeByte((Byte) value);
		} else if (value instanceof Boolean) {
			out.writeByte((Boolean) value ? 1 : 0);
		} else if (value instanceof Short) {
			out.writeShort((Short) value);
		} else if (value instanceof Integer) {
			out.writeInt((Integer) value);
		} else if (value instanceof Long) {
			out.writeLong((Long) value);
		} else if (value instanceof Float) {
			out.writeFloat((Float) value);
		} else if (value instanceof Double) {
			out.writeDouble((Double) value);
		} else if (value.getClass().isArray()) {
			int n = Array.getLength(value);
			for (int i = 0; i < n; i++) {
				Object item = Array.get(value, i);
				if (item == null) {
					out.writeInt(-1);
				} else {
					byte[] b = valueBytes(item);
					out.writeInt(b.length);
					out.write(b);
				}
			}
		} else {
			writeBean(out, value);
		}
		return bytes.toByteArray();
	}

	private static <T> T readBean(ByteBuffer in, Class<T> type) throws ReflectiveOperationException {
		Constructor<T> ctor = type.getDeclaredConstructor();
		ctor.setAccessible(true);
		T bean = ctor.newInstance();
		Map<Integer, Field> fields = schema(type);
		while (in.hasRemaining()) {
			int tag = in.getInt();
			ByteBuffer value = slice(in, in.getInt());
			Field f = fields.get(tag);
			if (f != null) {
				f.set(bean, readValue(value, f.getType()));
			}
		}
		return bean;
	}

	private static Object readValue(ByteBuffer in, Class<?> type) throws ReflectiveOperationException {
		if (type == String.class) {
			byte[] b = new byte[in.remaining()];
			in.get(b);
			return new String(b, StandardCharsets.UTF_8);
		} else if (type == Byte.class || type == byte.class) {
			return in.get();
		} else if (type == Boolean.class || type == boolean.class) {
			return in.get() != 0;
		} else if (type == Short.class || type == short.class) {
			return in.getShort();
		} else if (type == Integer.class || type == int.class) {
			return in.getInt();
		} else if (type == Long.class || type == long.class) {
			return in.getLong();
		} else if (type == Float.class || type == float.class) {
			return in.getFloat();
		} else if (type == Double.class || type == double.class) {
			return in.getDouble();
		} else if (type.isArray()) {
			java.util.List<Object> items = new java.util.ArrayList<Object>();
			while (in.hasRemaining()) {
				int length = in.getInt();
				items.add(length < 0 ? null : readValue(slice(in, length), type.getComponentType()));
			}
			Object array = Array.newInstance(type.getComponentType(), items.size());
			for (int i = 0; i < items.size(); i++) {
				Array.set(array, i, items.get(i));
			}
			return array;
		}
		return readBean(in, type);
	}

	/** The next length bytes as a buffer of their own; the source moves past them. */
	private static ByteBuffer slice(ByteBuffer in, int length) {
		if (length < 0 || length > in.remaining()) {
			throw new IllegalArgumentException("bad length " + length);
		}
		ByteBuffer part = in.slice();
		part.limit(length);
		in.position(in.position() + length);
		return part;
	}
}
