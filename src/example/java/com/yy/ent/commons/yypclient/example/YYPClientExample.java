/*
 * Runs one local server for the whole demo: each client connects to the port the server reports,
 * sends a single request, blocks in sendAndWait for the reply, prints the reply's fields, and is
 * closed before try-with-resources closes the server.
 */
package com.yy.ent.commons.yypclient.example;

import com.yy.ent.commons.yypclient.JSONPClient;
import com.yy.ent.commons.yypclient.YYPClient;
import com.yy.ent.commons.yypclient.adapter.ClientRequest;
import com.yy.ent.commons.yypclient.adapter.ClientResponse;
import com.yy.ent.commons.yypclient.adapter.JSONPClientRequest;
import com.yy.ent.commons.yypclient.adapter.JSONPClientResponse;
import com.yy.ent.commons.yypclient.protocol.JSONPProtoHeader;

import standin.YYStandInServer;

/**
 * 示例：在空闲端口启动stubs/里的替身YY服务，各发一次YYP和JSONP请求并打印回包
 */
public class YYPClientExample {

	public static void main(String[] args) throws Exception {
		// Passing port 0 lets the server take any free port, so the clients must read the real one
		// back through getPort.
		try (YYStandInServer server = new YYStandInServer(0)) {
			YYPClient yypClient = new YYPClient("127.0.0.1", server.getPort());
			ClientRequest req = new ClientRequest(0x1234);
			req.putInteger(42);
			req.putString("hello yyp");
			ClientResponse rsp = yypClient.sendAndWait(req);
			// The reply is read in the order the request was written, integer then string; string
			// concatenation runs left to right, so popInteger is called before popString.
			System.out.println("YYP reply: " + rsp.getHeader() + ", " + rsp.popInteger() + ", " + rsp.popString());
			yypClient.close();

			JSONPClient jsonpClient = new JSONPClient("127.0.0.1", server.getPort());
			JSONPClientRequest jreq = new JSONPClientRequest(new JSONPProtoHeader("/example/echo"));
			jreq.put("greeting", "hello jsonp");
			jreq.put("count", 7);
			JSONPClientResponse jrsp = jsonpClient.sendAndWait(jreq);
			// JSONP reply fields are looked up by key, not read in sequence.
			System.out.println("JSONP reply: " + jrsp.getHeader() + ", greeting=" + jrsp.getString("greeting")
					+ ", count=" + jrsp.getInt("count"));
			jsonpClient.close();
		}
	}
}
