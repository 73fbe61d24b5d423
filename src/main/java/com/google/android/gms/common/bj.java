/*
 * Builds a fixed static array of two l entries, each an anonymous bn subclass overriding b().
 */
package com.google.android.gms.common;

final class bj
{
	
	static final l[] a = new l[] {
		new bn(l.a("")) {
			@Override
			protected final byte[] b() {
				return l.a("");
			}
		},
		new bn(l.a("")) {
			@Override
			protected final byte[] b() {
				return l.a("");
			}
		},
	};
	
}
