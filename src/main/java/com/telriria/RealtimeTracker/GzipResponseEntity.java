/*
 * Wraps an HTTP entity so that its content is read through a GZIPInputStream, which decompresses a
 * gzip-encoded body as it is read.
 */
package com.telriria.RealtimeTracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

class GzipResponseEntity extends HttpEntityWrapper {

	public GzipResponseEntity(HttpEntity entity) {
		super(entity);
	}

	@Override
	public InputStream getContent() throws IOException {
		return new GZIPInputStream(wrappedEntity.getContent());

	}


	/**
	 * Returns -1 (length unknown) because the decompressed length differs from the length of the
	 * compressed body.
	 */
	@Override
	public long getContentLength() {
		return -1;
	}
}
