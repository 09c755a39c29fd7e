/*
 * Generic factory contract that builds a client either with defaults or for an ip, port and
 * optional attachments map.
 */
package com.yy.ent.commons.yypclient.factory;

import java.util.Map;

public interface ClientFactory<C> {

    C create();

    C create(String ip, int port);

    C create(String ip, int port, Map<String, Object> attachments);

}
