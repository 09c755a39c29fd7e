// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.base;

/** The header at the start of a packet's body. */
public interface Header extends Marshallable {
}
