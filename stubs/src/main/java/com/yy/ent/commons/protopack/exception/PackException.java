// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.exception;

public class PackException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PackException(Throwable cause) {
		super(cause);
	}
}
