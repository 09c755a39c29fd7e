/*
 * Builds outgoing requests keyed by an integer uri, either through the public constructors or from
 * a pool. fromPool hands out a pooled instance, and recycle clears its contents and resets its
 * pack before returning it, so an instance must not be used after recycle.
 */
package com.yy.ent.commons.yypclient.adapter;

import com.yy.ent.commons.protopack.base.Marshallable;
import com.yy.ent.commons.yypclient.pool.Recycler;
import com.yy.ent.commons.yypclient.protocol.YYProtoHeader;

import java.util.List;

/**
 * request 时基类
 */
public class ClientRequest extends AbstractRequest {
	private Recycler.Handle<ClientRequest> handle = null;

	public int uri;

	private static final Recycler<ClientRequest> recycler = new Recycler<ClientRequest>() {

		@Override
		protected ClientRequest newObject(Recycler.Handle<ClientRequest> handle) {
			return new ClientRequest(handle);
		}
	};

	public void recycle() {
		contents.clear();
		pack.reset();
		recycler.recycle(this, handle);
	}

	/**
	 * A pooled instance that already carries this uri keeps its header. Otherwise it gets a new
	 * header with the uri and code 200, and its pack is marked before the uri field is updated.
	 */
	public static ClientRequest fromPool(int uri) {
		ClientRequest req = recycler.get(uri);
		if (req.uri == uri) {
			return req;
		}
		req.setHeader(new YYProtoHeader(uri, (short) 200));
		req.pack.mark();
		req.uri = uri;
		return req;
	}

	private ClientRequest(Recycler.Handle<ClientRequest> handle) {
		this.handle = handle;
	}

	public ClientRequest(YYProtoHeader header) {
		super(header);
		this.uri = header.uri;
	}

	public ClientRequest(int uri) {
		this(new YYProtoHeader(uri, (short) 200));
	}

	public ClientRequest(YYProtoHeader header, Marshallable... contents) throws Exception {
		super(header, contents);
		this.uri = header.uri;
	}

	public ClientRequest(YYProtoHeader header, List<Marshallable> contents) throws Exception {
		super(header, contents);
		this.uri = header.uri;
	}
}
