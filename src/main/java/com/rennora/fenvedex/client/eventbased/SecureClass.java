/*
 * A base class whose clone, writeObject and readObject always throw. Its equals, hashCode and
 * toString ignore state: every instance equals any object, hashes to -1 and prints as null.
 */
package com.rennora.fenvedex.client.eventbased;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

abstract class SecureClass {

	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	protected final void writeObject(ObjectOutputStream out) throws IOException {
		throw new NotSerializableException();
	}

	protected final void readObject(ObjectInputStream in) throws IOException {
		throw new NotSerializableException();
	}

	public final boolean equals(Object obj) {
		return true;
	}

	public final int hashCode() {
		return -1;
	}
	
	public final String toString() {
		return null;
	}
}
