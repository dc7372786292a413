/*
 * Stand-in for the host platform: the identity of an entity, made of segments.
 */
package com.ez.internal.id;

import java.util.Arrays;
import java.util.List;

public class EZEntityID {

	private final List<Object> segments;

	public EZEntityID(Object... segments) {
		this.segments = Arrays.asList(segments);
	}

	/**
	 * @return the first segment of that type, or null when there is none
	 */
	public <T> T getSegment(Class<T> type) {
		for (Object segment : segments) {
			if (type.isInstance(segment)) {
				return type.cast(segment);
			}
		}
		return null;
	}
}
