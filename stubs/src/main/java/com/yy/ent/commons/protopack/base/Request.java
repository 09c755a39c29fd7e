// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.base;

/** Marks a packet that is sent. */
public interface Request {
}
