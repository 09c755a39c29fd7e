/*
 * Server-side outgoing reply keyed by an integer uri, built on the request encoding base and
 * poolable like the client request. fromPool reuses a pooled instance as is when its uri already
 * matches. Otherwise it installs a header with that uri and code 200 and marks the pack.
 */
package com.yy.ent.commons.yypclient.adapter;

import com.yy.ent.commons.protopack.base.Marshallable;
import com.yy.ent.commons.yypclient.pool.Recycler;
import com.yy.ent.commons.yypclient.protocol.YYProtoHeader;

import java.util.List;

public class ServerResponse extends AbstractRequest {

    private Recycler.Handle<ServerResponse> handle = null;

    public int uri;

    private static final Recycler<ServerResponse> recycler = new Recycler<ServerResponse>() {

        @Override
        protected ServerResponse newObject(
                Recycler.Handle<ServerResponse> handle) {
            return new ServerResponse(handle);
        }
    };

    /**
     * Clears the contents and resets the pack before handing the instance back, so the next
     * fromPool caller starts empty. Do not touch the instance afterwards.
     */
    public void recycle() {
        contents.clear();
        pack.reset();
        recycler.recycle(this, handle);
    }

    public static ServerResponse fromPool(int uri) {
        ServerResponse rsp = recycler.get(uri);
        if (rsp.uri == uri) {
            return rsp;
        }
        rsp.setHeader(new YYProtoHeader(uri, (short) 200));
        rsp.pack.mark();
        rsp.uri = uri;
        return rsp;
    }

    private ServerResponse(Recycler.Handle<ServerResponse> handle) {
        this.handle = handle;
    }

    public ServerResponse(YYProtoHeader header) {
        super(header);
        this.uri = header.uri;
    }

    /**
     * Shorthand for a header with code 200.
     */
    public ServerResponse(int uri) {
        this(new YYProtoHeader(uri, (short) 200));
    }

    public ServerResponse(YYProtoHeader header, Marshallable... contents)
            throws Exception {
        super(header, contents);
        this.uri = header.uri;
    }

    public ServerResponse(YYProtoHeader header, List<Marshallable> contents)
            throws Exception {
        super(header, contents);
        this.uri = header.uri;
    }

}
