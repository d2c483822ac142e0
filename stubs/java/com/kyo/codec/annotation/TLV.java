package com.kyo.codec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the TLV codec library's field annotation: marks a bean field as sent on the wire
 * under {@code tag}. Tags are unique within one class (superclass fields included).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TLV {
	int tag();
}
