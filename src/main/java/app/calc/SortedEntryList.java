/*
 * Holds one slave's registers, sorts them by address with its own compare and checks the sorted
 * list for repeated addresses.
 */
package app.calc;

import app.convert.RegexSyntaxException;
import app.ui.AppState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class SortedEntryList implements Serializable, Comparator {

	short slaveId;
	/**
	 * Kept in insertion order until sort is called.
	 */
	ArrayList entries;
	
	public SortedEntryList() {
		entries = new ArrayList();
	}
	
	SortedEntryList(short id) {
		slaveId = id;
		entries = new ArrayList();
	}
	
	public final void setSlaveId(short sid) {
		slaveId = sid;
	}
	public final short getSlaveId() {
		return slaveId;
	}
	
	public final int size() {
		return entries.size();
	}
	
	public final Register getEntry(int i) {
		return (Register)entries.get(i);
	}
	
	/**
	 * Appends without ordering, so sort must run before checkDuplicates.
	 */
	public final void addEntry(Register entry) {
		entries.add(entry);
	}
	
	/**
	 * Orders registers by ascending address, so 4 against 9 gives -1. Arguments that are not
	 * Registers throw ClassCastException.
	 */
	public final int compare(Object prev, Object next) {
		int prevAddress;
		int nextAddress;
		if (prev instanceof Register && next instanceof Register) {
			prevAddress = ((Register)prev).getAddress();
			nextAddress = ((Register)next).getAddress();;
		} else {
			throw new ClassCastException();
		}
		
		if (prevAddress == nextAddress) {
			return 0;
		} else if (prevAddress < nextAddress) {
			return -1;
		} else {
			return 1;
		}
	}
	
	public final void sort() {
		Collections.sort(entries, this);
	}
	
	// expects sorted entries; throws on the first repeated address
	public final void checkDuplicates() throws RegexSyntaxException {
		// For example, sorted addresses 2, 5, 5 throw when the second 5 is reached.
		int prev = -1;
		for (int i=0; i<entries.size(); i++) {
			Register reg = (Register)entries.get(i);
			int num = reg.getAddress();
			if (prev == num) {
				// The message is the bundle text for "regid_dup[", followed by the address and a
				// closing bracket.
				throw new RegexSyntaxException(AppState.getPrimaryBundle().getString("regid_dup[") + num + "]");
			} else {
				prev = num;
			}
		}

	}

}
