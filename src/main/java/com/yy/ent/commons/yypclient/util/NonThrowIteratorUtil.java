/*
 * Applies a callback to each non-null element of an iterator, list or set. An exception from one
 * element is logged and swallowed, so the remaining elements are still processed. A null iterator,
 * list or set is a no-op.
 */
package com.yy.ent.commons.yypclient.util;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NonThrowIteratorUtil {
	private static final Logger logger = LoggerFactory.getLogger(NonThrowIteratorUtil.class);

	public static<R> void nonThrowIterate(Iterator<R> iterator, NonThrowInvoker<R> invoker){
		if(iterator == null){
			return;
		}
		while(iterator.hasNext()){
			R instance = iterator.next();
			// Null elements are skipped without calling the invoker.
			if(instance != null){
				try {
					invoker.invoke(instance);
				} catch (Exception e) {
					logger.error("Iterate "+instance.getClass().getName() + " error", e);
				}
			}
		}
	}

	public static<R> void nonThrowListIterate(List<R> list, NonThrowInvoker<R> invoker){
		if(list == null){
			return;
		}
		nonThrowIterate(list.iterator(), invoker);
	}

	public static<R> void nonThrowSetIterate(Set<R> set, NonThrowInvoker<R> invoker){
		if(set == null){
			return;
		}
		nonThrowIterate(set.iterator(), invoker);
	}

	public interface NonThrowInvoker<T>{
		public void invoke(T arg);
	}

}
